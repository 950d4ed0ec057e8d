/*
 * Runs the bookshelf's jobs in MainActivity on CollectBook rows saved straight into the database,
 * using helpers inherited from ShelfTestBase to save books, start the activity, reach rows and
 * pick menu items. The tests cover view modes and their placeholder items, refreshing from the
 * server, edit mode, long-press actions and swipe-to-delete, tap navigation, the empty shelf and
 * uploading and downloading reading progress. Results are checked both in the adapter and rows on
 * screen and in the stored rows, so a change must show in both. Touch gestures are built from raw
 * MotionEvents, and the main looper is idled after each so scroll and refresh state can be read at
 * once.
 */
package com.nornenix.ebook.app.shelf;

import static com.nornenix.ebook.app.Wait.dialogList;
import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.ui.fragment.CityFragment;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.widget.DialogTips;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The shelf's jobs, run from MainActivity on books saved in the database. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest extends ShelfTestBase {

    /**
     * Scans the adapter including placeholder items; returns -1 when the id is absent.
     */
    private int indexOf(String id) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (id.equals(adapter().getItem(i).getCollectId())) {
                return i;
            }
        }
        return -1;
    }

    private static int swipeLeft(View row) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at x=600 and moves left in 40 px steps down to 100, all with the same
        // timestamp. The returned scrollX is 0 when the row did not open.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 20, 0));
        for (int x = 560; x >= 100; x -= 40) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return row.getScrollX();
    }

    @Test
    public void fourViewModesKeepPlaceholdersInPlace() throws Exception {
        for (int i = 1; i <= 4; i++) {
            save("100" + i, "Book " + i, 0, "c1", "c1", i);
        }
        start();
        // list: newest saved first, the new-book placeholder at index 3
        assertEquals("1004", adapter().getItem(0).getCollectId());
        assertEquals(AppConstants.NEW_BOOK_ITEM_ID, adapter().getItem(3).getCollectId());
        assertEquals(5, adapter().getCount());
        int bigCover = row(0).findViewById(R.id.item_book_shlef_grid_head).getLayoutParams().height;
        // The modes are visited in the order 1, 2, 3, 0, so the shelf ends in mode 0, where it
        // started.
        for (int mode : new int[]{1, 2, 3, 0}) {
            openMore(1);
            clickListItem(dialogList(), mode);
            assertEquals(mode, PushSwitch.getInstance().getShelfMode());
            RecyclerView.LayoutManager manager = easy().getRecyclerView().getLayoutManager();
            // Modes 0 and 1 are lists that keep the placeholder at index 3, and only mode 0 keeps
            // the large cover height. Modes 2 and 3 are grids of 3 and 4 columns that put the
            // add-book item first and shift the books by one.
            if (mode < 2) {
                assertTrue(manager instanceof LinearLayoutManager);
                assertEquals(AppConstants.NEW_BOOK_ITEM_ID, adapter().getItem(3).getCollectId());
                int cover = row(0).findViewById(R.id.item_book_shlef_grid_head).getLayoutParams().height;
                assertEquals(mode == 0, cover == bigCover);
            } else {
                assertEquals(mode == 2 ? 3 : 4, ((StaggeredGridLayoutManager) manager).getSpanCount());
                assertEquals(AppConstants.ADD_BOOK_ITEM_ID, adapter().getItem(0).getCollectId());
                assertEquals("1004", adapter().getItem(1).getCollectId());
            }
            assertEquals(5, adapter().getCount());
        }
    }

    @Test
    public void placeholderNeedsThreeBooksInListAndOneInGrid() throws Exception {
        save("1001", "A", 0, "c1", "c1", 1);
        save("1002", "B", 0, "c1", "c1", 2);
        start();
        // With two books the list shows no placeholder; grid mode still adds the add-book item at
        // index 0.
        assertEquals(2, adapter().getCount());
        assertEquals(-1, indexOf(AppConstants.NEW_BOOK_ITEM_ID));
        openMore(1);
        clickListItem(dialogList(), 2);
        assertEquals(0, indexOf(AppConstants.ADD_BOOK_ITEM_ID));
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void pullMarksChangedBooksNewOncePerFiveMinutesUnlessLoggedIn() throws Exception {
        JSONObject server = BookRequestManager.requestJson(UrlBuilder.bookInfoUrl("1001") + "/latest", false, false, true);
        String latest = server.getString("lastChapterId");
        addFromDetail("1001");
        addFromDetail("1002");
        // the server has moved on since 1001 was added
        ContentValues moved = new ContentValues();
        moved.put("lastCapterId", "old");
        moved.put("lastCapterName", "Old chapter");
        // Changing the stored last chapter makes the stored data differ from the server, so the
        // refresh that runs when the shelf opens marks 1001 new, while 1002 stays unchanged.
        DataSupport.updateAll(CollectBook.class, moved, "collectId = ?", "1001");
        start();
        // the shelf refreshes once when it opens
        assertEquals(latest, stored("1001").getLastCapterId());
        assertTrue(stored("1001").isNew());
        assertFalse(stored("1002").isNew());
        assertTrue(adapter().getItem(indexOf("1001")).isNew());
        assertEquals(View.VISIBLE, row(indexOf("1001")).findViewById(R.id.item_book_shelf_new_flag_view).getVisibility());
        assertEquals(View.GONE, row(indexOf("1002")).findViewById(R.id.item_book_shelf_new_flag_view).getVisibility());
        // The row shows the server's latest chapter after the "Latest: " prefix.
        assertEquals("Latest: " + server.getString("lastChapter"), text(row(indexOf("1001")), R.id.item_book_shelf_new_capter_txt));

        ContentValues values = new ContentValues();
        values.put("lastCapterId", "old");
        values.put("isNew", false);
        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", "1001");
        // Three seconds pass, but the pull below is still too soon for a second check, so the
        // stored "old" id survives it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PtrFrameLayout ptr = easy().getPtrClassicFrameLayout();
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        // The finger drags from y=50 to 1000 in 30 px steps, far enough to start the refresh.
        for (int y = 70; y <= 1000; y += 30) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 1000, 0));
        assertTrue(ptr.isRefreshing());
        settle();
        assertEquals("old", stored("1001").getLastCapterId());
        // frames(3000) lets the header slide back so the content returns to its top.
        frames(3000);
        assertEquals(0, ptr.getContentView().getTop());

        // Logging in starts a refresh straight away. It does reach the server, bringing back the
        // latest chapter and the new flag.
        LoginManager.getInstance().login(activity, "reader");
        frames(300);
        assertTrue(ptr.isRefreshing() && ptr.getContentView().getTop() > 0);
        settle();
        frames(2000);
        assertFalse(ptr.isRefreshing());
        assertEquals(0, ptr.getContentView().getTop());
        assertEquals(latest, stored("1001").getLastCapterId());
        assertTrue(adapter().getItem(indexOf("1001")).isNew());
        assertTrue(text(row(indexOf("1001")), R.id.item_book_shelf_new_capter_txt).endsWith(server.getString("lastChapter")));
    }

    @Test
    public void editModeSelectsSelectsAllAndDeletesOnConfirm() throws Exception {
        for (int i = 1; i <= 3; i++) {
            save("100" + i, "Book " + i, 0, "c1", "c1", i);
        }
        start();
        // Menu item 0 enters edit mode and shows the edit bar in a popup window.
        openMore(0);
        assertTrue(shelf.isEditMode());
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView selectAll = (TextView) bar.findViewById(R.id.edit_select_all_bt);
        TextView delete = (TextView) bar.findViewById(R.id.edit_delete_bt);
        // Deleting with nothing selected only toasts and opens no confirm dialog.
        delete.performClick();
        assertEquals(activity.getString(R.string.main_please_select_book), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogTips);

        // swipe is off on every row while editing, so a swipe is a tap that selects
        assertEquals(0, swipeLeft(row(0)));
        // The swipe left the row unscrolled, and the touch selected it instead.
        assertEquals("Delete (1)", delete.getText().toString());
        assertTrue(row(0).findViewById(R.id.item_book_shelf_edit_image).isSelected());
        selectAll.performClick();
        // With three books saved, select-all reports 4, and the button turns to deselect-all.
        assertEquals("Delete (4)", delete.getText().toString());
        assertEquals(activity.getString(R.string.shelf_edit_deselect_all), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("Delete (0)", delete.getText().toString());
        assertEquals(activity.getString(R.string.shelf_edit_select_all), selectAll.getText().toString());

        // Newest saved comes first, so row 1 is 1002, and only it is removed on confirm.
        row(1).performClick();
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_confirm).performClick();
        settle();
        assertTrue(DataSupport.where("collectId = ?", "1002").find(CollectBook.class).isEmpty());
        assertEquals(-1, indexOf("1002"));
        assertEquals(2, DataSupport.findAll(CollectBook.class).size());
        assertEquals(activity.getString(R.string.main_delete_success_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressRenamesLocalBookPinsUnpinsAndDeletes() throws Exception {
        save("/books/local.txt", "Local", 1, null, null, 3);
        save("1001", "A", 0, "c1", "c1", 2);
        save("1002", "B", 0, "c1", "c1", 1);
        start();
        // The local book, saved with the highest last value, is row 0. Its long-press menu has 4
        // items, and item 3 renames it in both the database and the row.
        row(0).performLongClick();
        assertEquals(4, dialogList().getCount());
        clickListItem(dialogList(), 3);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_edit);
        name.setText("Renamed");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_confirm).performClick();
        assertEquals("Renamed", stored("/books/local.txt").getName());
        assertEquals("Renamed", text(row(0), R.id.item_book_shlef_grid_name));

        row(2).performLongClick();
        // An online book's menu has 8 items. Item 4 pins the book to the top, and once pinned the
        // same item reads unstick and clears the stick time.
        assertEquals(8, dialogList().getCount());
        clickListItem(dialogList(), 4);
        assertFalse(stored("1002").getStickTime().isEmpty());
        assertEquals("1002", adapter().getItem(0).getCollectId());
        row(0).performLongClick();
        assertEquals(activity.getString(R.string.shelf_action_unstick), dialogList().getAdapter().getItem(4));
        clickListItem(dialogList(), 4);
        assertTrue(stored("1002").getStickTime().isEmpty());

        row(indexOf("1001")).performLongClick();
        // Item 5 deletes after the confirm dialog.
        clickListItem(dialogList(), 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_confirm).performClick();
        settle();
        assertEquals(-1, indexOf("1001"));
        assertTrue(DataSupport.where("collectId = ?", "1001").find(CollectBook.class).isEmpty());

        // swipe left reveals the delete button
        View swiped = row(indexOf("1002"));
        // After the swipe the row is scrolled by exactly the delete button's width, and tapping
        // the button removes the book at once.
        assertTrue(swipeLeft(swiped) > 0);
        assertEquals(swiped.findViewById(R.id.item_book_shelf_delete).getWidth(), swiped.getScrollX());
        swiped.findViewById(R.id.item_book_shelf_delete).performClick();
        settle();
        assertEquals(-1, indexOf("1002"));
        assertEquals(1, DataSupport.findAll(CollectBook.class).size());
    }

    @Test
    public void tapOpensReaderOrDetailWithoutFirstChapter() throws Exception {
        save("1001", "A", 0, "c1", "c1", 2);
        // 1002 has no first chapter, so a tap opens its detail page instead of the reader.
        save("1002", "B", 0, null, "c1", 1);
        start();
        row(indexOf("1001")).performClick();
        assertEquals("1001", ((CollectBook) next(BookReadActivity.class).getSerializableExtra("collectBook")).getCollectId());
        row(indexOf("1002")).performClick();
        assertEquals("1002", ((Book) next(BookDetailActivity.class).getSerializableExtra("book")).getId());
    }

    @Test
    public void deletingTheLastBookShowsTheEmptyShelfThatLeadsToTheCityTab() throws Exception {
        addFromDetail("1001");
        start();
        row(0).performLongClick();
        clickListItem(dialogList(), 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_confirm).performClick();
        settle();
        View go = shelf.getView().findViewById(R.id.fragment_book_shelf_category_layout);
        assertTrue(go.isShown());
        go.performClick();
        // The empty shelf's button sends MainActivity an Intent with type 1002. Delivering it
        // through newIntent selects the city tab and shows CityFragment.
        Intent next = next();
        assertEquals(1002, next.getIntExtra("type", 0));
        controller.newIntent(next);
        settle();
        assertTrue(activity.findViewById(R.id.main_book_city_bt).isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(CityFragment.class.getName()).isVisible());
    }

    @Test
    public void progressNeedsLoginThenGoesUpAndComesBack() throws Exception {
        save("1001", "A", 0, "c1", "c1", 1);
        save("1002", "B", 0, "c1", "c1", 2);
        start();
        // Menu item 2 uploads progress and sends a user who is not logged in to LoginActivity
        // first.
        openMore(2);
        next(LoginActivity.class);
        LoginManager.getInstance().login(activity, "reader");
        ContentValues values = new ContentValues();
        values.put("readChapterId", "c9");
        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", "1001");
        settle();
        openMore(2);
        settle();
        assertEquals(activity.getString(R.string.shelf_progress_uploaded), ShadowToast.getTextOfLatestToast());
        // Once 1001 is deleted locally, menu item 3 brings it back from the server with read
        // chapter "c9", first in the list. The name it comes back with is not the saved "A".
        DataSupport.deleteAll(CollectBook.class, "collectId = ?", "1001");
        openMore(3);
        settle();
        // back from the server's book info, newest saved first
        assertEquals("c9", stored("1001").getReadChapterId());
        assertEquals("1001", adapter().getItem(0).getCollectId());
        assertFalse("A".equals(adapter().getItem(0).getName()));
    }
}
