package com.galdador.android.pip.common;

import android.view.View;

/**
 * Receives the clicks on the buttons of the float window's title bar.
 */
public interface TitleBarClickCallback {
    public void onCloseButtonClick();

    public void onApButtonClick();

    public void onSwitchButtonClick();

    public void onSettingButtonClick(View v);
}
