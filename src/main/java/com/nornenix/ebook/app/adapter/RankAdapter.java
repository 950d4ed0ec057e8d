/*
 * Lists rank categories, each row showing the icon given by the Rank's drawable id and the rank's
 * name.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.bean.Rank;

public class RankAdapter extends BaseRecyclerAdapter<Rank> {

    public RankAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_rank_layout;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Rank item) {
        holder.setImageResource(R.id.item_rank_icon_image, item.getDrawableId());
        holder.setText(R.id.item_rank_name_txt, item.getName());
    }


}
