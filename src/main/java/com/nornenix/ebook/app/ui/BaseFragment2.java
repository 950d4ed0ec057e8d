/*
 * Adds the wiring for a single list to BaseFragment. setupRecyclerView binds an adapter to an
 * EasyRecyclerView and routes pull-to-refresh to onRefresh and item clicks to this fragment's
 * empty, overridable handlers. A main-thread handler is kept for posting UI work, and
 * showTipsDialog builds a confirm/cancel dialog.
 */
package com.nornenix.ebook.app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;

import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.widget.DialogTips;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;

/** Base of the list fragments: one {@link EasyRecyclerView}, pull-to-refresh calls {@link #onRefresh} */
public abstract class BaseFragment2<T> extends BaseFragment implements RecyclerArrayAdapter.OnItemClickListener {

    protected EasyRecyclerView recyclerView;
    /**
     * Bound to the main looper, so work posted from background callbacks runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected void setupRecyclerView(EasyRecyclerView view, RecyclerArrayAdapter<T> adapter, boolean refresh, boolean loadMore) {
        view.setRefreshListener(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
        // refresh false disables the pull-to-refresh frame, so a pull never triggers onRefresh.
        view.getPtrClassicFrameLayout().setEnabled(refresh);
        adapter.setOnItemClickListener(this);
        // A layout manager the subclass set earlier, such as a grid, is kept; a vertical list is
        // used only when none is set.
        if (view.getRecyclerView().getLayoutManager() == null) {
            view.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        view.setAdapter(adapter);
    }

    public void onRefresh() {
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public boolean onItemLongClick(int position) {
        // false leaves the long press unconsumed.
        return false;
    }

    protected void showTipsDialog(Context context, String message, DialogTips.TipsConfirmListener confirmListener,
                                  DialogTips.TipsCancelListener cancelListener, boolean outsideCancel) {
        DialogTips tips = new DialogTips(context);
        tips.setMessageText(message);
        tips.setConfirmListener(confirmListener);
        tips.setCancelListener(cancelListener);
        tips.setCanceledOnTouchOutside(outsideCancel);
        tips.show();
    }
}
