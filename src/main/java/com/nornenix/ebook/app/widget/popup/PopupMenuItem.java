/*
 * A plain holder for a menu row's icon resource and title, read by PopupMenu's adapter when it
 * binds each row.
 */
package com.nornenix.ebook.app.widget.popup;

public class PopupMenuItem {
    private int iconRes;
    private String title;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
