/*
 * Shows Book rows in a list and renders items whose id equals AppConstants.AD_BOOK_ID as native ad
 * rows. itemViewType marks those positions as type 2 and all others as type 1. OnCreateViewHolder
 * inflates the same row layout for both types, and wraps the ad row in an AdNativeItemView built
 * from the ad config given to the constructor. Only the most recently created ad view is kept, and
 * resumeAd, pauseAd and destroyAd forward to it so the host can tie the ad to its own lifecycle.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdNativeItemView;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;

import org.json.JSONObject;

public class BookListAdapter extends RecyclerArrayAdapter<Book> {

    /**
     * Replaced each time an ad holder is created, so the lifecycle methods below reach only the
     * newest ad view.
     */
    private AdNativeItemView nativeAdView;
    private JSONObject adConfig;
    private String scoreSuffix;

    public BookListAdapter(Context context, JSONObject adconfig) {
        super(context);
        this.adConfig = adconfig;
        this.scoreSuffix = ResourceUtils.getString(R.string.book_detail_score_txt);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // 类型2：原生广告条目
        if (2 == viewType) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_simple_book_list_view, parent, false);
            // The ad holder does not override bind, so it does not fill book fields. The
            // AdNativeItemView built from the inflated row is its view.
            nativeAdView = new AdNativeItemView(getContext(), adConfig, adView);
            return new BaseViewHolder<Book>(nativeAdView) {
            };
        }

        return new BaseViewHolder<Book>(parent, R.layout.item_simple_book_list_view) {
            @Override
            public void bind(Book data) {
                super.bind(data);

                try {
                    BookImageView coverImageView = (BookImageView) self.getView(R.id.item_simple_book_image);
                    ImageLoader.displayImageWithDefault(data.getImg(), coverImageView, R.drawable.default_cover);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    self.setText(R.id.item_simple_book_name_txt, data.getName());
                    // Category and author are joined with "  |  " between them.
                    self.setText(R.id.item_simple_book_type_txt, data.getCName() + "  |  " + data.getAuthor());
                    self.setText(R.id.item_simple_book_simple_info_txt, data.getDesc());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This step is outside any try. A score of 0 hides the view. Any other score is
                // printed with the score suffix appended.
                TextView scoreView = (TextView) self.getView(R.id.item_simple_book_score_txt);
                if (data.getScore() != 0) {
                    scoreView.setText(String.valueOf(data.getScore()) + scoreSuffix);
                    scoreView.setVisibility(View.VISIBLE);
                } else {
                    scoreView.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    protected int itemViewType(int position) {
        // If the lookup throws, the exception is printed and the position falls back to the normal
        // type 1. A null id also gives type 1, because equals is called on the constant.
        try {
            if (AppConstants.AD_BOOK_ID.equals(getItem(position).getId())) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    public void resumeAd() {
        // Null until an ad row has been created, so these calls do nothing on lists without an ad.
        if (nativeAdView != null) {
            nativeAdView.resume();
        }
    }
    public void pauseAd() {
        if (nativeAdView != null) {
            nativeAdView.pause();
        }
    }
    public void destroyAd() {
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
    }

}
