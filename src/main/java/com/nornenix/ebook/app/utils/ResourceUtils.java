/*
 * Keeps the application context stored by init and serves strings, colours and formatted strings
 * from it, so every getter needs init to have run first. Other helpers build search URLs, share a
 * book link, check whether any CollectBook rows exist, open the book search screen, and adjust
 * RecyclerViews and tab indicators. The public static flags are plain fields with no
 * synchronisation.
 */
package com.nornenix.ebook.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;

import org.litepal.crud.DataSupport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** App-wide resources through the context given to {@link #init(Context)}, and shared UI helpers */
public final class ResourceUtils {
    /** True from the day/night switch until the restarted main window gets focus. */
    public static boolean isModeSwitching;
    /** Tab to show when the main window restarts after a day/night switch. */
    public static int savedTabIndex;
    /** Pure mode: the shelf shows without refreshing and without ads. */
    public static boolean pureMode;

    /**
     * The application context, so holding it in a static field does not keep an activity alive.
     */
    private static Context context;

    private ResourceUtils() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String getFormattedString(int resId, Object[] args) {
        return context.getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static boolean hasShelfBooks() {
        // Answers by loading all CollectBook rows through LitePal and testing whether the list is
        // empty.
        return !DataSupport.findAll(CollectBook.class).isEmpty();
    }

    public static boolean isUrl(String text) {
        // Trimmed before matching, so surrounding spaces do not stop a URL from matching; null
        // gives false.
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static String getSearchUrl(String key) {
        // key must not be null. It is trimmed once here, so both branches use the trimmed text.
        key = key.trim();
        if (isUrl(key)) {
            return key.matches("(?i)^[a-z]+://.*") ? key : "http://" + key;
        }
        try {
            // Anything else becomes a web search: the URL-encoded text is appended to the
            // web_search_url string, e.g. "a b" is appended as "a+b".
            return getString(R.string.web_search_url) + URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public static void openSearch(Context ctx) {
        BookSearchActivity.start((Activity) ctx, "book");
    }

    public static void shareBook(Activity activity, String bookId, String name) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, getFormattedString(R.string.share_book_txt,
                new Object[]{name, getString(R.string.api_base_url) + "book/" + bookId}));
        activity.startActivity(Intent.createChooser(intent, getString(R.string.share_txt)));
    }

    public static void prepareRecyclerView(RecyclerView recyclerView) {
        // Removes the item animator, so item changes appear without animation.
        recyclerView.setItemAnimator(null);
    }

    public static void scrollToTop(RecyclerView recyclerView) {
        // Stops any fling first, so it does not carry the list away from the top after the jump.
        recyclerView.stopScroll();
        recyclerView.scrollToPosition(0);
    }

    /** Narrows the tab indicator: each tab gets the given margin (dp) on both sides */
    public static void setTabIndicator(final TabLayout tabLayout, final int marginDp) {
        // Posted so that it runs later on the UI thread rather than at call time.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Takes the TabLayout's first child to be the strip that holds the tab views.
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                int margin = DensityUtils.dp2px(marginDp);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tab = strip.getChildAt(i);
                    // Each tab gets zero width and equal weight, so the tabs share the width
                    // evenly; the margins then narrow each one.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tab.setLayoutParams(params);
                }
            }
        });
    }
}
