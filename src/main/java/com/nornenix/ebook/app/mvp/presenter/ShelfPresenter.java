/*
 * A presenter over the LitePal CollectBook table. Online and imported books are told apart by
 * fileType, where "1" marks an imported book. refresh and both progress transfers run on
 * BackgroundExecutor and call the view from that thread; only reloadBooks() is posted to the main
 * thread. Reading places are sent to and fetched from the server under the signed-in user's name.
 */
package com.nornenix.ebook.app.mvp.presenter;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.mvp.view.BookShelfView;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The shelf's data: the CollectBook table, new chapters and reading progress from the book server */
public class ShelfPresenter {

    /**
     * The view is called from executor threads in refresh and the progress methods, so it must
     * handle calls off the main thread.
     */
    private BookShelfView view;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ShelfPresenter(BookShelfView view) {
        this.view = view;
    }

    public void loadShelf() {
        // Shelf modes 0 and 1 pass true, and any higher mode passes false.
        view.showShelf(PushSwitch.getInstance().getShelfMode() < 2);
    }

    /** Pinned books first, latest pin first; then the others, latest saved first */
    public List<CollectBook> getBooks() {
        // For example, two pinned books come first, newest pin first, followed by the unpinned
        // ones, newest saved first.
        return DataSupport.order("stickTime DESC, saveTime DESC").find(CollectBook.class);
    }

    public void reloadBooks() {
        view.onBooksLoaded(getBooks());
    }

