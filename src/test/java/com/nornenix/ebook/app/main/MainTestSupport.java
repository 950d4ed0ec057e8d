package com.nornenix.ebook.app.main;

import static com.nornenix.ebook.app.Wait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.tinker.SampleApplicationLike;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;

import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import bookserver.BookServer;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** Starting the main window on a clean state, waiting for background work, following intents. */
final class MainTestSupport {
    private MainTestSupport() {
    }

    /** No user, news, footprints or shelf books, day mode; the book server running. */
    static void reset() throws Exception {
        BookServer.start();
        DataSupport.deleteAll(User.class);
        DataSupport.deleteAll(News.class);
        DataSupport.deleteAll(Footprint.class);
        DataSupport.deleteAll(CollectBook.class);
        SampleApplicationLike.getAppClient().setDayNight(false);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        ResourceUtils.isModeSwitching = false;
        ResourceUtils.savedTabIndex = 0;
    }

    static ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the pull frame's header scroll re-posts itself at once, which idle() repeats forever on Robolectric's still clock
        PtrFrameLayout ptr = ((EasyRecyclerView) controller.get().findViewById(R.id.easy_recyclerview)).getPtrClassicFrameLayout();
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        waitFor(() -> BackgroundExecutor.getInstance().isIdle());
        return controller;
    }

    /** Runs the clock a little, so the window lays out what changed. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextName(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    /** Launches the activity the intent names, as the system would. */
    static <T extends Activity> T launch(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
