/*
 * Shows a font list in a RecyclerView with two row kinds: a title row for the entry whose fid
 * equals FontManager.MORE_TITLE_ID, and a font row for every other entry. Each font row tags its
 * download text, use indicator and progress wheel with the font's fid, so that
 * refreshTxt(ReadFont) can later find those views in the held RecyclerView by tag and redraw the
 * download state without a rebind. A font row shows either its name (default-font or "more"
 * entries) or a preview image with its size. It then shows the use indicator for the font whose
 * url matches the configured url. Any other font gets a start, cancel-with-progress or download
 * action, taken from FontManager's record for that url when one exists.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ImageLoader;
import com.nornenix.ebook.app.manager.FontManager;
import com.nornenix.ebook.app.bean.ReadFont;
import com.nornenix.ebook.app.utils.AdConfigManager;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.ProgressWheel;

import java.io.File;

public class FontAdapter extends RecyclerArrayAdapter<ReadFont> {

    private static final int TYPE_TITLE = 1;
    private static final int TYPE_FONT = 2;
    /**
     * Searched by tag in refreshTxt; if any of the three tagged views is not in its hierarchy,
     * refreshTxt changes nothing and the row gets its state at its next bind.
     */
    private RecyclerView mRecyclerView;

    public FontAdapter(Context context, RecyclerView mRecyclerView) {
        super(context);
        this.mRecyclerView = mRecyclerView;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(final ViewGroup parent, int viewType) {
        if (TYPE_TITLE == viewType) {
            return new BaseViewHolder<ReadFont>(parent, R.layout.view_font_item_title) {
                @Override
                public void bind(ReadFont item) {
                    super.bind(item);
                    ImageView moreView = self.getView(R.id.item_font_more_view);
                    // A title item marked finished hides the more view; holders of this type are
                    // not reset here, so the view keeps the visibility it was last given.
                    if (item.isFinish()) {
                        moreView.setVisibility(View.INVISIBLE);
                    }
                }
            };
        }
        return new BaseViewHolder<ReadFont>(parent, R.layout.item_read_font_layout) {
            @Override
            public void bind(ReadFont font) {
                super.bind(font);

                try {
                    TextView downloadTxt = self.getView(R.id.item_font_download_txt);
                    // Tags are a prefix plus the fid, so fid "7" gives "downloadTxt7"; refreshTxt
                    // rebuilds the same strings, so the prefixes in both places must stay the
                    // same.
                    downloadTxt.setTag("downloadTxt" + font.getFid());

                    TextView useImage = self.getView(R.id.item_font_use_image);
                    useImage.setTag("useImage" + font.getFid());

                    ProgressWheel progressWheel = self.getView(R.id.item_font_progress_view);
                    progressWheel.setTag("progressWheel" + font.getFid());

                    // If no value is configured, DEFAULT_FONT_URL comes back, which
                    // is the same marker tested below.
                    String defaultFontUrl = AdConfigManager.getInstance().getString("refresh_read_font_url", FontManager.DEFAULT_FONT_URL);

                    TextView name = self.getView(R.id.item_font_name_txt);

                    ImageView image = self.getView(R.id.item_font_image);

                    TextView size = self.getView(R.id.item_font_size_txt);

                    TextView moreSize = self.getView(R.id.item_more_font_size_txt);
                    // Hidden first because holders are reused; only "more" entries turn it back on
                    // below.
                    moreSize.setVisibility(View.GONE);

                    // The default font and "more" entries are shown by name as text; every other
                    // font shows its image and size instead.
                    if (FontManager.DEFAULT_FONT_URL.equals(font.getUrl()) || font.isMore()) {
                        name.setText(font.getFontname());
                        name.setVisibility(View.VISIBLE);
                        image.setVisibility(View.GONE);
                        size.setVisibility(View.GONE);
                        if (font.isMore()) {
                            moreSize.setText(font.getSize());
                            moreSize.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ImageLoader.displayImageWithDefault(font.getImg(), image, 0);
                        size.setText(font.getSize());
                        name.setVisibility(View.GONE);
                        image.setVisibility(View.VISIBLE);
                        size.setVisibility(View.VISIBLE);
                    }

                    // Only the font matching the configured url shows the use indicator; for
                    // others, FontManager's record for the same url carries the live download
                    // state, and the bound item is used when there is no record.
                    if (defaultFontUrl.equals(font.getUrl())) {
                        useImage.setVisibility(View.VISIBLE);
                        downloadTxt.setVisibility(View.GONE);
                        progressWheel.setVisibility(View.GONE);
                    } else {
                        ReadFont readFont = FontManager.getInstance().findFontByUrl(font.getUrl());
                        refreshTxt(downloadTxt, useImage, progressWheel, readFont != null ? readFont : font);
                    }

                } catch (Exception e) {
                    // Any failure while binding is printed and leaves the row partly bound.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected int itemViewType(int position) {
        ReadFont font = getItem(position);
        // Picks the title row only for the MORE_TITLE_ID entry; every other fid gives a font row.
        return FontManager.MORE_TITLE_ID.equals(font.getFid()) ? TYPE_TITLE : TYPE_FONT;
    }

    /**
     * Passes null views so that all three are looked up by tag; this lets download progress update
     * a visible row without rebinding the list.
     */
    public void refreshTxt(ReadFont readFont) {
        refreshTxt(null, null, null, readFont);
    }

    /**
     * States are checked in order: a finished download whose local file exists, or the default
     * font, shows the selected start text; a started download shows cancel and the progress wheel;
     * anything else shows the unselected download text. For example, a font with isStartDownload
     * true and no finished file gets cancel plus the wheel, and its selected flag is left as it
     * was.
     */
    public void refreshTxt(TextView downloadTxt, TextView useImage, ProgressWheel progressWheel,
                           ReadFont font) {
        try {
            if (downloadTxt == null) {
                downloadTxt = (TextView) mRecyclerView.findViewWithTag("downloadTxt" + font.getFid());
            }
            if (useImage == null) {
                useImage = (TextView) mRecyclerView.findViewWithTag("useImage" + font.getFid());
            }
            if (progressWheel == null) {
                progressWheel = (ProgressWheel) mRecyclerView.findViewWithTag("progressWheel" + font.getFid());
            }
            if (downloadTxt != null && useImage != null && progressWheel != null) {
                if ((new File(font.getLocalPath()).exists() && font.isFinish()) ||
                        font.getUrl().equals(FontManager.DEFAULT_FONT_URL)) {
                    useImage.setVisibility(View.GONE);
                    downloadTxt.setText(ResourceUtils.getString(R.string.read_set_font_begin_start_txt));
                    downloadTxt.setSelected(true);
                    downloadTxt.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                } else if (font.isStartDownload()) {
                    useImage.setVisibility(View.GONE);
                    downloadTxt.setText(ResourceUtils.getString(R.string.main_cancel));
                    downloadTxt.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.VISIBLE);
                } else {
                    useImage.setVisibility(View.GONE);
                    downloadTxt.setText(ResourceUtils.getString(R.string.download_txt));
                    downloadTxt.setSelected(false);
                    downloadTxt.setVisibility(View.VISIBLE);
                    progressWheel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
