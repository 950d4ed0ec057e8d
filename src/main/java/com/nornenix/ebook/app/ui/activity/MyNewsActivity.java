/*
 * Loads the News rows not marked deleted, newest pubtime first, and opens one in a dialog when
 * tapped. Opening an unread message saves it as read and rebinds the list. When no row left in the
 * adapter is unread, an event on EVENT_NEWS_TAG carrying false is posted so other screens can
 * clear their unread marks.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.MyNewsAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The message center: the messages not deleted, newest first. Opening one shows it and marks it
 * read; once none is unread, the news dots are cleared.
 */
public class MyNewsActivity extends BaseActivity {
    private MyNewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.main_nav_news_txt);

        RecyclerView list = (RecyclerView) findViewById(R.id.my_news_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyNewsAdapter(this);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openNews(adapter.getItem(position));
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        // The deleted column is compared with the string "false" passed as the query argument.
        List<News> news = DataSupport.where("deleted = ?", "false").order("pubtime desc").find(News.class);
        TextView emptyText = (TextView) findViewById(R.id.my_news_empty_txt);
        emptyText.setText(R.string.main_empty_txt);
        emptyText.setVisibility(news.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.addAll(news);
    }

    private void openNews(News news) {
        // Only a change from unread to read saves the row and may post the event; reopening a read
        // message just shows the dialog.
        if (!news.isRead()) {
            news.setRead(true);
            news.save();
            adapter.notifyDataSetChanged();
            // Posts false only when the scan finds no unread row; while others are still unread
            // nothing is sent.
            if (!hasUnread()) {
                EventMessage<Boolean> event = new EventMessage<>();
                event.setKey(AppConstants.EVENT_NEWS_TAG);
                event.setData(false);
                EventBus.getDefault().post(event);
            }
        }
        new AlertDialog.Builder(this).setTitle(news.getTitle()).setMessage(news.getDescription())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private boolean hasUnread() {
        // Scans the rows the adapter holds, not the database, so it covers only the messages on
        // this page.
        for (News news : adapter.getAllData()) {
            if (!news.isRead()) {
                return true;
            }
        }
        return false;
    }
}
