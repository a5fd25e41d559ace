package com.galdador.android.pip.common;

/**
 * Raw screen points of a drag: where it began and the last point taken.
 */
public class TouchInfo {
    public int mLastX;
    public int mLastY;
    public int mFirstX;
    public int mFirstY;
}
