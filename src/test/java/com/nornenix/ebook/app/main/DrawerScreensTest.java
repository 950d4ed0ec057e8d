/*
 * Clicks each item in MainActivity's drawer and follows it into the screen it starts, then checks
 * that screen against rows saved through LitePal or served by the book server. setUp clears the
 * shared state with MainTestSupport.reset and starts a fresh main window. open clicks a drawer
 * item and hands back the intent taken by next(), which launch turns into a running activity.
 * await polls a list's adapter because these screens fill their lists asynchronously. Global
 * switches such as the billing paid flag are put back inside the test so that they do not carry
 * into later tests.
 */
package com.nornenix.ebook.app.main;

import static com.nornenix.ebook.app.Wait.assertOpened;
import static com.nornenix.ebook.app.Wait.follow;
import static com.nornenix.ebook.app.Wait.idleFor;
import static com.nornenix.ebook.app.Wait.launch;
import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.row;
import static com.nornenix.ebook.app.Wait.text;
import static com.nornenix.ebook.app.Wait.waitFor;
import static com.nornenix.ebook.app.main.MainTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.RewardedVideoAdManager;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.ui.activity.ChangeNightModeActivity;
import com.nornenix.ebook.app.ui.activity.CreateBookListActivity;
import com.nornenix.ebook.app.ui.activity.DownloadTxtListActivity;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.MyBookListActivity;
import com.nornenix.ebook.app.ui.activity.MyFootprintActivity;
import com.nornenix.ebook.app.ui.activity.PayActivity;
import com.nornenix.ebook.app.ui.activity.SetActivity;
import com.nornenix.ebook.app.ui.book.PushSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import billing.BillingClient;

