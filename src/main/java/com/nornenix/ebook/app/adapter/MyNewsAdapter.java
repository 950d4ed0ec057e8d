/*
 * Lists news messages, each with its title, a "new" label that shows only while the message is
 * unread, the publish time formatted with TimeUtils.DEFAULT_FORMAT, and the description. All rows
 * share one view type.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.utils.date.TimeUtils;
import com.nornenix.ebook.app.widget.labelview.LabelView;

public class MyNewsAdapter extends RecyclerArrayAdapter<News> {

    public MyNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<News>(parent, R.layout.item_my_news_layout) {
            @Override
            public void bind(News item) {
                super.bind(item);
                TextView titleTxt = self.getView(R.id.item_my_news_title_txt);
                titleTxt.setText(item.getTitle());

                LabelView newImage = self.getView(R.id.item_my_news_new_tag_image);
                // Visibility is set both ways because holders are reused; a row that was unread
                // could otherwise keep its label after being rebound to a read item.
                if (item.isRead()) {
                    newImage.setVisibility(View.GONE);
                } else {
                    newImage.setVisibility(View.VISIBLE);
                }

                self.setText(R.id.item_my_news_time_txt, TimeUtils.formatTime(item.getPubtime(), TimeUtils.DEFAULT_FORMAT));
                self.setText(R.id.item_my_news_describe_txt, item.getDescription());
            }
        };
    }

    @Override
    protected int itemViewType(int position) {
        // A single view type for every position.
        return 0;
    }
}
