/*
 * Two-column LitePal row for the user's name and gender; both are null until set and saved.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/**
 * The signed-in user, kept as the only row of its table while signed in.
 */
public class User extends DataSupport {
    private String name;
    private String gender;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
