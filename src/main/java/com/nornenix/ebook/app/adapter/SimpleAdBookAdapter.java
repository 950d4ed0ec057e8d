/*
 * Shows BqAdView ad entries in the same row layout that ordinary book lists use. The ad's title,
 * subtitle, description and score go into the name, type, info and score fields. Covers load
 * through the ad SDK's image loader with the keyword and image width given to the constructor, and
 * fall back to the default cover. Each view is null-checked before use, so the layout may leave
 * out any of these fields.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookImageView;
import com.xyz.mobads.sdk.bean.BqAdView;
import com.xyz.mobads.sdk.imageloader.BqImageLoader;

/**
 * Adapter for ad book list
 * 
 */
public class SimpleAdBookAdapter extends BaseRecyclerAdapter<BqAdView> {
	
	private String keyword;
	private long imageWidth;
	private String scoreSuffix;

	public SimpleAdBookAdapter(Context context, String keyword, long imageWidth) {
		super(context);
		this.keyword = keyword;
		this.imageWidth = imageWidth;
		this.scoreSuffix = ResourceUtils.getString(R.string.book_detail_score_txt);
	}

	@Override
	public int getLayoutId(int viewType) {
		// One layout for every viewType.
		return R.layout.item_simple_book_list_view;
	}

	@Override
	public void bindData(BaseViewHolder holder, int pos, BqAdView data) {
		final BookImageView coverImageView = (BookImageView) holder.getView(R.id.item_simple_book_image);
		TextView nameText = (TextView) holder.getView(R.id.item_simple_book_name_txt);
		TextView typeText = (TextView) holder.getView(R.id.item_simple_book_type_txt);
		TextView descText = (TextView) holder.getView(R.id.item_simple_book_simple_info_txt);
		TextView scoreText = (TextView) holder.getView(R.id.item_simple_book_score_txt);

		if (coverImageView != null) {
			BqImageLoader.getInstance().loadAdImage(data.getAdid(), data, coverImageView,
					R.drawable.default_cover, keyword, imageWidth, null);
		}
		if (nameText != null) {
			nameText.setText(data.getAdtitle());
		}
		if (typeText != null) {
			typeText.setText(data.getSubtitle());
		}
		if (descText != null) {
			descText.setText(data.getAddesc());
		}
		if (scoreText != null) {
			// The score is always shown with the suffix, even when it is zero. BookListAdapter
			// hides a zero score instead.
			scoreText.setText(data.getScore() + scoreSuffix);
		}
	}

}
