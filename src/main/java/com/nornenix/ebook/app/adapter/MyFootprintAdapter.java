/*
 * Shows browsing footprints as book rows, with ad rows mixed in wherever a Footprint's item type
 * equals Footprint.TYPE_AD. An ad row wraps the book layout in an AdNativeItemView built from the
 * footprint ad config. The adapter keeps only the most recently created ad view, and resumeAd,
 * pauseAd and destroyAd forward to it so the host can drive it from its own lifecycle.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.AdNativeItemView;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.widget.BookImageView;

public class MyFootprintAdapter extends RecyclerArrayAdapter<Footprint> {

    /**
     * Replaced each time an ad holder is created, so lifecycle calls reach only the latest ad
     * view.
     */
    private AdNativeItemView nativeItemView;

    public MyFootprintAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;

        if (Footprint.TYPE_AD == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_book_list_view, parent, false);
            nativeItemView = new AdNativeItemView(getContext(), AdConfig.getInstance().getFootprintAdInfo(), itemView);
            nativeItemView.setShowScore(false);

            // This holder adds no bind, so the footprint item at an ad position puts nothing on
            // the row itself.
            baseViewHolder = new BaseViewHolder<Book>(nativeItemView) {
            };
        } else {
            baseViewHolder = new BaseViewHolder<Footprint>(parent, R.layout.item_simple_book_list_view) {
                @Override
                public void bind(Footprint item) {
                    super.bind(item);
                    ImageLoader.displayImageWithDefault(item.getIcon(), (BookImageView) self.getView(R.id.item_simple_book_image), R.drawable.default_cover);
                    self.setText(R.id.item_simple_book_name_txt, item.getName());
                    // Category and author share one line, separated by "  |  ".
                    self.setText(R.id.item_simple_book_type_txt, item.getCategory() + "  |  " + item.getAuthor());
                    self.setText(R.id.item_simple_book_simple_info_txt, item.getContent());
                }
            };
        }

        return baseViewHolder;
    }

    @Override
    protected int itemViewType(int position) {
        int type;
        try {
            // If the item or its type can't be read, the exception is printed and type 1 is used
            // instead.
            type = getItem(position).getItemType();
        } catch (Exception e) {
            e.printStackTrace();
            type = 1;
        }
        return type;
    }

    /**
     * Does nothing until an ad row has been created; the same holds for pauseAd and destroyAd.
     */
    public void resumeAd() {
        if (nativeItemView != null) {
            nativeItemView.resume();
        }
    }

    public void pauseAd() {
        if (nativeItemView != null) {
            nativeItemView.pause();
        }
    }

    public void destroyAd() {
        if (nativeItemView != null) {
            nativeItemView.destroy();
        }
    }
}
