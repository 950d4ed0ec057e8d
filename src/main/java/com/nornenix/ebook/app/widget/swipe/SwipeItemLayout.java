/*
 * A row whose delete view sits just past its right edge. Swiping scrolls the whole layout sideways
 * to show that view: scrollX 0 is closed and the menu width is fully open. onInterceptTouchEvent
 * spots a horizontal drag and takes the gesture from the children and the parent. onTouchEvent
 * follows the finger and, on release, snaps the row open or closed. All open state lives in
 * scrollX.
 */
package com.nornenix.ebook.app.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.nornenix.ebook.app.R;

/** A row that slides left to reveal its delete button (item_book_shelf_delete) */
public class SwipeItemLayout extends FrameLayout {

    private boolean swipeEnable = true;
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * scrollX at touch-down, so a drag carries on from wherever the row was.
     */
    private int downScroll;
    private boolean dragging;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            close();
        }
    }

    public boolean isOpen() {
        // Any non-zero scroll counts as open, including a partly dragged row.
        return getScrollX() > 0;
    }

    public void close() {
        scrollTo(0, 0);
    }

    /**
     * Reads the width of the laid-out view, which is 0 before layout or without a delete view, and
     * that stops the row from opening.
     */
    private int menuWidth() {
        View menu = findViewById(R.id.item_book_shelf_delete);
        return menu == null ? 0 : menu.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = findViewById(R.id.item_book_shelf_delete);
        if (menu != null) {
            int width = right - left;
            // The delete view is placed right after the row's width with its vertical bounds kept,
            // so it only shows when the row scrolls.
            menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScroll = getScrollX();
                dragging = false;
                // A tap on the row part of an open item only closes it.
                return isOpen() && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only when the move passes the slop and is more horizontal than
                // vertical, so vertical list scrolling still wins. Once it starts, the parent
                // stops intercepting.
                if (swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isOpen()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that arrives here starts a drag with no vertical test. It also clears the
                // pressed state and the pending long press, so the row's click and long click
                // don't fire.
                if (!dragging && swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setPressed(false);
                    cancelLongPress();
                }
                if (dragging) {
                    // From downScroll 0, moving the finger 80px left gives 80; the result is
                    // clamped to 0..menuWidth, so a 120px menu shows 80px.
                    int x = downScroll - (int) (ev.getX() - downX);
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging || isOpen()) {
                    dragging = false;
                    // The row snaps open only past half the menu width and only if this gesture
                    // moved it. With a 120px menu, a release at 70 opens it, while a tap on an
                    // open row leaves scrollX unchanged and closes it.
                    if (isOpen() && getScrollX() > menuWidth() / 2 && downScroll != getScrollX()) {
                        scrollTo(menuWidth(), 0);
                    } else {
                        close();
                    }
                    return true;
                }
                break;
        }
        // Anything not handled above falls through to the normal click handling.
        return super.onTouchEvent(ev);
    }
}
