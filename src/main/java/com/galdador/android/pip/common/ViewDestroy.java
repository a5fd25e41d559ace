package com.galdador.android.pip.common;

/**
 * A view that releases its callbacks and children when its window is torn down.
 */
public interface ViewDestroy {
    public void onViewDestory();
}
