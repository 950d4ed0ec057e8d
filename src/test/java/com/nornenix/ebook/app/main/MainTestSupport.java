/*
 * Shared setup for the main-window tests. reset clears the database tables and the day/night and
 * tab state kept in statics and singletons. startMain then builds MainActivity and waits for its
 * background loading to settle. Tests call reset in @Before and startMain afterwards, so the
 * activity reads the cleared state when it is created.
 */
package com.nornenix.ebook.app.main;

import static com.nornenix.ebook.app.Wait.waitFor;

import android.app.Activity;
import android.support.v7.app.AppCompatDelegate;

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

import bookserver.BookServer;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** Starting the main window on a clean state. */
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
        // Both the app client's flag and AppCompat's default mode are set back to day, because the
        // day/night test changes both of them.
        SampleApplicationLike.getAppClient().setDayNight(false);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // These are static fields, so they keep a previous test's mode switch and tab unless they
        // are reset here.
        ResourceUtils.isModeSwitching = false;
        ResourceUtils.savedTabIndex = 0;
    }

    static ActivityController<MainActivity> startMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the pull frame's header scroll re-posts itself at once, which idle() repeats forever on Robolectric's still clock
        PtrFrameLayout ptr = ((EasyRecyclerView) controller.get().findViewById(R.id.easy_recyclerview)).getPtrClassicFrameLayout();
        // With both durations at zero, the close finishes at once instead of re-posting itself.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        // Waits until the executor reports idle, so the shelf's loads are done before any test
        // reads views.
        waitFor(() -> BackgroundExecutor.getInstance().isIdle());
        return controller;
    }

    static int visibility(Activity activity, int id) {
        // Throws NullPointerException if id is not in the activity's layout.
        return activity.findViewById(id).getVisibility();
    }
}
