/*
 * Makes a RecyclerView behave as a horizontal pager: the constructor installs a horizontal
 * LinearLayoutManager and attaches a PagerSnapHelper. Both ways the page can change lead into
 * pageTo, which stores currentPosition and tells the listener. A scrollToPosition call reports its
 * target at once. A user's swipe is reported when scrolling goes idle, using the adapter position
 * of the child the snap helper settles on.
 */
package com.nornenix.ebook.app.widget.viewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal one-item-a-page RecyclerView that tells its listener when the page shown changes. */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageChangedListener pageChangedListener;
    /**
     * Starts at NO_POSITION, so the first real page always counts as a change, and the listener
     * then gets NO_POSITION as oldPosition.
     */
    private int currentPosition = NO_POSITION;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // The page is updated from the requested index right away, not from what is later laid
        // out.
        pageTo(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state is looked at, so positions passed through while a fling settles are
        // never reported.
        if (state == SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                pageTo(getChildAdapterPosition(snapView));
            }
        }
    }

    private void pageTo(int position) {
        // NO_POSITION (for example, a child being removed) and repeats of the current page are
        // dropped, so two idle states on the same page fire the listener once.
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        int old = currentPosition;
        // The field is set before the callback, so a listener that calls getCurrentPosition
        // already sees the new page.
        currentPosition = position;
        if (pageChangedListener != null) {
            pageChangedListener.onPageChanged(old, position);
        }
    }
}
