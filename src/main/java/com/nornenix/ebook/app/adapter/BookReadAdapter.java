/*
 * Binds BookChapter pages into a RecyclerViewPager for the reading screen. Each page gets a title,
 * a page counter, the content view, an ad slot and an error panel. The page counter and the ad
 * container get string tags built from the chapter name, chapter id, page count and current page,
 * so refreshPage and the ad callback can later find that exact view with pager.findViewWithTag. On
 * the last page of a multi-page chapter the content view receives adCallback. When it reports the
 * free space, the callback picks ChapterAdManager or ChapterAdManager2 by height. resumeAds,
 * pauseAds and destroyAds forward lifecycle events to those singletons.
 */
package com.nornenix.ebook.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.ChapterAdManager;
import com.nornenix.ebook.app.ad.ChapterAdManager2;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.BookContentTextView;
import com.nornenix.ebook.app.widget.BookPageTextView;
import com.nornenix.ebook.app.widget.BookTitleTextView;
import com.nornenix.ebook.app.widget.viewpager.RecyclerViewPager;

/**
 * 
 * 阅读页面的适配器
 * 
 */
public class BookReadAdapter extends BaseRecyclerAdapter<BookChapter> {

	/**
	 * Pixel bounds for the ad choice. Heights above the max try the larger ad path, heights
	 * strictly between the two use only ChapterAdManager2, and all other heights hide the slot.
	 */
	private final static int maxAdHeight = DensityUtils.dp2px(160f);
	private final static int minAdHeight = DensityUtils.dp2px(60f);

	private Activity activity;
	private RecyclerViewPager pager;
	private RelativeLayout.LayoutParams adLayoutParams;
	private int readMode;
    private String loadFailedText;
	private String reloadText;
	private int horizontalPadding;
	private int verticalMargin;
	private int readPadding;
	private boolean adMode;

	public BookReadAdapter(Context context, RecyclerViewPager pager) {
		super(context);
		// The context must be a BookReadActivity, or this cast throws.
		this.activity = (BookReadActivity) context;
		this.pager = pager;
		if (adLayoutParams == null) {
			this.adLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}

		// Kept in step by setReadMode, but bindData and hasAdForChapter read the mode from
		// PushSwitch on each call instead.
		this.readMode = PushSwitch.getInstance().getReadMode();
		this.loadFailedText = ResourceUtils.getString(R.string.tips_load_faild_txt);
		this.reloadText = ResourceUtils.getString(R.string.tips_reload_txt);
		this.horizontalPadding = DensityUtils.dp2px(15f);
		this.verticalMargin = DensityUtils.dp2px(30f);
		this.readPadding = AdConfig.getInstance().getReadPadding();
	}

	/**
	 * Controls which layout getLayoutId returns and whether bindData resizes the page counter to
	 * leave room for the ad.
	 */
	public void setAdMode(boolean adMode) {
		this.adMode = adMode;
	}

	public void setReadMode(int mode) {
		readMode = mode;
	}

	@Override
	public int getLayoutId(int viewType) {
		// The layout depends only on adMode, so viewType has no effect.
		return adMode ? R.layout.item_read_list_content_adview_layout
				: R.layout.item_read_list_content_layout;
	}

