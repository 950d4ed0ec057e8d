/*
 * Shows the recommended book lists. setupList makes a vertical list whose adapter is built with
 * "commend", and refresh requests the lists for the same "commend" key. The adapter's items are
 * then replaced with the parsed "booklists" array, or, if parsing gives null, the load-failed tips
 * line is shown; the base class makes that line tappable to retry.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookElementAdapter;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;

import org.json.JSONObject;

import java.util.List;

public class DiscoverFragment extends NetListFragment {

    private BookElementAdapter adapter;

    @Override
    protected int getTitleRes() {
        return R.string.net_discover_title_txt;
    }

    @Override
    protected void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BookElementAdapter(getActivity(), "commend");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        tipsView.setVisibility(View.GONE);
        BookRequestManager.requestJson(UrlBuilder.bookListsUrl("commend"), new DataCallback() {
            @Override
            public void onResult(Object object) {
                // Dropped when the answer comes after the fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                List<BookElement> lists = GsonDataHelper.formList((JSONObject) object, "booklists", BookElement.class);
                // Cleared before both outcomes, so a failed reload leaves an empty list under the
                // tips line. An empty but non-null list shows neither items nor tips.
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
}
