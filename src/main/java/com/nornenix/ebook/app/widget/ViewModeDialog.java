/*
 * The checked row is set in the constructor and again in showWithSelection, so a kept dialog shows
 * the current mode each time it opens.
 */
package com.nornenix.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;

import java.util.List;

/** Single-choice list of the shelf view modes. A tap closes the dialog and reports the position. */
public class ViewModeDialog extends Dialog {

    private ListView listView;

    public ViewModeDialog(Context context, List<String> modes, int selection, final BaseRecyclerAdapter.OnItemClickListener listener) {
        super(context);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, modes));
        // selection must be a valid index into modes for a row to be checked.
        listView.setItemChecked(selection, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onItemClick(view, position);
            }
        });
        setContentView(listView);
    }

    /**
     * Marks the current mode again before showing, so a reused instance doesn't keep the last
     * pick.
     */
    public void showWithSelection(int selection) {
        listView.setItemChecked(selection, true);
        show();
    }
}
