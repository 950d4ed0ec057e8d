/*
 * Shelf entry stored by LitePal: every non-static, non-transient field is a column of the
 * CollectBook table, and save, update and delete come from DataSupport. Besides the book's details
 * it records the latest chapter, the reading position and the pin and save times, as plain text or
 * numbers. It is Serializable so it can be put into an Intent or Bundle.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/** A book on the shelf (one row of the CollectBook table) */
public class CollectBook extends DataSupport implements Serializable {

    private String collectId;
    private String name;
    private String icon;
    private String author;
    private String desc;
    private String bookType;
    private int fileType;
    private String firstChapterId;
    /**
     * Latest chapter id and name as last known for the shelf; lastUpdateTime beside them has only
     * a getter and is never written by this class, so it gets a value only when a stored row that
     * has one is loaded.
     */
    private String lastCapterId;
    private String lastCapterName;
    private String lastUpdateTime;
    /**
     * Together with readPage, the place to reopen the book: the chapter id and the page within it.
     */
    private String readChapterId;
    private int readPage;
    /** Pin time in millis as text; empty when not pinned */
    private String stickTime;
    private String saveTime;
    private boolean isNew;
    /** Row kind on the shelf (0 a book, others placeholders); not stored */
    private transient int itemViewType;

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isLocalBook(int fileType) {
        return fileType == 1;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getLastCapterId() {
        return lastCapterId;
    }

    public void setLastCapterId(String lastCapterId) {
        this.lastCapterId = lastCapterId;
    }

    public String getLastCapterName() {
        return lastCapterName;
    }

    public void setLastCapterName(String lastCapterName) {
        this.lastCapterName = lastCapterName;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getReadChapterId() {
        return readChapterId;
    }

    public void setReadChapterId(String readChapterId) {
        this.readChapterId = readChapterId;
    }

    public int getReadPage() {
        return readPage;
    }

    public void setReadPage(int readPage) {
        this.readPage = readPage;
    }

    public String getStickTime() {
        return stickTime;
    }

    public void setStickTime(String stickTime) {
        // Pass an empty string, not null, to unpin, keeping the field's stated rule.
        this.stickTime = stickTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Not stored, so after a reload every shelf book comes back as 0 until the list sets it again.
     */
    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }
}
