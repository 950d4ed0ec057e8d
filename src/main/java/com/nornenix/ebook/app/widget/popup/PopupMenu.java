/*
 * A popup list of PopupMenuItem rows with optional icons. It is either full width or a fixed
 * width, and showAt places it below the anchor or above it. A row tap closes the popup and then
 * forwards the tap. Every dismissal, including an outside touch or a row tap, reports onDismiss to
 * the listener.
 */
package com.nornenix.ebook.app.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornenix.ebook.app.R;

import java.util.List;

public class PopupMenu extends PopupWindow {

    public interface PopupMenuListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void onDismiss();
    }

    private List<PopupMenuItem> items;
    /**
     * Read when rows are bound, so set it before the popup is shown.
     */
    private boolean showIcon;
    private boolean showAbove;

    public PopupMenu(Context context, List<PopupMenuItem> items, final PopupMenuListener listener, boolean fullWidth, boolean showAbove) {
        super(context);
        this.items = items;
        this.showAbove = showAbove;
        ListView listView = new ListView(context);
        listView.setAdapter(new MenuAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(listView);
        // Uses the fixed width from the shelf_popup_menu_width dimension unless fullWidth is set.
        setWidth(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : context.getResources().getDimensionPixelSize(R.dimen.shelf_popup_menu_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background, focus and outside-touch settings together let a touch outside the popup
        // or the back key close it.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.shelf_popup_bg)));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void showAt(View anchor) {
        if (showAbove) {
            View content = getContentView();
            // The content is measured first so its height is known before showing. Shifting up by
            // the anchor height plus that height puts the popup's bottom at the anchor's top; an
            // anchor of 48 and content of 200 gives an offset of -248.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            showAsDropDown(anchor, 0, -anchor.getHeight() - content.getMeasuredHeight());
        } else {
            showAsDropDown(anchor);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PopupMenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so the icon and its visibility are set again on every bind.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_menu, parent, false);
            }
            PopupMenuItem item = getItem(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.item_popup_menu_icon);
            icon.setImageResource(item.getIconRes());
            icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
            ((TextView) convertView.findViewById(R.id.item_popup_menu_title)).setText(item.getTitle());
            return convertView;
        }
    }
}
