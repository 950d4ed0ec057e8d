/*
 * Inflates a pull-to-refresh frame around a RecyclerView, plus an empty-list text. Set the adapter
 * through this wrapper so the empty observer moves with it. The refresh listener runs when a pull
 * starts or when setRefreshing(true) is called, and the caller ends the refresh with
 * setRefreshing(false). The first empty check has to come from the caller; after that, a full data
 * change checks again while the text is showing.
 */
package com.nornenix.ebook.app.widget.easyrv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nornenix.ebook.app.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** A RecyclerView inside a pull-to-refresh frame, with an empty-list text shown by {@link #checkEmpty()} */
public class EasyRecyclerView extends FrameLayout {

    private PtrClassicFrameLayout ptrLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Only onChanged is overridden, so item-range notifications such as notifyItemInserted don't
     * hide the empty text.
     */
    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (emptyView.getVisibility() == View.VISIBLE) {
                checkEmpty();
            }
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_easy_recyclerview, this);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.easy_ptr_layout);
        recyclerView = (RecyclerView) findViewById(R.id.easy_recycler_list);
        emptyView = findViewById(R.id.easy_empty_txt);
    }

    public PtrClassicFrameLayout getPtrClassicFrameLayout() {
        return ptrLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /** Once the empty text shows, each data change checks again, so it goes when rows come */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Removes the observer from the old adapter so that adapter no longer drives this view's
        // empty text.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        recyclerView.setAdapter(adapter);
        // adapter must not be null, because the observer is registered on it directly.
        adapter.registerAdapterDataObserver(emptyObserver);
    }

    /** true lets touches reach the rows while a refresh runs; false holds them until it ends */
    public void setDispatchTouch(boolean dispatch) {
        // The flag is inverted for the frame: allowing touches means the frame does not intercept
        // events while a refresh runs.
        ptrLayout.setInterceptEventWhileWorking(!dispatch);
    }

    public void setRefreshListener(final Runnable listener) {
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                listener.run();
            }
        });
    }

    /** true starts the frame's own refresh (header and handler), false ends one */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            ptrLayout.autoRefresh();
        } else if (ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        }
    }

    public void checkEmpty() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // A missing adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
