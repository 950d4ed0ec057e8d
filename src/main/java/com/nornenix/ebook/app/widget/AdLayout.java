/*
 * A plain LinearLayout subclass with only the two standard constructors; the attribute-set
 * constructor lets it be inflated from XML.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 广告容器: the shelf header ad's container (a LinearLayout whose gravity the ad controller sets).
 */
public class AdLayout extends LinearLayout {

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
