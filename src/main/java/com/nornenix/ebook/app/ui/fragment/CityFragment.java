package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.BookGridAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The bookstore tab: the server's books as a cover grid, with an ad cell when grid ads are on */
public class CityFragment extends BaseFragment implements RecyclerArrayAdapter.d, Toolbar.OnMenuItemClickListener {

    private static final int AD_POSITION = 3;

    private BookGridAdapter adapter;
    private TextView tipsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.net_list_page, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.net_toolbar);
        ((TextView) getView().findViewById(R.id.net_toolbar_title)).setText(R.string.net_city_title_txt);
        toolbar.inflateMenu(R.menu.toolbar_menu_public);
        toolbar.setOnMenuItemClickListener(this);
        tipsView = (TextView) getView().findViewById(R.id.net_tips_txt);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.net_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter = new BookGridAdapter(getActivity());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        refresh();
    }

    /** Loads the bookstore's books from the server again; before the view exists it does nothing. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        tipsView.setVisibility(View.GONE);
        BookRequestManager.requestJson(UrlBuilder.cityUrl(), new DataCallback() {
            @Override
            public void onResult(Object object) {
                if (getActivity() != null) {
                    showBooks(GsonDataHelper.formList((JSONObject) object, "books", Book.class));
                }
            }
        });
    }

    private void showBooks(List<Book> books) {
        adapter.clear();
        if (books == null || books.isEmpty()) {
            tipsView.setText(books == null ? R.string.tips_loadfaild_txt : R.string.net_no_result_txt);
            tipsView.setVisibility(View.VISIBLE);
            return;
        }
        List<Book> items = new ArrayList<>(books);
        if (AdConfig.getInstance().isAdEnabled(AdConfig.getInstance().getBookGridAd())) {
            Book ad = new Book();
            ad.setId(AppConstants.GRID_AD_ID);
            items.add(Math.min(AD_POSITION, items.size()), ad);
        }
        adapter.addAll(items);
    }

    @Override
    public void onItemClick(int position) {
        Book book = adapter.getItem(position);
        if (!AppConstants.GRID_AD_ID.equals(book.getId())) {
            BookDetailActivity.start(getActivity(), book);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.activity_public_toolbar_search) {
            ResourceUtils.openSearch(getActivity());
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    protected void onEvent(EventMessage eventMessage) {
    }
}
