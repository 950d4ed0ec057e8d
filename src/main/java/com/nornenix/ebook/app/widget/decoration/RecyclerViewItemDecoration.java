/*
 * The Builder sets colour, thickness, dashes and which outer edges get lines, and create()
 * finishes the paint. getItemOffsets reserves space around each cell based on its row and column.
 * onDraw calls it again for each visible child and strokes a line inside each reserved strip.
 * Lines therefore appear only where space was reserved.
 */
package com.nornenix.ebook.app.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Lines between the cells of a list or grid, solid or dashed */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private int thickness;
    /**
     * Flags for the outer edges only; inner lines between cells are always reserved.
     */
    private boolean leftVisible, rightVisible, topVisible, bottomVisible;

    private RecyclerViewItemDecoration() {
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any layout manager other than GridLayoutManager counts as one column; the column math
        // assumes each item takes one span.
        int span = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int count = parent.getAdapter().getItemCount();
        // With span 3 and 7 items, position 4 is column 1 of row 1, and the last row is 6 / 3 = 2.
        // Position 4 therefore gets a bottom line, while position 6 gets one only if bottomVisible
        // is set.
        int column = position % span;
        boolean firstRow = position < span;
        boolean lastRow = position / span == (count - 1) / span;
        // Left and top lines appear only on outer edges, while right and bottom cover the inner
        // edges. Each inner line therefore comes from one neighbour and is not doubled. The last
        // column gets a right line only with rightVisible.
        outRect.set(column == 0 && leftVisible ? thickness : 0,
                firstRow && topVisible ? thickness : 0,
                column < span - 1 || rightVisible ? thickness : 0,
                !lastRow || bottomVisible ? thickness : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect offsets = new Rect();
        // Each line is centred in its strip, half the thickness in from the strip's outer edge.
        float half = thickness / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses the same offsets as layout, so the lines match the space that was reserved.
            getItemOffsets(offsets, child, parent, state);
            float left = child.getLeft() - offsets.left;
            float top = child.getTop() - offsets.top;
            float right = child.getRight() + offsets.right;
            float bottom = child.getBottom() + offsets.bottom;
            if (offsets.left > 0) {
                c.drawLine(left + half, top, left + half, bottom, paint);
            }
            if (offsets.top > 0) {
                c.drawLine(left, top + half, right, top + half, paint);
            }
            if (offsets.right > 0) {
                c.drawLine(right - half, top, right - half, bottom, paint);
            }
            if (offsets.bottom > 0) {
                c.drawLine(left, bottom - half, right, bottom - half, paint);
            }
        }
    }

    public static class Builder {

        private final RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();
        private int dashWidth, dashGap;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            decoration.paint.setColor(color);
            return this;
        }

        public Builder thickness(int thickness) {
            decoration.thickness = thickness;
            return this;
        }

        /** Dash length; 0 draws solid lines */
        public Builder dashWidth(int dashWidth) {
            this.dashWidth = dashWidth;
            return this;
        }

        public Builder dashGap(int dashGap) {
            this.dashGap = dashGap;
            return this;
        }

        public Builder gridLeftVisible(boolean visible) {
            decoration.leftVisible = visible;
            return this;
        }

        public Builder gridRightVisible(boolean visible) {
            decoration.rightVisible = visible;
            return this;
        }

        public Builder gridTopVisible(boolean visible) {
            decoration.topVisible = visible;
            return this;
        }

        public Builder gridBottomVisible(boolean visible) {
            decoration.bottomVisible = visible;
            return this;
        }

        public RecyclerViewItemDecoration create() {
            // The stroke width is copied here, so create() must run after thickness() for the
            // paint to use it.
            decoration.paint.setStrokeWidth(decoration.thickness);
            if (dashWidth > 0) {
                // Dashes are added only for a positive dash width; widths 6 and 4 draw 6px dashes
                // with 4px gaps.
                decoration.paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
            }
            return decoration;
        }
    }
}
