/*
 * Search screen: a keyword panel holds a three-column grid of hot words fetched once at start and
 * the saved history list, and a results list takes the panel's place during a search. Every entry
 * point (keyboard search action, search button, hot word tap, history tap) goes through search().
 * search() trims and records the word, then either hands it to WebSiteActivity for an external
 * search or queries the book server. Back first returns from results to the keyword panel before
 * it leaves the screen.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookClassifyListAdapter;
import com.nornenix.ebook.app.adapter.HistoryKeyAdapter;
import com.nornenix.ebook.app.adapter.HotSearchAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.db.dao.SearchHistoryDao;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.json.JSONObject;

import java.util.List;

/** Book search: hot words and history, then the books whose title or author holds the word */
public class BookSearchActivity extends BaseActivity {

    /**
     * The "type" extra; the value "externalSearch" sends words to a web search page instead of the
     * book server.
     */
    private String type;
    private EditText searchEdit;
    private TextView tipsView;
    private View keywordLayout;
    private RecyclerView resultView;
    private HotSearchAdapter hotAdapter;
    private HistoryKeyAdapter historyAdapter;
    private BookClassifyListAdapter resultAdapter;
    /**
     * Keyword store, read by showHistory() and written by search().
     */
    private final SearchHistoryDao historyDao = new SearchHistoryDao();

    /**
     * Launches the screen with the given type through ActivityNavigator.
     */
    public static void start(Activity activity, String type) {
        Intent intent = new Intent(activity, BookSearchActivity.class);
        intent.putExtra("type", type);
        ActivityNavigator.getInstance().startActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);
        type = getIntent().getStringExtra("type");
        View toolbar = findViewById(R.id.net_toolbar);
        setTitleBar(toolbar);
        searchEdit = (EditText) findViewById(R.id.book_search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.book_search_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });
        tipsView = (TextView) findViewById(R.id.net_tips_txt);
        keywordLayout = findViewById(R.id.book_search_keyword_layout);

        RecyclerView hotView = (RecyclerView) findViewById(R.id.book_search_hot_recyclerview);
        hotView.setLayoutManager(new GridLayoutManager(this, 3));
        // Nested scrolling is turned off for both keyword lists, so scroll gestures are left to
        // their parent.
        hotView.setNestedScrollingEnabled(false);
        hotAdapter = new HotSearchAdapter(this);
        hotAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                search(hotAdapter.getItem(position));
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        hotView.setAdapter(hotAdapter);

        RecyclerView historyView = (RecyclerView) findViewById(R.id.book_search_history_recyclerview);
        historyView.setLayoutManager(new LinearLayoutManager(this));
        historyView.setNestedScrollingEnabled(false);
        historyAdapter = new HistoryKeyAdapter(this);
        historyAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                search(historyAdapter.getItemData(position));
            }
        });
        historyView.setAdapter(historyAdapter);

        resultView = (RecyclerView) findViewById(R.id.net_recyclerview);
        resultView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new BookClassifyListAdapter(this);
        resultAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                BookDetailActivity.start(BookSearchActivity.this, resultAdapter.getItem(position));
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        resultView.setAdapter(resultAdapter);

        // History is shown straight away from local storage; hot words fill in when the request
        // returns, and a failed fetch just leaves the grid empty.
        showHistory();
        BookRequestManager.requestJson(UrlBuilder.hotWordsUrl(), new DataCallback() {
            @Override
            public void onResult(Object object) {
                List<String> words = GsonDataHelper.formList((JSONObject) object, "words", String.class);
                if (words != null && !isFinishing()) {
                    hotAdapter.addAll(words);
                }
            }
        });
    }

    /**
     * Rebuilds the history list from storage, so a newly saved keyword appears at once.
     */
    private void showHistory() {
        historyAdapter.clearItems();
        historyAdapter.addData(historyDao.getKeywords());
        historyAdapter.notifyDataSetChanged();
    }

    /** A blank word does nothing; any other is kept in the history, then searched. */
    private void search(String word) {
        // Trimming makes a word of only spaces blank, e.g. "  " becomes "" and returns here.
        word = word.trim();
        if (word.isEmpty()) {
            return;
        }
        // The box is rewritten only when its text differs, e.g. after a hot word tap or trimmed
        // spaces, so a typed word is left as it is.
        if (!word.equals(searchEdit.getText().toString())) {
            searchEdit.setText(word);
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // Saved and redisplayed before the branch, so external searches enter the history too.
        historyDao.saveKeyword(word);
        showHistory();
        if ("externalSearch".equals(type)) {
            // External searches stop here and leave the keyword panel showing.
            WebSiteActivity.start(this, word, ResourceUtils.getSearchUrl(word));
            return;
        }
        // Hides the keyword panel and any old tip, clears old results and shows the results list
        // before the request returns.
        keywordLayout.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        resultAdapter.clear();
        resultView.setVisibility(View.VISIBLE);
        BookRequestManager.requestJson(UrlBuilder.searchUrl(word), new DataCallback() {
            @Override
            public void onResult(Object object) {
                List<Book> books = GsonDataHelper.formList((JSONObject) object, "books", Book.class);
                if (isFinishing()) {
                    return;
                }
                // Null means a failed fetch and empty means no match; either case shows the
                // matching tip.
                if (books == null || books.isEmpty()) {
                    tipsView.setText(books == null ? R.string.tips_loadfaild_txt : R.string.net_no_result_txt);
                    tipsView.setVisibility(View.VISIBLE);
                } else {
                    resultAdapter.addAll(books);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While results show, back hides them and the tip and brings the keyword panel back
        // instead of closing.
        if (resultView.getVisibility() == View.VISIBLE) {
            resultView.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            keywordLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
