/*
 * Tests the shelf screen's two ads under Robolectric: the header ad in row 0 with its close
 * button, and the ad row that follows the books in the list. Before each test, shelfWithThreeBooks
 * starts the book server, resets the ad flags on the shared AdConfig singleton, saves exactly
 * three local books and starts MainActivity. The tests read rows through list(). reopenHeader
 * clears shelfAdClosed again, because the header test sets it on a singleton that outlives the
 * test.
 */
package com.nornenix.ebook.app.ads;

import static com.nornenix.ebook.app.Wait.assertOpened;
import static com.nornenix.ebook.app.Wait.idleFor;
import static com.nornenix.ebook.app.Wait.row;
import static com.nornenix.ebook.app.Wait.text;
import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bookserver.BookServer;

/** The shelf's ads: header ad (with close) and the list ad row, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShelfAdsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void shelfWithThreeBooks() throws Exception {
        BookServer.start();
        // Both flags sit on the AdConfig singleton, so a close or removal from an earlier test
        // would otherwise carry into this one.
        AdConfig.getInstance().shelfAdClosed = false;
        AdConfig.getInstance().newBookItemRemoved = false;
        // This is set before the activity starts, and the row positions the tests use (header at
        // 0, books at 1 to 3, ad at 4) depend on it.
        PushSwitch.getInstance().setShelfMode(0);
        // Clearing the table first keeps the shelf at exactly three books whatever earlier tests
        // saved.
        DataSupport.deleteAll(CollectBook.class);
        for (int i = 1; i <= 3; i++) {
            CollectBook book = new CollectBook();
            book.setCollectId("local" + i);
            book.setName("Book " + i);
            book.setFileType(1);
            book.setStickTime("");
            book.setSaveTime(String.valueOf(i));
            // save() returns false when the insert fails, so a bad seed stops here instead of
            // showing up later as a wrong row index.
            assertTrue(book.save());
        }
        // setup() takes the activity through create, start and resume; the 500 ms idle then lets
        // the shelf bind its books and ads.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleFor(500);
    }

    @After
    public void reopenHeader() {
        AdConfig.getInstance().shelfAdClosed = false;
    }

    /**
     * The EasyRecyclerView wraps the real RecyclerView, and row() indexes into the inner one.
     */
    private RecyclerView list() {
        return ((EasyRecyclerView) activity.findViewById(R.id.easy_recyclerview)).getRecyclerView();
    }

    @Test
    public void headerAdShowsAndItsCloseButtonRemovesIt() throws Exception {
        // a restart, as the day/night switch does: the old window goes after the new one has loaded
        ActivityController<MainActivity> old = controller;
        // The new window is fully set up before the old one is torn down, so the header ad binds
        // while both activities exist; every later lookup goes through the new activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        old.pause().stop().destroy();
        final LinearLayout header = (LinearLayout) row(list(), 0).findViewById(R.id.view_shelf_adview_layout);
        // The header counts as loaded only when it holds exactly one child showing the ad text.
        waitFor(() -> header.getChildCount() == 1
                && "Text ad: new books every day".contentEquals(((TextView) header.getChildAt(0)).getText()));
        header.getChildAt(0).performClick();
        assertOpened("https://ads.example.com/swl_text");

        View close = row(list(), 0).findViewById(R.id.adview_close_bt);
        // The close button's visibility is checked after a second of idle time, not straight after
        // the click on the ad.
        idleFor(1000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        idleFor(100);
        // Closing sets the shared flag, and row 0 is then bound without the header ad layout, so
        // the lookup below returns null.
        assertTrue(AdConfig.getInstance().shelfAdClosed);
        assertEquals(null, row(list(), 0).findViewById(R.id.view_shelf_adview_layout));
    }

    @Test
    public void listAdRowShowsTheStandInAdAndATapOpensIt() throws Exception {
        // header at 0, three books, the new-book ad row at data index 3
        View ad = row(list(), 4);
        final TextView name = (TextView) ad.findViewById(R.id.item_book_shlef_grid_name);
        waitFor(() -> "Shelf pick: The Long Road".contentEquals(name.getText()));
        assertEquals("A free first volume", text(ad, R.id.item_book_shelf_new_capter_txt));
        // The tap goes to the row's list layout, not to the name text.
        ad.findViewById(R.id.item_shelf_list_layout).performClick();
        assertOpened("https://ads.example.com/swl_shelf");
        // back from another screen the row goes on rotating
        controller.pause().resume();
        // Idling for exactly one refresh interval of the shelf list ad is enough for the row to
        // move to its next ad.
        idleFor(AdConfig.getInstance().getRefreshInterval(AdConfig.getInstance().getShelfListAd()));
        waitFor(() -> "Reading club".contentEquals(name.getText()));
    }
}
