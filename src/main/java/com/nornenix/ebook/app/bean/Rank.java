/*
 * Built by its only constructor, a Rank has a drawable and a name but a null id; an id appears
 * only through reflective filling.
 */
package com.nornenix.ebook.app.bean;

/** A rank: a local category cell (icon drawable and name) or a server rank (id and name) */
public class Rank {
    private String id;
    private String name;
    private int drawableId;

    public Rank(int drawableId, String name) {
        this.drawableId = drawableId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
