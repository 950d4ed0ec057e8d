/*
 * Keeps the chapter name on one line and cuts a long name at the end with an ellipsis instead of
 * wrapping.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** The chapter name line of a reader page. */
public class BookTitleTextView extends TextView {

    public BookTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
