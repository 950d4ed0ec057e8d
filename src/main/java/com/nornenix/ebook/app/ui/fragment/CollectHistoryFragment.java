/*
 * Shows saved website collects and browsing history as one list of TxtCollect rows, with title and
 * "more" marker rows built as TxtCollect objects that are told apart only by their type string.
 * reloadData runs queryRecords on BackgroundExecutor and posts the result to the handler, which
 * replaces the adapter's contents. showAllCollect switches the collect section from three rows to
 * up to thirty. firstResume and loading stop onResume from reloading on the first resume, or while
 * a query is still running. A click on a row opens its url in WebSiteActivity, and the in-row
 * buttons clear a whole section, expand the collects or delete one record.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.TxtDownloadCollectAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.ui.BaseFragment2;
import com.nornenix.ebook.app.ui.activity.WebSiteActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 收藏与历史
 */
public class CollectHistoryFragment extends BaseFragment2<TxtCollect> {

    private TxtDownloadCollectAdapter adapter;
    /**
     * While false, at most three collects are shown, followed by a more row. Only the more button
     * sets it to true and nothing here resets it, so every later reload keeps the longer list.
     */
    private boolean showAllCollect;
    /**
     * True from the start of a background query until its result has been posted. onResume skips
     * reloading while it is set.
     */
    private boolean loading;
    /**
     * The first onResume follows onActivityCreated, which has already started a load, so that
     * first resume only clears this flag.
     */
    private boolean firstResume = true;

    public static CollectHistoryFragment newInstance() {
        return new CollectHistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_txt_collect, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
        initAdapter();
    }

    private void initRecyclerView() {
        // getView is non-null here because onCreateView has already returned the inflated layout.
        // recyclerView is inherited from BaseFragment2.
        recyclerView = (EasyRecyclerView) getView().findViewById(R.id.easy_recyclerview);
        recyclerView.setDispatchTouch(true);
    }

    private void initAdapter() {
        adapter = new TxtDownloadCollectAdapter(getActivity());
        setupRecyclerView(recyclerView, adapter, false, false);
        reloadData();
        bindListeners();
    }

    private void bindListeners() {
        //删除收藏和历史
        adapter.setOnInViewClickListener(R.id.include_item_clear_bt, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View parentView, View childView, Integer position) {
                // Position 0 is always the collect title row, because queryRecords adds it first.
                // Its clear button wipes every collect, and any other title row (the history
                // title) wipes all history.
                if (position == 0) {
                    DataSupport.deleteAll(TxtCollect.class, "type = ?", "SP_WEBVIEW_WEBSITE_COLLECT_KEY");
                } else {
                    DataSupport.deleteAll(TxtCollect.class, "type = ?", "SP_WEBVIEW_WEBSITE_HISTORY_KEY");
                }
                // Reloading rebuilds the title rows, so a cleared section still shows its heading.
                reloadData();
            }
        });

        adapter.setOnInViewClickListener(R.id.item_more_bt, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View parentView, View childView, Integer position) {
                // The reload uses the thirty-row limit, and no more row is added while this flag
                // is set.
                showAllCollect = true;
                reloadData();
            }
        });

        //删除一条记录
        adapter.setOnInViewClickListener(R.id.item_txt_download_history_delete, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View parentView, View childView, Integer position) {
                // Deletes by url and type, so a collect and a history record of the same url are
                // removed one row at a time.
                TxtCollect record = adapter.getItem(position);
                // The record is read first because remove shifts the later items into this
                // position.
                adapter.remove(position.intValue());
                adapter.notifyDataSetChanged();
                DataSupport.deleteAll(TxtCollect.class, "url = ? and type = ?", record.getUrl(), record.getType());
                recyclerView.checkEmpty();
            }
        });
    }

    private void reloadData() {
        // The database queries run off the main thread, and only the adapter update is posted back
        // through the inherited handler.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loading = true;
                final List<TxtCollect> records = queryRecords();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            // Clearing before addAll replaces the whole list, marker rows
                            // included, rather than appending to it.
                            adapter.clear();
                            adapter.addAll(records);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                loading = false;
            }
        });
    }

    private List<TxtCollect> queryRecords() {
        List<TxtCollect> datas = new ArrayList<>();
        //收藏
        try {
            // Example with five collects and showAllCollect false: collect title, the three newest
            // collects, a more row (since the count 5 is above 3), the history title, then up to
            // thirty history rows. With zero to three collects there is no more row.
            datas.add(new TxtCollect("", "", "TYPE_ITEM_TITLE_COLLECT"));

            int pageSize = 30;
            // Sorting by id descending puts the newest records first. The limit is 3 while
            // collapsed and 30 once expanded.
            List<TxtCollect> models = DataSupport.order("id desc").where("type = ?", "SP_WEBVIEW_WEBSITE_COLLECT_KEY").limit(!showAllCollect ? 3:pageSize).find(TxtCollect.class);
            if (models != null && models.size() > 0) {
                datas.addAll(models);
                // The count query runs only when the collapsed view has found rows, so the more
                // row appears only if more than three collects exist.
                if (!showAllCollect && DataSupport.where("type = ?", "SP_WEBVIEW_WEBSITE_COLLECT_KEY").count(TxtCollect.class) > 3) {
                    datas.add(new TxtCollect(null, null, "TYPE_ITEM_MORE"));
                }
            }

            //历史
            datas.add(new TxtCollect("", "", "TYPE_ITEM_TITLE_HISTORY"));
            // History is always capped at thirty rows, newest first, whatever showAllCollect says.
            models = DataSupport.order("id desc").limit(30).where("type = ?", "SP_WEBVIEW_WEBSITE_HISTORY_KEY").find(TxtCollect.class);
            if (models != null && models.size() > 0) {
                datas.addAll(models);
            }

        } catch (Exception e) {
            // On a failure, the rows gathered so far are still returned, so later sections can be
            // missing from the list.
            e.printStackTrace();
        }
        return datas;
    }

    @Override
    protected void onEvent(EventMessage eventMessage) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes reload, so the list picks up records added while this page was hidden.
        if (!firstResume) {
            if (!loading) {
                reloadData();
            }
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            // Positions index the adapter's full list, marker rows included. Any exception during
            // lookup or start is printed and the click is ignored.
            TxtCollect record = adapter.getItem(position);
            if (record != null) {
                WebSiteActivity.start(getActivity(), record.getTitle(), record.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
