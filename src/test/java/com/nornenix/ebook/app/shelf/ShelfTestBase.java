/*
 * Shared fixture for shelf tests. Before each test it starts the BookServer, empties the
 * CollectBook and User tables, and resets the AdConfig and PushSwitch singletons. Tests seed books
 * with save or addFromDetail, then call start to build MainActivity and find the shelf fragment.
 * After that, easy, adapter, row and openMore reach into the shelf list and its menu.
 * Robolectric's paused main looper moves only when settle or frames drive it, with the clock
 * advanced alongside BackgroundExecutor's threads, so assertions see finished loads.
 */
package com.nornenix.ebook.app.shelf;

import static com.nornenix.ebook.app.Wait.launch;
import static com.nornenix.ebook.app.Wait.text;
import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.Wait;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.BookShelfAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;

import org.junit.Before;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import bookserver.BookServer;

/** Shelf test helpers: books in the database, MainActivity started, rows and dialog lists. */
abstract class ShelfTestBase {
    /**
     * These three are null until start runs, so row, adapter and openMore need start first.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    BookShelfFragment shelf;

    @Before
    public void cleanShelf() throws Exception {
        BookServer.start();
        DataSupport.deleteAll(CollectBook.class);
        DataSupport.deleteAll(User.class);
        // The AdConfig and PushSwitch singletons outlive a test, so flags one test changes are
        // reset here rather than leaking into the next.
        AdConfig.getInstance().newBookItemRemoved = false;
        AdConfig.getInstance().addBookItemRemoved = false;
        PushSwitch.getInstance().setShelfMode(0);
    }

    /**
     * Stick time is left empty, and the test fails at once if LitePal's save returns false.
     */
    static CollectBook save(String id, String name, int fileType, String firstChapterId, String lastChapterId, long saveTime) {
        CollectBook book = new CollectBook();
        book.setCollectId(id);
        book.setName(name);
        book.setFileType(fileType);
        book.setFirstChapterId(firstChapterId);
        book.setLastCapterId(lastChapterId);
        book.setStickTime("");
        // saveTime is an offset added to a fixed base, so the stored strings keep its order: 3
        // gives base+3, below 5's base+5. With the same digit count they also sort that way as
        // text.
        book.setSaveTime(String.valueOf(1700000000000L + saveTime));
        assertTrue(book.save());
        return book;
    }

    /** Puts a server book on the shelf as a user does: its detail page's add button. */
    static void addFromDetail(String id) throws Exception {
        Book book = new Book();
        book.setId(id);
        BookDetailActivity detail = launch(new Intent().putExtra("book", book), BookDetailActivity.class);
        // Clicking before the name text is filled would act on a page whose book has not loaded
        // from the server.
        waitFor(() -> text(detail, R.id.book_detail_name_txt).length() > 0);
        detail.findViewById(R.id.book_detail_add_shelf_bt).performClick();
    }

    static CollectBook stored(String id) {
        // get(0) throws IndexOutOfBoundsException when no row has that id, which fails the test.
        return DataSupport.where("collectId = ?", id).find(CollectBook.class).get(0);
    }

    void start() throws Exception {
        // setup takes the activity through creation to a visible, resumed state; settle then lets
        // the shelf load finish before the fragment is looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        shelf = (BookShelfFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Runs worker threads and the main looper until both are quiet. */
    static void settle() throws Exception {
        // The loop stops after two quiet rounds in a row, or after 50 rounds at most. quiet drops
        // back to 0 whenever either side is busy, because a worker may post to the looper and a
        // looper task may start new work. For example, busy then idle then idle gives quiet 0, 1,
        // 2, and the loop exits.
        for (int quiet = 0, rounds = 0; quiet < 2 && rounds < 50; rounds++) {
            // Each round waits at most 10 s for the workers and then moves on instead of hanging.
            long end = System.currentTimeMillis() + 10000;
            while (!BackgroundExecutor.getInstance().isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            frames(200);
            quiet = BackgroundExecutor.getInstance().isIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper in 16 ms frames as a device's clock does: the pull frame's header scroll re-posts itself at once, which idle() would repeat forever. */
    static void frames(long ms) {
        // For ms = 200 this runs 13 steps (t = 0, 16, … 192), so the clock moves 208 ms.
        for (long t = 0; t < ms; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 50 tasks run per frame, so a task that re-posts itself cannot spin forever;
            // anything left waits for the next frame.
            for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    EasyRecyclerView easy() {
        return (EasyRecyclerView) shelf.getView().findViewById(R.id.easy_recyclerview);
    }

    BookShelfAdapter adapter() {
        return (BookShelfAdapter) easy().getRecyclerView().getAdapter();
    }

    /** The laid-out row of a data index. */
    View row(int index) {
        // The header count is skipped so that index 0 is the first book: with one header, index 0
        // maps to adapter position 1.
        return Wait.row(easy().getRecyclerView(), adapter().getHeaderCount() + index);
    }

    /** Taps an entry of the toolbar's more menu. */
    void openMore(int position) {
        ((Toolbar) shelf.getView().findViewById(R.id.fragment_shelf_toolbar)).getMenu().performIdentifierAction(R.id.book_shelf_action_more, 0);
        // The latest popup window is the menu the action just opened, and its content is cast to a
        // ListView.
        clickListItem((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), position);
    }

    static void clickListItem(ListView list, int position) {
        list.measure(0, 0);
        // A fresh item view is built from the adapter, the position doubles as the id, and the
        // idle call then runs the work the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
