/*
 * Immutable page of a chapter as the reader shows it: the book and chapter ids, the chapter name,
 * the page's lines and its position, all fixed by the constructor.
 */
package com.nornenix.ebook.app.bean;

import java.util.List;

/** One reader page: its lines (or just "LOAD_FAILED"), page readPage of allPage, from 1. */
public class BookChapter {
    private String novelid;
    private String chapterId;
    private String chapterName;
    private List<String> values;
    private int readPage;
    private int allPage;

    public BookChapter(String novelid, String chapterId, String chapterName, List<String> values,
                       int readPage, int allPage) {
        this.novelid = novelid;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.values = values;
        this.readPage = readPage;
        this.allPage = allPage;
    }

    public String getNovelid() {
        return novelid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public List<String> getValues() {
        return values;
    }

    public int getReadPage() {
        return readPage;
    }

    public int getAllPage() {
        return allPage;
    }

    public boolean isLoadFailed() {
        // A failed load is marked by a list of exactly that one string: ["LOAD_FAILED"] is true,
        // while a null list or ["LOAD_FAILED", "x"] is false.
        return values != null && values.size() == 1 && "LOAD_FAILED".equals(values.get(0));
    }
}
