package com.galdador.android.pip.common;

/**
 * What a float window asks of the service that shows it.
 */
public interface FloatWindowInfoCallback {
    /**
     * @return [0]: width, [1]: height
     */
    public int[] getFloatAppSize();

    public boolean getIsDestroy();
}
