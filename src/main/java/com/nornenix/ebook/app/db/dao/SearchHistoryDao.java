/*
 * Reads and writes SearchHistory rows through static DataSupport calls; row ids grow with each
 * save, and that growth gives the order.
 */
package com.nornenix.ebook.app.db.dao;

import com.nornenix.ebook.app.bean.SearchHistory;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/** The words searched for, newest first, each once */
public class SearchHistoryDao {

    /** Stores the trimmed word as the newest; blank words are not kept. */
    public void saveKeyword(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return;
        }
        keyword = keyword.trim();
        // Deleting the old row and saving a new one gives the word a higher id: saving "a", "b",
        // then "a" leaves rows b and a, listed as a, b.
        DataSupport.deleteAll(SearchHistory.class, "keyword = ?", keyword);
        new SearchHistory(keyword).save();
    }

    public List<String> getKeywords() {
        List<String> words = new ArrayList<>();
        for (SearchHistory history : DataSupport.order("id desc").find(SearchHistory.class)) {
            words.add(history.getKeyword());
        }
        return words;
    }
}
