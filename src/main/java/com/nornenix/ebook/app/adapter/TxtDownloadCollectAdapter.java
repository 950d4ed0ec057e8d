/*
 * Builds one list from TxtCollect entries, where each entry's type string picks its row: a collect
 * title header, a "more" row, a history title header, or an entry row with icon, title and url.
 * itemViewType maps those strings to 1 through 4, and OnCreateViewHolder builds the matching
 * holder. Header and "more" holders have no bind, so their text is fixed when the holder is
 * created and does not depend on the item.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.utils.ResourceUtils;

public class TxtDownloadCollectAdapter extends RecyclerArrayAdapter<TxtCollect> {

    public TxtDownloadCollectAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        if (1 == viewType) {
            // The collect header is inflated for each holder, as a View can sit in one holder only.
            View headerView = View.inflate(getContext(), R.layout.include_clear_title_item_layout, null);
            TextView titleTxt = (TextView) headerView.findViewById(R.id.include_item_clear_title_txt);
            titleTxt.setText(ResourceUtils.getString(R.string.txt_download_collect_txt));
            baseViewHolder = new BaseViewHolder<TxtCollect>(headerView) {
            };
        } else if (2 == viewType) {

            // The "more" row uses its layout unchanged and binds nothing from the item.
            baseViewHolder = new BaseViewHolder<TxtCollect>(parent, R.layout.item_more_view) {

            };

        } else if (3 == viewType) {
            // The history header reuses the header layout with a different title.
            View clearView = View.inflate(getContext(), R.layout.include_clear_title_item_layout, null);
            TextView titleTxt = (TextView) clearView.findViewById(R.id.include_item_clear_title_txt);
            titleTxt.setText(ResourceUtils.getString(R.string.txt_download_look_history_txt));
            baseViewHolder = new BaseViewHolder<TxtCollect>(clearView) {
            };
        } else {
            baseViewHolder = new BaseViewHolder<TxtCollect>(parent, R.layout.item_txt_download_history_layout) {
                @Override
                public void bind(TxtCollect item) {
                    super.bind(item);
                    ImageView imageView = self.getView(R.id.item_txt_download_history_image);
                    // Collected sites and history links get different icons.
                    imageView.setImageResource(TxtCollect.TYPE_COLLECT.equals(item.getType()) ? R.drawable.txtdl_sced : R.drawable.txtdl_hislink);
                    self.setText(R.id.item_txt_download_history_title_txt, item.getTitle());
                    self.setText(R.id.item_txt_download_history_url_txt, item.getUrl());
                }
            };
        }
        return baseViewHolder;
    }

    @Override
    protected int itemViewType(int position) {
        String type = getItem(position).getType();
        // Only the three marker strings give rows 1 to 3; any other type, null included, gives 4,
        // so a collected site or a history link is drawn as an entry row.
        return "TYPE_ITEM_TITLE_COLLECT".equals(type) ? 1 :
                "TYPE_ITEM_MORE".equals(type) ? 2 :
                        "TYPE_ITEM_TITLE_HISTORY".equals(type) ? 3 : 4;
    }
}
