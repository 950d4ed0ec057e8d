/*
 * Shows books from the same category as a grid of cover images and names, one
 * SameCategoryBooksNameBean per cell, with the default cover used as the image placeholder.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * Desc：同类推荐
 */
public class RecommendAdapter extends BaseRecyclerAdapter<Book.SameCategoryBooksNameBean> {

    public RecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_book_detail_grid_view;
    }

    @Override
    public void bindData(BaseViewHolder holder, int position, Book.SameCategoryBooksNameBean item) {
        BookImageView imageView = (BookImageView) holder.getView(R.id.item_simple_book_image);
        // A failed cover load is only printed, so the name below is still set.
        try {
            ImageLoader.displayImageWithDefault(item.getImg(), imageView, R.drawable.default_cover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.setText(R.id.item_simple_book_name_txt, item.getName());

    }
}
