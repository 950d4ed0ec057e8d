/*
 * Checks four rules of the shared app code under Robolectric. ResourceUtils turns search-box text
 * into either an address or a web-search URL. PushSwitch offers to turn push on only once.
 * ActivityNavigator.finishAll finishes every activity except the caller. HomeWatcherReceiver marks
 * SplashAdManager backgrounded only for the home key. PushSwitch and SplashAdManager are
 * singletons, so the tests set or restore the state they depend on, because that state lasts from
 * one test to the next.
 */
package com.nornenix.ebook.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nornenix.ebook.app.ad.SplashAdManager;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.receiver.HomeWatcherReceiver;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.ui.activity.SetActivity;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the shared core: search box input, push offer, exit, background. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void searchBoxOpensAddressesAndSearchesWords() {
        assertTrue(ResourceUtils.isUrl("www.example.com/books/1.txt"));
        assertFalse(ResourceUtils.isUrl("three body"));
        assertEquals("http://www.example.com/b", ResourceUtils.getSearchUrl("www.example.com/b"));
        String search = RuntimeEnvironment.getApplication().getString(R.string.web_search_url);
        // Text that is not an address is percent-encoded as UTF-8 and appended to the
        // web_search_url resource, so the expected value follows whatever that string holds.
        assertEquals(search + "%E4%B8%89%E4%BD%93", ResourceUtils.getSearchUrl("三体"));
    }

    @Test
    public void pushOffIsOfferedOnceAndYesTurnsItOn() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Push is switched off first, so requestEnable has something to offer.
        PushSwitch.getInstance().setEnabled(activity, false);
        Handler handler = new Handler(Looper.getMainLooper());
        PushSwitch.getInstance().requestEnable(activity, handler);
        // The dialog is looked up only after the main looper has run the work requestEnable posted
        // through the handler.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushSwitch.getInstance().isEnabled());

        PushSwitch.getInstance().setEnabled(activity, false);
        // A second request after the offer was shown once: the latest dialog is still the first
        // one, so no new dialog appeared, and push stays off.
        PushSwitch.getInstance().requestEnable(activity, handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertFalse(PushSwitch.getInstance().isEnabled());
    }

    @Test
    public void finishAllLeavesOnlyTheCallerToFinishItself() {
        Activity main = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The main activity is passed as the caller: the other open activity is finished, and the
        // caller is left to finish itself.
        ActivityNavigator.getInstance().finishAll(main);
        assertTrue(other.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeKeyMarksTheAppBackgroundedForTheOpeningAd() {
        Context app = RuntimeEnvironment.getApplication();
        SplashAdManager splash = SplashAdManager.getInstance();
        // Cleared first because the singleton's flag can still be set from an earlier test.
        splash.isBackgrounded = false;
        // A close-system-dialogs broadcast for another reason must not mark the app backgrounded.
        new HomeWatcherReceiver().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        assertFalse(splash.isBackgrounded);
        // The time is taken before the home-key broadcast, so the stored backgroundTime must be at
        // or after it.
        long before = System.currentTimeMillis();
        new HomeWatcherReceiver().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        boolean marked = splash.isBackgrounded;
        // The flag is reset before the asserts, so a failure does not leave the singleton marked
        // for later tests.
        splash.isBackgrounded = false;
        assertTrue(marked);
        assertTrue(splash.backgroundTime >= before);
    }
}
