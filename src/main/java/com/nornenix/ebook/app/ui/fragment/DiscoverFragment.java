package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookElementAdapter;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.json.JSONObject;

import java.util.List;

public class DiscoverFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private BookElementAdapter adapter;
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
        ((TextView) getView().findViewById(R.id.net_toolbar_title)).setText(R.string.net_discover_title_txt);
        toolbar.inflateMenu(R.menu.toolbar_menu_public);
        toolbar.setOnMenuItemClickListener(this);
        tipsView = (TextView) getView().findViewById(R.id.net_tips_txt);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.net_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BookElementAdapter(getActivity(), "commend");
        recyclerView.setAdapter(adapter);
        load();
    }

    private void load() {
        tipsView.setVisibility(View.GONE);
        BookRequestManager.requestJson(UrlBuilder.bookListsUrl("commend"), new DataCallback() {
            @Override
            public void onResult(Object object) {
                if (getActivity() == null) {
                    return;
                }
                List<BookElement> lists = GsonDataHelper.formList((JSONObject) object, "booklists", BookElement.class);
                adapter.clear();
                if (lists == null) {
                    tipsView.setText(R.string.tips_loadfaild_txt);
                    tipsView.setVisibility(View.VISIBLE);
                } else {
                    adapter.addAll(lists);
                }
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.activity_public_toolbar_search) {
            ResourceUtils.openSearch(getActivity());
        }
        return true;
    }

    @Override
    protected void onEvent(EventMessage eventMessage) {
    }
}
