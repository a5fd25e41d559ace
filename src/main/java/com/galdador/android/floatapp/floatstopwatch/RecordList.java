/*
 * A ListView that, after its rows are drawn, paints 10-pixel nine-patch fade strips over its
 * edges. The top strip appears only when the list can still scroll up, and the bottom strip only
 * when it can still scroll down. This hints that more laps lie beyond the visible rows.
 */
package com.galdador.android.floatapp.floatstopwatch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.galdador.android.floatapp2.floatstopwatch.R;

public class RecordList extends ListView {

    public RecordList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecordList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordList(Context context) {
        this(context, null);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The children are drawn first, so the masks land on top of the rows instead of under
    	// them.
    	super.dispatchDraw(canvas);
    	int fadeHeight = 10;
    	// Apply the shader mask effect when scrollable
    	if (canScrollVertically(-1)) {
    		Log.d("dispatchDraw", "dispatchDraw");
    		NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.list_mask_top);
    		Rect npdBounds = new Rect(0, 0, getWidth(), fadeHeight);
    		npd.setBounds(npdBounds);
    		npd.draw(canvas);
    	}
    	if (canScrollVertically(1)) {
    		NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.list_mask_bottom);
    		// The bottom strip covers the last fadeHeight pixels. For a 300-pixel-high list, that
    		// is the band from 290 to 300.
    		Rect npdBounds = new Rect(0, getHeight() - fadeHeight, getWidth(), getHeight());
    		npd.setBounds(npdBounds);
    		npd.draw(canvas);
    	}
    }

}
