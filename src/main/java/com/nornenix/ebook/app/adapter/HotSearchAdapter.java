/*
 * Lists hot search terms as plain text rows, with one view type and one holder that only sets the
 * text.
 */
package com.nornenix.ebook.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;

public class HotSearchAdapter extends RecyclerArrayAdapter<String> {

    public HotSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<String>(parent, R.layout.item_simple_textview_layout) {
            @Override
            public void bind(String item) {
                super.bind(item);
                self.setText(R.id.item_simple_txt, item);
            }
        };
    }

    @Override
    protected int itemViewType(int position) {
        // Every position returns 0, so all rows use the single holder built in OnCreateViewHolder,
        // which ignores viewType.
        return 0;
    }
}
