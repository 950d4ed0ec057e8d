/*
 * Lists Rank entries by name only, using the same text row layout as the history keyword list,
 * with no icon set.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.bean.Rank;

public class MoreRankAdapter extends BaseRecyclerAdapter<Rank> {

    public MoreRankAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_textview_layout;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Rank item) {
        holder.setText(R.id.item_simple_txt, item.getName());
    }
}
