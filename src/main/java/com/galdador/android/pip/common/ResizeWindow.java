package com.galdador.android.pip.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

/**
 * Outline of the size the corner drag asks for. FloatWindow adds it to the WindowManager on the
 * press and removes it on release; in between it is moved and sized in place.
 */
public class ResizeWindow extends View {
    private WindowManager wm;
    private Paint mPaint = new Paint();

    public ResizeWindow(Context context) {
        super(context);
        wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void updateLocation(int x, int y) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.x = x;
        params.y = y;
        wm.updateViewLayout(this, params);
    }

    public void updateSize(int w, int h) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        params.width = w;
        params.height = h;
        wm.updateViewLayout(this, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mPaint);
    }
}
