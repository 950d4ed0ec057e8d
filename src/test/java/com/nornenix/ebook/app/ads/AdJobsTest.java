/*
 * Runs the ad code end to end against BookServer, which is started before each test. It covers the
 * detail page's ad list, AdNativeItemView keeping its fallback row, the reader's chapter-end ad
 * and its rotation across reader sessions, the splash after a long absence, AdController rotation
 * and destroy, and AdConfig's rules. Worker threads run for real while the main looper is paused,
 * so every check goes through waitFor or idleFor. AdConfig and SplashAdManager are singletons, so
 * their fields are set and restored inside the tests.
 */
package com.nornenix.ebook.app.ads;

import static com.nornenix.ebook.app.Wait.assertOpened;
import static com.nornenix.ebook.app.Wait.follow;
import static com.nornenix.ebook.app.Wait.idleFor;
import static com.nornenix.ebook.app.Wait.launch;
import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.row;
import static com.nornenix.ebook.app.Wait.text;
import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.AdController;
import com.nornenix.ebook.app.ad.AdNativeItemView;
import com.nornenix.ebook.app.ad.SplashAdManager;
import com.nornenix.ebook.app.adapter.BookReadAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.ShowOpenAdActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import bookserver.BookServer;

/** Ads: the detail page's ad list, native and chapter ad rows, the splash on return, config rules. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Before
    public void startServer() throws Exception {
        BookServer.start();
    }

    @Test
    public void detailPageListsThreeStandInAdsAndATapOpensOne() throws Exception {
        // Only the id and the name are set; the page needs nothing more to load its ads.
        Book book = new Book();
        book.setId("1001");
        book.setName("The Dragon of Ash Hill");
        BookDetailActivity detail = launch(new Intent().putExtra("book", book), BookDetailActivity.class);
        // Waits until the view is a RecyclerView with an adapter, which happens once the
        // background ad load has been posted back to the main looper.
        waitFor(() -> detail.findViewById(R.id.book_detail_native_recyclerView) instanceof RecyclerView
                && ((RecyclerView) detail.findViewById(R.id.book_detail_native_recyclerView)).getAdapter() != null);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.book_detail_native_recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Sponsored books", text(detail, R.id.native_adlist_title_txt));
        // three of the five ads, picked at random; the fifth is an .apk download, the others open a page
        View row = row(list, "List ad 5".equals(text(row(list, 0), R.id.item_simple_book_name_txt)) ? 1 : 0);
        String title = text(row, R.id.item_simple_book_name_txt);
        assertTrue(title, title.matches("List ad [1-4]"));
        assertTrue(text(row, R.id.item_simple_book_score_txt).endsWith(" points"));
        row.performClick();
        // "List ad " is 8 characters, so the title "List ad 3" gives "3", and the opened link must
        // end in list3.
        assertOpened("https://ads.example.com/list" + title.substring(8));
    }

    @Test
    public void anAdIdTheServiceDoesNotKnowLeavesTheFallbackRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fallback row is inflated without being attached; the FrameLayout only supplies
        // layout params.
        View fallback = LayoutInflater.from(activity).inflate(R.layout.item_simple_book_list_view, new FrameLayout(activity), false);
        JSONObject config = new JSONObject("{\"enabled\":true,\"ads\":[{\"type\":\"swl\",\"id\":\"no_such_ad\"}]}");
        final AdNativeItemView view = new AdNativeItemView(activity, config, fallback, false);
        // a slot with no ads: nothing to rotate, and no timer
        new AdNativeItemView(activity, new JSONObject("{\"ads\":[]}"), fallback, true);
        // The active-thread count of the AsyncTask pool reaching zero shows the lookup is
        // finished, so the check cannot pass before the request has even run.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> view.getChildCount() == 1 && pool.getActiveCount() == 0);
        // Identity check: the very same fallback view is still the only child.
        assertTrue(view.getChildAt(0) == fallback);
        // The fallback is left blank rather than filled with ad data, and tapping it starts
        // nothing.
        assertEquals("", text(fallback, R.id.item_simple_book_name_txt));
        fallback.performClick();
        assertNull(next());
    }

    @Test
    public void aLongChaptersLastPageShowsTheChapterAdWhichRotatesAfterTheReaderCloses() throws Exception {
        // 30 lines leave the last page room for the chapter ad, 36 for the text ad only
        for (int lines : new int[]{30, 36}) {
            // Each line count gets its own file, so the second run does not reuse the first run's
            // book.
            File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "long" + lines + ".txt");
            StringBuilder text = new StringBuilder();
            for (int i = 1; i <= lines; i++) {
                text.append("Line ").append(i).append(" of a long chapter that goes on.\n");
            }
            Files.write(txt.toPath(), text.toString().getBytes("UTF-8"));
            CollectBook book = new CollectBook();
            book.setCollectId(txt.getPath());
            book.setName("Long");
            book.setFileType(1);
            Intent intent = new Intent().putExtra("collectBook", book);
            ActivityController<BookReadActivity> reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
            RecyclerViewPager pager = (RecyclerViewPager) reader.get().findViewById(R.id.book_read_pager);
            // More than one page is needed, so that the last page is not page 0.
            waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > 1);
            BookReadAdapter pages = (BookReadAdapter) pager.getAdapter();
            final int last = pages.getItemCount() - 1;
            // The item at the last index is the chapter's final page: its read page equals its
            // page count.
            assertEquals(pages.getItemData(last).getAllPage(), pages.getItemData(last).getReadPage());
            // Page 0 keeps its ad layout GONE, since the ad belongs only at the chapter's end.
            assertEquals(View.GONE, pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_read_adview_layout).getVisibility());
            String first = lastPageAd(reader, last);

            // closed and read again: the ads go on rotating at their interval
            reader.pause().stop().destroy();
            // Reopened with no looper time passing, so the same ad must be shown.
            reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
            assertEquals(first, lastPageAd(reader, last));
            // The looper clock moves one refresh interval before this reader closes. The next
            // reader must then show a different ad from the first.
            idleFor(AdConfig.getInstance().getRefreshInterval(AdConfig.getInstance().getChapterConfig()));
            reader.pause().stop().destroy();
            assertFalse(first.equals(lastPageAd(Robolectric.buildActivity(BookReadActivity.class, intent).setup(), last)));
        }
    }

    /** The text of the ad on the reader's last page, once shown. */
    private static String lastPageAd(ActivityController<BookReadActivity> reader, int last) throws Exception {
        RecyclerViewPager pager = (RecyclerViewPager) reader.get().findViewById(R.id.book_read_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > last);
        // RecyclerViewPager's scrollToPosition also updates its current page.
        pager.scrollToPosition(last);
        // A one-element array lets the lambda pass its result out, because captured locals must be
        // effectively final.
        String[] shown = {""};
        waitFor(() -> {
            View page = pager.getLayoutManager().findViewByPosition(last);
            View ad = page == null ? null : page.findViewById(R.id.item_read_adview_layout);
            // Steps down through wrappers that have exactly one child, so a frame holding a single
            // TextView yields that TextView. A group with no children, or with two or more, yields
            // "" and the wait goes on.
            while (ad instanceof ViewGroup && ((ViewGroup) ad).getChildCount() == 1) {
                ad = ((ViewGroup) ad).getChildAt(0);
            }
            shown[0] = ad instanceof TextView ? ((TextView) ad).getText().toString() : "";
            return shown[0].length() > 0;
        });
        return shown[0];
    }

    @Test
    public void backFromTheBackgroundPastTheTimeoutOpensTheSplash() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SplashAdManager splash = SplashAdManager.getInstance();
        // Cleared because the singleton may still be marked from an earlier test.
        splash.isBackgrounded = false;
        // The splash config's fshowtimer value is parsed from a string and treated as seconds; for
        // example "30" gives 30000 ms.
        long timeout = 1000L * Integer.parseInt(AdConfig.getInstance().getSplashConfig().getString("fshowtimer"));

        // away for a few seconds, well inside the configured timeout: no splash
        goToBackground(main);
        // Moving backgroundTime back 5 s stands in for an absence without any real waiting.
        splash.backgroundTime -= 5000;
        main.restart().resume();
        // Two seconds of looper time let any delayed return check run. Nothing started means no
        // splash.
        idleFor(2000);
        assertNull(next());

        goToBackground(main);
        // The absence is set one second past the timeout.
        splash.backgroundTime -= timeout + 1000;
        main.restart().resume();
        idleFor(1100);
        // follow checks that the app started ShowOpenAdActivity and launches it.
        ShowOpenAdActivity ad = follow(ShowOpenAdActivity.class);
        final TextView shown = (TextView) ((ViewGroup) ad.findViewById(R.id.open_ad_container)).getChildAt(0);
        waitFor(() -> "Opening ad".contentEquals(shown.getText()));
        assertFalse(ad.isFinishing());
        // After the splash config's delay has passed on the looper clock, the ad activity has
        // finished itself.
        idleFor(AdConfig.getInstance().getDelay(AdConfig.getInstance().getSplashConfig()));
        assertTrue(ad.isFinishing());
    }

    /** The home key closes the system dialogs, then the window stops. */
    private static void goToBackground(ActivityController<MainActivity> main) {
        // The order copies a real home press: pause, the close-system-dialogs broadcast with the
        // homekey reason, then stop.
        main.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // The broadcast is delivered through the main looper, so the looper must run before the
        // flag is set.
        idleFor(100);
        main.stop();
        assertTrue(SplashAdManager.getInstance().isBackgrounded);
    }

    @Test
    public void adRowsRotateThroughTheSlotsAdsAtItsInterval() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // The row is inflated and then added, so it has a real parent while the controller fills
        // it.
        View row = LayoutInflater.from(activity).inflate(R.layout.include_book_shelf_list, parent, false);
        parent.addView(row);
        JSONObject slot = AdConfig.getInstance().getShelfListAd();
        new AdController(activity, slot, row);
        final TextView name = (TextView) row.findViewById(R.id.item_book_shlef_grid_name);
        // The texts shown go first, second, first, each change coming after one refresh interval
        // of looper time.
        waitFor(() -> "Shelf pick: The Long Road".contentEquals(name.getText()));
        idleFor(AdConfig.getInstance().getRefreshInterval(slot));
        waitFor(() -> "Reading club".contentEquals(name.getText()));
        idleFor(AdConfig.getInstance().getRefreshInterval(slot));
        waitFor(() -> "Shelf pick: The Long Road".contentEquals(name.getText()));

        // destroyed while its first load is out: the answer shows, and the row rotates no more
        View other = LayoutInflater.from(activity).inflate(R.layout.include_book_shelf_list, parent, false);
        parent.addView(other);
        // The looper is emptied before the second controller is created, so the runOneTask call
        // below runs only one step of its work.
        shadowOf(Looper.getMainLooper()).idle();
        AdController gone = new AdController(activity, slot, other);
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Destroyed while its first load is still in flight.
        gone.destroy();
        idleFor(AdConfig.getInstance().getRefreshInterval(slot));
        // After a full interval the row shows the first ad's answer and has not moved on to the
        // second.
        assertEquals("Shelf pick: The Long Road", text(other, R.id.item_book_shlef_grid_name));
    }

    @Test
    public void configRules() throws Exception {
        AdConfig config = AdConfig.getInstance();
        // An ad is disabled when the config is null, when enabled is false, or when an ad has no
        // id.
        assertFalse(config.isAdEnabled(null));
        assertFalse(config.isAdEnabled(new JSONObject("{\"enabled\":false,\"ads\":[{\"type\":\"swl\",\"id\":\"a\"}]}")));
        assertFalse(config.isAdEnabled(new JSONObject("{\"enabled\":true,\"ads\":[{\"type\":\"swl\"}]}")));
        // The refresh interval falls back to 30000 ms when the config is null or refresh is 0. A
        // positive value such as 5000 is used as given.
        assertEquals(30000, config.getRefreshInterval(null));
        assertEquals(30000, config.getRefreshInterval(new JSONObject("{\"refresh\":0}")));
        assertEquals(5000, config.getRefreshInterval(new JSONObject("{\"refresh\":5000}")));
        assertTrue(config.isAdEnabled(new JSONObject("{\"enabled\":true,\"ads\":[{\"type\":\"swl\",\"id\":\"a\"}]}")));

        // shelfAdClosed is a public field on the singleton. The finally block puts it back so
        // later tests still see the shelf ad enabled.
        config.shelfAdClosed = false;
        assertTrue(config.isShelfAdEnabled());
        config.shelfAdClosed = true;
        try {
            assertFalse(config.isShelfAdEnabled());
        } finally {
            config.shelfAdClosed = false;
        }
    }
}
