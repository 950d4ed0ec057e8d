/*
 * A popup bar for the shelf's edit mode with select-all and delete buttons. Both clicks go to one
 * listener, which tells them apart by view. After each selection change the caller should update
 * the labels through setAllSelected.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.OnViewClickListener;

/** Edit-mode bar of the shelf: select all / deselect all, and delete (n) */
public class EditBottomBar extends PopupWindow {

    private TextView selectAllBt;
    private TextView deleteBt;

    public EditBottomBar(Context context, OnViewClickListener listener) {
        // Inflated with no parent; the popup spans the full width and wraps its height.
        super(LayoutInflater.from(context).inflate(R.layout.view_edit_bottom_bar, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        selectAllBt = (TextView) view.findViewById(R.id.edit_select_all_bt);
        deleteBt = (TextView) view.findViewById(R.id.edit_delete_bt);
        selectAllBt.setOnClickListener(listener);
        deleteBt.setOnClickListener(listener);
    }

    public void setSelectedCount(int count) {
        // The count is formatted into the shelf_edit_delete string.
        deleteBt.setText(deleteBt.getContext().getString(R.string.shelf_edit_delete, count));
    }

    public void setAllSelected(int selected, int total) {
        setSelectedCount(selected);
        // The label switches to deselect-all only when at least one item is selected and all are;
        // 0 of 0 stays select-all, 5 of 5 switches.
        selectAllBt.setText(selected > 0 && selected == total ? R.string.shelf_edit_deselect_all : R.string.shelf_edit_select_all);
    }
}
