/*
 * Shows Book items as a grid of covers and names, where an entry whose id equals
 * AppConstants.GRID_AD_ID becomes an ad cell. itemViewType sorts items into type 2 for ads and
 * type 1 for books, and OnCreateViewHolder builds the matching holder. For ad cells it also hands
 * the inflated view to a new AdController. pauseAds and resumeAds forward to the controller
 * created most recently.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.AdController;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.widget.BookImageView;

public class BookGridAdapter extends RecyclerArrayAdapter<Book> {
    public BookGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemViewType(int position) {
        // Any failure reading the item or its id falls through to type 1, so that row is drawn as
        // an ordinary book cell.
        try {
            String id = getItem(position).getId();
            if (AppConstants.GRID_AD_ID.equals(id)) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_grid_view, parent, false);
            // Ad cells reuse the book cell layout and the AdController works on that view, so the
            // holder's bind below adds nothing of its own.
            adController = new AdController(getContext(), AdConfig.getInstance().getBookGridAd(), itemView);
            return new BaseViewHolder<Book>(itemView) {
                @Override
                public void bind(Book data) {
                    super.bind(data);
                }
            };
        }
        return new BaseViewHolder<Book>(parent, R.layout.item_book_grid_view) {
            @Override
            public void bind(Book data) {
                super.bind(data);

                try {
                    self.setText(R.id.item_book_shlef_grid_name, data.getName());
                    BookImageView imageView = (BookImageView) self.getView(R.id.item_book_shlef_grid_head);

                    ImageLoader.displayImageWithDefault(data.getImg(), imageView, R.drawable.default_cover);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Holds only the last controller created, since each new ad holder replaces it. It stays null
     * until an ad cell exists, which the null checks below allow for.
     */
    private AdController adController;

    public void pauseAds() {
        if (adController != null) {
            adController.pause();
        }
    }

    public void resumeAds() {
        if (adController != null) {
            adController.resume();
        }
    }
}
