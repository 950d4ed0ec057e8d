/*
 * Lists chapter sources as numbered rows. Each title is built from a formatted string resource
 * with the row number and the source's site name.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.bean.ChapterSource;
import com.nornenix.ebook.app.utils.ResourceUtils;

public class ChapterSourceAdapter extends RecyclerArrayAdapter<ChapterSource> {

    public ChapterSourceAdapter(Context context) {
        super(context);
    }

    @Override
    protected int itemViewType(int position) {
        return 0;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<ChapterSource>(parent, R.layout.item_change_source_layout) {
            @Override
            public void bind(ChapterSource data) {
                super.bind(data);
                // The number is the holder's zero-based layout position plus one, with a trailing
                // dot. So the row at layout position 2 shows "3." before the site name.
                String title = ResourceUtils.getFormattedString(R.string.book_change_source_title_txt, new Object[]{((self.getLayoutPosition() + 1) + "."), data.getWebName()});
                self.setText(R.id.item_source_title_txt, title);
            }
        };
    }
}
