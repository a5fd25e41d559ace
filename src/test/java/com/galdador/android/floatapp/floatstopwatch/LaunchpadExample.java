/*
 * Prints each step of the launchpad's session with the stopwatch instead of asserting anything.
 * After each click, the main looper's simulated clock is advanced so that the timer's posted work
 * runs before show reads the texts. The native graphics mode lets window.draw render real pixels
 * into the bitmap that is saved at the end.
 */
package com.galdador.android.floatapp.floatstopwatch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdador.android.floatapp2.floatstopwatch.R;
import com.galdador.android.pip.common.FloatWindow;
import com.galdador.android.pip.common.IFloatAppCallBack;
import com.galdador.android.pip.common.IFloatAppService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: does the launchpad's part. It binds StopWatchService, registers a callback,
 * opens the window, then presses the buttons named in -Dpress (ids of the window's views), one
 * second apart, printing what the window shows, and saves target/stopwatch-window.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchpadExample {
    @Test
    public void run() throws Exception {
        Intent intent = new Intent();
        // create() runs only onCreate. The window comes from openPipWindow below, not from a start
        // command.
        StopWatchService service = Robolectric.buildService(StopWatchService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        IFloatAppService launchpad = IFloatAppService.Stub.asInterface(binder);
        launchpad.registerCallback(new IFloatAppCallBack.Stub() {
            @Override
            public void closeFloatApp() {
                System.out.println("launchpad: closeFloatApp");
            }
        });
        launchpad.openPipWindow();
        // Runs the tasks due now, so work posted by openPipWindow finishes before the window is
        // read.
        runFor(0);
        show("open", service.mFloatWindow);
        // With the property unset, split gives one empty name, which the loop skips. Example:
        // -Dpress=start,lap,stop clicks three buttons in that order.
        for (String name : System.getProperty("press", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 for an unknown name, so a misspelled id is reported instead
            // of throwing.
            int id = service.getResources().getIdentifier(name, "id", service.getPackageName());
            View button = id == 0 ? null : service.mFloatWindow.findViewById(id);
            // isShown also excludes buttons hidden in the current state, such as lap before the
            // watch runs.
            if (button == null || !button.isShown()) {
                System.out.println(name + ": no such button shown");
                continue;
            }
            button.performClick();
            // One second of simulated time lets a running timer advance and refresh its text
            // before the next print.
            runFor(1000);
            show(name, service.mFloatWindow);
        }
        FloatWindow window = service.mFloatWindow;
        // The bitmap takes the window's current laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/stopwatch-window.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/stopwatch-window.png");
    }

    private static void runFor(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void show(String step, FloatWindow window) {
        StringBuilder text = new StringBuilder(step + ": "
                + ((TextView) window.findViewById(R.id.timerTextView)).getText() + "  [");
        // Only direct children of the timer text's parent are scanned, and only the Buttons among
        // them that are shown get listed.
        ViewGroup main = (ViewGroup) window.findViewById(R.id.timerTextView).getParent();
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof Button && main.getChildAt(i).isShown()) {
                text.append(' ').append(((Button) main.getChildAt(i)).getText());
            }
        }
        text.append(" ]");
        ViewGroup list = (ViewGroup) window.findViewById(R.id.listView);
        // A list holds children only for the rows it has laid out, so laps scrolled out of view
        // are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append("\n  lap ").append(((TextView) row.findViewById(R.id.record_id)).getText())
                    .append("  ").append(((TextView) row.findViewById(R.id.time)).getText());
        }
        System.out.println(text);
    }
}