    /** Off the main thread: online books whose latest chapter changed are marked new; force checks the whole shelf */
    public void refresh(final boolean force) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<CollectBook> changed = new ArrayList<>();
                boolean answered = false;
                for (CollectBook book : getBooks()) {
                    // Imported books have no server entry, so they are never checked.
                    if (book.isLocalBook(book.getFileType())) {
                        continue;
                    }
                    JSONObject latest = BookRequestManager.requestJson(UrlBuilder.bookInfoUrl(book.getCollectId()) + "/latest", false, false, true);
                    // A request that got no answer is skipped; answered becomes true once any book
                    // gets a reply.
                    if (latest == null) {
                        continue;
                    }
                    answered = true;
                    String chapterId = latest.optString("lastChapterId");
                    // An empty lastChapterId is ignored, so a blank answer never marks a book as
                    // new.
                    if (!TextUtils.isEmpty(chapterId) && !chapterId.equals(book.getLastCapterId())) {
                        ContentValues values = new ContentValues();
                        values.put("lastCapterId", chapterId);
                        values.put("lastCapterName", latest.optString("lastChapter"));
                        values.put("lastUpdateTime", latest.optString("updateTime"));
                        values.put("isNew", true);
                        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", book.getCollectId());
                        // The in-memory copy is updated too, so the changed list shows the new
                        // state without a reload.
                        book.setNew(true);
                        book.setLastCapterName(latest.optString("lastChapter"));
                        changed.add(book);
                    }
                }
                // The toast appears only when every request failed and there are online books; a
                // shelf of imported books alone never shows it.
                if (!answered && hasOnlineBooks()) {
                    view.showToast(ResourceUtils.getString(R.string.shelf_refresh_failed));
                }
                // With force, the shelf is read again after the updates; without it, only the
                // changed books are passed, and the list may be empty.
                view.onBooksRefreshed(force ? getBooks() : changed, force);
            }
        });
    }

    private boolean hasOnlineBooks() {
        return DataSupport.where("fileType != ?", "1").count(CollectBook.class) > 0;
    }

    /** Puts an online book on the shelf; one already there stays as it is */
    public void addBook(Book book) {
        // Matches on collectId, so adding the same book twice is a no-op.
        if (DataSupport.where("collectId = ?", book.getId()).count(CollectBook.class) > 0) {
            return;
        }
        BookDetailActivity.toCollectBook(book).save();
    }

    /** Removes online books from the shelf; true when every one was there */
    public boolean deleteBooks(String[] ids) {
        int deleted = 0;
        for (String id : ids) {
            // deleteAll returns the rows removed. For ids {a, b} where b is imported, deleted is
            // 1, not 2, so the answer is false.
            deleted += DataSupport.deleteAll(CollectBook.class, "collectId = ? AND fileType != ?", id, "1");
        }
        return deleted == ids.length;
    }

    /** Removes imported books from the shelf; their files stay */
    public void deleteLocalBooks(String[] ids) {
        for (String id : ids) {
            // The fileType filter limits removal to imported rows, so an online book with the same
            // id is kept.
            DataSupport.deleteAll(CollectBook.class, "collectId = ? AND fileType = ?", id, "1");
        }
    }

    public void renameBook(String collectId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Renames every row with this collectId.
        DataSupport.updateAll(CollectBook.class, values, "collectId = ?", collectId);
    }

    public String getFirstChapterId(String collectId) {
        List<CollectBook> books = DataSupport.where("collectId = ?", collectId).find(CollectBook.class);
        // Null when the book is not on the shelf.
        return books.isEmpty() ? null : books.get(0).getFirstChapterId();
    }

    public void uploadProgress() {
        // With no one signed in, the method returns before the loading view is shown.
        final User user = LoginManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.progress_dialog_holdon));
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONArray progress = new JSONArray();
                    for (CollectBook book : getBooks()) {
                        if (!book.isLocalBook(book.getFileType())) {
                            // org.json drops a key whose value is null, so a book with no read
                            // chapter is sent without readChapterId.
                            progress.put(new JSONObject().put("collectId", book.getCollectId())
                                    .put("readChapterId", book.getReadChapterId()).put("readPage", book.getReadPage()));
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(progressUrl(user)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // A request with output enabled sends a POST with the JSON body.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(new JSONObject().put("progress", progress).toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Only 200 counts as success; any other code or exception leads to the failure
                    // toast, and hideLoading() is always reached.
                    ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.hideLoading();
                view.showToast(ResourceUtils.getString(ok ? R.string.shelf_progress_uploaded : R.string.shelf_refresh_failed));
            }
        });
    }

    /** Fetches the user's reading places; online books not on the shelf are added */
    public void downloadProgress() {
        final User user = LoginManager.getInstance().getUser();
        if (user == null) {
            return;
        }
        view.showLoading(ResourceUtils.getString(R.string.progress_dialog_holdon));
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = BookRequestManager.requestJson(progressUrl(user), true, false, true);
                // No answer, or no "progress" array, leaves progress null: the loop is skipped and
                // the failure toast shows.
                JSONArray progress = answer == null ? null : answer.optJSONArray("progress");
                for (int i = 0; progress != null && i < progress.length(); i++) {
                    JSONObject entry = progress.optJSONObject(i);
                    String id = entry == null ? "" : entry.optString("collectId");
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    // A book missing from the shelf is fetched and added first; when its info
                    // can't be had, its entry is skipped.
                    if (DataSupport.where("collectId = ?", id).count(CollectBook.class) == 0) {
                        Book book = GsonDataHelper.formBook(BookRequestManager.requestJson(UrlBuilder.bookInfoUrl(id), true, false, true));
                        if (book == null) {
                            continue;
                        }
                        addBook(book);
                    }
                    ContentValues values = new ContentValues();
                    // A JSON null is stored as SQL null, not as the text optString would return
                    // for it.
                    values.put("readChapterId", entry.isNull("readChapterId") ? null : entry.optString("readChapterId"));
                    // A missing readPage is stored as 0.
                    values.put("readPage", entry.optInt("readPage"));
                    DataSupport.updateAll(CollectBook.class, values, "collectId = ?", id);
                }
                view.hideLoading();
                view.showToast(ResourceUtils.getString(progress != null ? R.string.shelf_progress_downloaded : R.string.shelf_refresh_failed));
                if (progress != null) {
                    // Posted to the main thread because reloadBooks() hands the list to the view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reloadBooks();
                        }
                    });
                }
            }
        });
    }

    private static String progressUrl(User user) {
        // The user name is URL-encoded into the query.
        return UrlBuilder.api("progress?user=" + Uri.encode(user.getName()));
    }
}
