/*
 * Fills the bookstore tab. The base fragment calls setupList to create a three-column grid and its
 * adapter, then refresh requests the city JSON. When the answer arrives, showBooks replaces the
 * adapter's contents with the parsed "books" list, inserting one placeholder book as an ad cell
 * when grid ads are enabled. Taps open the book's detail page, except on that placeholder. The
 * adapter's ads are resumed and paused along with the fragment.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.BookGridAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.utils.AppConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The bookstore tab: the server's books as a cover grid, with an ad cell when grid ads are on */
public class CityFragment extends NetListFragment implements RecyclerArrayAdapter.OnItemClickListener {

    /**
     * Index at which the ad placeholder is inserted. With fewer books it goes at the end, e.g. two
     * books put it at index 2.
     */
    private static final int AD_POSITION = 3;

    private BookGridAdapter adapter;

    @Override
    protected int getTitleRes() {
        return R.string.net_city_title_txt;
    }

    @Override
    protected void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new BookGridAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /** Before the view exists it does nothing. */
    @Override
    public void refresh() {
        // adapter is set in setupList, which the base class calls just before its own first
        // refresh.
        if (adapter == null) {
            return;
        }
        tipsView.setVisibility(View.GONE);
        BookRequestManager.requestJson(UrlBuilder.cityUrl(), new DataCallback() {
            @Override
            public void onResult(Object object) {
                // The answer can arrive after the fragment is detached, and is then dropped.
                if (getActivity() != null) {
                    showBooks(GsonDataHelper.formList((JSONObject) object, "books", Book.class));
                }
            }
        });
    }

    private void showBooks(List<Book> books) {
        // Cleared first, so a failed or empty reload does not leave the previous books on screen.
        adapter.clear();
        if (books == null || books.isEmpty()) {
            // A null list is treated as a failed load, an empty list as no results.
            tipsView.setText(books == null ? R.string.tips_loadfaild_txt : R.string.net_no_result_txt);
            tipsView.setVisibility(View.VISIBLE);
            return;
        }
        // Copied so the ad insert does not change the list the parser returned.
        List<Book> items = new ArrayList<>(books);
        if (AdConfig.getInstance().isAdEnabled(AdConfig.getInstance().getBookGridAd())) {
            // A bare Book whose id is GRID_AD_ID marks the ad cell; onItemClick relies on that id
            // to skip it.
            Book ad = new Book();
            ad.setId(AppConstants.GRID_AD_ID);
            items.add(Math.min(AD_POSITION, items.size()), ad);
        }
        adapter.addAll(items);
    }

    @Override
    public void onItemClick(int position) {
        Book book = adapter.getItem(position);
        // Taps on the ad cell do nothing here.
        if (!AppConstants.GRID_AD_ID.equals(book.getId())) {
            BookDetailActivity.start(getActivity(), book);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is created in onActivityCreated, so these guards cover resume or pause calls
        // that come before it exists.
        if (adapter != null) {
            adapter.resumeAds();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseAds();
        }
    }
}
