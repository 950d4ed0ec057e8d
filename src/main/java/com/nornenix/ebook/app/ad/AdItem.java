/*
 * Copies one ad entry's fields out of its JSON when built and never changes them; a missing type
 * or id reads as empty text.
 */
package com.nornenix.ebook.app.ad;

import org.json.JSONObject;

/**
 * 广告条目: one entry of a slot's ad list in the ad config (type swl / xl / gle / gleins, ad id and
 * an optional backup id).
 */
public class AdItem {
    private final String type;
    private final String id;
    private final String backupId;

    public AdItem(JSONObject json) {
        this.type = json.optString("type");
        this.id = json.optString("id");
        // Falls back to the main id when backup_id is absent, e.g. {"id":"a1"} gives backup a1; a
        // backup_id that is present but empty stays empty.
        this.backupId = json.optString("backup_id", id);
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /** Same as {@link #getId()}. */
    public String getAdId() {
        return getId();
    }

    public String getBackupId() {
        return backupId;
    }
}
