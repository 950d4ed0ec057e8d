package com.nornenix.ebook.app.bean;

import java.util.List;

/**
 * One page of a chapter in the reader: the chapter it belongs to, the lines drawn on it
 * ({@link #getValues()}, or the single marker "LOAD_FAILED" when the chapter could not be had),
 * and its place among the chapter's pages (readPage of allPage, counted from 1).
 */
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

    /** Whether this page stands for a chapter that could not be loaded. */
    public boolean isLoadFailed() {
        return values != null && values.size() == 1 && "LOAD_FAILED".equals(values.get(0));
    }
}
