package com.galdador.android.pip.common;

/**
 * Told when the float window gains or loses focus. index is the title bar button under the press
 * (0 switch, 1 close), or -1.
 */
public interface WindowFocusChanged {
    public void onFocusChanged(boolean focus, int index);
}
