/*
 * Binds BookElement items into a list, choosing one of two row layouts from the title string given
 * to the constructor. When that title is "commend", rows show the recommendation image, the title
 * and the description. Otherwise rows show the cover, the title, the description and a formatted
 * book count. An empty element title falls back to a default string.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;

/**
 * 书籍集合列表的适配器
 *
 */

public class BookElementAdapter extends RecyclerArrayAdapter<BookElement> {

	private String title;
	/**
	 * Read once in the constructor so every bind reuses it when an element has an empty title.
	 */
	private String defaultTitle;

	public BookElementAdapter(Context context, String title) {
		super(context);
		this.title = title;
		defaultTitle = ResourceUtils.getString(R.string.element_create_element_defult_title_txt);
	}

	@Override
	public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout depends only on the constructor title, not on viewType, so every holder of
		// one adapter uses the same layout.
		if("commend".equals(title)){
			return new BaseViewHolder<BookElement>(parent, R.layout.item_recomment_book_list_view) {
				@Override
				public void bind(BookElement data) {
					super.bind(data);
					// Any exception while filling the row is printed and swallowed, so a bad
					// element leaves a partly filled row instead of breaking the list.
					try {
						ImageView coverImageView = (ImageView) self.getView(R.id.item_simple_book_image);
						ImageLoader.displayImageWithDefault(data.getCommendImage(), coverImageView, R.drawable.land_default_cover);
						self.setText(R.id.item_simple_book_name_txt, TextUtils.isEmpty(data.getTitle()) ? defaultTitle : data.getTitle());
						self.setText(R.id.item_simple_book_simple_info_txt, data.getDescription());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}
		return new BaseViewHolder<BookElement>(parent, R.layout.item_element_book_list_view) {
			@Override
			public void bind(BookElement data) {
				super.bind(data);
				// Cover loading has its own try, so a failure there still lets the text fields
				// below be filled.
				try {
					BookImageView coverImageView = (BookImageView) self.getView(R.id.item_simple_book_image);
					ImageLoader.displayImageWithDefault(data.getCover(), coverImageView, R.drawable.default_cover);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					self.setText(R.id.item_simple_book_name_txt, TextUtils.isEmpty(data.getTitle())?defaultTitle:data.getTitle());
					self.setText(R.id.item_simple_book_simple_info_txt, data.getDescription());
					// The count is turned into a string before formatting; a count of 12 is passed
					// to the format string as "12".
					self.setText(R.id.item_simple_book_type_txt, ResourceUtils.getFormattedString(R.string.element_book_count_txt, new Object[]{String.valueOf(data.getBookCount())}));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected int itemViewType(int position) {
		// All rows share one view type, because the layout choice above does not depend on it.
		return 0;
	}
}
