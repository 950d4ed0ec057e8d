/*
 * Used as the application during the tests, it hooks into Robolectric's per-test lifecycle. Only
 * afterTest does any work: it sets EventBus's static defaultInstance field to null by reflection,
 * so the next EventBus.getDefault() builds a new bus with no subscribers from earlier tests.
 */
package com.nornenix.ebook.app;

import com.nornenix.ebook.app.app.BookApplication;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app under test. After each test the default EventBus is replaced, so screens that earlier
 * tests left open hear no later test's events (a sign-in would start their shelf's refresh).
 */
public class TestBookApplication extends BookApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // Depends on the name of EventBus's private static field. If the field is missing, the
            // reflective error is rethrown as IllegalStateException, so the run fails instead of
            // letting events leak between tests.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // The target is null because the field is static.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
