/*
 * Parses the app's ad settings on the first getInstance and answers from that object for the rest
 * of the run. Each slot getter names one object, and getAds, getRefreshInterval, isAdEnabled and
 * isCloseVisible read any slot; the other names are aliases of these four. A few top-level keys
 * hold flags and sizes, and three public flags keep the user's removals in memory.
 */
package com.nornenix.ebook.app.ad;

import com.nornenix.ebook.app.app.BookApplication;
import com.nornenix.ebook.app.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 广告配置: reads the asset file ad_config.json once. Each ad slot is one JSON object with
 * "enabled", "refresh" (ms), "close" and "ads" (list of {type, id, backup_id}).
 */
public class AdConfig {
    private static final String CONFIG_FILE = "ad_config.json";
    private static final long DEFAULT_REFRESH = 30000;
    private static AdConfig instance;

    private JSONObject config;

    public boolean singleTabMode;
    public boolean selectButtonTips;
    /** Set when the user removes the placeholders or closes the shelf header ad (this run only). */
    public boolean newBookItemRemoved;
    public boolean addBookItemRemoved;
    /**
     * isShelfAdEnabled checks this first, so once it is set the header stays hidden whatever the
     * slots say.
     */
    public boolean shelfAdClosed;

    /**
     * 广告动作回调, e.g. 40/41: the shelf header's close button.
     */
    public interface AdActionListener {
        void onAdAction(int action);
    }

    /**
     * The first call reads the asset through BookApplication.getInstance(), so the application
     * object must exist by then.
     */
    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    private AdConfig() {
        // Starts empty, so a missing or bad asset leaves every opt lookup false, 0 or null, which
        // turns every slot off.
        config = new JSONObject();
        try (InputStream in = BookApplication.getInstance().getAssets().open(CONFIG_FILE)) {
            // The \A delimiter makes the whole stream one token; an empty file makes next() throw,
            // which is caught and leaves the config empty.
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These are copied into public fields once, so callers may change them later without
        // touching the JSON.
        singleTabMode = config.optBoolean("single_tab");
        selectButtonTips = config.optBoolean("select_button_tips");
    }

    private JSONObject slot(String name) {
        // Returns null when the key is missing or is not a JSON object; every reader below accepts
        // null.
        return config.optJSONObject(name);
    }

    public JSONObject getShelfListAd() {
        return slot("shelf_list");
    }

    public JSONObject getShelfGridAd() {
        return slot("shelf_grid");
    }

    public JSONObject getBookGridAd() {
        return slot("book_grid");
    }

    public JSONObject getFootprintAdInfo() {
        return slot("footprint");
    }

    public JSONObject getNativeConfig() {
        return slot("native");
    }

    public JSONObject getSplashConfig() {
        return slot("splash");
    }

    public JSONObject getReadEndConfig() {
        return slot("read_end");
    }

    /** Chapter page ad (large ad area). */
    public JSONObject getChapterConfig() {
        return slot("chapter");
    }

    /** Chapter text-link ad (small ad area). */
    public JSONObject getChapterTextConfig() {
        return slot("chapter_text");
    }

    public JSONObject getShelfAdConfig() {
        return slot("shelf_header");
    }

    public JSONObject getBackupShelfAdConfig() {
        return slot("shelf_backup");
    }

    /** A new list each call: callers rotate and extend it. Empty for a missing slot. */
    public List<AdItem> getAds(JSONObject slot) {
        List<AdItem> items = new ArrayList<AdItem>();
        JSONArray ads = slot == null ? null : slot.optJSONArray("ads");
        // Entries with no id or an empty id are skipped, e.g. [{"id":""},{"type":"xl","id":"a1"}]
        // gives one AdItem.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.optJSONObject(i);
            if (ad != null && ad.optString("id").length() > 0) {
                items.add(new AdItem(ad));
            }
        }
        return items;
    }

    public List<AdItem> getAdItems(JSONObject slot) {
        return getAds(slot);
    }

    public List<AdItem> getAdList(JSONObject slot) {
        return getAds(slot);
    }

    /** Rotation interval in ms; a missing or non-positive value gives 30 s. */
    public long getRefreshInterval(JSONObject slot) {
        // optLong gives 0 for a missing or non-numeric value, so "refresh": "abc" ends as 30000,
        // while 15000 stays 15000.
        long refresh = slot == null ? 0 : slot.optLong("refresh");
        return refresh > 0 ? refresh : DEFAULT_REFRESH;
    }

    public long getDelay(JSONObject slot) {
        return getRefreshInterval(slot);
    }

    /** A slot is on when it exists, says enabled and lists at least one ad. */
    public boolean isAdEnabled(JSONObject slot) {
        // E.g. "enabled": true with an empty ads list is off; getAds builds a throwaway list here
        // only to count it.
        return slot != null && slot.optBoolean("enabled") && getAds(slot).size() > 0;
    }

    public boolean isAdAvailable(JSONObject slot) {
        return isAdEnabled(slot);
    }

    public boolean parseEnabled(JSONObject slot) {
        return isAdEnabled(slot);
    }

    public boolean isCloseVisible(JSONObject slot) {
        // An absent "close" key means no close button.
        return slot != null && slot.optBoolean("close");
    }

    public boolean isCloseButtonEnabled(JSONObject slot) {
        return isCloseVisible(slot);
    }

    public boolean isChapterEnabled() {
        return isAdEnabled(getChapterConfig());
    }

    public boolean isChapterTextEnabled() {
        return isAdEnabled(getChapterTextConfig());
    }

    public boolean isReadEndEnabled() {
        return isAdEnabled(getReadEndConfig());
    }

    public boolean isSplashEnabled() {
        return isAdEnabled(getSplashConfig());
    }

    public boolean isNativeEnabled() {
        return isAdEnabled(getNativeConfig());
    }

    /** The shelf header shows while either header slot is on and the user has not closed it. */
    public boolean isShelfAdEnabled() {
        // E.g. header slot off and backup slot on gives true, unless shelfAdClosed is set.
        return !shelfAdClosed && (isAdEnabled(getShelfAdConfig()) || isAdEnabled(getBackupShelfAdConfig()));
    }

    public boolean isShowNewBookItem() {
        // These are top-level keys, not slot keys; each is false when absent.
        return config.optBoolean("show_new_book_item");
    }

    public boolean isShowAddBookItem() {
        return config.optBoolean("show_add_book_item");
    }

    public boolean isMarkedNew(JSONObject slot) {
        return slot != null && slot.optBoolean("marked_new");
    }

    /** Bottom space of a chapter page kept for the chapter ad, in px. */
    public int getReadPadding() {
        // A missing key reads as 0 dp before conversion.
        return DensityUtils.dp2px(config.optInt("read_padding"));
    }

    /** Height of the shelf header ad, in px. */
    public int getShelfHeight() {
        return DensityUtils.dp2px(config.optInt("shelf_height"));
    }
}
