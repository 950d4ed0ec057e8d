/*
 * Builds a new book list from the user's online shelf books and posts it as JSON to the user's
 * lists URL. onCreate converts the shelf records to Book items for CreateBookListAdapter. Taps
 * feed toggle(), which keeps selectedBooks and tells the adapter which covers are picked through
 * its filter text. save() reads the title and each picked book's intro from the adapter and builds
 * the body. It runs the POST on BackgroundExecutor, then returns to the UI thread to toast,
 * finishing only on success.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.CreateBookListAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates a book list: a title, the online shelf books picked (a tap toggles one; picked covers
 * carry the label) each with an intro, saved to the user's lists on the book server.
 */
public class CreateBookListActivity extends BaseActivity {
    private CreateBookListAdapter adapter;
    private EditText titleEdit;
    /**
     * Picked books in tap order; this order fixes the order of ids and intros in the request.
     */
    private final List<Book> selectedBooks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_booklist);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.my_booklist_create_txt);

        titleEdit = (EditText) findViewById(R.id.create_booklist_title_edit);
        RecyclerView list = (RecyclerView) findViewById(R.id.create_booklist_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CreateBookListAdapter(this);
        List<Book> books = shelfBooks();
        adapter.addData(books);
        list.setAdapter(adapter);
        TextView emptyText = (TextView) findViewById(R.id.create_booklist_empty_txt);
        emptyText.setText(R.string.create_booklist_pick_txt);
        // The pick hint is shown only when the shelf has no online books.
        emptyText.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toggle(adapter.getItemData(position));
            }
        });
        findViewById(R.id.create_booklist_save_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The online books of the shelf (no local files, no placeholders).
     */
    private List<Book> shelfBooks() {
        List<Book> books = new ArrayList<>();
        // Reads every stored CollectBook through LitePal.
        for (CollectBook item : DataSupport.findAll(CollectBook.class)) {
            // Skips local files and the shelf's new-book and add-book placeholder entries.
            if (item.isLocalBook(item.getFileType()) || AppConstants.NEW_BOOK_ITEM_ID.equals(item.getCollectId())
                    || AppConstants.ADD_BOOK_ITEM_ID.equals(item.getCollectId())) {
                continue;
            }
            Book book = new Book();
            book.setId(item.getCollectId());
            book.setName(item.getName());
            // A null icon becomes an empty string, so appending it to the filter text never writes
            // "null".
            book.setImg(item.getIcon() == null ? "" : item.getIcon());
            book.setAuthor(item.getAuthor());
            book.setCName(item.getBookType());
            book.setLastChapter(item.getLastCapterName());
            books.add(book);
        }
        return books;
    }

    /**
     * The adapter labels the covers found in its filter text: the picked covers, one per line.
     */
    private void toggle(Book book) {
        // remove() returns false when the book was not picked, so one tap adds it and the next tap
        // on the same item removes it.
        if (!selectedBooks.remove(book)) {
            selectedBooks.add(book);
        }
        // Each cover sits between newlines: covers a and b give "\na\nb\n", so a cover can be
        // matched as a whole line.
        StringBuilder filter = new StringBuilder("\n");
        for (Book selected : selectedBooks) {
            filter.append(selected.getImg()).append('\n');
        }
        adapter.setFilterText(filter.toString());
        adapter.notifyDataSetChanged();
    }

    private void save() {
        final User user = LoginManager.getInstance().getUser();
        String title = titleEdit.getText().toString().trim();
        if (user == null || TextUtils.isEmpty(title) || selectedBooks.isEmpty()) {
            // An empty title gets the no-title toast; every other failed check, including no
            // signed-in user, gets the pick hint.
            ToastUtils.show(this, TextUtils.isEmpty(title) ? R.string.create_booklist_no_title_txt : R.string.create_booklist_pick_txt);
            return;
        }
        final JSONObject list = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            JSONArray intros = new JSONArray();
            List<String> texts = new ArrayList<>();
            for (Book book : selectedBooks) {
                // Intros are read from the adapter's inputs by book id and trimmed.
                String intro = adapter.getInputText(book.getId()).trim();
                ids.put(book.getId());
                // Every book gets an intro slot, even an empty one, so ids and intros stay
                // index-aligned.
                intros.put(intro);
                if (!intro.isEmpty()) {
                    texts.add(intro);
                }
            }
            // Only non-empty intros form the description, e.g. "x", "" and "y" give "x / y".
            list.put("title", title).put("description", TextUtils.join(" / ", texts)).put("books", ids).put("intros", intros);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the UI thread; the toast and finish go back to it
                // through runOnUiThread.
                final boolean saved = post(MyBookListActivity.userListsUrl(user), list.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(CreateBookListActivity.this, saved ? R.string.create_booklist_saved_txt : R.string.main_load_failed_txt);
                        if (saved) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the body as UTF-8 JSON with 10-second connect and read timeouts; only HTTP 200 counts
     * as success, and any exception returns false.
     */
    private static boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The stream is closed before the response code is read, and reading that code
            // completes the request.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is released on every path, success or failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
