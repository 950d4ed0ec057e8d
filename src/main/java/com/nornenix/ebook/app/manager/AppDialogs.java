/*
 * Static helpers for the main window. Three seen-flags kept through AdConfigManager make the
 * startup message, the rate prompt and the notice show only once. Their texts come from
 * ConfigManager, and an empty text turns a dialog off. The rank requests wrap BookRequestManager
 * and stop delivering results to a finished activity; openRankCategory then opens the list for a
 * chosen rank.
 */
package com.nornenix.ebook.app.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.app.BookApplication;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.bean.Rank;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.activity.BookRankListActivity;
import com.nornenix.ebook.app.utils.AdConfigManager;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.ToastUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * Dialogs and intents the main window opens: startup message, delayed prompt and notice, share,
 * feedback, the book dialog, and the rank requests of the rank tab.
 */
public class AppDialogs {
    /**
     * Keys of the one-shot flags stored through AdConfigManager.
     */
    private static final String KEY_STARTUP_SEEN = "SP_STARTUP_DIALOG_SEEN_KEY";
    private static final String KEY_PROMPT_SEEN = "SP_RATE_PROMPT_SEEN_KEY";
    private static final String KEY_NOTICE_SEEN = "SP_NOTICE_SEEN_KEY";

    /**
     * Shows the config's startup message once per install, or again when forced.
     */
    public static void showStartupDialogs(final Activity activity, Handler handler, boolean force) {
        final String message = ConfigManager.getInstance().getText("startup_message");
        // An empty message returns before the flag is set, so the dialog appears once the config
        // gains a text. force skips only the flag check.
        if (TextUtils.isEmpty(message) || (!force && AdConfigManager.getInstance().getBoolean(KEY_STARTUP_SEEN, false))) {
            return;
        }
        // The flag is set before the post, so the message counts as seen even if the activity
        // finishes before the handler runs.
        AdConfigManager.getInstance().putBoolean(KEY_STARTUP_SEEN, true);
        // The dialog is built on the handler's turn; the isFinishing check avoids showing it on a
        // window that is closing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });
    }

    /**
     * Asks once to rate the app; "rate" opens the market.
     */
    public static void showDelayedPrompt(final Activity activity) {
        String message = ConfigManager.getInstance().getText("rate_prompt");
        // A finishing activity returns before the flag is set, so the prompt is kept for a later
        // call.
        if (activity.isFinishing() || TextUtils.isEmpty(message) || AdConfigManager.getInstance().getBoolean(KEY_PROMPT_SEEN, false)) {
            return;
        }
        // Set whatever the user picks, so "later" never asks again.
        AdConfigManager.getInstance().putBoolean(KEY_PROMPT_SEEN, true);
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.main_nav_evaluate_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigManager.getInstance().rateApp(activity);
                    }
                })
                .setNegativeButton(R.string.main_later_txt, null).show();
    }

    /**
     * Toasts the config's notice; with once, only the first time.
     */
    public static void showDelayedNotice(boolean once) {
        String notice = ConfigManager.getInstance().getText("notice");
        // With once false the notice always shows, but the flag is still set, so a later call with
        // once true is skipped.
        if (TextUtils.isEmpty(notice) || (once && AdConfigManager.getInstance().getBoolean(KEY_NOTICE_SEEN, false))) {
            return;
        }
        AdConfigManager.getInstance().putBoolean(KEY_NOTICE_SEEN, true);
        // Uses the application instance, so no activity is needed.
        ToastUtils.show(BookApplication.getInstance(), notice);
    }

    /**
     * A send intent: type 1 recommends the app, type 2 the named book.
     */
    public static void share(Context context, String bookName, int type) {
        // Any type other than 2 shares the app text, and bookName is then not used. With type 2
        // and the name "X", the text is the share-book string followed by "X".
        String text = type == 2
                ? ResourceUtils.getString(R.string.main_share_book_txt) + bookName
                : ResourceUtils.getString(R.string.main_share_app_txt) + ResourceUtils.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, ResourceUtils.getString(R.string.main_nav_share_txt));
        // Android needs a new-task flag to start an activity from a non-activity context, such as
        // the application.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * A mail intent to the config's feedback address.
     */
    public static void sendFeedback(Activity activity, String subject, String body) {
        // A missing feedback_mail gives a bare "mailto:" with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ConfigManager.getInstance().getText("feedback_mail")));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, ResourceUtils.getString(R.string.main_no_mail_txt));
        }
    }

    /**
     * The book dialog of the shelf's long-press menu: the book's name, and sharing it.
     */
    public static void showBookDialog(final Context context, final String name, final int type) {
        new AlertDialog.Builder(context).setTitle(name)
                .setPositiveButton(R.string.main_nav_share_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shares with the type the dialog was opened with; only type 2 puts the
                        // book's name in the text.
                        share(context, name, type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * "man" and "lady" are the gender values placed in the ranks URL.
     */
    public static void requestManRanks(Activity activity, DataCallback callback) {
        requestRanks(activity, "man", callback);
    }

    public static void requestWomanRanks(Activity activity, DataCallback callback) {
        requestRanks(activity, "lady", callback);
    }

    /**
     * The server's ranks of a gender, fetched off the main thread; the callback gets the list, or
     * null when it could not be had or is empty. Nothing is called once the activity finishes.
     */
    private static void requestRanks(final Activity activity, String gender, final DataCallback callback) {
        BookRequestManager.requestJson(UrlBuilder.ranksUrl(gender), new DataCallback() {
            @Override
            public void onResult(Object object) {
                // Checked when the answer arrives; for a finished or null activity the caller's
                // callback is never called.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Expects the request to deliver a JSONObject with a "ranks" array. An empty list
                // is turned into null, so callers test only for null.
                List<Rank> ranks = GsonDataHelper.formList((JSONObject) object, "ranks", Rank.class);
                callback.onResult(ranks == null || ranks.isEmpty() ? null : ranks);
            }
        });
    }

    /**
     * Opens the ranked list of a gender's books in a sort.
     */
    public static void openRankCategory(Activity activity, String name, String gender, String sort) {
        Classify classify = new Classify();
        classify.setName(name);
        classify.setGender(gender);
        classify.setSort(sort);
        // The Classify travels to BookRankListActivity under the "Classify" extra, carrying the
        // name, gender and sort.
        Intent intent = new Intent(activity, BookRankListActivity.class);
        intent.putExtra("Classify", classify);
        ActivityNavigator.getInstance().startActivity(activity, intent);
    }
}
