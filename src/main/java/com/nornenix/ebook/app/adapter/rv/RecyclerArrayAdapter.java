/*
 * Shows header views above a list of items of type T, with adapter positions counting the headers
 * first, and every change method calls notifyDataSetChanged itself. Each header gets its own
 * negative view type, which onCreateViewHolder matches back to the header; all other types go to
 * the subclass's OnCreateViewHolder. The click, long-click and in-row handlers look up the
 * holder's position when clicked and turn it into a data index, so header rows never reach the
 * listeners.
 */
package com.nornenix.ebook.app.adapter.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** List adapter with headers; listener and getItem positions are data indexes (adapter position less getHeaderCount()) */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private final List<T> items = new ArrayList<>();
    /**
     * The order here is the order of the first rows.
     */
    private final List<ItemView> headers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemClickListener onItemLongClickListener;
    /**
     * Maps a view id to its listener; the listener is attached to that child view on every item
     * bind.
     */
    private final SparseArray<BaseRecyclerAdapter.OnItemChildClickListener> inViewListeners = new SparseArray<>();

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Makes holders for item rows only; headers never come here.
     */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** View type of the item at data index position; must not be negative (headers use those) */
    protected abstract int itemViewType(int position);

    public int getHeaderCount() {
        return headers.size();
    }

    public void addHeader(ItemView header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void removeHeader(ItemView header) {
        // Matched by equals; an unknown header changes nothing and skips the refresh.
        if (headers.remove(header)) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<? extends T> data) {
        if (data != null) {
            items.addAll(data);
        }
        // Notifies even when data is null.
        notifyDataSetChanged();
    }

    public void addTop(int index, T item) {
        // index is a data index: 0 puts the item above the other items but still below the
        // headers, and an index outside 0..getCount() throws.
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void remove(int position) {
        // With T as Integer, remove(5) picks this int overload and removes index 5, not the value
        // 5.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public List<T> getAllData() {
        // Returns a copy, so changing it leaves the adapter's list alone.
        return new ArrayList<>(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnInViewClickListener(int viewId, BaseRecyclerAdapter.OnItemChildClickListener listener) {
        // One listener per view id: a second call for the same id replaces the first, and the
        // refresh rebinds the visible rows so they pick it up.
        inViewListeners.put(viewId, listener);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // E.g. 2 headers and 5 items give 7 rows.
        return headers.size() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Negative per-header types keep header holders apart from item rows and each other.
            return System.identityHashCode(headers.get(position)) | Integer.MIN_VALUE;
        }
        // E.g. with 2 headers, position 3 asks for the type of data index 1.
        return itemViewType(position - headers.size());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (ItemView header : headers) {
            // Uses the same formula as getItemViewType, so it finds the header whose identity
            // gives this type.
            if ((System.identityHashCode(header) | Integer.MIN_VALUE) == viewType) {
                View view = header.onCreateView(parent);
                // A header that makes no view takes no room.
                return new BaseViewHolder<Object>(view != null ? view : new View(parent.getContext())) {
                };
            }
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so rows added or removed since binding still give the right
                // index.
                int pos = dataPosition(holder);
                if (pos >= 0 && onItemClickListener != null) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = dataPosition(holder);
                // Returns false when there is no listener, which leaves the long click unconsumed.
                return pos >= 0 && onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(pos);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (position < headers.size()) {
            headers.get(position).onBindView(holder.itemView);
            // Headers return early, so in-row listeners are never attached to them.
            return;
        }
        holder.bind(items.get(position - headers.size()));
        for (int i = 0; i < inViewListeners.size(); i++) {
            final BaseRecyclerAdapter.OnItemChildClickListener listener = inViewListeners.valueAt(i);
            // Rows without a view of that id are skipped.
            View child = holder.itemView.findViewById(inViewListeners.keyAt(i));
            if (child != null) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the position from the holder at click time rather than the bound
                        // position, so inserts above the row do not shift the reported index.
                        int pos = dataPosition(holder);
                        if (pos >= 0) {
                            listener.onItemChildClick(holder.itemView, v, pos);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Headers take the whole row in a staggered grid.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getLayoutPosition() < headers.size()) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    private int dataPosition(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        // E.g. with 2 headers, adapter position 4 gives 2 and position 1 gives -1.
        return pos == RecyclerView.NO_POSITION || pos < headers.size() ? -1 : pos - headers.size();
    }

    /**
     * Both setters take this type, so a listener set through only one of them must still implement
     * both methods.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /** A header view: onCreateView(parent) creates it, onBindView(view) binds it */
    public interface ItemView {
        /**
         * May return null, in which case an empty View is used instead.
         */
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }
}
