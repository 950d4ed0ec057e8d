/*
 * Read-only pair of an SDK Comment and its creation time as text.
 */
package com.nornenix.ebook.app.bean;

import com.sohu.cyan.android.sdk.entity.Comment;

public class CommentItem {
    private String createTime;
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public String getCreateTime() {
        return createTime;
    }
}
