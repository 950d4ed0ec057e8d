/*
 * Plain data holder for one book as the server sends it, filled by Gson through its field names,
 * so renaming a field breaks parsing of that value. It is Serializable, and so is the nested bean,
 * so a whole book can be put into an Intent or Bundle as one extra.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;
import java.util.List;

/** A book as the server describes it (parsed by Gson), with the same-category books of its detail page */
public class Book implements Serializable {

    private String id;
    private String name;
    private String img;
    private String cName;
    private String author;
    private String desc;
    /**
     * Only a getter: the score comes from parsing alone and is 0 when the server omits it.
     */
    private float score;
    private String firstChapterId;
    private String lastChapterId;
    private String lastChapter;
    /**
     * Null, not empty, when the response has no such list; callers must check before looping.
     */
    private List<SameCategoryBooksNameBean> sameCategoryBooksName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCName() {
        return cName;
    }

    public void setCName(String cName) {
        this.cName = cName;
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

    public float getScore() {
        return score;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public void setFirstChapterId(String firstChapterId) {
        this.firstChapterId = firstChapterId;
    }

    public String getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(String lastChapterId) {
        this.lastChapterId = lastChapterId;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public List<SameCategoryBooksNameBean> getSameCategoryBooksName() {
        return sameCategoryBooksName;
    }

    /**
     * Read-only id, name and cover of a related book; values come only from parsing.
     */
    public static class SameCategoryBooksNameBean implements Serializable {

        private String id;
        private String name;
        private String img;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }
    }
}
