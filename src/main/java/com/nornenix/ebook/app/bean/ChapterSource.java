/*
 * Immutable pair of a source id and a web name, both fixed at construction and never changed.
 */
package com.nornenix.ebook.app.bean;

/** An alternative source of a chapter's text. */
public class ChapterSource {
    private String sourceId;
    private String webName;

    public ChapterSource(String sourceId, String webName) {
        this.sourceId = sourceId;
        this.webName = webName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getWebName() {
        return webName;
    }
}