/** Each drawer item opens its screen, and each screen does its job on real data. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MainTestSupport.reset();
        main = startMain().get();
    }

    private Intent open(int itemId) {
        // The click and the next() call must come in this order, so the returned intent is the one
        // this item started.
        main.findViewById(itemId).performClick();
        return next();
    }

    /**
     * The count check uses >=, so a list that has already grown past count also passes. The 100 ms
     * idle afterwards lets the rows lay out before callers read getChildAt. The cast fails if id
     * is not a RecyclerView.
     */
    private static RecyclerView await(android.app.Activity activity, int id, int count) throws Exception {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() >= count);
        idleFor(100);
        return list;
    }

    @Test
    public void rewardListsServerItemsSelectsOneAndBillingAnswersUnpaid() throws Exception {
        PayActivity pay = launch(open(R.id.main_left_dashang_bt), PayActivity.class);
        // Submitting before any item is picked only shows a toast; the list has not been awaited
        // yet, so this also holds while items are still loading.
        pay.findViewById(R.id.pay_submit_bt).performClick();
        assertEquals("Choose a reward first", ShadowToast.getTextOfLatestToast());
        // Waits for at least three items from the server before reading rows 0 and 1.
        RecyclerView items = await(pay, R.id.pay_list, 3);
        assertEquals("6 CNY", text(items.getChildAt(0), R.id.item_pay_commodity_price_txt));
        items.getChildAt(1).performClick();
        idleFor(100);
        assertTrue(items.getChildAt(1).isSelected());

        pay.findViewById(R.id.pay_submit_bt).performClick();
        // Idling the main looper lets the billing answer post its toast before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
        BillingClient.setPaidForTest(true);
        pay.findViewById(R.id.pay_submit_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The paid flag is cleared before the assertion, so a failing check cannot leave billing
        // answering "paid" for later tests.
        BillingClient.setPaidForTest(false);
        assertEquals("Thank you for your reward!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footprintsListTheBooksReadWithTheAdRowThatOpensItsAd() throws Exception {
        for (String name : new String[]{"Old book", "New book"}) {
            Footprint print = new Footprint();
            print.setName(name);
            // nanoTime rises between the two saves, so "New book" gets the later time; it is
            // expected in row 0, which means the list shows the newest first.
            print.setTime(System.nanoTime());
            print.save();
        }
        MyFootprintActivity prints = launch(open(R.id.function_navigation_myfootprint), MyFootprintActivity.class);
        // Three rows means the two footprints plus one ad row, which sits at position 1.
        RecyclerView rows = await(prints, R.id.my_footprint_list, 3);
        // Row 1 may not be bound as an ad yet, so the lambda checks that the name view exists
        // before reading its text.
        waitFor(() -> row(rows, 1).findViewById(R.id.item_simple_book_name_txt) != null
                && "Ad book: River Town".equals(text(row(rows, 1), R.id.item_simple_book_name_txt)));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("New book", text(rows.getChildAt(0), R.id.item_simple_book_name_txt));
        assertEquals("A sponsored story", text(row(rows, 1), R.id.item_simple_book_simple_info_txt));
        ((ViewGroup) row(rows, 1)).getChildAt(0).performClick();
        assertOpened("https://ads.example.com/swl_book");
    }

    @Test
    public void myBookListsNeedSignInThenCreateAndListTheUsersLists() throws Exception {
        main.findViewById(R.id.function_navigation_mybooklist).performClick();
        // Without a signed-in user, the item leads to LoginActivity instead of the book lists.
        next(LoginActivity.class);

        // The user name is made unique with nanoTime.
        LoginManager.getInstance().login(main, "Dee" + System.nanoTime());
        CollectBook book = new CollectBook();
        book.setCollectId("1001");
        book.setName("The Dragon of Ash Hill");
        book.setAuthor("Chen Yu");
        book.setIcon("http://127.0.0.1:18080/api/cover/1001.png");
        book.save();
        // Eleven more books (collect ids "902" to "9012"), twelve in all, so the candidate list is
        // long enough for the scroll below to rebind rows.
        for (int i = 2; i <= 12; i++) {
            CollectBook more = new CollectBook();
            more.setCollectId("90" + i);
            more.setName("Book " + i);
            more.setIcon("http://127.0.0.1:18080/api/cover/90" + i + ".png");
            more.save();
        }
        MyBookListActivity lists = launch(open(R.id.function_navigation_mybooklist), MyBookListActivity.class);
        lists.findViewById(R.id.my_booklist_create_bt).performClick();
        CreateBookListActivity create = follow(CreateBookListActivity.class);
        // Waits for at least one shelf book in the candidate list before reading row 0.
        RecyclerView books = await(create, R.id.create_booklist_list, 1);
        assertEquals("Author: Chen Yu", text(books.getChildAt(0), R.id.item_simple_book_type_txt));
        ((TextView) create.findViewById(R.id.create_booklist_title_edit)).setText("Dragons");
        create.findViewById(R.id.create_booklist_save_bt).performClick();
        // A title alone is refused until a book is picked.
        assertEquals("Pick at least one book from your shelf", ShadowToast.getTextOfLatestToast());

        books.getChildAt(0).performClick();
        idleFor(100);
        // Tapping a row marks the book as picked, which shows its cover image.
        assertEquals(View.VISIBLE, books.getChildAt(0).findViewById(R.id.item_cover_image).getVisibility());
        ((TextView) books.getChildAt(0).findViewById(R.id.item_create_element_intro_txt)).setText("A sleeping dragon");
        // rows scrolled off are bound again to other books: the clear icon follows each book's intro
        books.scrollBy(0, 5000);
        for (int i = 0; i < books.getChildCount(); i++) {
            View row = books.getChildAt(i);
            // Each row still on screen after the scroll must show the clear icon only when its
            // intro is non-empty: GONE for "", VISIBLE otherwise.
            assertEquals(text(row, R.id.item_create_element_intro_txt).isEmpty() ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.item_create_cancel_input_image).getVisibility());
        }
        create.findViewById(R.id.create_booklist_save_bt).performClick();
        // With a title and one picked book, saving finishes the create screen.
        waitFor(() -> create.isFinishing());

        // A fresh MyBookListActivity is started from an explicit intent, so its list is loaded
        // again and must contain the saved list.
        MyBookListActivity again = launch(new Intent(main, MyBookListActivity.class), MyBookListActivity.class);
        RecyclerView rows = await(again, R.id.my_booklist_list, 1);
        assertEquals("Dragons", text(rows.getChildAt(0), R.id.item_simple_book_name_txt));
        assertEquals("A sleeping dragon", text(rows.getChildAt(0), R.id.item_simple_book_simple_info_txt));
    }

    @Test
    public void cacheRateShareAndFeedbackOpenTheirScreensAndIntents() {
        main.findViewById(R.id.function_navigation_cache_manager).performClick();
        next(DownloadTxtListActivity.class);
        Intent rate = open(R.id.function_navigation_evaluate);
        // The rate item's URI is built from the app's package name.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
        Intent share = open(R.id.function_navigation_share_friend);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share item wraps the real SEND intent in a chooser, so the SEND intent is read from
        // EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Read novels with " + main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = open(R.id.function_navigation_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@localhost", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsTurnPushOffAndOn() {
        SetActivity set = launch(open(R.id.function_navigation_set), SetActivity.class);
        CompoundButton push = (CompoundButton) set.findViewById(R.id.set_push_switch);
        // Comparing against the state before the clicks, not a fixed value, makes the test hold
        // whatever the switch started at; the second click puts it back as it was found.
        boolean before = PushSwitch.getInstance().isEnabled();
        push.performClick();
        assertEquals(!before, PushSwitch.getInstance().isEnabled());
        push.performClick();
        assertEquals(before, PushSwitch.getInstance().isEnabled());
    }

    @Test
    public void rewardedVideoIsRequestedThenShown() throws Exception {
        // Clearing toasts first lets the final null check see only toasts raised by this test.
        ShadowToast.reset();
        main.findViewById(R.id.function_video_ad_layout).performClick();
        // The manager keeps the ad in a private field, so it is read by reflection to inspect its
        // state.
        Field requested = RewardedVideoAdManager.class.getDeclaredField("rewardedVideoAd");
        requested.setAccessible(true);
        RewardedVideoAd ad = (RewardedVideoAd) requested.get(RewardedVideoAdManager.getInstance());
        // One idle pass completes the load, so the ad reports loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());
        // After a further second the ad has been shown and released: it is no longer loaded, the
        // manager's field is null, and no toast was raised.
        idleFor(1000);
        assertFalse(ad.isLoaded());
        assertNull(requested.get(RewardedVideoAdManager.getInstance()));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeFadeFinishesItself() {
        ChangeNightModeActivity fade = launch(new Intent(main, ChangeNightModeActivity.class), ChangeNightModeActivity.class);
        // The fade activity was started directly; within 400 ms of idle time it finishes itself.
        idleFor(400);
        assertTrue(fade.isFinishing());
    }
}
