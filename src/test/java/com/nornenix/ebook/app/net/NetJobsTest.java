/*
 * Drives MainActivity through each network-backed screen against BookServer, which startApp starts
 * before every test. Each test opens a tab with openTab and waits until a list's adapter count
 * reaches the size the server's data gives. It then taps a row with tap and follows the launched
 * Intent into the next activity, checking the Intent's extras and the text shown there. Search
 * history and shelf state are checked in the database through SearchHistoryDao and DataSupport.
 * The test that stops the server restarts it in a finally block, so a failed assertion cannot
 * leave later tests without it.
 */
package com.nornenix.ebook.app.net;

import static com.nornenix.ebook.app.Wait.follow;
import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.row;
import static com.nornenix.ebook.app.Wait.text;
import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookShelfAdapter;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.db.dao.SearchHistoryDao;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.BookNovelDirActivity;
import com.nornenix.ebook.app.ui.activity.BookRankListActivity;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.ui.fragment.CityFragment;
import com.nornenix.ebook.app.ui.fragment.DiscoverFragment;
import com.nornenix.ebook.app.ui.fragment.RankFragment;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;

/** The book server's jobs (store, discover, ranks, search, detail, directory), each run from MainActivity against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
    /**
     * Rebuilt for each test by startApp; every helper that looks up a fragment reads it from this
     * activity.
     */
    private MainActivity main;

    /**
     * BookServer is started before the activity is built, so any request made while MainActivity
     * is set up reaches it; idling the main looper then runs what setup posted.
     */
    @Before
    public void startApp() throws Exception {
        BookServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is idled after the click so the fragment transaction commits before the lookup.
     * The lookup uses the fragment's class name as its tag, so a fragment added under another tag
     * returns null and fails here.
     */
    private View openTab(int buttonId, Class<? extends Fragment> type) {
        main.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    /**
     * Counts the adapter's items, not the children laid out, so rows off screen still count.
     */
    private static int count(View root, int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    /** Taps row position of the list and returns the text of textId in that row. */
    private static String tap(View root, int listId, int position, int textId) {
        // The text is read before the click because the click may start another activity.
        View row = row((RecyclerView) root.findViewById(listId), position);
        String text = text(row, textId);
        row.performClick();
        return text;
    }

    /**
     * The shelf fragment is looked up by its class-name tag without opening a tab first, so it
     * must already have been added by MainActivity.
     */
    private BookShelfAdapter shelfAdapter() {
        View shelf = main.getSupportFragmentManager().findFragmentByTag(BookShelfFragment.class.getName()).getView();
        return (BookShelfAdapter) ((EasyRecyclerView) shelf.findViewById(R.id.easy_recyclerview)).getRecyclerView().getAdapter();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void cityTabShowsTheServersBooksAndABookOpensItsDetail() throws Exception {
        final View city = openTab(R.id.main_book_city_bt, CityFragment.class);
        // The city list must show at least 7 items; its first row is then the book with id 1001.
        waitFor(() -> count(city, R.id.net_recyclerview) >= 7);
        assertEquals("The Dragon of Ash Hill", tap(city, R.id.net_recyclerview, 0, R.id.item_book_shlef_grid_name));
        assertEquals("1001", ((Book) next().getSerializableExtra("book")).getId());
    }

    @Test
    public void discoverTabShowsTheRecommendedBookLists() throws Exception {
        final View discover = openTab(R.id.main_book_discover_bt, DiscoverFragment.class);
        // Three recommended lists come back, and the third is the one with no title.
        waitFor(() -> count(discover, R.id.net_recyclerview) == 3);
        // a list without a title shows the default title
        assertEquals(main.getString(R.string.element_create_element_defult_title_txt),
                text(row((RecyclerView) discover.findViewById(R.id.net_recyclerview), 2), R.id.item_simple_book_name_txt));
    }

    @Test
    public void rankMoreListsLoadExpandCollapseAndOpenARankedList() throws Exception {
        // The "more" button toggles the list: the first click loads 3 lists, the second collapses
        // them to 0, and the third shows 3 again at once, with no wait and no new load.
        final View rank = openTab(R.id.main_book_list_bt, RankFragment.class);
        View more = rank.findViewById(R.id.fragment_top_man_more);
        more.performClick();
        waitFor(() -> count(rank, R.id.fragment_top_man_recyclerview) == 3);
        more.performClick();
        assertEquals(0, count(rank, R.id.fragment_top_man_recyclerview));
        more.performClick();
        assertEquals(3, count(rank, R.id.fragment_top_man_recyclerview));
        assertEquals("Boys weekly top", tap(rank, R.id.fragment_top_man_recyclerview, 0, R.id.item_simple_txt));

        // The tapped ranked list opens BookRankListActivity, whose rows in turn open
        // BookDetailActivity.
        final BookRankListActivity ranked = follow(BookRankListActivity.class);
        waitFor(() -> count(root(ranked), R.id.net_recyclerview) >= 3);
        assertEquals("Sword of the Northern River", tap(root(ranked), R.id.net_recyclerview, 1, R.id.item_simple_book_name_txt));
        next(BookDetailActivity.class);
    }

    @Test
    public void categoryCellOpensItsRankedList() throws Exception {
        View rank = openTab(R.id.main_book_list_bt, RankFragment.class);
        // The second cell of the women's grid carries a Classify extra whose gender and sort are
        // checked against "lady/over".
        assertEquals("Finished", tap(rank, R.id.fragment_top_rank_women_recyclerView, 1, R.id.item_rank_name_txt));
        final BookRankListActivity ranked = follow(BookRankListActivity.class);
        Classify classify = (Classify) ranked.getIntent().getSerializableExtra("Classify");
        assertEquals("lady/over", classify.getGender() + "/" + classify.getSort());
        waitFor(() -> count(root(ranked), R.id.net_recyclerview) == 2);
        assertEquals("Lantern Street Mysteries", tap(root(ranked), R.id.net_recyclerview, 1, R.id.item_simple_book_name_txt));
    }

    @Test
    public void searchFindsABookThatShowsItsDetailGoesOnTheShelfAndListsItsChapters() throws Exception {
        View rank = openTab(R.id.main_book_list_bt, RankFragment.class);
        ((Toolbar) rank.findViewById(R.id.fragment_rank_list_toolbar)).getMenu().performIdentifierAction(R.id.activity_public_toolbar_search, 0);
        final BookSearchActivity search = follow(BookSearchActivity.class);
        final View searchRoot = root(search);
        waitFor(() -> count(searchRoot, R.id.book_search_hot_recyclerview) == 6);

        EditText edit = (EditText) search.findViewById(R.id.book_search_edit);
        // A keyword of spaces only is ignored: nothing goes into the history and the result list
        // stays GONE.
        edit.setText("   ");
        search.findViewById(R.id.book_search_bt).performClick();
        assertEquals(Collections.emptyList(), new SearchHistoryDao().getKeywords());
        assertEquals(View.GONE, search.findViewById(R.id.net_recyclerview).getVisibility());

        edit.setText("dragon");
        search.findViewById(R.id.book_search_bt).performClick();
        // A real keyword gives one result, and it is saved to the history exactly once.
        waitFor(() -> count(searchRoot, R.id.net_recyclerview) == 1);
        assertEquals(Collections.singletonList("dragon"), new SearchHistoryDao().getKeywords());
        assertEquals(1, count(searchRoot, R.id.book_search_history_recyclerview));
        assertEquals("The Dragon of Ash Hill", tap(searchRoot, R.id.net_recyclerview, 0, R.id.item_simple_book_name_txt));

        final BookDetailActivity detail = follow(BookDetailActivity.class);
        final View detailRoot = root(detail);
        waitFor(() -> count(detailRoot, R.id.book_detail_comment_recyclerView) == 3
                && count(detailRoot, R.id.book_detail_recommend_recyclerView) == 1);
        // The author view holds "Author: " plus the name, so the prefix is stripped before
        // comparing.
        assertEquals("Lin Mo", text(detail, R.id.book_detail_author_txt).replace("Author: ", ""));
        assertEquals("Sword of the Northern River", tap(detailRoot, R.id.book_detail_recommend_recyclerView, 0, R.id.item_simple_book_name_txt));
        // the reply form: the message, then "//  @name：" (HTML keeps one space) and the text replied to
        assertEquals("Same here, chapter 2 is the best so far// @Reader Wu：The dragon waking up gave me chills.",
                tap(detailRoot, R.id.book_detail_comment_recyclerView, 1, R.id.item_comment_content_txt));

        // Adding to the shelf writes one CollectBook row for 1001 and disables the button. The
        // shelf adapter picks the book up asynchronously, hence the wait.
        View add = detail.findViewById(R.id.book_detail_add_shelf_bt);
        add.performClick();
        assertEquals(1, DataSupport.where("collectId = ?", "1001").count(CollectBook.class));
        assertFalse(add.isEnabled());
        waitFor(() -> shelfAdapter().getAllData().stream().anyMatch(b -> "1001".equals(b.getCollectId())));

        detail.findViewById(R.id.book_detail_dir_txt).performClick();
        final BookNovelDirActivity dir = follow(BookNovelDirActivity.class);
        waitFor(() -> count(root(dir), R.id.net_recyclerview) == 3);
        assertEquals("Chapter 2 The eye opens", tap(root(dir), R.id.net_recyclerview, 1, R.id.item_simple_txt));
        // Tapping the second chapter starts the reader with that chapter's id and the shelf's
        // CollectBook for the book.
        Intent read = next(BookReadActivity.class);
        assertEquals("1001-2", read.getStringExtra("chapterId"));
        assertEquals("1001", ((CollectBook) read.getSerializableExtra("collectBook")).getCollectId());
    }

    @Test
    public void searchHistoryKeepsEachWordOnceNewestFirst() {
        SearchHistoryDao dao = new SearchHistoryDao();
        dao.saveKeyword("tea");
        dao.saveKeyword("star");
        dao.saveKeyword(" tea ");
        dao.saveKeyword(" ");
        assertEquals(Arrays.asList("tea", "star"), dao.getKeywords());
    }

    @Test
    public void rankMoreWithTheServerStoppedShowsTheLoadFailedToast() throws Exception {
        final View rank = openTab(R.id.main_book_list_bt, RankFragment.class);
        String url = UrlBuilder.bookInfoUrl("1002");
        // An unknown book id gives JSON that formBook turns into null.
        assertNull(GsonDataHelper.formBook(BookRequestManager.requestJson(UrlBuilder.bookInfoUrl("9999"), true, false, true)));
        // This request succeeds while the server is up, so a later request to the same url with
        // the same flags can still be answered after the server stops.
        assertEquals("Zhao Qing", GsonDataHelper.formBook(BookRequestManager.requestJson(url, false, true, true)).getAuthor());
        BookServer.stop();
        try {
            // only a request that allows the cache still has an answer
            assertNotNull(BookRequestManager.requestJson(url, false, true, true));
            // The same url requested with flags (true, false, true) gets no answer once the server
            // is down.
            assertNull(BookRequestManager.requestJson(url, true, false, true));
            rank.findViewById(R.id.fragment_top_woman_more).performClick();
            // The failed load shows the load-failed toast, leaves the women's list empty and hides
            // its progress view.
            waitFor(() -> main.getString(R.string.tips_loadfaild_txt).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, count(rank, R.id.fragment_top_woman_recyclerview));
            assertTrue(rank.findViewById(R.id.fragment_top_woman_more_progress_view).getVisibility() == View.GONE);
        } finally {
            BookServer.start();
        }
    }
}
