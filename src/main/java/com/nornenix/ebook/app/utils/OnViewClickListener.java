/*
 * Click listener whose onClick only forwards the view to onViewClick, which subclasses implement.
 */
package com.nornenix.ebook.app.utils;

import android.view.View;

public abstract class OnViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    protected abstract void onViewClick(View view);
}
