/*
 * Shows a picture-in-picture style floating window through WindowManager. It owns the window's
 * layout params (wmParams) and pushes every change with updateViewLayout on its parent view, so
 * that parent must already be added to the WindowManager before resizing, moving or switching
 * status. Dragging the corner image adds a separate outline window that follows the proposed size.
 * On release the clamped size is applied, saved through Utils and reported to the size callback.
 * Status switches between NORMAL (content at the saved size) and MIN (title-bar size). A tap on
 * the unfocused window clears FLAG_NOT_FOCUSABLE and reports which title button was hit.
 */
package com.galdador.android.pip.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Implements ViewDestroy so an owner can tear it down through onViewDestory, which also passes the
 * call on to children that implement it.
 */
public class FloatWindow extends RelativeLayout implements ViewDestroy {

    public enum FloatAppStatus {
        NORMAL, MIN
    }

    private View mCloseButton;

    private View mSwitchButton;

    /**
     * WindowManager params plus size bounds that resize and the corner drag enforce. The defaults
     * (0 to Integer.MAX_VALUE) leave the size effectively unbounded.
     */
    public class FloatWindowLayoutParams extends WindowManager.LayoutParams {

        public int minWidth = 0;
        public int minHeight = 0;
        public int maxWidth = Integer.MAX_VALUE;
        public int maxHeight = Integer.MAX_VALUE;
        public boolean mIsMinSize = false;

        /**
         * A value of -1 leaves that bound unchanged. For example, setFloatWindowMaxMinSize(200,
         * -1, 800, -1) sets minWidth 200 and maxWidth 800 and keeps both height bounds.
         */
        public void setFloatWindowMaxMinSize(int minwidth, int minheight, int maxwidth,
                int maxheight) {
            if (minwidth != -1) {
                minWidth = minwidth;
            }
            if (minheight != -1) {
                minHeight = minheight;
            }
            if (maxwidth != -1) {
                maxWidth = maxwidth;
            }
            if (maxheight != -1) {
                maxHeight = maxheight;
            }
        }

    }

    /**
     * Public and shared: FloatWindowContainer reads and changes its flags directly, and every
     * updateViewLayout call in this class passes this object.
     */
    public FloatWindowLayoutParams wmParams = new FloatWindowLayoutParams();

    private WindowManager wm;

    /**
     * Supplies the saved size for setStatus(NORMAL) and the destroyed state checked by
     * updateViewPosition.
     */
    FloatWindowInfoCallback mFloatWindowInfoCallback = null;

    private TitleBarClickCallback mTitleBarClickCallback = null;
    private ViewGroup mPipContainer = null;

    private ImageView mCorner = null;

    public int mBackupWindowHeight = -1;

    /**
     * Records whether setStatus(NORMAL) should show the corner again.
     */
    private boolean isSupportResizeFeature = false;
    /**
     * Proposed size during a corner drag, seeded from wmParams on ACTION_DOWN and applied on
     * release.
     */
    private int mFloatAppWidth = 0;
    private int mFloatAppHeight = 0;

    /**
     * Holds the last accepted raw pointer position, from which drag deltas are measured.
     */
    public TouchInfo touchInfo;

    private WindowManager.LayoutParams mResizeWindowParams = new WindowManager.LayoutParams();
    ResizeWindow mResizeWindow;
    private FloatWindowTitleBar mFloatWindowTitleBar;
    /**
     * Bounds for the corner drag: the full display width, and the display height minus 25 dp. Both
     * are refreshed at the start of each drag.
     */
    int displayWidth;
    int displayHeight;

    /**
     * Gates updateViewPosition. Set on attach, cleared on detach and by onViewDestory.
     */
    private boolean mIsAttachWindow = false;

    private WindowFocusChanged mWindowFocusChangedListener = null;
    private boolean mIsFocus = true;

    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    /**
     * Scratch objects reused by findDropTarget and checkIfTouchOnTitleBar, so no allocation
     * happens per touch.
     */
    private final int[] mCoordinatesTemp = new int[2];
    /**
     * Order matters: index 0 is the switch button and index 1 the close button, and these indices
     * reach onFocusChanged.
     */
    private ArrayList<View> mButtonList = new ArrayList<View>();

    private Rect mRectTemp = new Rect();

