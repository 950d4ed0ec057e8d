/*
 * Shared constants. The *_ID strings mark placeholder list items so they can be told apart from
 * real books; CityFragment compares ids against GRID_AD_ID. The remaining strings and EVENT_VIP
 * are fixed keys and event values.
 */
package com.nornenix.ebook.app.utils;

public final class AppConstants {
    public static final String NEW_BOOK_ITEM_ID = "new_book_item";
    public static final String ADD_BOOK_ITEM_ID = "add_book_item";
    public static final String LIST_AD_ID = "list_ad_item";
    public static final String GRID_AD_ID = "grid_ad_item";
    public static final String AD_BOOK_ID = "ad_book_item";

    public static final String EDIT_MODE_KEY = "edit_mode_key";
    public static final String OPEN_FIRST_ITEM_KEY = "open_first_item_key";
    public static final String EVENT_DRAWER_LOCK = "event_drawer_lock";
    public static final String EVENT_SKIN_CHANGED = "event_skin_changed";
    public static final String EVENT_NEWS_TAG = "event_news_tag";
    public static final int EVENT_VIP = 1;

    private AppConstants() {
    }
}
