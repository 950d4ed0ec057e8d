/*
 * Builds the book server's request urls: every address is the api_base_url string resource, then
 * "api/", then a path whose variable parts are escaped with Uri.encode.
 */
package com.nornenix.ebook.app.app;

import android.net.Uri;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.ResourceUtils;

public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String api(String path) {
        // No slash is added, so the resource must end with one; the path is not encoded here,
        // which is why each caller encodes its own parts.
        return ResourceUtils.getString(R.string.api_base_url) + "api/" + path;
    }

    public static String bookInfoUrl(String bookId) {
        // Uri.encode also escapes "/", so an id "a/b" gives ...api/book/a%2Fb, still one path
        // segment.
        return api("book/" + Uri.encode(bookId));
    }

    public static String chaptersUrl(String bookId) {
        return api("book/" + Uri.encode(bookId) + "/chapters");
    }

    public static String commentsUrl(String bookId) {
        return api("book/" + Uri.encode(bookId) + "/comments");
    }

    public static String cityUrl() {
        return api("city");
    }

    /** gender: "man" or "lady". */
    public static String ranksUrl(String gender) {
        return api("ranks?gender=" + Uri.encode(gender));
    }

    public static String rankBooksUrl(String rankId) {
        return api("rank/" + Uri.encode(rankId));
    }

    /** Books of a gender by a sort: hot, over, collect, commend, new or vote. */
    public static String categoryUrl(String gender, String sort) {
        return api("category/" + Uri.encode(gender) + "/" + Uri.encode(sort));
    }

    public static String searchUrl(String keyword) {
        return api("search?keyword=" + Uri.encode(keyword));
    }

    public static String hotWordsUrl() {
        return api("hotwords");
    }

    public static String bookListsUrl(String type) {
        return api("booklists?type=" + Uri.encode(type));
    }
}
