/*
 * Turns org.json server answers into beans with Gson by passing them through JSON text, and
 * returns null for a missing, empty or unparsable input instead of throwing.
 */
package com.nornenix.ebook.app.net.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.bean.Book;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class GsonDataHelper {

    private static final Gson GSON = new Gson();

    public static Book formBook(JSONObject json) {
        // A null answer or one without an id counts as no book, so callers only need a null check.
        if (json == null || json.optString("id").isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json.toString(), Book.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> List<T> formList(JSONObject json, String key, Class<T> type) {
        // A missing key or a non-array value gives null rather than an empty list; an empty array
        // gives an empty list.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        try {
            // TypeToken builds List<type> at runtime, so Gson creates elements of the given class
            // rather than maps.
            return GSON.fromJson(array.toString(), TypeToken.getParameterized(List.class, type).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
