/*
 * Base RecyclerView row holder that keeps the row's root view and Context, taken from a given view
 * or inflated from a layout. Subclasses override bind to fill a row, using getView, which caches
 * lookups by id, and the chaining setters built on it.
 */
package com.nornenix.ebook.app.adapter.rv;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    private int layoutRes;
    private View rootView;
    /**
     * Filled lazily by getView; a view found once is reused without another findViewById.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    protected Context context;

    protected BaseViewHolder<M> self = this;

    /**
     * This constructor leaves layoutRes at 0.
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        context = rootView.getContext();
    }

    /**
     * 根据布局创建ViewHolder
     *
     * @param parent   布局填充时使用的父容器
     * @param layoutId 当前ViewHolder对应子控件的Layout
     */
    public BaseViewHolder(ViewGroup parent, @LayoutRes int layoutId) {
        // With attachToRoot false, parent only supplies layout params; RecyclerView attaches the
        // row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        rootView = itemView;
        layoutRes = layoutId;
        context = rootView.getContext();
    }

    /**
     * viewHolder与数据绑定
     *
     * @param m 需绑定的数据
     */
    public void bind (M m){
    }

    /**
     * The caller's assignment type picks V, so a mismatched widget fails with ClassCastException
     * there.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (V) view;
    }

    /**
     * Returns this so setters chain, e.g. setText(...).setImageResource(...).
     */
    public BaseViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
        return this;
    }
}