	@Override
	public void bindData(BaseViewHolder holder, int pos, final BookChapter data) {

		String chapterName = data.getChapterName();
		// When the chapter carries no name, a name is looked up by novel id and chapter id.
		if (TextUtils.isEmpty(chapterName)) {
			chapterName = PushSwitch.getInstance().getChapterName(data.getNovelid(), data.getChapterId());
		}

		BookTitleTextView titleText = (BookTitleTextView) holder.getView(R.id.book_read_chapter_name_txt);
		titleText.setText(chapterName);

		final BookPageTextView pageText = (BookPageTextView) holder
				.getView(R.id.book_read_slide_page_txt);
		// Holders are reused, so the tag is reset on every bind to match the chapter shown now.
		// Otherwise refreshPage would find the wrong view.
		pageText.setTag(pageTextTag(data));
		pageText.setPage(data.getReadPage(), data.getAllPage());
		if (adMode) {
			// Example: with readPadding 20 and verticalMargin 90 px, the counter is 110 px tall
			// with 20 px of bottom padding.
			int height = readPadding + verticalMargin;
			pageText.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			pageText.setPadding(horizontalPadding, 0, horizontalPadding,
					readPadding);
		}

		boolean hasAdView = hasAdForChapter(data);
		final LinearLayout adViewLayout = (LinearLayout) holder
				.getView(R.id.item_read_adview_layout);
		// Both branches set visibility, so a reused holder never keeps the previous page's ad
		// state.
		adViewLayout.setTag(adViewTag(data));
		if (hasAdView) {
			adViewLayout.setVisibility(View.VISIBLE);
		} else {
			adViewLayout.setVisibility(View.GONE);
		}
		ImageView closeAdView = (ImageView) holder.getView(R.id.adview_close_bt);
		closeAdView.setTag(adViewTag(data) + "closeAdView");
		// Hidden on every bind. Only the ad callback shows it again, when ChapterAdManager is
		// enabled.
		closeAdView.setVisibility(View.GONE);

		// 填入章节内容
		final BookContentTextView contentView = (BookContentTextView) holder
				.getView(R.id.item_read_content_view);
		// Only pages that qualify for an ad get the callback, so only they can trigger ad
		// placement.
		contentView.setContent(data, chapterName, hasAdView ? adCallback : null);
		// Read mode 1 hides the title and the page counter. Every other mode shows both.
		if (PushSwitch.getInstance().getReadMode() == 1) {
			titleText.setVisibility(View.GONE);
			pageText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			pageText.setVisibility(View.VISIBLE);
		}

		try {
			LinearLayout errorLayout = (LinearLayout) holder
					.getView(R.id.item_read_error_layout);
			errorLayout.setVisibility(View.GONE);
			// The panel is hidden first. It reappears with the failure and reload texts only when
			// the chapter's first value has the string form "LOAD_FAILED".
			if (data.getValues() != null && data.getValues().size() > 0
					&& "LOAD_FAILED".equals(data.getValues().get(0).toString())) {
				errorLayout.setVisibility(View.VISIBLE);
				holder.setText(R.id.item_read_error_tips_txt, loadFailedText);
				holder.setText(R.id.item_read_error_reload_bt, reloadText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds the counter by the same tag bindData set, so data must hold the same name, id and page
	 * values as when it was bound. If no matching view is attached, nothing happens.
	 */
	public void refreshPage(BookChapter data) {
		BookPageTextView pageText = (BookPageTextView) pager.findViewWithTag(pageTextTag(data));
		if (pageText != null) {
			pageText.invalidate();
		}
	}

	/**
	 * 章节中是否显示广告
	 * @param data 当前章节
	 * @return 是否显示广告
	 */
	private boolean hasAdForChapter(BookChapter data) {
		// True only outside read mode 2, for a chapter with more than one page, when the current
		// page is the last. For example, 5 of 5 gives true, 4 of 5 gives false, and 1 of 1 gives
		// false.
		boolean hasAdView = false;
		if (PushSwitch.getInstance().getReadMode() != 2) {
			if (data.getAllPage() > 1) {
				if (data.getReadPage() == data.getAllPage()) {
					hasAdView = true;
				}
			}
		}
		return hasAdView;
	}

	/**
	 * 适配器中处理广告
	 */
	private ChapterAdCallback adCallback = new ChapterAdCallback() {

		@Override
		public void onAdLayout(float adWidth, float adHeight,
				BookChapter chapterData) {
			try {
				// The callback has no holder, so it finds the container by tag. A null result,
				// such as a page no longer attached, is skipped.
				LinearLayout adViewLayout = (LinearLayout) pager.findViewWithTag(adViewTag(chapterData));
				if (adViewLayout != null) {
					if (adViewLayout.getChildCount() > 0) {
						// Cleared first so that repeated layout reports do not stack several ads
						// in one container.
						adViewLayout.removeAllViews();
					}
					if (adHeight > maxAdHeight) {
						// For tall space, ChapterAdManager is used when its config is enabled, and
						// its close button is shown if it is enabled. Otherwise ChapterAdManager2
						// fills the slot, centred horizontally.
						if (ChapterAdManager.getInstance().isConfigEnabled()) {
							ChapterAdManager.getInstance().showAd(adViewLayout,
									activity, chapterData, adWidth, adHeight);
							if (ChapterAdManager.getInstance().isEnabled()) {
								ImageView closeAdView = (ImageView) pager.findViewWithTag(adViewTag(chapterData) + "closeAdView");
								closeAdView.setVisibility(View.VISIBLE);
							}
						} else {
							if (ChapterAdManager2.getInstance().isEnabled()) {
								adViewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
								ChapterAdManager2.getInstance().showAd(adViewLayout,
										activity, chapterData, adHeight);
							}
						}
					} else {
						// Both bounds are exclusive. A height exactly equal to maxAdHeight, or not
						// above minAdHeight, hides the container.
						if (minAdHeight < adHeight && adHeight < maxAdHeight) {
							if (ChapterAdManager2.getInstance().isEnabled()) {
								ChapterAdManager2.getInstance().showAd(adViewLayout, activity, chapterData, adHeight);
							}
						} else {
							adViewLayout.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				// Exceptions from view lookup or the ad managers are printed, and the page stays
				// readable without an ad.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Example: chapter "C1", id 12, 5 pages, on page 5 gives "C1==12=5=5=adViewLayout". The close
	 * button uses the same tag plus "closeAdView".
	 */
	private String adViewTag(BookChapter data) {
		return data.getChapterName() + "==" + data.getChapterId() + "="
				+ data.getAllPage() + "=" + data.getReadPage() + "="
				+ "adViewLayout";
	}

	/**
	 * Same prefix as adViewTag but a different suffix, so the counter and the ad container never
	 * share a tag.
	 */
	private String pageTextTag(BookChapter data) {
		return data.getChapterName() + "==" + data.getChapterId() + "="
				+ data.getAllPage() + "=" + data.getReadPage() + "="
				+ "BookPageTextView";
	}

	/**
	 * Implemented by adCallback and handed to BookContentTextView, which reports the width and
	 * height left for an ad on a page.
	 */
	public interface ChapterAdCallback {
		void onAdLayout(float adWidth, float adHeight, BookChapter chapterData);
	}
	
	// 以下为阅读界面处理广告的方法
	
	/**
	 * 恢复广告
	 */
	public void resumeAds() {
		// Resume and pause reach only ChapterAdManager.
		ChapterAdManager.getInstance().onResume();
	}
	
	/**
	 * 暂停广告
	 */
	public void pauseAds() {
		ChapterAdManager.getInstance().onPause();
	}
	
	/**
	 * 清理广告占用的资源
	 */
	public void destroyAds() {
		// Destroy releases both managers, because either one may have placed an ad.
		ChapterAdManager.getInstance().onDestroy();
		ChapterAdManager2.getInstance().onDestroy();
	}

}
