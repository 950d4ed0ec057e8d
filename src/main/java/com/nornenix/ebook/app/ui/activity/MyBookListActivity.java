/*
 * Lists the signed-in user's book lists fetched from the book server, with a create button that
 * opens CreateBookListActivity. The fetch runs in onResume rather than onCreate, so returning from
 * the create page shows the new list. With no signed-in user the page finishes at once. The reply
 * is parsed from its booklists array and shown as rows, or as a failed or empty message.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookElementAdapter;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;

import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in user's book lists from the book server, reloaded on each return (after creating
 * one); signed out, the page closes.
 */
public class MyBookListActivity extends BaseActivity {
    private BookElementAdapter adapter;
    private TextView emptyText;

    /**
     * The book server's address of a user's book lists (GET lists them, POST adds one).
     */
    static String userListsUrl(User user) {
        // Uri.encode escapes the name for the query; for example, "ann lee" becomes "ann%20lee".
        return UrlBuilder.api("booklists?user=" + Uri.encode(user.getName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booklist);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.main_nav_booklist_txt);

        emptyText = (TextView) findViewById(R.id.my_booklist_empty_txt);
        RecyclerView list = (RecyclerView) findViewById(R.id.my_booklist_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookElementAdapter(this, "mine");
        list.setAdapter(adapter);
        findViewById(R.id.my_booklist_create_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.getInstance().startActivity(MyBookListActivity.this,
                        new Intent(MyBookListActivity.this, CreateBookListActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = LoginManager.getInstance().getUser();
        // Checked on every resume, so signing out elsewhere closes this page the next time it
        // shows.
        if (user == null) {
            finish();
            return;
        }
        BookRequestManager.requestJson(userListsUrl(user), new DataCallback() {
            @Override
            public void onResult(Object object) {
                // The reply can arrive after the page has started closing; it is dropped then.
                if (!isFinishing()) {
                    showLists(GsonDataHelper.formList((JSONObject) object, "booklists", BookElement.class));
                }
            }
        });
    }

    private void showLists(List<BookElement> lists) {
        // Cleared first so a repeat resume replaces the rows rather than appending to them. A null
        // list is shown as a load failure, an empty one as an empty message.
        adapter.clear();
        if (lists == null || lists.isEmpty()) {
            emptyText.setText(lists == null ? R.string.main_load_failed_txt : R.string.main_empty_txt);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            adapter.addAll(lists);
        }
    }
}
