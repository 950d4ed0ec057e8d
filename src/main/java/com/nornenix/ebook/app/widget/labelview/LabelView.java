/*
 * Applies a fixed style after super, so 10sp text, the label colours and 3dp side padding override
 * whatever the layout sets for those properties.
 */
package com.nornenix.ebook.app.widget.labelview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.nornenix.ebook.app.R;

/** A small coloured tag; it reads "NEW" unless the layout gives it a text */
public class LabelView extends TextView {

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text is read after super, so text from the layout is kept and only an empty one gets
        // the default.
        if (TextUtils.isEmpty(getText())) {
            setText(R.string.label_new_txt);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(ContextCompat.getColor(context, R.color.label_text_color));
        setBackgroundColor(ContextCompat.getColor(context, R.color.label_color));
        // Truncated to int: at density 1.5, 4.5 becomes 4.
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
    }
}
