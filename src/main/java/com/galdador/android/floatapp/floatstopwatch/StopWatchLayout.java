/*
 * A RelativeLayout with no behaviour of its own; each of its three constructors chains down to the
 * three-argument super constructor.
 */
package com.galdador.android.floatapp.floatstopwatch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StopWatchLayout extends RelativeLayout{

	public StopWatchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public StopWatchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StopWatchLayout(Context context) {
        this(context, null);
    }
}
