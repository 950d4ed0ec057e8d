/*
 * An endless spinner: it draws a 270-degree arc and turns it 8 degrees on each frame. onDraw
 * schedules the next frame itself for as long as the view is shown.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.R;

public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3dp wide.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.progress_wheel_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are inset by half the stroke, so the whole stroke stays inside the padded
        // box.
        float half = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // The angle wraps at 360, so one full turn takes 45 frames.
        angle = (angle + 8) % 360;
        // The loop stops once the view is hidden, and starts again only when something else
        // invalidates the view.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
