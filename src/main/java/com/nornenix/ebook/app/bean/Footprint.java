/*
 * One reading record stored by LitePal; every non-static field, itemType included, is a column of
 * its table.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/**
 * A book the user read: the reader stores one per book with the chapter last read (content).
 * Item type 1 is a footprint row, 2 the ad row of the footprint list (never stored).
 */
public class Footprint extends DataSupport {
    /**
     * There is no constant for the normal type; the value 1 is the field's initial value below.
     */
    public static final int TYPE_AD = 2;

    private String bookId;
    private String name;
    private String author;
    private String icon;
    private String category;
    private String content;
    private long time;
    /**
     * Starts at 1, so every new or loaded footprint is a normal row; a list marks its ad
     * placeholder with setItemType(TYPE_AD).
     */
    private int itemType = 1;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
