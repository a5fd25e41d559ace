/*
 * Checks the stopwatch through its float window under Robolectric, with a paused main looper, so
 * run advances simulated time and SystemClock together. Each test starts the service with a start
 * command, presses buttons by id, and reads back the time text, which buttons are shown, the lap
 * rows and the window's layout params. Several tests destroy the controller and start again to
 * check what survives in shared preferences. saveState writes those preferences directly to set up
 * states the buttons cannot produce.
 */
package com.galdador.android.floatapp.floatstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdador.android.floatapp2.floatstopwatch.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class StopWatchServiceTest {
    private ServiceController<StopWatchService> controller;
    private StopWatchService service;

    /** Starts the service the way the launchpad does. */
    private void start() {
        // Flags 0 and start id 1. The window is opened by the start command, not by onCreate.
        controller = Robolectric.buildService(StopWatchService.class).create().startCommand(0, 1);
        service = controller.get();
        // Runs the work posted during startup, so the window is attached before any view is read.
        run(0);
    }

    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return service.mFloatWindow.findViewById(id);
    }

    private void press(int... ids) {
        for (int id : ids) {
            view(id).performClick();
            // Runs the work of each click before the next click, so a sequence such as start, lap,
            // lap behaves like separate presses.
            run(0);
        }
    }

    private String time() {
        return ((TextView) view(R.id.timerTextView)).getText().toString();
    }

    /** The shown time in milliseconds, to the hundredth. */
    private long shownMillis() {
        // Example: "01:02:03.45" splits into 1, 2, 3 and 45, giving ((1*60+2)*60+3)*1000 + 45*10 =
        // 3723450 ms.
        String[] parts = time().split("[:.]");
        return ((Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60
                + Long.parseLong(parts[2])) * 1000 + Long.parseLong(parts[3]) * 10;
    }

    private void assertShownNear(long millis) {
        // The 30 ms allowance absorbs the truncation to hundredths and any gap between the last
        // refresh and the clock reading.
        assertEquals(millis, shownMillis(), 30);
    }

    private int dimen(int id) {
        return service.getResources().getDimensionPixelSize(id);
    }

    private RecordList list() {
        return (RecordList) view(R.id.listView);
    }

    private String row(int position, int id) {
        return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
    }

    private void assertShown(boolean running) {
        // A running watch shows only stop and lap. A stopped one shows only start and reset.
        assertEquals(running ? View.GONE : View.VISIBLE, view(R.id.start).getVisibility());
        assertEquals(running ? View.GONE : View.VISIBLE, view(R.id.reset).getVisibility());
        assertEquals(running ? View.VISIBLE : View.GONE, view(R.id.stop).getVisibility());
        assertEquals(running ? View.VISIBLE : View.GONE, view(R.id.lap).getVisibility());
    }

    @Test
    public void startServiceOpensTheWindowCentredWithAnEmptyWatch() {
        start();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The first view the window manager holds must be the container that is the FloatWindow's
        // parent.
        View window = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        assertEquals(service.mFloatWindow.getParent(), window);
        assertTrue(view(R.id.ap_icon).isShown() && view(R.id.title_switch_button).isShown()
                && view(R.id.close_button).isShown());
        assertEquals("00:00:00.00", time());
        assertShown(false);
        assertEquals(0, list().getCount());
        WindowManager.LayoutParams params = service.mFloatWindow.wmParams;
        assertEquals(dimen(R.dimen.window_width), params.width);
        assertEquals(dimen(R.dimen.window_height_0_item), params.height);
        // The laid-out height is checked as well as the params, to show that the window manager
        // applied the size.
        assertEquals(dimen(R.dimen.window_height_0_item), window.getHeight());
        // Centred horizontally: x is half of the display width left over beside the window.
        assertEquals((wm.getDefaultDisplay().getWidth() - params.width) / 2, params.x);
    }

    private static long clock() {
        return SystemClock.elapsedRealtime();
    }

    @Test
    public void startTicksStopFreezesAndStartContinuesFromTheTotal() {
        start();
        // Read just before start, so the expected time is measured on the same simulated clock the
        // service uses.
        long started = clock();
        press(R.id.start);
        assertShown(true);
        run(1500);
        long total = clock() - started;
        assertShownNear(total);
        Spanned text = (Spanned) ((TextView) view(R.id.timerTextView)).getText();
        TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
        assertEquals(1, spans.length);
        // Exactly one span, starting two characters from the end, so it covers the hundredths and
        // uses TimeTextStyle's text size.
        assertEquals(text.length() - 2, text.getSpanStart(spans[0]));
        assertEquals(new TextAppearanceSpan(service, R.style.TimeTextStyle).getTextSize(),
                spans[0].getTextSize());
        press(R.id.stop);
        assertShown(false);
        String frozen = time();
        run(2000);
        // While stopped, the text stays the same as time passes.
        assertEquals(frozen, time());
        long restarted = clock();
        press(R.id.start);
        run(1000);
        // After a restart, the watch shows the earlier total plus the time since the restart, not
        // the time since the first start.
        assertShownNear(total + clock() - restarted);
    }

    @Test
    public void lapsListNewestFirstGrowTheWindowAndMaskWhatScrolls() {
        start();
        press(R.id.start);
        run(1000);
        press(R.id.lap);
        // Each lap adds a row and grows the window to the height resource for that number of rows.
        assertEquals(1, list().getCount());
        assertEquals("1", row(0, R.id.record_id));
        assertEquals(dimen(R.dimen.window_height_1_item), service.mFloatWindow.wmParams.height);
        run(1000);
        press(R.id.lap);
        assertEquals(dimen(R.dimen.window_height_2_item), service.mFloatWindow.wmParams.height);
        // The newest lap is at position 0. The time column starts with the cumulative time and is
        // compared only to the tenth.
        assertEquals("2", row(0, R.id.record_id));
        assertEquals("00:00:02.0", row(0, R.id.time).substring(0, 10));
        assertEquals("1", row(1, R.id.record_id));
        assertEquals("00:00:01.0", row(1, R.id.time).substring(0, 10));
    }

    /** The list's top-left and bottom-left pixels, as the list draws itself. */
    private int[] listCorners() {
        RecordList list = list();
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        // Samples the points 2 px in from the left edge and 3 px inside the top and bottom edges,
        // where the masks over scrolled content are drawn.
        return new int[] {bitmap.getPixel(2, 3), bitmap.getPixel(2, list.getHeight() - 3)};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aListLongerThanTheWindowShowsItsMasks() {
        start();
        // Five laps are more than the window grows for, so the height stops at window_height and
        // the list has to scroll.
        press(R.id.start, R.id.lap, R.id.lap, R.id.lap, R.id.lap, R.id.lap);
        assertEquals(dimen(R.dimen.window_height), service.mFloatWindow.wmParams.height);
        int[] corners = listCorners();
        // At the top, nothing lies scrolled above, so the top corner is transparent while the
        // reddish bottom mask is drawn.
        assertEquals(0, Color.alpha(corners[0]));
        assertTrue(Color.red(corners[1]) > 150 && Color.blue(corners[1]) < 50);
        // Scrolls to the last of the five rows. The bluish top mask then appears and the bottom
        // corner clears.
        list().setSelection(4);
        run(0);
        corners = listCorners();
        assertTrue(Color.blue(corners[0]) > 150 && Color.red(corners[0]) < 100);
        assertEquals(0, Color.alpha(corners[1]));
    }

    @Test
    public void resetClearsTheTimeAndTheLapsAndRestartsNumbering() {
        start();
        // Reset is pressed after stop, because it is shown only while the watch is stopped.
        press(R.id.start, R.id.lap, R.id.lap, R.id.stop, R.id.reset);
        assertEquals("00:00:00.00", time());
        assertShown(false);
        assertEquals(0, list().getCount());
        press(R.id.start, R.id.lap);
        // After a reset, lap numbering starts again from 1.
        assertEquals("1", row(0, R.id.record_id));
    }

    @Test
    public void aRunningOrStoppedWatchSurvivesTheServiceBeingCreatedAgain() {
        start();
        long started = clock();
        press(R.id.start);
        run(1000);
        press(R.id.lap);
        // Destroying and starting again models the service being recreated. The running state and
        // the laps must come back from what was saved.
        controller.destroy();
        run(1000);
        start();
        assertShown(true);
        run(500);
        // Still measured from the first start, so the time kept counting while no service existed.
        assertShownNear(clock() - started);
        assertEquals(1, list().getCount());
        long total = clock() - started;
        press(R.id.stop);
        controller.destroy();
        run(1000);
        start();
        assertShown(false);
        assertShownNear(total);
    }

    @Test
    public void theSavedStateIsKeptPrivateWhereAndroidRefusesWorldReadableFiles() {
        // From targetSdkVersion N, Android throws SecurityException for world-readable shared
        // preferences, so starting again works only if the state is kept in private mode.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
        start();
        press(R.id.start);
        controller.destroy();
        start();
        assertShown(true);
    }

    private void saveState(int status, long startTime, long total) {
        // Writes the file and keys the service reads, so the next start() picks them up.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(StopWatchService.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(StopWatchService.STATUS, status)
                .putLong(StopWatchService.CLICK_START_TIME, startTime)
                .putLong(StopWatchService.TOTAL_TIME, total).commit();
    }

    @Test
    public void aRebootWipesTheSavedStateAndTheLaps() {
        Application app = RuntimeEnvironment.getApplication();
        start();
        press(R.id.start, R.id.lap, R.id.stop);
        controller.destroy();
        // Sent while no service is running. The next start must show a cleared watch and no laps.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        run(0);
        start();
        assertEquals("00:00:00.00", time());
        assertEquals(0, list().getCount());
        press(R.id.start, R.id.lap);
        controller.destroy();
        // A start time later than the time since boot is left from before a reboot.
        saveState(StopWatchService.RUNNING, SystemClock.elapsedRealtime() + 60000, 5000);
        // A running state with a start time in the future is dropped entirely: the watch shows
        // stopped, zero time and no laps.
        start();
        assertShown(false);
        assertEquals("00:00:00.00", time());
        assertEquals(0, list().getCount());
    }

    @Test
    public void theTimeShowsHoursMinutesSecondsAndHundredths() {
        // 3723456 ms is 1 h 2 min 3.456 s, shown as 01:02:03.45, so the hundredths are truncated,
        // not rounded.
        saveState(StopWatchService.STOPPED, 0, 3723456);
        start();
        assertEquals("01:02:03.45", time());
        controller.destroy();
        // 360000000 ms, which is 100 hours. The hours field widens to three digits instead of
        // wrapping.
        saveState(StopWatchService.STOPPED, 0, 100 * 3600 * 1000L);
        start();
        assertEquals("100:00:00.00", time());
    }
}
