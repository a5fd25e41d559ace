/*
 * Drives the float window library under Robolectric, with a paused main looper, by clicks, raw
 * MotionEvents, key events and IFloatAppService calls. It checks the window's layout params, view
 * visibility, drawable resources and what the window manager holds. closes counts the
 * closeFloatApp calls the service sends to the registered callback. Destroying the controller and
 * starting again checks what the library keeps between runs, such as the window's position and
 * width. AnimatedStopWatch counts the launch animation hooks.
 */
package com.galdador.android.pip.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.galdador.android.floatapp.floatstopwatch.StopWatchService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The floating-window library, through the stopwatch's service as the launchpad starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatAppServiceTest {
    /**
     * A wildcard, so start can also build the AnimatedStopWatch subclass.
     */
    private ServiceController<? extends StopWatchService> controller;
    /**
     * Typed as FloatAppService to reach the library's members. Every service built here extends
     * StopWatchService.
     */
    private FloatAppService service;
    private int closes;

    /**
     * Counts each closeFloatApp the service sends toward the launchpad.
     */
    private final IFloatAppCallBack callback = new IFloatAppCallBack.Stub() {
        @Override
        public void closeFloatApp() {
            closes++;
        }
    };

    private void start() {
        start(StopWatchService.class);
    }

    private void start(Class<? extends StopWatchService> serviceClass) {
        controller = Robolectric.buildService(serviceClass).create().startCommand(0, 1);
        service = controller.get();
        run(0);
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private FloatWindow window() {
        return service.mFloatWindow;
    }

    private View view(int id) {
        return window().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        run(0);
    }

    private int dimen(int id) {
        return service.getResources().getDimensionPixelSize(id);
    }

    private void assertSize(int width, int height) {
        assertEquals(width, window().wmParams.width);
        assertEquals(height, window().wmParams.height);
    }

    /**
     * ImageViews are read by their image and other views by their background. The result is the
     * resource id the drawable was created from, as recorded by Robolectric's shadow.
     */
    private static int resId(Object drawableHolder) {
        android.graphics.drawable.Drawable drawable = drawableHolder instanceof ImageView
                ? ((ImageView) drawableHolder).getDrawable() : ((View) drawableHolder).getBackground();
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static boolean focusable(FloatWindow window) {
        // The window can take focus exactly when FLAG_NOT_FOCUSABLE is clear.
        return (window.wmParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // An event made this way has no offset, so getRawX and getRawY equal x and y, which is
        // what the title bar's drag code reads.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs whatever the touch posted before the next check.
        run(0);
    }

    private List<View> windowViews() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's shadow lists the views currently added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void titleBarClosesMinimisesExpandsAndHides() throws RemoteException {
        start();
        // Registered through the bound binder, the callback receives the close button's request
        // exactly once.
        IFloatAppService.Stub.asInterface(service.onBind(new Intent())).registerCallback(callback);
        click(R.id.close_button);
        assertEquals(1, closes);

        click(R.id.title_switch_button);
        // The switch button toggles between MIN and NORMAL. MIN shrinks the window to the minimum
        // title bar size, swaps the icon to expanded_button and hides the content.
        assertEquals(FloatWindow.FloatAppStatus.MIN, window().getStatus());
        assertSize(dimen(R.dimen.title_bar_min_width), dimen(R.dimen.min_window_height));
        assertEquals(R.drawable.expanded_button, resId(view(R.id.title_switch_button)));
        assertEquals(View.GONE, view(R.id.pip_container).getVisibility());
        click(R.id.title_switch_button);
        // Back in NORMAL, the width returns to the default width and the height to the app's
        // reported height.
        assertSize(service.getDefaultWidth(), service.getFloatAppSize()[1]);
        assertEquals(R.drawable.min_button, resId(view(R.id.title_switch_button)));
        assertEquals(View.VISIBLE, view(R.id.pip_container).getVisibility());

        // The icon hides the window. A second start command (id 2) shows it again, and so does
        // openPipWindow after another hide.
        click(R.id.ap_icon);
        assertFalse(window().isShown());
        controller.startCommand(0, 2);
        assertTrue(window().isShown());
        click(R.id.ap_icon);
        IFloatAppService.Stub.asInterface(service.onBind(new Intent())).openPipWindow();
        run(0);
        assertTrue(window().isShown());
    }

    @Test
    public void draggingTheTitleBarMovesTheWindowAndItOpensThereAgain() {
        start();
        View titleBar = view(R.id.title_bar);
        int x = window().wmParams.x;
        int y = window().wmParams.y;
        int threshold = dimen(R.dimen.click_threshold);
        touch(titleBar, MotionEvent.ACTION_DOWN, 100, 10);
        // One pixel under the threshold, the press is still a click, so the window stays where it
        // was.
        touch(titleBar, MotionEvent.ACTION_MOVE, 100 + threshold - 1, 10);
        assertEquals(x, window().wmParams.x);
        // The first drag step counts from the down point (100,10), giving +30,+50. The next counts
        // from (130,60), giving -10,+30. Together they make +20,+80.
        touch(titleBar, MotionEvent.ACTION_MOVE, 130, 60);
        touch(titleBar, MotionEvent.ACTION_MOVE, 120, 90);
        touch(titleBar, MotionEvent.ACTION_UP, 120, 90);
        assertEquals(x + 20, window().wmParams.x);
        assertEquals(y + 80, window().wmParams.y);

        // After a restart, the window opens where the drag left it.
        controller.destroy();
        start();
        assertEquals(x + 20, window().wmParams.x);
        assertEquals(y + 80, window().wmParams.y);
        controller.destroy();
        // In landscape, the window opens at its original y, so the position saved in portrait is
        // not applied.
        RuntimeEnvironment.setQualifiers("land");
        start();
        assertEquals(y, window().wmParams.y);
    }

    @Test
    public void outsideTapUnfocusesAPressFocusesAndBackClosesOnlyWhenFocused() {
        start();
        View container = service.mWindowContainer;
        // ACTION_OUTSIDE makes the window unfocusable and gives it the unfocused background.
        touch(container, MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertFalse(focusable(window()));
        assertEquals(R.drawable.img_pip_bg, resId(window()));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // While unfocused, back is consumed but starts no service, so the window stays open.
        assertTrue(container.dispatchKeyEvent(back));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        int[] onScreen = new int[2];
        view(R.id.pip_container).getLocationOnScreen(onScreen);
        // A press 5 px inside the content's top-left corner on screen focuses the window.
        touch(container, MotionEvent.ACTION_DOWN, onScreen[0] + 5, onScreen[1] + 5);
        assertTrue(focusable(window()));
        assertEquals(R.drawable.img_pip_bg_focus, resId(window()));
        // The down half of back is not consumed. The up half, with the window focused, sends the
        // close request.
        assertFalse(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(container.dispatchKeyEvent(back));
        Intent close = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The close request is a service intent addressed to the launchpad by action and package,
        // and it names this app's package and class in extras.
        assertEquals("com.galdador.android.launchpad.closefloatapp", close.getAction());
        assertEquals("com.galdador.android.launchpad", close.getPackage());
        assertEquals(service.getFloatAppPackageName(), close.getStringExtra("packagename"));
        assertEquals(service.getFloatAppClassName(), close.getStringExtra("classname"));
    }

    @Test
    public void configurationChangeRebuildsAShownWindowAndAHiddenOneWhenShown() {
        start();
        click(R.id.title_switch_button);
        FloatWindow before = window();
        // A shown window is rebuilt on a configuration change: a new FloatWindow object that keeps
        // the MIN state and its size.
        service.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        run(0);
        assertNotSame(before, window());
        assertEquals(FloatWindow.FloatAppStatus.MIN, window().getStatus());
        assertSize(dimen(R.dimen.title_bar_min_width), dimen(R.dimen.min_window_height));

        // A hidden window keeps the same object through a locale change and is rebuilt only when
        // the next start command shows it.
        click(R.id.ap_icon);
        before = window();
        service.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        run(0);
        assertSame(before, window());
        controller.startCommand(0, 2);
        assertNotSame(before, window());
        assertTrue(window().isShown());
    }

    @Test
    public void theLaunchpadControlsTheWindowThroughTheBinderFromAnotherProcess() throws RemoteException {
        controller = Robolectric.buildService(StopWatchService.class).create();
        service = controller.get();
        final IBinder binder = service.onBind(new Intent());
        // No local interface: calls go through the proxy, parcelled, as from another process.
        IFloatAppService launchpad = IFloatAppService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Forwarding to the real binder sends every call through the Proxy's parcelling
                // and Stub.onTransact, which a local interface would skip.
                return binder.transact(code, data, reply, flags);
            }
        });
        launchpad.registerCallback(callback);
        // Before the window is opened: hide, show and a focus change wait for it.
        launchpad.hidePipWindow();
        launchpad.showPipWindow();
        launchpad.changeFocus(false);
        run(0);
        // Reports whether the window is open: false before openPipWindow and again after
        // closePipWindow.
        assertFalse(launchpad.getLaunchPadVisibility());
        launchpad.openPipWindow();
        run(0);
        assertTrue(launchpad.getLaunchPadVisibility());
        // The changeFocus(false) sent before the window existed is applied once the window opens.
        assertFalse(focusable(window()));
        launchpad.hidePipWindow();
        run(0);
        // Hide and show toggle the container's visibility. The window itself is not removed.
        assertEquals(View.GONE, service.mWindowContainer.getVisibility());
        launchpad.showPipWindow();
        run(0);
        assertEquals(View.VISIBLE, service.mWindowContainer.getVisibility());
        // Hidden one way and shown the other, the window comes back either way.
        launchpad.hidePipWindow();
        run(0);
        launchpad.openPipWindow();
        run(0);
        assertTrue(window().isShown());
        launchpad.closePipWindow();
        run(0);
        launchpad.showPipWindow();
        run(0);
        assertTrue(window().isShown());
        launchpad.changeFocus(false);
        run(0);
        assertFalse(focusable(window()));
        launchpad.changeFocus(true);
        run(0);
        assertTrue(focusable(window()));
        click(R.id.close_button);
        launchpad.unregisterCallback(callback);
        click(R.id.close_button);
        // After unregistering, the second close click reaches no callback, so the count stays at
        // 1.
        assertEquals(1, closes);
        launchpad.closePipWindow();
        run(0);
        // After closePipWindow, the launchpad sees the window as not visible.
        assertFalse(launchpad.getLaunchPadVisibility());
    }

    @Test
    public void draggingTheCornerResizesWithinTheLimitsAndTheDisplay() {
        start();
        window().enableResizeFeature(true);
        service.setFloatWindowMaxMinSize(200, 120, 1000, 300);
        int[] told = new int[3];
        window().setSizeChangeCallBack((index, width, height) -> {
            told[0] = index;
            told[1] = width;
            told[2] = height;
        });
        View corner = view(R.id.corner);
        int x = window().wmParams.x;
        int width = window().wmParams.width;
        int height = window().wmParams.height;
        int displayWidth = service.getResources().getDisplayMetrics().widthPixels;
        // The space between the window's right edge and the display's right edge. The drag below
        // goes first to 5 px short of that edge and then 5 px past it.
        int room = displayWidth - x - width;

        // Pressing the corner adds the ResizeWindow outline to the window manager and switches the
        // corner to its pressed frame.
        touch(corner, MotionEvent.ACTION_DOWN, 200, 200);
        ResizeWindow outline = window().mResizeWindow;
        assertTrue(windowViews().contains(outline));
        assertEquals(R.drawable.img_map_frame_p, resId(corner));
        // The outline grows by the finger's travel from the press: width by room - 5 and height by
        // 30.
        touch(corner, MotionEvent.ACTION_MOVE, 200 + room - 5, 230);
        assertEquals(width + room - 5, outline.getLayoutParams().width);
        assertEquals(height + 30, outline.getLayoutParams().height);
        // Past the display's right edge, and past maxHeight: neither step is taken.
        touch(corner, MotionEvent.ACTION_MOVE, 200 + room + 5, 230 + 300);
        assertEquals(width + room - 5, outline.getLayoutParams().width);
        assertEquals(height + 30, outline.getLayoutParams().height);
        // Below minWidth: that step is not taken.
        touch(corner, MotionEvent.ACTION_MOVE, 0, 240);
        touch(corner, MotionEvent.ACTION_UP, 0, 240);
        // Release removes the outline, restores the corner's normal frame and applies the
        // outline's size to the window.
        assertFalse(windowViews().contains(outline));
        assertEquals(R.drawable.img_map_frame_n, resId(corner));
        assertSize(width + room - 5, height + 40);
        // The size callback received index -1 with the final width and height.
        assertArrayEquals(new int[] {-1, width + room - 5, height + 40}, told);

        controller.destroy();
        start();
        // The resized width is saved and used again on the next start.
        assertEquals(width + room - 5, window().wmParams.width);
    }

    /** Records the launch animation's calls. */
    public static class AnimatedStopWatch extends StopWatchService {
        /**
         * Call counts for onLaunchAnimationStart and onLaunchAnimationEnd.
         */
        int started;
        int ended;

        @Override
        public void onLaunchAnimationStart() {
            started++;
        }

        @Override
        public void onLaunchAnimationEnd() {
            ended++;
        }
    }

    @Test
    public void theLibraryCallsAnimateSetFlagsAndStatusAndMeasureTheDisplay() {
        start(AnimatedStopWatch.class);
        AnimatedStopWatch animated = (AnimatedStopWatch) service;
        animated.popupAnimation(window());
        // Each frame that draws the view asks the animation for its transformation at that time.
        Animation animation = window().getAnimation();
        Transformation frame = new Transformation();
        long first = AnimationUtils.currentAnimationTimeMillis();
        // The first frame starts the animation, calling onLaunchAnimationStart once, at alpha 0.
        animation.getTransformation(first, frame);
        assertEquals(1, animated.started);
        assertEquals(0f, frame.getAlpha(), 0.01f);
        animation.getTransformation(first + 200, frame);
        assertEquals(0, animated.ended);
        // At 200 ms the animation has not ended. By 380 ms it has ended, with alpha 1 and
        // onLaunchAnimationEnd called once.
        animation.getTransformation(first + 380, frame);
        assertEquals(1, animated.ended);
        assertEquals(1f, frame.getAlpha(), 0.01f);

        // Both flags stay set on the window's params. The mask allows other flags to be set as
        // well.
        service.setWindowFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        service.addCustomWindowFlag(WindowManager.LayoutParams.FLAG_SECURE);
        int flags = window().wmParams.flags;
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SECURE,
                flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SECURE));

        // Setting MIN through the service gives the same size as the switch button and also makes
        // the window unfocusable.
        service.setFloatWindowStatus(FloatWindow.FloatAppStatus.MIN);
        assertEquals(FloatWindow.FloatAppStatus.MIN, service.getFloatWindowStatus());
        assertSize(dimen(R.dimen.title_bar_min_width), dimen(R.dimen.min_window_height));
        assertFalse(focusable(window()));
        service.setFloatWindowStatus(FloatWindow.FloatAppStatus.NORMAL);
        assertEquals(FloatWindow.FloatAppStatus.NORMAL, service.getFloatWindowStatus());
        assertSize(service.getDefaultWidth(), service.getFloatAppSize()[1]);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // getScreenSize returns the display's real size, and getDisplaySize gives the same values
        // in this environment.
        assertArrayEquals(new int[] {metrics.widthPixels, metrics.heightPixels}, Utils.getScreenSize(service));
        assertArrayEquals(Utils.getScreenSize(service), Utils.getDisplaySize(service));
        assertTrue(Utils.getStatusBarHeight(service) > 0);
    }
}
