package com.galdador.android.pip.common;

/**
 * Told of the size a resize asked for, before clamping.
 */
public interface WindowSizeChangedCallBack {
    public void onWindowSizeChange(int index, int width, int height);
}
