/*
 * Lists purchasable items with their words and price, and marks the single row at selectedPosition
 * as selected.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.bean.PayCommodity;

public class PayCommodityAdapter extends BaseRecyclerAdapter<PayCommodity> {

    /**
     * -1 means nothing is selected; any negative value selects no row.
     */
    private int selectedPosition = -1;

    public PayCommodityAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_reward_commodity_layout;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The whole list is redrawn so that the previously selected row is cleared as well as the
        // new one marked.
        notifyDataSetChanged();
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, PayCommodity item) {
        holder.setText(R.id.item_pay_commodity_title_txt, item.getWords());

        // A non-empty price is shown as it is; otherwise priceshow and money are joined by a
        // space, so "6" and "coins" give "6 coins".
        holder.setText(R.id.item_pay_commodity_price_txt, !TextUtils.isEmpty(item.getPrice()) ? item.getPrice() : item.getPriceshow() + " " + item.getMoney());

        if (selectedPosition >= 0 && position == selectedPosition) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
    }
}
