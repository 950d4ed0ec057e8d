/*
 * Keeps a weak set of live activities, filled and emptied by the application's lifecycle
 * callbacks, and offers one shared instance for starting activities and for finishing them all at
 * exit.
 */
package com.nornenix.ebook.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Starts activities; keeps the live ones (fed by {@link BookApplication}) to finish them at exit */
public class ActivityNavigator {
    private static final ActivityNavigator INSTANCE = new ActivityNavigator();
    /**
     * Backed by a WeakHashMap, so an activity whose destroy callback never arrives does not stay
     * reachable through this set.
     */
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static ActivityNavigator getInstance() {
        return INSTANCE;
    }

    void add(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    public void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** Finishes every live activity except the given one, which finishes itself. */
    public void finishAll(Activity except) {
        // Loops over a copy so that a remove() arriving during the loop cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != except && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
