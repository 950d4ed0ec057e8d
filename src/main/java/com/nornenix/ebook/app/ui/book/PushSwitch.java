/*
 * Keeps the user's switches in the private "push_switch" preferences, which are fetched through
 * the application instance on every call, so the singleton itself holds no state. setEnabled
 * writes the push flag and then starts or stops the push service with the application context.
 * requestEnable asks at most once: it marks the question as asked before the dialog is even
 * posted, and a "yes" goes through the same setEnabled path. Shelf mode, the list style derived
 * from it, read mode and chapter names are plain reads and writes of keys in the same file.
 */
package com.nornenix.ebook.app.ui.book;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.baidu.android.pushservice.PushManager;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.BookApplication;

/** The user's persisted switches: push on/off, shelf view mode, read mode and stored chapter names */
public class PushSwitch {
    private static final String KEY_PUSH = "push_enabled";
    private static final String KEY_PUSH_ASKED = "push_asked";
    private static final String KEY_SHELF_MODE = "shelf_mode";
    private static final String KEY_READ_MODE = "read_mode";
    /**
     * Created lazily under the class lock by getInstance. Every instance would read the same
     * preferences file anyway.
     */
    private static PushSwitch instance;

    public static synchronized PushSwitch getInstance() {
        if (instance == null) {
            instance = new PushSwitch();
        }
        return instance;
    }

    public boolean isEnabled() {
        // Defaults to true, so push counts as on until the user has turned it off once.
        return prefs().getBoolean(KEY_PUSH, true);
    }

    public void setEnabled(Context context, boolean enabled) {
        prefs().edit().putBoolean(KEY_PUSH, enabled).apply();
        if (enabled) {
            // The application context is passed instead of the caller's, so the activity given to
            // this method is not handed on.
            PushManager.startWork(context.getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        } else {
            PushManager.stopWork(context.getApplicationContext());
        }
    }

    /** Push is off: asks once whether to turn it on */
    public void requestEnable(final Activity activity, Handler handler) {
        // Once the question has been asked, whatever the answer, nothing is shown again.
        if (prefs().getBoolean(KEY_PUSH_ASKED, false)) {
            return;
        }
        // Marked as asked before the dialog is posted, so a dismissed dialog, or one skipped
        // because the activity was finishing, still uses up the one ask.
        prefs().edit().putBoolean(KEY_PUSH_ASKED, true).apply();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable may run after the activity has started finishing. In that
                // case no dialog is shown and the ask is still spent.
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.push_request_txt)
                        .setPositiveButton(R.string.push_open_txt, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setEnabled(activity, true);
                            }
                        })
                        .setNegativeButton(R.string.main_cancel, null)
                        .show();
            }
        });
    }

    /** 0 and 1: list (big, small), 2 and 3: grid (3 and 4 columns). */
    public int getShelfMode() {
        return prefs().getInt(KEY_SHELF_MODE, 0);
    }

    public void setShelfMode(int mode) {
        prefs().edit().putInt(KEY_SHELF_MODE, mode).apply();
    }

    /** Layout style of the shelf list rows: 0 in the big list mode, 1 otherwise. */
    public int getShelfListStyle() {
        // Example: mode 0 gives style 0, and modes 1, 2 and 3 all give style 1.
        return getShelfMode() == 0 ? 0 : 1;
    }

    /** 0 normal, 1 without title and page lines, 2 without chapter ads. */
    public int getReadMode() {
        return prefs().getInt(KEY_READ_MODE, 0);
    }

    public String getChapterName(String novelId, String chapterId) {
        // The key joins both ids, e.g. novel "12" and chapter "7" read "chapter_12_7". A missing
        // name gives an empty string, and this class never writes these keys.
        return prefs().getString("chapter_" + novelId + "_" + chapterId, "");
    }

    private SharedPreferences prefs() {
        // Looked up on each call rather than cached, so BookApplication's instance must exist
        // before any method here runs.
        return BookApplication.getInstance().getSharedPreferences("push_switch", Context.MODE_PRIVATE);
    }
}
