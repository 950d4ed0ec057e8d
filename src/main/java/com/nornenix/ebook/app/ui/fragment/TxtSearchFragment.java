/*
 * Shows the search history. onActivityCreated builds the list and its adapter, then refreshHistory
 * reads the saved keywords through SearchHistoryDao on the BackgroundExecutor. The words are
 * posted back to the main thread, where they replace the adapter's items and toggle the empty
 * view. Tapping a word opens WebSiteActivity with that word and the URL ResourceUtils.getSearchUrl
 * builds from it: the word itself if it is a URL, otherwise a web search for it.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.HistoryKeyAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.db.dao.SearchHistoryDao;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.WebSiteActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;

import java.util.List;

/** The search tab: the words searched before; a tap searches that word again */
public class TxtSearchFragment extends BaseFragment {
    /**
     * Bound to the main looper, so results read off the UI thread are applied on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HistoryKeyAdapter adapter;
    private View emptyView;

    public static TxtSearchFragment newInstance() {
        return new TxtSearchFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_txt_search, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        emptyView = getView().findViewById(R.id.txt_search_history_empty);
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.txt_search_history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryKeyAdapter(getActivity());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The word is passed along with the URL built from it.
                String word = adapter.getItemData(position);
                WebSiteActivity.start(getActivity(), word, ResourceUtils.getSearchUrl(word));
            }
        });
        recyclerView.setAdapter(adapter);
        refreshHistory();
    }

    /** Reloads the saved words on a background thread and shows them; callable from any thread */
    public void refreshHistory() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread, so the database read stays off the UI thread.
                final List<String> words = new SearchHistoryDao().getKeywords();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the post runs, the fragment may have lost its view or never
                        // created the adapter; in that case the result is dropped.
                        if (adapter == null || getView() == null) {
                            return;
                        }
                        // Items are replaced rather than appended, so repeated refreshes do not
                        // duplicate words.
                        adapter.clearItems();
                        adapter.addData(words);
                        adapter.notifyDataSetChanged();
                        // The empty message shows only when no words were saved.
                        emptyView.setVisibility(words.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    @Override
    protected void onEvent(EventMessage eventMessage) {
    }
}
