/*
 * Serializable so a whole Classify can travel in an Intent; which fields are set tells its kind,
 * an id for a server rank or a gender and sort for a category list.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

/** A ranked list: a server rank (id), or a gender's ("man"/"lady") books in a sort */
public class Classify implements Serializable {
    private String id;
    private String name;
    private int categoryType;
    /**
     * Matches the gender argument of the category and rank urls, "man" or "lady".
     */
    private String gender;
    private String sort;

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

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
