package com.nornenix.ebook.app.ads;

import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.MyFootprintActivity;
import com.nornenix.ebook.app.ui.activity.ShowOpenAdActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import bookserver.BookServer;

/** Ads: the detail page's ad list, the footprint ad row, the splash on return, config rules. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Before
    public void startServer() throws Exception {
        BookServer.start();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    @Test
    public void detailPageListsThreeStandInAdsAndATapOpensOne() throws Exception {
        Book book = new Book();
        book.setId("1001");
        book.setName("The Dragon of Ash Hill");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book);
        final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.book_detail_native_recyclerView) instanceof RecyclerView
                && ((RecyclerView) detail.findViewById(R.id.book_detail_native_recyclerView)).getAdapter() != null);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.book_detail_native_recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Sponsored books", text(detail.getWindow().getDecorView(), R.id.native_adlist_title_txt));
        layout(list);
        // three of the five ads, picked at random; the fifth is an .apk download, the others open a page
        View row = list.getChildAt("List ad 5".equals(text(list.getChildAt(0), R.id.item_simple_book_name_txt)) ? 1 : 0);
        String title = text(row, R.id.item_simple_book_name_txt);
        assertTrue(title, title.matches("List ad [1-4]"));
        assertTrue(text(row, R.id.item_simple_book_score_txt).endsWith(" points"));
        row.performClick();
        AdTests.assertOpened(detail, "https://ads.example.com/list" + title.substring(8));
    }

    @Test
    public void footprintAdRowShowsTheStandInAdAndATapOpensIt() throws Exception {
        DataSupport.deleteAll(Footprint.class);
        for (String name : new String[]{"Old book", "New book"}) {
            Footprint print = new Footprint();
            print.setName(name);
            print.setTime(System.nanoTime());
            assertTrue(print.save());
        }
        MyFootprintActivity prints = Robolectric.buildActivity(MyFootprintActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) prints.findViewById(R.id.my_footprint_list);
        waitFor(() -> {
            layout(rows);
            View row = rows.getChildAt(1);
            return row != null && "Ad book: River Town".equals(text(row, R.id.item_simple_book_name_txt));
        });
        View row = rows.getChildAt(1);
        assertEquals("A sponsored story", text(row, R.id.item_simple_book_simple_info_txt));
        ((ViewGroup) row).getChildAt(0).performClick();
        AdTests.assertOpened(prints, "https://ads.example.com/swl_book");
    }

    @Test
    public void anAdIdTheServiceDoesNotKnowLeavesTheFallbackRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View fallback = LayoutInflater.from(activity).inflate(R.layout.item_simple_book_list_view, new FrameLayout(activity), false);
        JSONObject config = new JSONObject("{\"enabled\":true,\"ads\":[{\"type\":\"swl\",\"id\":\"no_such_ad\"}]}");
        final AdNativeItemView view = new AdNativeItemView(activity, config, fallback, false);
        waitFor(() -> view.getChildCount() == 1);
        assertTrue(view.getChildAt(0) == fallback);
        assertEquals("", text(fallback, R.id.item_simple_book_name_txt));
        fallback.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLongChaptersLastPageShowsTheChapterAd() throws Exception {
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "long.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            text.append("Line ").append(i).append(" of a long chapter that goes on.\n");
        }
        Files.write(txt.toPath(), text.toString().getBytes("UTF-8"));
        CollectBook book = new CollectBook();
        book.setCollectId(txt.getPath());
        book.setName("Long");
        book.setFileType(1);
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class, new Intent().putExtra("collectBook", book)).setup().get();
        final RecyclerViewPager pager = (RecyclerViewPager) reader.findViewById(R.id.book_read_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > 1);
        BookReadAdapter pages = (BookReadAdapter) pager.getAdapter();
        final int last = pages.getItemCount() - 1;
        assertEquals(pages.getItemData(last).getAllPage(), pages.getItemData(last).getReadPage());
        assertEquals(View.GONE, pager.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_read_adview_layout).getVisibility());

        pager.scrollToPosition(last);
        waitFor(() -> {
            View page = pager.getLayoutManager().findViewByPosition(last);
            ViewGroup ad = page == null ? null : (ViewGroup) page.findViewById(R.id.item_read_adview_layout);
            return ad != null && ad.getChildCount() == 1 && ad.getChildAt(0) instanceof TextView
                    && ((TextView) ad.getChildAt(0)).getText().toString().matches("Chapter ad|Text ad: new books every day");
        });
    }

    @Test
    public void backFromTheBackgroundPastTheTimeoutOpensTheSplash() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SplashAdManager splash = SplashAdManager.getInstance();
        splash.isBackgrounded = false;
        long timeout = 1000L * Integer.parseInt(AdConfig.getInstance().getSplashConfig().getString("fshowtimer"));

        // away for a few seconds, well inside the configured timeout: no splash
        goToBackground(main);
        splash.backgroundTime -= 5000;
        main.restart().resume();
        AdTests.idleFor(2000);
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        goToBackground(main);
        splash.backgroundTime -= timeout + 1000;
        main.restart().resume();
        AdTests.idleFor(1100);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ShowOpenAdActivity.class.getName(), next.getComponent().getClassName());
        final ShowOpenAdActivity ad = Robolectric.buildActivity(ShowOpenAdActivity.class, next).setup().get();
        final TextView shown = (TextView) ((ViewGroup) ad.findViewById(R.id.open_ad_container)).getChildAt(0);
        waitFor(() -> "Opening ad".contentEquals(shown.getText()));
        assertFalse(ad.isFinishing());
        AdTests.idleFor(AdConfig.getInstance().getDelay(AdConfig.getInstance().getSplashConfig()));
        assertTrue(ad.isFinishing());
    }

    /** The home key closes the system dialogs, then the window stops. */
    private static void goToBackground(ActivityController<MainActivity> main) {
        main.pause();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AdTests.idleFor(100);
        main.stop();
        assertTrue(SplashAdManager.getInstance().isBackgrounded);
    }

    @Test
    public void adRowsRotateThroughTheSlotsAdsAtItsInterval() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        View row = LayoutInflater.from(activity).inflate(R.layout.include_book_shelf_list, parent, false);
        parent.addView(row);
        JSONObject slot = AdConfig.getInstance().getShelfListAd();
        new AdController(activity, slot, row);
        final TextView name = (TextView) row.findViewById(R.id.item_book_shlef_grid_name);
        waitFor(() -> "Shelf pick: The Long Road".contentEquals(name.getText()));
        AdTests.idleFor(AdConfig.getInstance().getRefreshInterval(slot));
        waitFor(() -> "Reading club".contentEquals(name.getText()));
        AdTests.idleFor(AdConfig.getInstance().getRefreshInterval(slot));
        waitFor(() -> "Shelf pick: The Long Road".contentEquals(name.getText()));
    }

    @Test
    public void configRules() throws Exception {
        AdConfig config = AdConfig.getInstance();
        assertFalse(config.isAdEnabled(null));
        assertFalse(config.isAdEnabled(new JSONObject("{\"enabled\":false,\"ads\":[{\"type\":\"swl\",\"id\":\"a\"}]}")));
        assertFalse(config.isAdEnabled(new JSONObject("{\"enabled\":true,\"ads\":[{\"type\":\"swl\"}]}")));
        assertEquals(30000, config.getRefreshInterval(null));
        assertEquals(30000, config.getRefreshInterval(new JSONObject("{\"refresh\":0}")));
        assertEquals(5000, config.getRefreshInterval(new JSONObject("{\"refresh\":5000}")));
        assertTrue(config.isAdEnabled(new JSONObject("{\"enabled\":true,\"ads\":[{\"type\":\"swl\",\"id\":\"a\"}]}")));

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
