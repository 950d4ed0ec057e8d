/*
 * Robolectric tests of the TXT download features. They cover the search tab and its keyword
 * history, the visited and collected page lists, links turned into download tasks, task states
 * with pause and resume, select-mode deletion, caching a shelf book, and importing books by file
 * and over Wi-Fi. Each test starts the BookServer, empties four tables, and reads base, which
 * pages and book texts are fetched from. Tasks are looked up in the shared DownloadManager by an
 * id equal to the URL's hashCode. slowServer supplies a local socket server held open by a latch,
 * so a download can be caught half done.
 */
package com.nornenix.ebook.app.txt;

import static com.nornenix.ebook.app.Wait.dialogList;
import static com.nornenix.ebook.app.Wait.follow;
import static com.nornenix.ebook.app.Wait.launch;
import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.row;
import static com.nornenix.ebook.app.Wait.text;
import static com.nornenix.ebook.app.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookReadAdapter;
import com.nornenix.ebook.app.adapter.TxtDownloadCollectAdapter;
import com.nornenix.ebook.app.adapter.TxtDownloadListAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.SearchHistory;
import com.nornenix.ebook.app.bean.TaskInfo;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.db.dao.SearchHistoryDao;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.downloader.manager.DownloadManager;
import com.nornenix.ebook.app.downloader.task.DownloadTask;
import com.nornenix.ebook.app.manager.CacheManager;
import com.nornenix.ebook.app.ui.activity.BookNovelDirActivity;
import com.nornenix.ebook.app.ui.activity.DownloadTxtListActivity;
import com.nornenix.ebook.app.ui.activity.ImportFileActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.TxtDownloadActivity;
import com.nornenix.ebook.app.ui.activity.WebSiteActivity;
import com.nornenix.ebook.app.ui.activity.WifiBookActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bookserver.BookServer;

