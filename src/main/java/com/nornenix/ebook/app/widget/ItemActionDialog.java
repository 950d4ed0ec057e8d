/*
 * Lists the actions for a long-pressed shelf book. build() fills the list and must run before the
 * dialog is shown. A tap closes the dialog and hands the listener only the row position, so the
 * listener has to map that position to an action itself.
 */
package com.nornenix.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.bean.CollectBook;

import java.util.ArrayList;
import java.util.List;

/** Long-press actions of a shelf book, titled with its name */
public class ItemActionDialog extends Dialog {

    private CollectBook book;
    private BaseRecyclerAdapter.OnItemClickListener listener;

    public ItemActionDialog(Context context, CollectBook book, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(context);
        this.book = book;
        this.listener = listener;
    }

    public ItemActionDialog build() {
        Context context = getContext();
        // An empty stick time means the book is not pinned, so stick is offered; otherwise unstick
        // is offered.
        String stick = context.getString(TextUtils.isEmpty(book.getStickTime()) ? R.string.shelf_action_stick : R.string.shelf_action_unstick);
        List<String> actions = new ArrayList<>();
        // fileType 1 gets four rows: 0 stick, 1 dir, 2 delete, 3 rename. Other types get eight: 0
        // detail, 1 dir, 2 share, 3 cache, 4 stick, 5 delete, 6 delete download, 7 book dialog.
        if (book.getFileType() == 1) {
            actions.add(stick);
            actions.add(context.getString(R.string.shelf_action_dir));
            actions.add(context.getString(R.string.shelf_action_delete));
            actions.add(context.getString(R.string.shelf_action_rename));
        } else {
            actions.add(context.getString(R.string.shelf_action_detail));
            actions.add(context.getString(R.string.shelf_action_dir));
            actions.add(context.getString(R.string.shelf_action_share));
            actions.add(context.getString(R.string.shelf_action_cache));
            actions.add(stick);
            actions.add(context.getString(R.string.shelf_action_delete));
            actions.add(context.getString(R.string.shelf_action_delete_download));
            actions.add(context.getString(R.string.shelf_action_book_dialog));
        }
        setTitle(book.getName());
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, actions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The listener gets the tapped row view and its position, not the book, so it must
                // hold the book itself.
                listener.onItemClick(view, position);
            }
        });
        setContentView(listView);
        return this;
    }

    /**
     * Dismisses only while showing, so it can be called at any time.
     */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
