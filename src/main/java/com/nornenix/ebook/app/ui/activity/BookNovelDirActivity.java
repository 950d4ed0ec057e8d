/*
 * Lists the chapters of the book passed in the intent and opens the reader at the tapped chapter.
 * load() takes one of two paths: a shelved local book is read from the file whose path is the book
 * id and split into chapters on the spot, while any other book's chapter list is fetched as JSON
 * from the chapters URL. The tips view doubles as a retry button that calls load() again. A click
 * passes BookReadActivity the shelf record, or one built from the book, plus the chapter id.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BookReadActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/** The chapters of the book extra; a chapter opens the reader there */
public class BookNovelDirActivity extends BaseActivity implements RecyclerArrayAdapter.OnItemClickListener {

    /**
     * Read from the "book" extra in onCreate; every later step uses its id, so the extra must be
     * present.
     */
    private Book book;
    private TextView tipsView;
    private RecyclerArrayAdapter<BookChapter> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_list_page);
        book = (Book) getIntent().getSerializableExtra("book");
        setBackToolbar(R.id.net_toolbar);
        ((TextView) findViewById(R.id.net_toolbar_title)).setText(book.getName() != null ? book.getName() : getString(R.string.net_dir_txt));
        tipsView = (TextView) findViewById(R.id.net_tips_txt);
        // Tapping the tips text, which only the network path ever shows, runs the load again.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.net_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One view type with a single text row showing the chapter name.
        adapter = new RecyclerArrayAdapter<BookChapter>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder<BookChapter>(parent, R.layout.item_textview_layout) {
                    @Override
                    public void bind(BookChapter data) {
                        self.setText(R.id.item_simple_txt, data.getChapterName());
                    }
                };
            }

            @Override
            protected int itemViewType(int position) {
                return 0;
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        load();
    }

    private void load() {
        tipsView.setVisibility(View.GONE);
        // The shelf record decides the path; without one, or with a non-local file type, the
        // network path runs.
        CollectBook shelfBook = BookDetailActivity.findShelfBook(book.getId());
        if (shelfBook != null && shelfBook.isLocalBook(shelfBook.getFileType())) {
            // For local books the id is the file path; a null read is treated as empty text so the
            // split still runs.
            String text = BookReadActivity.readText(new File(book.getId()));
            for (String[] chapter : BookReadActivity.splitChapters(text == null ? "" : text, shelfBook.getName())) {
                // Each split pair fills the chapter's second and third constructor values; the
                // index given is the current count, so pairs are added in the order the split
                // returns them.
                adapter.addTop(adapter.getCount(), new BookChapter(book.getId(), chapter[0], chapter[1], null, 0, 0));
            }
            return;
        }
        BookRequestManager.requestJson(UrlBuilder.chaptersUrl(book.getId()), new DataCallback() {
            @Override
            public void onResult(Object object) {
                // Parsing happens before the finishing check; a null list marks a failed load,
                // while an empty one leaves the list blank with no tip.
                List<BookChapter> chapters = GsonDataHelper.formList((JSONObject) object, "chapters", BookChapter.class);
                if (isFinishing()) {
                    return;
                }
                // Clearing first stops a retry from adding a second copy of the chapters.
                adapter.clear();
                if (chapters == null) {
                    tipsView.setText(R.string.tips_loadfaild_txt);
                    tipsView.setVisibility(View.VISIBLE);
                } else {
                    adapter.addAll(chapters);
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // The shelf record is looked up again at click time rather than kept from load().
        CollectBook shelfBook = BookDetailActivity.findShelfBook(book.getId());
        Intent intent = new Intent(this, BookReadActivity.class);
        intent.putExtra("collectBook", shelfBook != null ? shelfBook : BookDetailActivity.toCollectBook(book));
        intent.putExtra("chapterId", adapter.getItem(position).getChapterId());
        ActivityNavigator.getInstance().startActivity(this, intent);
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }
}
