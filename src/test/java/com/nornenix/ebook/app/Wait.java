/*
 * Test helpers built around Robolectric's paused main looper. waitFor alternates real sleeps,
 * which give worker threads time, with idling the looper, which runs what they posted. idleFor
 * advances the looper clock to fire delayed work such as ad timers. Other helpers force a
 * RecyclerView layout to reach one row, read TextView texts, and read Robolectric's record of
 * started activities, either to check an intent or to launch the named activity.
 */
package com.nornenix.ebook.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared test helpers: waiting for background work (worker threads run for real, the main looper is paused), rows, texts, started activities. */
public final class Wait {
    private Wait() {
    }

    /** Idles the main looper until the condition holds, then once more; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second limit is wall-clock time; looper time does not count toward it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The condition is checked again every 20 ms of real time, after the looper has run
            // whatever became due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra idle runs work posted by the same code that made the condition true, such as a
        // listener or a follow-up post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        // Unlike idle(), this moves the looper clock forward by ms and runs every delayed task
        // that falls due, which is how refresh intervals and countdowns are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lays the list out 1080 x 6000 and returns the row at an adapter position. */
    public static View row(RecyclerView list, int position) {
        // A 1080 x 6000 px layout binds many rows. findViewHolderForAdapterPosition gives null for
        // a position that was not laid out, and here that becomes a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The list of the latest dialog. */
    public static ListView dialogList() {
        // Assumes a dialog whose content frame holds its ListView as the first child.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The intent the app started last. */
    public static Intent next() {
        // Robolectric removes the intent from its record, so a second call does not return it
        // again. The result is null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent the app started last, checked to name the activity. */
    public static Intent next(Class<?> type) {
        Intent intent = next();
        // Throws NullPointerException when no activity was started at all.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Launches the activity the app started last, as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        return launch(next(type), type);
    }

    public static <T extends Activity> T launch(Intent intent, Class<T> type) {
        // setup takes the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The app's last start is a page opened as a browser link. */
    public static void assertOpened(String url) {
        Intent intent = next();
        // An ACTION_VIEW intent whose data string is the exact URL.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