    private WindowSizeChangedCallBack mWindowSizeChangedCallBack = null;
    private FloatAppStatus mFloatWindowStatus = FloatAppStatus.NORMAL;

    public FloatWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // wm must be fetched before initWindowLayoutParams, because that method reads the default
        // display from it.
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        initWindowLayoutParams();
        touchInfo = new TouchInfo();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        // Example: 1920 px tall at density 2.0 gives 1920 - 50 = 1870.
        displayHeight = (int)(dm.heightPixels - (25 * dm.density));
        initResizeWindowParams();
        // Created here but added to WindowManager only while a corner drag is in progress.
        mResizeWindow = new ResizeWindow(getContext());
    }

    public FloatWindow(Context context) {
        this(context, null);
    }

    public FloatWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setFloatWindowService(FloatWindowInfoCallback floatWindowInfoCallback) {
        this.mFloatWindowInfoCallback = floatWindowInfoCallback;
    }

    @Override
    protected void onFinishInflate() {

        // setStatus returns early until these lookups have succeeded. findDropTarget relies on the
        // order in which the buttons are added.
        mPipContainer = (ViewGroup)findViewById(R.id.pip_container);
        mCorner = (ImageView)findViewById(R.id.corner);
        mCloseButton = findViewById(R.id.close_button);

        mSwitchButton = findViewById(R.id.title_switch_button);

        mButtonList.add(mSwitchButton);
        mButtonList.add(mCloseButton);

        mFloatWindowTitleBar = (FloatWindowTitleBar)findViewById(R.id.title_bar);

        // Every corner event goes to onTouchHandleResize. It returns true for all of them, so the
        // whole gesture stays with the corner.
        mCorner.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchHandleResize(v, event);
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mIsAttachWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mIsAttachWindow = false;
    }

    /**
     * On DOWN, snapshots the size and adds the outline window. On MOVE, grows the proposed size by
     * the pointer delta and rejects, per axis, any change that breaks the bounds. On UP or CANCEL,
     * applies the size through resize and removes the outline. The real window does not change
     * size during MOVE.
     */
    boolean onTouchHandleResize(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
                displayWidth = dm.widthPixels;
                displayHeight = (int)(dm.heightPixels - (25 * dm.density));

                touchInfo.mLastX = (int)event.getRawX(); // 獲取觸摸事件觸摸位置的原始X坐標
                touchInfo.mLastY = (int)event.getRawY();
                touchInfo.mFirstX = touchInfo.mLastX;
                touchInfo.mFirstY = touchInfo.mLastY;

                mFloatAppWidth = wmParams.width;
                mFloatAppHeight = wmParams.height;

                // The outline starts at the window's own position and size, so it first appears
                // over the window.
                wm.addView(mResizeWindow, mResizeWindowParams);
                mResizeWindow.updateLocation(wmParams.x, wmParams.y);
                mResizeWindow.updateSize(wmParams.width, wmParams.height);

                mCorner.setImageResource(R.drawable.img_map_frame_p);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCorner.setImageResource(R.drawable.img_map_frame_n);
                // resize clamps to min/max again and saves the result, so the size applied on
                // release is also the one persisted.
                resize(mFloatAppWidth, mFloatAppHeight);
                wm.removeView(mResizeWindow);
                break;

            case MotionEvent.ACTION_MOVE:
                // Delta is measured from the last accepted position, not the last event, so a
                // rejected movement keeps accumulating. Example: width 300, minWidth 200, mLastX
                // 500. A move to 380 gives dx -120 and width 180, which is rejected, so width
                // stays 300. A move to 400 gives dx -100 and width 200, which is accepted, and
                // mLastX becomes 400.
                int dx = (int)event.getRawX() - touchInfo.mLastX;
                int dy = (int)event.getRawY() - touchInfo.mLastY;

                mFloatAppWidth += dx;
                mFloatAppHeight += dy;

                // The right edge must stay strictly left of displayWidth. With x 240 and
                // displayWidth 1080, width 840 is rejected and 839 is accepted.
                if (mFloatAppWidth < wmParams.minWidth || mFloatAppWidth > wmParams.maxWidth
                        || (mFloatAppWidth + wmParams.x) >= displayWidth) {
                    mFloatAppWidth -= dx;
                } else {
                    touchInfo.mLastX = (int)event.getRawX();
                }

                // Same rule vertically, using y and displayHeight.
                if (mFloatAppHeight < wmParams.minHeight || mFloatAppHeight > wmParams.maxHeight
                        || (mFloatAppHeight + wmParams.y) >= displayHeight) {
                    mFloatAppHeight -= dy;
                } else {
                    touchInfo.mLastY = (int)event.getRawY();
                }

                // Only the outline's size changes during the drag. Its position repeats the
                // window's x/y.
                mResizeWindow.updateLocation(wmParams.x, wmParams.y);
                mResizeWindow.updateSize(mFloatAppWidth, mFloatAppHeight);
                break;
        }
        return true;
    }

    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside reach the windows behind. FLAG_WATCH_OUTSIDE_TOUCH
     * delivers ACTION_OUTSIDE, which FloatWindowContainer uses to drop focus. FLAG_NOT_FOCUSABLE
     * is not set, so the window starts focusable.
     */
    private void initWindowLayoutParams() {
        Resources resources = getContext().getResources();
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // With top-left gravity, x and y are absolute offsets from the screen's top-left corner,
        // which the drag bounds and updateViewPosition rely on.
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;

        int defaultzoomedheight = resources.getDimensionPixelOffset(R.dimen.float_window_height);
        int defaultzoomedwidth = resources.getDimensionPixelOffset(R.dimen.float_window_width);
        Display display = wm.getDefaultDisplay();
        // Centres the window horizontally. For example, a display 1080 wide with default width 600
        // gives x = 240. y keeps its default of 0.
        wmParams.x = (display.getWidth() - defaultzoomedwidth) / 2;
        wmParams.width = defaultzoomedwidth;
        wmParams.height = defaultzoomedheight;
        wmParams.setTitle("AcerFloatApp");

        wmParams.token = this.getWindowToken();
    }

    public FloatWindowLayoutParams getFloatWindowParams() {
        return wmParams;
    }

    /**
     * Replaces the shared params object and applies it at once. FloatWindowContainer reads
     * wmParams through the field, so it sees the new object.
     */
    public void setFloatWindowParams(FloatWindowLayoutParams floatwindowparams) {
        wmParams = floatwindowparams;
        wm.updateViewLayout((View)getParent(), wmParams);
    }

    /**
     * Clamps each side into [min, max], for example resize(900, h) with maxWidth 800 gives width
     * 800. Then it applies the size, saves it and calls the size callback with -1 as the first
     * argument. Unlike the corner drag, it does not check the display edges.
     */
    public void resize(int width, int height) {
        wmParams.width = width;
        wmParams.height = height;
        wmParams.width = Math.min(Math.max(wmParams.width, wmParams.minWidth), wmParams.maxWidth);
        wmParams.height = Math.min(Math.max(wmParams.height, wmParams.minHeight), wmParams.maxHeight);
        wm.updateViewLayout((View)getParent(), wmParams);

        Utils.saveFloatAppSize(getContext(), wmParams.width, wmParams.height);
        if (mWindowSizeChangedCallBack != null) {
            mWindowSizeChangedCallBack.onWindowSizeChange(-1, wmParams.width, wmParams.height);
        }
    }

    public void setPipView(View view) {
        ViewGroup pipcontainer = (ViewGroup)findViewById(R.id.pip_container);
        // Any previous content is removed, so each call leaves exactly the given view in the
        // container.
        pipcontainer.removeAllViews();
        pipcontainer.addView(view);
    }

    public void setContainerFrameLineVisible(boolean visible) {
        ViewGroup pipcontainer = (ViewGroup)findViewById(R.id.pip_container);
        if (visible)
            pipcontainer.setBackgroundResource(R.drawable.img_pip_frame_line);
        else
            pipcontainer.setBackgroundResource(0);
    }

    public void updateViewPosition(int x, int y) {
        // Ignored while the view is detached, has no info callback, or the callback reports it
        // destroyed. updateViewLayout throws on a view that is not in the WindowManager.
        if (mIsAttachWindow && mFloatWindowInfoCallback != null && !mFloatWindowInfoCallback.getIsDestroy()) {
            wmParams.x = x;
            wmParams.y = y;
            wm.updateViewLayout((View)getParent(), wmParams);
        }
    }

    public void setTitleBarCallBack(TitleBarClickCallback callback) {
        mTitleBarClickCallback = callback;
    }

    public TitleBarClickCallback getTitleBarClickCallback() {
        return mTitleBarClickCallback;
    }

    /**
     * Toggles between the two statuses.
     */
    public void clickTitleSwitchButton() {
        if (mFloatWindowStatus == FloatAppStatus.MIN) {
            setStatus(FloatAppStatus.NORMAL);
        } else if (mFloatWindowStatus == FloatAppStatus.NORMAL) {
            setStatus(FloatAppStatus.MIN);
        }
    }

    /**
     * Outline window used while dragging. It cannot take focus or touches, so the drag keeps going
     * to the corner handle.
     */
    private void initResizeWindowParams() {

        mResizeWindowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        mResizeWindowParams.format = PixelFormat.RGBA_8888;
        mResizeWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mResizeWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mResizeWindowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        mResizeWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mResizeWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    }

    /**
     * Shows or hides the corner now, and records the choice so that a later NORMAL status shows
     * the corner again. MIN hides it regardless.
     */
    public void enableResizeFeature(boolean enable) {

        if (enable) {
            mCorner.setVisibility(View.VISIBLE);
        } else {
            mCorner.setVisibility(View.GONE);
        }
        isSupportResizeFeature = enable;

    }

    /**
     * isCauseFocus defaults to true, so minimizing through this overload also drops focus.
     */
    public void setStatus(FloatAppStatus status) {
        setStatus(status, true);
    }

    public FloatAppStatus getStatus() {
        return getFloatAppStatus();
    }

    /**
     * Does nothing until inflation has found the container and the switch button. NORMAL needs the
     * info callback to be set. The status field changes only after the layout has been applied.
     * Focus is only ever removed here, on MIN with isCauseFocus, and never restored.
     */
    public void setStatus(FloatAppStatus status, boolean isCauseFocus) {
        ImageView switchButton = (ImageView)findViewById(R.id.title_switch_button);
        View customView = findViewById(R.id.app_custom_view);
        if (mPipContainer == null || switchButton == null)
            return;
        if (status == FloatAppStatus.NORMAL) {
            customView.setVisibility(View.VISIBLE);
            mPipContainer.setVisibility(View.VISIBLE);
            if (isSupportResizeFeature) {
                mCorner.setVisibility(View.VISIBLE);
            }
            // The returned array is read as [width, height]. This size is applied as is, without
            // the min/max clamp that resize uses.
            int[] floatsize = mFloatWindowInfoCallback.getFloatAppSize();
            wmParams.height = floatsize[1];
            wmParams.width = floatsize[0];
            wm.updateViewLayout((View)getParent(), wmParams);
            switchButton.setImageResource(R.drawable.min_button);
        } else if (status == FloatAppStatus.MIN) {
            customView.setVisibility(View.GONE);
            mPipContainer.setVisibility(View.GONE);
            mCorner.setVisibility(View.GONE);
            // MIN size comes from dimension resources, not from the saved size.
            wmParams.height = getResources().getDimensionPixelSize(R.dimen.min_window_height);
            wmParams.width = getResources().getDimensionPixelSize(R.dimen.title_bar_min_width);
            wm.updateViewLayout((View)getParent(), wmParams);
            switchButton.setImageResource(R.drawable.expanded_button);
            if(isCauseFocus)
                setFocusMask(false);
        }

        mFloatWindowStatus = status;
    }

    public FloatAppStatus getFloatAppStatus() {
        return mFloatWindowStatus;
    }

    public void setAppIcon(int resid) {
        ImageView appIcon = (ImageView)findViewById(R.id.ap_icon);
        appIcon.setImageResource(resid);
    }

    public void setAppIconDrawable(Drawable drawable) {
        ImageView appIcon = (ImageView)findViewById(R.id.ap_icon);
        appIcon.setImageDrawable(drawable);
    }

    /**
     * Acts only on ACTION_DOWN while the window is not focusable. It makes the window focusable
     * and reports focus gained with the index of the button under the touch (0 switch, 1 close, -1
     * none). A touch on the title bar is not intercepted, so title bar children still get it. Any
     * other touch is intercepted, so the first tap on an unfocused window's content only focuses
     * it. Once the window is focusable, nothing is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if ((wmParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                // XOR clears the bit here, because the check above guarantees it is set.
                wmParams.flags = wmParams.flags
                        ^ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wm.updateViewLayout((View)getParent(), wmParams);
                int[] coords = mCoordinatesTemp;
                int x = (int)ev.getRawX();
                int y = (int)ev.getRawY();
                final int index = findDropTarget(x, y, coords);
                mWindowFocusChangedListener.onFocusChanged(true,index);
                if (checkIfTouchOnTitleBar(x, y, coords)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Return the value between min and one smaller than max - inclusive
     */
    private static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        }
        if (val >= max) {
            return max - 1;
        }
        return val;
    }

    private int findDropTarget(final int x, final int y, final int[] coordinatesTemp) {
        Rect r = mRectTemp;
        final ArrayList<View> buttons = mButtonList;
        // Scans from the last index down, so the close button is tested before the switch button.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            // Step 1: find button
            final View button = buttons.get(i);

            // Step 2: calculate the button's absolute screen bound
            button.getHitRect(r);
            button.getLocationOnScreen(coordinatesTemp);
            // getHitRect gives bounds in parent coordinates. Shifting them by the screen location
            // minus left/top gives screen coordinates. Example: left 50, top 10, rect
            // (50,10,98,58), on-screen (350,110) gives an offset of (300,100) and a rect of
            // (350,110,398,158).
            r.offset(coordinatesTemp[0] - button.getLeft(), coordinatesTemp[1]
                    - button.getTop());

            // Step 3: determine whether the point is inside the button's
            // absolute screen bound
            if (r.contains(x, y)) {
                return i;
            }

        }

        // -1 means the touch hit neither button.
        return -1;
    }

    /**
     * Uses the same parent-to-screen conversion as findDropTarget, with the same shared scratch
     * rect and array.
     */
    private boolean checkIfTouchOnTitleBar(final int x, final int y, final int[] coordinatesTemp) {
        final Rect r = mRectTemp;
        mFloatWindowTitleBar.getHitRect(r);
        mFloatWindowTitleBar.getLocationOnScreen(coordinatesTemp);
        r.offset(coordinatesTemp[0] - mFloatWindowTitleBar.getLeft(), coordinatesTemp[1]
                - mFloatWindowTitleBar.getTop());
        return r.contains(x, y);
    }

    @Override
    public void onViewDestory() {
        // Marked detached first, so updateViewPosition ignores later calls. Then children are
        // notified, callbacks are dropped, and the content and own children are removed.
        this.mIsAttachWindow = false;
        // Only direct children are checked here.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewDestroy) {
                ((ViewDestroy)getChildAt(i)).onViewDestory();
            }
        }
        this.mFloatWindowInfoCallback = null;
        this.mWindowFocusChangedListener = null;
        mPipContainer.removeAllViews();
        removeAllViews();
    }

    /**
     * The listener receives (true, index) from onInterceptTouchEvent and (false, -1) from
     * FloatWindowContainer on outside touches.
     */
    public void setOnFocusChangedListener(WindowFocusChanged listener) {
        this.mWindowFocusChangedListener = listener;
    }

    public WindowFocusChanged getOnFocusChangedListener() {
        return this.mWindowFocusChangedListener;
    }

    public void setTitleBarCustomView(View view) {
        // Ignored until inflation has found the title bar.
        if (mFloatWindowTitleBar != null)
            mFloatWindowTitleBar.addCustomView(view);
    }

    /**
     * Sets the focused or unfocused background and toggles FLAG_NOT_FOCUSABLE. updateViewLayout is
     * called only when the flag actually changes. The focus listener is not notified from here.
     */
    public void setFocusMask(boolean focus) {
        mIsFocus = focus;
        if (mIsFocus) {
            Utils.setViewBackgroundWithoutResettingPadding(this,R.drawable.img_pip_bg_focus);
            if ((wmParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
                wmParams.flags = wmParams.flags ^ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wm.updateViewLayout((View)getParent(), wmParams);
            }
        } else {
            if ((wmParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0){
                wmParams.flags = wmParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wm.updateViewLayout((View)getParent(), wmParams);
            }
            Utils.setViewBackgroundWithoutResettingPadding(this,R.drawable.img_pip_bg);
        }

    }

    /**
     * The callback receives (-1, width, height) after each resize.
     */
    public void setSizeChangeCallBack(WindowSizeChangedCallBack callback) {
        mWindowSizeChangedCallBack = callback;
    }

}
