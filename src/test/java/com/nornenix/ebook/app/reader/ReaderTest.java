/*
 * Opens BookReadActivity as a user would, from the shelf or by Intent, and checks pages, chapter
 * neighbours, load failures, the saved reading position, the source and font panels and ad
 * placement against BookServer. settle alternates between BackgroundExecutor and the main looper
 * until both stay idle, so chapter loads and the UI updates they post have finished before each
 * assertion. The fixed screen qualifiers keep the page count of each chapter stable, which the
 * "1/2" and "2/2" checks depend on. The static controller holds the last reader opened so a test
 * can take it through pause, stop and destroy.
 */
package com.nornenix.ebook.app.reader;

import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookReadAdapter;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.MyFootprintActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import com.xyz.mobads.sdk.ui.AdInsertView;
import com.xyz.mobads.sdk.ui.AdTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bookserver.BookServer;

/** The reader run as a user reaches it, on the book-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h400dp-mdpi")
public class ReaderTest {

    @Before
    public void startServer() throws Exception {
        BookServer.start();
    }

    /** Runs background work and what it posts until both are quiet. */
    static void settle() throws Exception {
        // The counter resets to 0 whenever either side is busy, so settle returns only after four
        // idle checks in a row. A single idle check could fall in the gap between a background
        // task finishing and the main-thread work it posts.
        int[] quiet = {0};
        waitFor(() -> {
            boolean idle = BackgroundExecutor.getInstance().isIdle() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] > 3;
        });
    }

    static CollectBook book(String id) {
        CollectBook book = new CollectBook();
        book.setCollectId(id);
        book.setName("Book " + id);
        book.setFirstChapterId(id + "-1");
        return book;
    }

    /**
     * Holds the controller of the last reader opened, for tests that take it through its later
     * lifecycle steps.
     */
    private static ActivityController<BookReadActivity> controller;

    static BookReadActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume; settle then lets the first chapter load and bind.
        controller = Robolectric.buildActivity(BookReadActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    static BookReadActivity open(CollectBook book, String chapterId) throws Exception {
        return open(new Intent().putExtra("collectBook", book).putExtra("chapterId", chapterId));
    }

    static RecyclerViewPager pager(Activity reader) {
        return (RecyclerViewPager) reader.findViewById(R.id.book_read_pager);
    }

    static BookChapter page(Activity reader, int offset) {
        RecyclerViewPager pager = pager(reader);
        // Reads the page at an offset from the current position, so -1 is the page before the one
        // shown.
        return ((BookReadAdapter) pager.getAdapter()).getItemData(pager.getCurrentPosition() + offset);
    }

    static View pageView(Activity reader) {
        RecyclerViewPager pager = pager(reader);
        // Returns null if the current position has no laid-out view.
        return pager.getLayoutManager().findViewByPosition(pager.getCurrentPosition());
    }

    static void pageTo(Activity reader, int offset) throws Exception {
        // This jumps straight to the position; settle then lets any neighbour chapter the move
        // needs load.
        pager(reader).scrollToPosition(pager(reader).getCurrentPosition() + offset);
        settle();
    }

    /**
     * Only shown TextViews are collected, depth-first in child order, so a list matches the
     * on-screen order of visible labels.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /**
     * Unlike texts this ignores visibility and returns the first depth-first match, or null.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shelf row showing the book's name and opens the reader the tap starts. */
    static BookReadActivity openFromShelf(MainActivity main, String name) throws Exception {
        // Climbing until the parent is a RecyclerView gives the row itself, which takes the click.
        // A name not on screen makes find return null and this loop throw.
        View row = find(main.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return open(next(BookReadActivity.class));
    }

    static MainActivity mainWith(CollectBook book) throws Exception {
        // The book is saved before MainActivity is built so the shelf loads it on start.
        book.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    static Bitmap draw(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void shelfBookOpensAtFirstPageOfFirstChapter() throws Exception {
        BookReadActivity reader = openFromShelf(mainWith(book("1001")), "Book 1001");
        // With no chapter id the reader opens the book's firstChapterId, and the first line starts
        // with the paragraph indent.
        assertTrue(page(reader, 0).getValues().get(0).startsWith("\u3000\u3000The sheep would not go up"));
        // The visible labels of the page are the chapter name and the page indicator "1/2".
        assertEquals(Arrays.asList("Chapter 1 Smoke on the hill", "1/2"), texts(pageView(reader)));
    }

    @Test
    public void pagingPastTheEndsOpensTheNeighbourChapters() throws Exception {
        BookReadActivity reader = open(book("1001"), null);
        // Chapter 1 has two pages, so two steps forward land on the first page of chapter 2.
        pageTo(reader, 1);
        pageTo(reader, 1);
        assertEquals("Chapter 2 The eye opens", texts(pageView(reader)).get(0));

        reader = open(book("1001"), "1001-2");
        // Opening at chapter 2 also loads chapter 1 in front of it, so the page before is chapter
        // 1's last page, 2/2.
        BookChapter before = page(reader, -1);
        assertEquals("1001-1 2/2", before.getChapterId() + " " + before.getReadPage() + "/" + before.getAllPage());
    }

    @Test
    public void chapterTheServerCantGiveShowsLoadFailedUntilReload() throws Exception {
        BookReadActivity reader = open(book("1001"), null);
        // The server stops after chapter 1 has loaded, so only the step into chapter 2 fails. The
        // restart sits in finally so a failed assertion cannot leave later tests without the
        // server.
        BookServer.stop();
        try {
            pageTo(reader, 1);
            pageTo(reader, 1);
            // A failed chapter is a page whose first value is the LOAD_FAILED marker, and its view
            // shows the Reload button.
            assertEquals("LOAD_FAILED", page(reader, 0).getValues().get(0));
            assertTrue(texts(pageView(reader)).contains("Reload"));
        } finally {
            BookServer.start();
        }
        pageView(reader).findViewById(R.id.item_read_error_reload_bt).performClick();
        settle();
        assertTrue(page(reader, 0).getValues().get(0).contains("Ren"));
        assertEquals(View.GONE, pageView(reader).findViewById(R.id.item_read_error_layout).getVisibility());
    }

    @Test
    public void reopeningReturnsToThePageLeftAndLeavesAFootprint() throws Exception {
        MainActivity main = mainWith(book("1001"));
        BookReadActivity reader = openFromShelf(main, "Book 1001");
        pageTo(reader, 1);
        // Destroying the reader stores the page reached, so reopening from the shelf returns to
        // page 2 of 2 of chapter 1.
        controller.pause().stop().destroy();
        settle();
        reader = openFromShelf(main, "Book 1001");
        assertEquals("1001-1 2/2", page(reader, 0).getChapterId() + " " + page(reader, 0).getReadPage() + "/2");

        // The footprint list shows the book and the chapter just read.
        Activity footprints = Robolectric.buildActivity(MyFootprintActivity.class).setup().get();
        settle();
        assertTrue(texts(footprints.getWindow().getDecorView()).containsAll(Arrays.asList("Book 1001", "Chapter 1 Smoke on the hill")));
    }

    @Test
    public void changeSourceListsNumberedSourcesAndReloadsFromTheChosenOne() throws Exception {
        BookReadActivity reader = open(book("1002"), null);
        BookChapter shown = page(reader, 0);
        // Tapping the page opens the menu. The source panel numbers the sources, and choosing the
        // second hides the panel.
        pageView(reader).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.book_read_menu_layout).getVisibility());
        reader.findViewById(R.id.book_read_menu_source_txt).performClick();
        settle();
        RecyclerView list = (RecyclerView) reader.findViewById(R.id.book_read_panel_list);
        assertEquals(Arrays.asList("1. Main site", "2. Mirror site"), texts(list));
        list.getChildAt(1).performClick();
        settle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(shown.getChapterId(), page(reader, 0).getChapterId());
        // The same chapter comes back as a new BookChapter, which shows it was loaded again rather
        // than kept.
        assertNotSame(shown, page(reader, 0));
    }

    @Test
    public void aFontDownloadsAndThePagesUseIt() throws Exception {
        BookReadActivity reader = open(book("1003"), null);
        // The page is drawn before the font changes so the pixels can be compared afterwards.
        Bitmap before = draw(pageView(reader).findViewById(R.id.item_read_content_view));
        pageView(reader).performClick();
        reader.findViewById(R.id.book_read_menu_font_txt).performClick();
        settle();
        final RecyclerView list = (RecyclerView) reader.findViewById(R.id.book_read_panel_list);
        // The system font is marked in use, and the two other fonts list their size and a Download
        // label.
        assertEquals(Arrays.asList("System font", "In use", "1.2M", "Download", "2.4M", "Download"), texts(list));
        list.getChildAt(1).performClick();
        // The download runs outside what settle waits on, so the test waits for the label to turn
        // to "Use"; a second tap applies the font.
        waitFor(() -> texts(list.getChildAt(1)).contains("Use"));
        assertEquals(Arrays.asList("1.2M", "Use"), texts(list.getChildAt(1)));
        list.getChildAt(1).performClick();
        settle();
        assertEquals(Arrays.asList("1.2M", "In use"), texts(list.getChildAt(1)));
        reader.onBackPressed();
        settle();
        // Going back closes the panel, and the page now draws differently in the new font.
        assertFalse(before.sameAs(draw(pageView(reader).findViewById(R.id.item_read_content_view))));
    }

    @Test
    public void lastPageOfTheBookAsksForTheReadEndAd() throws Exception {
        BookReadActivity reader = open(book("1007"), "1007-2");
        // Two seconds of main-looper time let the delayed request on the book's last page run
        // before the dialog tagged "insertDialog" is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertTrue(reader.getFragmentManager().findFragmentByTag("insertDialog") != null);
    }

    @Test
    public void adapterChoosesTheChapterAdByTheRoomLeftOnTheLastPage() throws Exception {
        BookReadActivity reader = open(book("1001"), null);
        // The first page of chapter 1 shows no ad area; the chapter's last page shows one.
        assertEquals(View.GONE, pageView(reader).findViewById(R.id.item_read_adview_layout).getVisibility());
        pageTo(reader, 1);
        ViewGroup ad = (ViewGroup) pageView(reader).findViewById(R.id.item_read_adview_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The adapter's private adCallback is read by reflection so onAdLayout can be called with
        // chosen heights.
        java.lang.reflect.Field field = BookReadAdapter.class.getDeclaredField("adCallback");
        field.setAccessible(true);
        BookReadAdapter.ChapterAdCallback callback = (BookReadAdapter.ChapterAdCallback) field.get(pager(reader).getAdapter());
        BookChapter last = page(reader, 0);
        for (int i = 0; i < 2; i++) { // the second manager reads its config on first use
            // With 100 dp left the ad area holds an AdTextView and takes exactly that height.
            callback.onAdLayout(300, DensityUtils.dp2px(100), last);
            settle();
        }
        assertTrue(ad.getChildAt(0) instanceof AdTextView);
        assertEquals(DensityUtils.dp2px(100), ad.getLayoutParams().height);
        // With 200 dp left it holds an AdInsertView and shows the close button; with 160 dp the ad
        // area is hidden.
        callback.onAdLayout(300, DensityUtils.dp2px(200), last);
        assertTrue(ad.getChildAt(0) instanceof AdInsertView);
        assertEquals(View.VISIBLE, pageView(reader).findViewById(R.id.adview_close_bt).getVisibility());
        callback.onAdLayout(300, DensityUtils.dp2px(160), last);
        assertEquals(View.GONE, ad.getVisibility());
    }
}
