/*
 * Single-column LitePal row; the empty constructor lets LitePal rebuild rows when queried.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** A searched word, stored once; a newer search of it is a newer row */
public class SearchHistory extends DataSupport {
    private String keyword;

    public SearchHistory() {
    }

    public SearchHistory(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
