/*
 * Shows the page position as current over total; setPage(3, 12) reads "3/12", with the numbers
 * shown as given.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The page line of a reader page: "n/m". */
public class BookPageTextView extends TextView {

    public BookPageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPage(int readPage, int allPage) {
        setText(readPage + "/" + allPage);
    }
}
