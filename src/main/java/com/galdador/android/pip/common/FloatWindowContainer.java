/*
 * Is the view actually added to WindowManager, hosting a FloatWindow as its first child.
 * FloatWindow applies its params to getParent(), which is this container. An outside touch makes
 * the window non-focusable and reports focus lost. Key events go first to the hosting
 * FloatAppService.
 */
package com.galdador.android.pip.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FloatWindowContainer extends LinearLayout {
    private WindowManager wm;

    public FloatWindowContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        wm = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
    }

    public FloatWindowContainer(Context context) {
        this(context, null);
    }

    public FloatWindowContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Arrives because FloatWindow sets FLAG_WATCH_OUTSIDE_TOUCH. It acts only while the
            // window is focusable, so repeated outside touches notify once. Child 0 must be a
            // FloatWindow for the cast.
            case MotionEvent.ACTION_OUTSIDE:
                if (getChildCount() > 0) {
                    FloatWindow floatWin = (FloatWindow) getChildAt(0);
                    if ((floatWin.wmParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                        floatWin.wmParams.flags = floatWin.wmParams.flags
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        // Passes the child's own params object, so FloatWindow's later updates
                        // start from the same flags.
                        wm.updateViewLayout(this, floatWin.wmParams);
                        if (floatWin.getOnFocusChangedListener() != null) {
                            floatWin.getOnFocusChangedListener().onFocusChanged(false,-1);
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The context must be FloatAppService, otherwise the cast throws ClassCastException. The
        // service handles the key first, and returning true consumes it.
        FloatAppService service = (FloatAppService)getContext();
        if (service.handleKeyEvent(event))
            return true;
        else
            return super.dispatchKeyEvent(event);
    }

}
