/*
 * Drives the ad SDK's RsSplashActivity through the BookServer plan for one position. The tests
 * cover the countdown close, the close area, the image tap that opens RsWebviewActivity, the
 * offline fallback to cached images, and an unknown position. Every close must finish with
 * RESULT_OK and an int CLOSE extra: 0 for the countdown running out, 1 for the close area, 2 for a
 * tap.
 */
package com.nornenix.ebook.app.ads;

import static com.nornenix.ebook.app.Wait.launch;
import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.ui.activity.RsSplashActivity;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.nornenix.ebook.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import bookserver.BookServer;

/** The SDK's splash (plan request, image, countdown, close codes, offline cache). */
@RunWith(RobolectricTestRunner.class)
public class RsSplashActivityTest {
    /**
     * The ad position sent as the posid extra, and the landing page the plan is expected to jump
     * to.
     */
    private static final String POS = "xl_splash";
    private static final String JUMP = "https://ads.example.com/xl_splash";

    @Before
    public void startServer() throws Exception {
        BookServer.start();
    }

    /** Started as SplashAdManager starts it, then waits for the plan's image. */
    private RsSplashActivity open() throws Exception {
        RsSplashActivity activity = start(POS);
        // An image on screen shows that the plan request and the image download are both done.
        waitFor(() -> image(activity).getDrawable() != null);
        return activity;
    }

    private static RsSplashActivity start(String pos) {
        return launch(new Intent().putExtra("posid", pos), RsSplashActivity.class);
    }

    private static ImageView image(Activity activity) {
        return (ImageView) activity.findViewById(R.id.xl_kp_main_img);
    }

    private static int closeCode(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Gives -1 when the result intent lacks the CLOSE extra, so a missing code fails the
        // equality checks.
        return shadowOf(activity).getResultIntent().getIntExtra(RsSplashActivity.CLOSE, -1);
    }

    @Test
    public void countsDownThenClosesWithCode0() throws Exception {
        final RsSplashActivity activity = open();
        final TextView count = (TextView) activity.findViewById(R.id.xl_kp_timecount);
        // Partway through the countdown the activity is still open. It then finishes itself with
        // no user action.
        waitFor(() -> "3".contentEquals(count.getText()));
        assertTrue(!activity.isFinishing());
        waitFor(activity::isFinishing);
        assertEquals(0, closeCode(activity));
    }

    @Test
    public void closeAreaClosesWithCode1() throws Exception {
        RsSplashActivity activity = open();
        activity.findViewById(R.id.ll_close).performClick();
        assertEquals(1, closeCode(activity));
    }

    @Test
    public void tapOpensTheAdPageWithCode2AndOfflineShowsTheCachedImage() throws Exception {
        RsSplashActivity activity = open();
        image(activity).performClick();
        assertEquals(2, closeCode(activity));
        Intent web = next(RsWebviewActivity.class);
        assertEquals(JUMP, web.getStringExtra(RsWebviewActivity.URL));
        RsWebviewActivity page = launch(web, RsWebviewActivity.class);
        // The WebView is added as the first child of ll_blank_view, and Robolectric records the
        // URL it loaded.
        WebView webView = (WebView) ((LinearLayout) page.findViewById(R.id.ll_blank_view)).getChildAt(0);
        assertEquals(JUMP, shadowOf(webView).getLastLoadedUrl());

        // With the server stopped, the finally block starts it again so later tests still have it.
        BookServer.stop();
        try {
            RsSplashActivity offline = open();
            // Robolectric's bitmap shadow records the file the bitmap was decoded from. That file
            // must be one of the images cached for this position.
            String shown = shadowOf(((BitmapDrawable) image(offline).getDrawable()).getBitmap()).getCreatedFromPath();
            assertTrue(Arrays.asList(RsFileUtils.getCachedImages(POS)).contains(new File(shown)));
            image(offline).performClick();
            // Offline, a tap still closes with code 2 and opens the same landing page.
            assertEquals(2, closeCode(offline));
            assertEquals(JUMP, next().getStringExtra(RsWebviewActivity.URL));
        } finally {
            BookServer.start();
        }
    }

    @Test
    public void unknownPositionWithNothingCachedStillCountsDownWithNoImage() throws Exception {
        RsSplashActivity activity = start("no_such_pos");
        final TextView count = (TextView) activity.findViewById(R.id.xl_kp_timecount);
        // An unknown position still runs the countdown, shows no main image and keeps the bottom
        // image.
        waitFor(() -> "5".contentEquals(count.getText()));
        assertNull(image(activity).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.xl_kp_bottom_img)).getDrawable());
    }
}
