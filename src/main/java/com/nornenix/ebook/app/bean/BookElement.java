/*
 * Read-only entry of a book list: title, description, two image urls and a book count, with no
 * constructor or setters, so values come only from reflective filling such as a JSON parser.
 */
package com.nornenix.ebook.app.bean;

public class BookElement {
    private String title;
    private String description;
    private String commendImage;
    private String cover;
    private int bookCount;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCommendImage() {
        return commendImage;
    }

    public String getCover() {
        return cover;
    }

    public int getBookCount() {
        return bookCount;
    }
}
