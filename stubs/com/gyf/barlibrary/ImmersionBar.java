// Stand-in for the status bar library's ImmersionBar (not available here): init() pads the given
// title bar of the fragment's view by the status bar height; destroy() has nothing to release.
package com.gyf.barlibrary;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;

public class ImmersionBar {
    private final Fragment fragment;
    private int titleBarId;

    private ImmersionBar(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment);
    }

    public ImmersionBar titleBar(int viewId) {
        titleBarId = viewId;
        return this;
    }

    /**
     * Only pads the title bar in this stub, while the library's init also makes the status bar
     * transparent or coloured.
     */
    public void init() {
        Resources res = fragment.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        View root = fragment.getView();
        View bar = root == null ? null : root.findViewById(titleBarId);
        if (bar == null || height == 0) {
            return;
        }
        if (bar.getLayoutParams() != null && bar.getLayoutParams().height > 0) {
            bar.getLayoutParams().height += height;
        }
        bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop() + height, bar.getPaddingRight(), bar.getPaddingBottom());
    }

    public void destroy() {
    }
}
