/*
 * Shows one activity for a person to look at. It starts BookServer and loads the activity class
 * named by a system property. It builds the activity through all of setup, then runs the main
 * looper alongside real time so background loads land. Finally it draws the decor view to a PNG,
 * prints the visible texts and takes the activity down. main runs the same test through JUnitCore
 * outside a build tool and turns the result into the process exit code.
 */
package com.nornenix.ebook.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bookserver.BookServer;

/**
 * "Start the app" for a human: starts the book-server stand-in, launches MainActivity (or the
 * exported activity named by -Dactivity=NAME), runs the main looper, writes a screenshot
 * (target/screen.png, or -Dshot=FILE) and prints the visible texts. Its name matches none of
 * Surefire's default includes, so `mvn test` skips it. Run it with tools/run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShowApp {
    @Test
    public void show() throws Exception {
        BookServer.start();
        // A name that contains a dot is taken as fully qualified; any other name gets the app's
        // ui.activity package put in front, so "SetActivity" loads that screen. An unknown name
        // throws ClassNotFoundException.
        String name = System.getProperty("activity", "MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                name.contains(".") ? name : "com.nornenix.ebook.app.ui.activity." + name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        // let background loads (book server, database) finish, then run what they posted
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 100 ms real sleep plus 100 ms of looper time: about two seconds in
            // which worker threads run and the looper clock keeps pace.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The decor view covers the whole window. With the qualifiers above (360 x 640 dp at hdpi,
        // where 1 dp is 1.5 px) the screen is 540 x 960 px.
        View root = controller.get().getWindow().getDecorView();
        File png = Screen.screenshot(root, new File(System.getProperty("shot", "target/screen.png")));
        System.out.println("=== " + controller.get().getClass().getName() + " " + root.getWidth() + "x"
                + root.getHeight() + " -> " + png);
        for (String line : Screen.visibleTexts(root)) {
            System.out.println("  " + line);
        }
        // The activity is taken through pause, stop and destroy so its lifecycle cleanup runs
        // before the test ends.
        controller.pause().stop().destroy();
    }

    /** Plain-java entry point: java -cp ... com.nornenix.ebook.app.ShowApp */
    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so show still runs inside the Robolectric environment.
        Result r = new JUnitCore().run(ShowApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Exit code 0 only when the test passed, so a calling script can tell the outcome.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