/** TXT download host, web pages, download tasks and list, cache manager, and imported books read from the shelf. */
@RunWith(RobolectricTestRunner.class)
public class TxtDownloadTest {
    /**
     * Read from resources in every setUp; tests append paths to it directly.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        BookServer.start();
        DataSupport.deleteAll(TxtCollect.class);
        DataSupport.deleteAll(SearchHistory.class);
        // TaskInfo rows are emptied, but tasks already held by the shared manager are not touched
        // here.
        DataSupport.deleteAll(TaskInfo.class);
        DataSupport.deleteAll(CollectBook.class);
        base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
    }

    private static void idle() {
        // idleFor moves the paused clock 50 ms and runs what falls due, which is enough for short
        // posted delays only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static DownloadManager manager() {
        // Every test shares this manager, so tasks started by pages or the shelf are found here
        // too.
        return DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
    }

    private static WebSiteActivity openPage(String title, String url) {
        return launch(new Intent().putExtra("title", title).putExtra("url", url), WebSiteActivity.class);
    }

    @Test
    public void hostOpensOnSearchTabAndKeepsOnlyWords() throws Exception {
        TxtDownloadActivity host = Robolectric.buildActivity(TxtDownloadActivity.class).setup().get();
        idle();
        // Index 0 of the pager is the search tab.
        assertEquals(0, ((ViewPager) host.findViewById(R.id.fragment_txt_download_viewPager)).getCurrentItem());
        EditText input = (EditText) host.findViewById(R.id.search_input_et);
        input.setText("dragon");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // next returns the most recently started intent: the search URL built for the typed word.
        assertEquals(ResourceUtils.getSearchUrl("dragon"), next(WebSiteActivity.class).getStringExtra("url"));
        final RecyclerView words = (RecyclerView) host.findViewById(R.id.txt_search_history_rv);
        // One history row shows the word was stored.
        waitFor(() -> words.getAdapter().getItemCount() == 1);

        input.setText(base + "api/city");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(base + "api/city", next().getStringExtra("url"));
        // A typed URL is opened directly. The sleep and idle give any background save time to
        // land, so the keyword check below would catch a stored URL.
        Thread.sleep(300);
        idle();
        assertEquals(Collections.singletonList("dragon"), new SearchHistoryDao().getKeywords());

        // Tapping the stored word runs its search again.
        row(words, 0).performClick();
        assertEquals(ResourceUtils.getSearchUrl("dragon"), next().getStringExtra("url"));
    }

    @Test
    public void visitedAndCollectedPagesListWithMoreDeleteAndClear() throws Exception {
        WebSiteActivity page = openPage("Start", base + "p0");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(base + "p0", shadowOf(web).getLastLoadedUrl());
        // Each finished page adds a history row and each click collects it, giving p1 to p4 in
        // both lists. p0 was only loaded, never reported finished, so it never appears.
        for (int i = 1; i <= 4; i++) {
            shadowOf(web).getWebViewClient().onPageFinished(web, base + "p" + i);
            page.findViewById(R.id.web_collect).performClick();
        }
        // the same page again: one history row; collect again: uncollects
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "p4");
        assertEquals(page.getString(R.string.web_collected_txt), text(page, R.id.web_collect));
        // Uncollecting p4 leaves 3 collects; the click after the assert collects it again, back to
        // 4.
        page.findViewById(R.id.web_collect).performClick();
        assertEquals(3, DataSupport.where("type = ?", TxtCollect.TYPE_COLLECT).count(TxtCollect.class));
        page.findViewById(R.id.web_collect).performClick();

        TxtDownloadActivity host = Robolectric.buildActivity(TxtDownloadActivity.class).setup().get();
        ((ViewPager) host.findViewById(R.id.fragment_txt_download_viewPager)).setCurrentItem(1);
        final EasyRecyclerView list = (EasyRecyclerView) host.findViewById(R.id.easy_recyclerview);
        final TxtDownloadCollectAdapter adapter = (TxtDownloadCollectAdapter) list.getRecyclerView().getAdapter();
        waitFor(() -> adapter.getCount() > 0);
        // title, 3 newest collects, more, title, 4 history rows newest first
        assertEquals(10, adapter.getCount());
        assertEquals(base + "p4", adapter.getItem(1).getUrl());
        assertEquals("TYPE_ITEM_MORE", adapter.getItem(4).getType());
        assertEquals(base + "p4", adapter.getItem(6).getUrl());
        assertEquals(base + "p1", adapter.getItem(9).getUrl());

        // The more row gives way to the remaining collect p1, so the count stays 10: title, 4
        // collects, title, 4 history rows.
        row(list.getRecyclerView(), 4).findViewById(R.id.item_more_bt).performClick();
        waitFor(() -> (base + "p1").equals(adapter.getItem(4).getUrl()));
        assertEquals(10, adapter.getCount());

        // delete one collect row: the history row of that page stays
        row(list.getRecyclerView(), 1).findViewById(R.id.item_txt_download_history_delete).performClick();
        assertEquals(0, DataSupport.where("url = ? and type = ?", base + "p4", TxtCollect.TYPE_COLLECT).count(TxtCollect.class));
        // Row 0's clear empties the collects. Six items remain: the collect title, the history
        // title, and 4 history rows, so index 1 is the history title.
        row(list.getRecyclerView(), 0).findViewById(R.id.include_item_clear_bt).performClick();
        waitFor(() -> adapter.getCount() == 6);
        assertEquals("TYPE_ITEM_TITLE_HISTORY", adapter.getItem(1).getType());

        // Row 2 is the newest history row, p4.
        row(list.getRecyclerView(), 2).performClick();
        assertEquals(base + "p4", next().getStringExtra("url"));
    }

    @Test
    public void txtLinkDownloadsShowsDoneAndOpensInReader() throws Exception {
        WebSiteActivity page = openPage("Books", base + "site");
        WebView web = (WebView) page.findViewById(R.id.web_view);
        final String link = base + "api/book/1001.txt";
        // Ordinary pages stay in the WebView, while the .txt link is intercepted and turned into a
        // download task.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "next.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        final DownloadTask task = manager().getTask(link.hashCode());
        waitFor(() -> task.getState() == DownloadTask.STATE_DONE);
        // Equal sizes show that the whole body reached the file.
        assertEquals(task.getFile().length(), task.getTotalSize());

        // the drawer's cache manager lists it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.function_navigation_cache_manager).performClick();
        // follow returns the activity the drawer click started.
        DownloadTxtListActivity list = follow(DownloadTxtListActivity.class);
        View first = row((RecyclerView) list.findViewById(R.id.download_list_rv), 0);
        // The row shows the file name without its extension.
        assertEquals("1001", text(first, R.id.item_download_file_name));
        assertEquals(list.getString(R.string.download_success_txt), text(first, R.id.item_download_file_state));
        first.findViewById(R.id.item_download_finish_openread).performClick();
        CollectBook book = (CollectBook) next(BookReadActivity.class).getSerializableExtra("collectBook");
        assertEquals(1, book.getFileType());
        // The reader gets a local-file book (fileType 1) whose id is the file's absolute path.
        assertEquals(task.getFile().getAbsolutePath(), book.getCollectId());
    }

    /** Serves 2000 bytes: the first half at once, the rest when released (Range is ignored). */
    private static String slowServer(final CountDownLatch release) throws Exception {
        // Port 0 lets the system pick a free port.
        final ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try {
                // Two connections are served: the first download, and the download after resume.
                // By the second, release has already counted down, so it sends all 2000 bytes at
                // once.
                for (int i = 0; i < 2; i++) {
                    try (Socket s = server.accept()) {
                        InputStream in = s.getInputStream();
                        // Shifting each byte into an int keeps the last four bytes read. The loop
                        // drains the request until they equal the constant, then replies.
                        for (int last = 0; last != 0x0D0A0D0A; ) {
                            last = last << 8 | in.read();
                        }
                        OutputStream out = s.getOutputStream();
                        out.write("HTTP/1.1 200 OK\r\nContent-Length: 2000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.write(new byte[1000]);
                        out.flush();
                        // The first connection blocks here until the test releases it. Exceptions
                        // are swallowed, so a dropped socket only ends this thread.
                        release.await();
                        out.write(new byte[1000]);
                    }
                }
                server.close();
            } catch (Exception ignored) {
            }
        }).start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/slow.txt";
    }

    @Test
    public void taskStatesShowInTheListAndPauseResume() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        String url = slowServer(release);
        // The task has no book id; it waits with 1000 bytes written until released.
        final DownloadTask task = manager().addTask(url, "slow", null, null);
        // The server has no such book, so this task ends failed.
        final DownloadTask failed = manager().addTask(base + "api/book/none.txt", "none", null, null);
        waitFor(() -> task.getDownloadedSize() == 1000 && failed.getState() == DownloadTask.STATE_FAILED);
        assertTrue(failed.isStopped());

        DownloadTxtListActivity list = Robolectric.buildActivity(DownloadTxtListActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.download_list_rv);
        // The failed task, added second, is listed first.
        View failedRow = row(rv, 0);
        assertEquals(list.getString(R.string.download_faild_txt), text(failedRow, R.id.item_download_file_state));
        View slowRow = row(rv, 1);
        assertEquals(list.getString(R.string.download_ding_txt), text(slowRow, R.id.item_download_file_state));
        // 1000 of 2000 bytes gives 50 %.
        assertEquals(50, ((ProgressBar) slowRow.findViewById(R.id.item_download_file_progressbar)).getProgress());
        // 1000 is below 1024 and is shown in bytes; 2000 / 1024 = 1.953 is shown as 1.95KB.
        assertEquals("1000B/1.95KB", text(slowRow, R.id.item_download_file_size));

        // The pause is clicked before the release, so the first connection cannot complete the
        // task.
        slowRow.findViewById(R.id.item_download_file_download).performClick();
        release.countDown();
        waitFor(() -> task.getState() == DownloadTask.STATE_PAUSED);
        assertEquals(list.getString(R.string.download_pause_txt), text(row(rv, 1), R.id.item_download_file_state));

        // Tapping the row resumes the task. The final length of 2000, not 3000, shows the second
        // full reply was not appended onto the first half.
        row(rv, 1).performClick();
        waitFor(() -> task.getState() == DownloadTask.STATE_DONE);
        assertEquals(2000, task.getFile().length());
        assertEquals(list.getString(R.string.download_success_txt), text(row(rv, 1), R.id.item_download_file_state));
        // The persisted TaskInfo row carries the final state too.
        assertEquals(DownloadTask.STATE_DONE, DataSupport.where("url = ?", url).find(TaskInfo.class).get(0).getState());
    }

    @Test
    public void selectModeSelectsAllAndDeletes() throws Exception {
        final DownloadTask a = manager().addTask(base + "api/book/1001.txt", "a", "1001", null);
        final DownloadTask b = manager().addTask(base + "api/book/1002.txt", "b", "1002", null);
        waitFor(() -> a.getState() == DownloadTask.STATE_DONE && b.getState() == DownloadTask.STATE_DONE);
        DownloadTxtListActivity list = Robolectric.buildActivity(DownloadTxtListActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.download_list_rv);
        TxtDownloadListAdapter adapter = (TxtDownloadListAdapter) rv.getAdapter();
        list.findViewById(R.id.download_edit).performClick();
        assertTrue(adapter.isSelectMode());
        // In select mode, each row shows its select box and hides its open button.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.item_download_select_item).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.item_download_finish_openread).getVisibility());
        row(rv, 0).performClick();
        // A second tap on the same row deselects it.
        row(rv, 0).performClick();
        assertEquals(0, adapter.getSelectedCount());
        row(rv, 1).performClick();
        assertTrue(row(rv, 1).findViewById(R.id.item_download_select_item).isSelected());
        list.findViewById(R.id.download_select_all).performClick();
        assertEquals(2, adapter.getSelectedCount());
        assertEquals(list.getString(R.string.download_delete_selected_txt, 2), text(list, R.id.download_delete));
        // Leaving select mode clears the selection; the second click enters it again.
        list.findViewById(R.id.download_edit).performClick();
        assertEquals(0, adapter.getSelectedCount());
        list.findViewById(R.id.download_edit).performClick();
        // Newest tasks come first, so row 1 is task a.
        row(rv, 1).performClick();
        list.findViewById(R.id.download_delete).performClick();
        // Deleting leaves select mode and removes the task from the manager, its file, and its
        // TaskInfo row.
        assertFalse(adapter.isSelectMode());
        assertEquals(1, adapter.getCount());
        assertNull(manager().getTask(a.getId()));
        assertFalse(a.getFile().exists());
        assertEquals(1, DataSupport.findAll(TaskInfo.class).size());
    }

    @Test
    public void cachingAShelfBookFromItsMenuAddsATaskAndDeleteCacheRemovesIt() throws Exception {
        CollectBook online = new CollectBook();
        online.setCollectId("1003");
        online.setName("Star Harbour");
        // No file type is set, so this is a server book, unlike the local fileType 1 books.
        online.setSaveTime(String.valueOf(System.currentTimeMillis()));
        online.save();
        RecyclerView rv = shelf(1);
        // The long-click skips the header to reach the only book.
        row(rv, ((RecyclerArrayAdapter<?>) rv.getAdapter()).getHeaderCount()).performLongClick();
        // Menu item 3 starts caching the book's text.
        dialogList().performItemClick(null, 3, 3);
        Context app = RuntimeEnvironment.getApplication();
        final String url = CacheManager.bookTextUrl(app, "1003");
        // The task may not exist yet, so the lookup is checked for null before its state.
        waitFor(() -> manager().getTask(url.hashCode()) != null && manager().getTask(url.hashCode()).getState() == DownloadTask.STATE_DONE);
        DownloadTask task = manager().getTask(url.hashCode());
        assertTrue(task.getFile().length() > 100);
        assertEquals("1003", manager().getAllTasks().get(0).getBookId());
        // deleteCache removes both the task and its file.
        CacheManager.getInstance().deleteCache(app, "1003", "Star Harbour");
        assertTrue(manager().getAllTasks().isEmpty());
        assertFalse(task.getFile().exists());
    }

    /** MainActivity's shelf list once it shows count books. */
    private static RecyclerView shelf(int count) throws Exception {
        // A new MainActivity is built on each call, and the method returns once the adapter holds
        // exactly count books.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = ((EasyRecyclerView) main.findViewById(R.id.easy_recyclerview)).getRecyclerView();
        waitFor(() -> ((RecyclerArrayAdapter<?>) rv.getAdapter()).getCount() == count);
        return rv;
    }

    private static String readPage(Intent intent) throws Exception {
        RecyclerViewPager pager = (RecyclerViewPager) launch(intent, BookReadActivity.class).findViewById(R.id.book_read_pager);
        waitFor(() -> pager.getAdapter().getItemCount() > 1);
        return ((BookReadAdapter) pager.getAdapter()).getItemData(pager.getCurrentPosition()).getValues().toString();
    }

    private static int localBooks(String name) {
        // Local books are stored with fileType "1", and their name lacks the .txt extension.
        return DataSupport.where("name = ? and fileType = ?", name, "1").count(CollectBook.class);
    }

    @Test
    public void importedAndWifiBooksReadFromShelfAndDirectory() throws Exception {
        File dir = ImportFileActivity.importDir(RuntimeEnvironment.getApplication());
        try (FileOutputStream os = new FileOutputStream(new File(dir, "Night Road.txt"))) {
            // Two chapter headings give the directory test below its two entries.
            os.write("Chapter 1\n\nIt rained.\nChapter 2\nIt cleared.".getBytes(StandardCharsets.UTF_8));
        }
        ImportFileActivity importer = Robolectric.buildActivity(ImportFileActivity.class).setup().get();
        ListView files = (ListView) importer.findViewById(R.id.import_file_list);
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        // Importing the same file twice still leaves one book.
        files.performItemClick(null, 0, 0);
        assertEquals(1, localBooks("Night Road"));

        ActivityController<WifiBookActivity> wifi = Robolectric.buildActivity(WifiBookActivity.class).setup();
        // The receiver's address is read from the screen; only its port is reused, against
        // 127.0.0.1.
        Matcher m = Pattern.compile("http://\\S+/").matcher(text(wifi.get(), R.id.wifi_address_txt));
        assertTrue(m.find());
        URL url = new URL("http", "127.0.0.1", new URL(m.group()).getPort(), "/");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = conn.getOutputStream()) {
            // A multipart upload with boundary XyZ and a non-ASCII file name sent as UTF-8 bytes.
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Café Nights.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\nHello over Wi-Fi\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        assertEquals(1, localBooks("Café Nights"));

        // Destroying the activity stops the receiver, so the next connection must throw
        // IOException.
        wifi.pause().stop().destroy();
        try {
            url.openConnection().getInputStream();
            fail("receiver still running");
        } catch (java.io.IOException expected) {
        }

        // on the shelf: a tap reads the file; Directory lists its chapters and opens the one tapped
        RecyclerView rv = shelf(2);
        int at = ((RecyclerArrayAdapter<?>) rv.getAdapter()).getHeaderCount() + 1; // Night Road, saved before the Wi-Fi book
        row(rv, at).performClick();
        // The first page's values hold the body line of chapter 1, without its heading.
        assertEquals("[\u3000\u3000It rained.]", readPage(next()));
        row(rv, at).performLongClick();
        // Menu item 1 opens the book's directory.
        dialogList().performItemClick(null, 1, 1);
        BookNovelDirActivity list = follow(BookNovelDirActivity.class);
        RecyclerView chapters = (RecyclerView) list.findViewById(R.id.net_recyclerview);
        assertEquals("Chapter 1", text(row(chapters, 0), R.id.item_simple_txt));
        // Tapping the second chapter opens the reader at its text.
        row(chapters, 1).performClick();
        assertEquals("[\u3000\u3000It cleared.]", readPage(next()));
    }
}
