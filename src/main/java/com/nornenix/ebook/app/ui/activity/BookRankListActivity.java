/*
 * Shows the books for the Classify passed in the intent, either a gender's books in a sort or a
 * server rank, with a native ad placeholder mixed in. load() picks the URL and fetches JSON;
 * showBooks() rebuilds the adapter, inserting a placeholder book whose id is AD_BOOK_ID when ads
 * are enabled. Clicks skip that placeholder. The activity's resume, pause and destroy are
 * forwarded to the adapter's ad.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.BookListAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.AppConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The books of the Classify extra: a server rank, or a gender's books in a sort */
public class BookRankListActivity extends BaseActivity implements RecyclerArrayAdapter.OnItemClickListener {

    /**
     * Index the ad placeholder takes; e.g. with 5 books it becomes the fourth of 6 items, right
     * after books 0 to 2.
     */
    private static final int AD_POSITION = 3;

    private Classify classify;
    private BookListAdapter adapter;
    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_list_page);
        classify = (Classify) getIntent().getSerializableExtra("Classify");
        setBackToolbar(R.id.net_toolbar);
        ((TextView) findViewById(R.id.net_toolbar_title)).setText(classify.getName());
        tipsView = (TextView) findViewById(R.id.net_tips_txt);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.net_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookListAdapter(this, AdConfig.getInstance().getNativeConfig());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        load();
    }

    private void load() {
        tipsView.setVisibility(View.GONE);
        // A non-null sort selects the category URL built from gender and sort; otherwise the
        // classify id picks a rank.
        String url = classify.getSort() != null ? UrlBuilder.categoryUrl(classify.getGender(), classify.getSort())
                : UrlBuilder.rankBooksUrl(classify.getId());
        BookRequestManager.requestJson(url, new DataCallback() {
            @Override
            public void onResult(Object object) {
                // Callbacks that arrive after the activity starts finishing are dropped.
                if (!isFinishing()) {
                    showBooks(GsonDataHelper.formList((JSONObject) object, "books", Book.class));
                }
            }
        });
    }

    private void showBooks(List<Book> books) {
        adapter.clear();
        if (books == null || books.isEmpty()) {
            // Null means the fetch or parse failed and empty means nothing was found; each gets
            // its own tip, and the tip doubles as a retry.
            tipsView.setText(books == null ? R.string.tips_loadfaild_txt : R.string.net_no_result_txt);
            tipsView.setVisibility(View.VISIBLE);
            return;
        }
        // Copied so that inserting the placeholder leaves the parsed list untouched.
        List<Book> items = new ArrayList<>(books);
        // With exactly 3 books the placeholder is appended at the end; with fewer, none is added.
        if (items.size() >= AD_POSITION && AdConfig.getInstance().isAdEnabled(AdConfig.getInstance().getNativeConfig())) {
            Book ad = new Book();
            ad.setId(AppConstants.AD_BOOK_ID);
            items.add(AD_POSITION, ad);
        }
        adapter.addAll(items);
    }

    @Override
    public void onItemClick(int position) {
        Book book = adapter.getItem(position);
        // The placeholder has no book behind it, so tapping it opens nothing.
        if (!AppConstants.AD_BOOK_ID.equals(book.getId())) {
            BookDetailActivity.start(this, book);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.resumeAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pauseAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroyAd();
    }
}
