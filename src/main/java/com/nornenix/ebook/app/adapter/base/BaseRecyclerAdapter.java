/*
 * Keeps one list of rows of type T and binds each row with bindData, after making holders from the
 * layout id that subclasses give per view type. Each row gets one click handler when its holder is
 * made, and it reports the row's current position. The list methods do not notify, so callers must
 * call notifyDataSetChanged or a narrower notify after changing the list.
 */
package com.nornenix.ebook.app.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/** Single-list adapter; changing the data does not notify */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    private List<T> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void bindData(BaseViewHolder holder, int position, T item);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder<T> holder = new BaseViewHolder<T>(parent, getLayoutId(viewType)) {
        };
        // The listener is read at click time, so one set after the rows exist still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION, e.g. for a row being removed, drops the click.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, pos);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Adapter positions are list indexes directly, since there are no header rows here.
        bindData(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addData(List<T> data) {
        // A null list is ignored.
        if (data != null) {
            items.addAll(data);
        }
    }

    public void clearItems() {
        items.clear();
    }

    public T getItemData(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * RecyclerArrayAdapter uses this for clicks on views inside a row.
     */
    public interface OnItemChildClickListener {
        void onItemChildClick(View parentView, View childView, Integer position);
    }
}
