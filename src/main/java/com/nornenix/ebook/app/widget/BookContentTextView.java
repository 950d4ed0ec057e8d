/*
 * Draws one page of a chapter's lines, with the chapter name above them on page 1. After layout it
 * works out how much height is left below the text and reports it once to an ad callback.
 * setContent stores the chapter, name and callback, and arms that one-shot report. onLayout
 * measures the free space and posts the callback, and onDraw paints the lines. The paint factory
 * and line height are public statics, so other code can use the same metrics.
 */
package com.nornenix.ebook.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.BookReadAdapter;
import com.nornenix.ebook.app.bean.BookChapter;
import com.nornenix.ebook.app.manager.FontManager;

/** Draws a page's lines (under the chapter name on page 1) and reports the room left to the ad callback. */
public class BookContentTextView extends View {

    /** Lines the chapter name takes on a chapter's first page. */
    public static final int TITLE_LINES = 2;
    /**
     * Line height is the text size times this factor, rounded; a 40px text size gives 64px lines.
     */
    private static final float LINE_SPACING = 1.6f;

    private final TextPaint textPaint;
    private final TextPaint titlePaint;
    private BookChapter chapter;
    private String chapterName;
    private BookReadAdapter.ChapterAdCallback adCallback;
    private boolean adPending;

    public BookContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = createTextPaint(context);
        titlePaint = createTextPaint(context);
        // The title uses the content font, 1.3 times larger and fake bold, but it still advances
        // by the content line height.
        titlePaint.setTextSize(textPaint.getTextSize() * 1.3f);
        titlePaint.setFakeBoldText(true);
    }

    /** The paint pages are drawn and cut with, in the font in use. */
    public static TextPaint createTextPaint(Context context) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(context.getResources().getDimension(R.dimen.read_content_text_size));
        paint.setColor(ContextCompat.getColor(context, R.color.read_content_text_color));
        paint.setTypeface(FontManager.getInstance().getTypeface());
        return paint;
    }

    public static int lineHeight(Paint paint) {
        return Math.round(paint.getTextSize() * LINE_SPACING);
    }

    public void setContent(BookChapter data, String chapterName, BookReadAdapter.ChapterAdCallback callback) {
        this.chapter = data;
        this.chapterName = chapterName;
        this.adCallback = callback;
        // A non-null callback arms one ad report; a null callback leaves adPending false, so
        // onLayout never reads it.
        this.adPending = callback != null;
        // The typeface is read again on every bind, so a font change in FontManager reaches
        // recycled views.
        textPaint.setTypeface(FontManager.getInstance().getTypeface());
        titlePaint.setTypeface(textPaint.getTypeface());
        requestLayout();
        invalidate();
    }

    /**
     * Reads chapter without a null check, so it must only run after hasText returned true, as it
     * does in onLayout and onDraw.
     */
    private boolean hasTitle() {
        return chapter.getReadPage() == 1 && !TextUtils.isEmpty(chapterName);
    }

    private boolean hasText() {
        return chapter != null && chapter.getValues() != null && !chapter.isLoadFailed();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits for a real height; the flag is cleared before posting, so repeated layout passes
        // report only once per setContent.
        if (adPending && getHeight() > 0) {
            adPending = false;
            final BookChapter data = chapter;
            final BookReadAdapter.ChapterAdCallback callback = adCallback;
            // With top padding 20, line height 64, a title and 10 lines: 20 + 64 * (2 + 10) = 788;
            // a 1200px view with bottom padding 20 leaves 392. Without text only the top padding
            // counts.
            int used = getPaddingTop() + (hasText() ? lineHeight(textPaint)
                    * ((hasTitle() ? TITLE_LINES : 0) + data.getValues().size()) : 0);
            final float free = getHeight() - getPaddingBottom() - used;
            // Posting runs the callback after this layout pass ends; data and callback are
            // captured now, so a later setContent can't change this report.
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAdLayout(getWidth(), free, data);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasText()) {
            return;
        }
        int lineHeight = lineHeight(textPaint);
        float x = getPaddingLeft();
        float y = getPaddingTop();
        if (hasTitle()) {
            // The baseline sits one line down, raised by the descent so descenders stay in the
            // line; the title then takes TITLE_LINES line heights.
            canvas.drawText(chapterName, x, y + lineHeight - titlePaint.descent(), titlePaint);
            y += lineHeight * TITLE_LINES;
        }
        for (String line : chapter.getValues()) {
            // y moves to the bottom of each line before drawing, and the baseline is lifted by the
            // descent.
            y += lineHeight;
            canvas.drawText(line, x, y - textPaint.descent(), textPaint);
        }
    }
}
