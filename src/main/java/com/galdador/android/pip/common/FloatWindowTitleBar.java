/*
 * Decides whether a press on the float window's title bar is a click on one of its buttons or a
 * drag that moves the window. Touches reach handleDrag both when the bar intercepts them and when
 * they land on the bar itself, so mTouchInfo and mIsDragging follow one gesture across both paths.
 * The button clicks go to the TitleBarClickCallback held by the parent FloatWindow. A drag moves
 * the window through FloatWindow.updateViewPosition at each step, and when it ends, Utils stores
 * the final position.
 */
package com.galdador.android.pip.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Title bar of the float window: its buttons go to the window's TitleBarClickCallback, and a drag
 * on it moves the window. A press that moves less than click_threshold stays a click.
 */
public class FloatWindowTitleBar extends LinearLayout implements View.OnClickListener {
    /**
     * Raw screen points of the current press. Each ACTION_DOWN resets them.
     */
    private TouchInfo mTouchInfo = new TouchInfo();
    /**
     * Set by the first move past the threshold and cleared on the next ACTION_DOWN. handleDrag
     * returns it, so once it is true, onInterceptTouchEvent takes the rest of the gesture away
     * from the buttons.
     */
    private boolean mIsDragging = false;

    public FloatWindowTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FloatWindowTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowTitleBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the inflated children exist, so the layout must contain these three ids or
        // findViewById returns null here.
        findViewById(R.id.close_button).setOnClickListener(this);
        findViewById(R.id.title_switch_button).setOnClickListener(this);
        findViewById(R.id.ap_icon).setOnClickListener(this);
    }

    public void addCustomView(View view) {
        // Any earlier custom view is removed first, so the bar holds one custom view at a time.
        ViewGroup customView = (ViewGroup)findViewById(R.id.app_custom_view);
        customView.removeAllViews();
        customView.addView(view);
    }

    @Override
    public void onClick(View v) {
        // The bar must be a direct child of a FloatWindow. The callback is read on each click, so
        // one set later still gets clicks. With a null callback, clicks do nothing.
        TitleBarClickCallback callback = ((FloatWindow)getParent()).getTitleBarClickCallback();
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.close_button) {
            callback.onCloseButtonClick();
        } else if (v.getId() == R.id.title_switch_button) {
            callback.onSwitchButtonClick();
        } else if (v.getId() == R.id.ap_icon) {
            callback.onApButtonClick();
        }
    }

    /**
     * Lets the buttons have the press until it turns into a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleDrag(ev);
        // Returning true keeps the gesture on the bar when no child took the down event, so the
        // later moves and the up still reach handleDrag.
        return true;
    }

    /**
     * Moves the window by the finger's travel since the last point, and saves where it stops.
     * Returns whether the press is a drag.
     */
    private boolean handleDrag(MotionEvent ev) {
        FloatWindow floatWindow = (FloatWindow)getParent();
        // Raw screen coordinates are used because the view moves under the finger during the drag,
        // which would shift coordinates taken relative to the view.
        int x = (int)ev.getRawX();
        int y = (int)ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchInfo.mFirstX = mTouchInfo.mLastX = x;
                mTouchInfo.mFirstY = mTouchInfo.mLastY = y;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a 10 px threshold and a down at (100,10), a move to (109,10) moves
                // nothing, because both deltas are under 10. A move to (130,60) starts the drag.
                int threshold = getResources().getDimensionPixelSize(R.dimen.click_threshold);
                if (!mIsDragging && Math.abs(x - mTouchInfo.mFirstX) < threshold
                        && Math.abs(y - mTouchInfo.mFirstY) < threshold) {
                    break;
                }
                mIsDragging = true;
                // The step is taken from the last point, not the first. So the first drag step
                // also covers the distance moved below the threshold: after a down at x 100, the
                // first drag move to 130 shifts the window by 30.
                floatWindow.updateViewPosition(floatWindow.wmParams.x + x - mTouchInfo.mLastX,
                        floatWindow.wmParams.y + y - mTouchInfo.mLastY);
                mTouchInfo.mLastX = x;
                mTouchInfo.mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A press that stayed a click leaves the saved position as it was.
                if (mIsDragging) {
                    Utils.saveFloatAppLocation(getContext(), floatWindow.wmParams.x,
                            floatWindow.wmParams.y);
                }
                break;
        }
        return mIsDragging;
    }
}
