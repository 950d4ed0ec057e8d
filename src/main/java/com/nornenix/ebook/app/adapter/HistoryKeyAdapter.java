/*
 * Lists search history keywords, one string per row, each drawn with a search icon and the keyword
 * text.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;

public class HistoryKeyAdapter extends BaseRecyclerAdapter<String> {

    public HistoryKeyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_textview_layout;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, String item) {
        ((android.widget.ImageView) holder.getView(R.id.item_simple_image)).setImageResource(R.drawable.search_icon);
        holder.setText(R.id.item_simple_txt, item);
    }
}
