/*
 * Tests MainActivity's own behaviour: the tabs, the drawer and its sign-in, the news dots, the
 * day/night restart and the double back press. Every test starts from MainTestSupport.reset and
 * builds the window with startMain. Tests act through clicks on the real layout and check the
 * results in both the views and the stores behind them: LoginManager for sign-in, LitePal News
 * rows for messages, and the app client with AppCompatDelegate for night mode. shown() reports
 * which fragment, and therefore which tab, is on screen.
 */
package com.nornenix.ebook.app.main;

import static com.nornenix.ebook.app.Wait.follow;
import static com.nornenix.ebook.app.Wait.next;
import static com.nornenix.ebook.app.Wait.text;
import static com.nornenix.ebook.app.main.MainTestSupport.startMain;
import static com.nornenix.ebook.app.main.MainTestSupport.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.Wait;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.tinker.SampleApplicationLike;
import com.nornenix.ebook.app.ui.activity.ChangeNightModeActivity;
import com.nornenix.ebook.app.ui.activity.CompleteInfoActivity;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.MyNewsActivity;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.ui.fragment.CityFragment;
import com.nornenix.ebook.app.ui.fragment.DiscoverFragment;
import com.nornenix.ebook.app.ui.fragment.HomeFragment;
import com.nornenix.ebook.app.ui.fragment.RankFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main window: starts on the shelf tab; its tabs, drawer, sign-in, news dots, day/night and back press. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    /**
     * The button order here matches the fragment classes listed in the first test: shelf, city,
     * rank, discover.
     */
    private static final int[] TABS = {R.id.main_book_shelf_bt, R.id.main_book_city_bt, R.id.main_book_list_bt, R.id.main_book_discover_bt};

    @Before
    public void setUp() throws Exception {
        MainTestSupport.reset();
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startsOnTheShelfAndEachTabButtonShowsItsTabAndTheHeaderHidesOnTheCityTab() throws Exception {
        MainActivity main = startMain().get();
        assertTrue(shown(main) instanceof BookShelfFragment && main.findViewById(TABS[0]).isSelected());
        Class<?>[] tabs = {BookShelfFragment.class, CityFragment.class, RankFragment.class, DiscoverFragment.class};
        // The loop runs from the last tab down to the shelf, so every click changes the tab,
        // including the final return to the shelf. The idle after each click lets the fragment
        // switch commit before shown() is read.
        for (int i = TABS.length - 1; i >= 0; i--) {
            main.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs[i].isInstance(shown(main)));
            assertTrue(main.findViewById(TABS[i]).isSelected());
            // The toolbar header is GONE only for i == 1, the city tab.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, visibility(main, R.id.main_toolbar_head_layout));
        }
        assertEquals(View.GONE, visibility(main, R.id.main_book_discover_bt_tag_image));
    }

    @Test
    public void singleTabModeShowsOnlyTheHomeShelfWithTheDrawerLocked() throws Exception {
        AdConfig.getInstance().singleTabMode = true;
        // The flag lives on the AdConfig singleton, so the finally block clears it even when an
        // assertion fails.
        try {
            ActivityController<MainActivity> controller = startMain();
            MainActivity main = controller.get();
            assertTrue(shown(main) instanceof HomeFragment);
            assertEquals(View.GONE, visibility(main, R.id.botton_layout));
            // the empty shelf's bookstore link asks for tab 1002, which this mode lacks: the shelf stays
            main.findViewById(R.id.fragment_book_shelf_category_layout).performClick();
            // The intent started by the click is fed back into this activity with newIntent; the
            // shelf fragment stays shown.
            controller.newIntent(next());
            assertTrue(shown(main) instanceof HomeFragment);
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        } finally {
            AdConfig.getInstance().singleTabMode = false;
        }
    }

    @Test
    public void theHeaderOpensTheDrawer() throws Exception {
        MainActivity main = startMain().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.main_toolbar_head_layout).performClick();
        // The drawer slides as it is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void signInWithANameShowsItInTheDrawerAndLogoutRemovesIt() throws Exception {
        MainActivity main = startMain().get();
        main.findViewById(R.id.function_navigation_login).performClick();
        LoginActivity login = follow(LoginActivity.class);
        login.findViewById(R.id.login_submit_bt).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // An empty name leaves the login screen open.
        assertFalse(login.isFinishing());

        ((TextView) login.findViewById(R.id.login_name_edit)).setText("Ann");
        login.findViewById(R.id.login_submit_bt).performClick();
        assertTrue(login.isFinishing());
        assertEquals("Ann", text(main, R.id.function_navigation_name_txt));
        // After sign-in the login row becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, visibility(main, R.id.function_navigation_login_layout));

        main.findViewById(R.id.function_navigation_logout).performClick();
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals(View.VISIBLE, visibility(main, R.id.function_navigation_login_layout));
    }

    @Test
    public void completingTheProfileShowsItsNameInTheDrawerAndClearsItsDots() throws Exception {
        MainActivity main = startMain().get();
        LoginManager.getInstance().login(main, "Bo");
        // Signing in with a bare name leaves the profile incomplete, and that alone shows both
        // dots.
        assertEquals(View.VISIBLE, visibility(main, R.id.function_navigation_tag_image));
        assertEquals(View.VISIBLE, visibility(main, R.id.main_toolbar_news_tag_image));

        main.findViewById(R.id.function_navigation_user_info_layout).performClick();
        // The profile screen is started for a result; the request is kept so the same intent can
        // be used to return the result to main.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        CompleteInfoActivity info = Wait.launch(request, CompleteInfoActivity.class);
        ((TextView) info.findViewById(R.id.complete_name_edit)).setText("Bea");
        info.findViewById(R.id.complete_gender_female).performClick();
        info.findViewById(R.id.complete_save_bt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // receiveResult hands the result to main, which then shows the new name and hides both
        // dots.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Bea", text(main, R.id.function_navigation_name_txt));
        assertEquals(View.GONE, visibility(main, R.id.function_navigation_tag_image));
        assertEquals(View.GONE, visibility(main, R.id.main_toolbar_news_tag_image));
    }

    /**
     * The saved row sets no read state, and the test that reads it checks isRead() only after
     * opening it.
     */
    private static void saveUnreadNews() {
        News news = new News();
        news.setTitle("Welcome");
        news.setDescription("New books every day");
        news.setPubtime(System.currentTimeMillis());
        news.save();
    }

    /** Opens the message center from the drawer and reads its first message. */
    private static void readFirstNews(MainActivity main) {
        main.findViewById(R.id.function_navigation_news).performClick();
        MyNewsActivity news = follow(MyNewsActivity.class);
        RecyclerView list = (RecyclerView) news.findViewById(R.id.my_news_list);
        // Returns null if row 0 has not been laid out.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void anUnreadNewsItemShowsBothDotsAndReadingItClearsThem() throws Exception {
        saveUnreadNews();
        MainActivity main = startMain().get();
        assertEquals(View.VISIBLE, visibility(main, R.id.main_toolbar_news_tag_image));
        assertEquals(View.VISIBLE, visibility(main, R.id.function_navigation_news_tag_image));

        // Reading the message marks the stored row as read and hides both dots.
        readFirstNews(main);
        assertEquals(View.GONE, visibility(main, R.id.main_toolbar_news_tag_image));
        assertEquals(View.GONE, visibility(main, R.id.function_navigation_news_tag_image));
        assertTrue(DataSupport.findAll(News.class).get(0).isRead());
    }

    @Test
    public void theToolbarDotStaysWhileTheProfileStillNeedsCompleting() throws Exception {
        saveUnreadNews();
        MainActivity main = startMain().get();
        LoginManager.getInstance().login(main, "Cy");
        readFirstNews(main);
        assertEquals(View.GONE, visibility(main, R.id.function_navigation_news_tag_image));
        // The drawer's news dot goes, but the toolbar dot stays, because the profile is still
        // incomplete after this sign-in.
        assertEquals(View.VISIBLE, visibility(main, R.id.main_toolbar_news_tag_image));
    }

    @Test
    public void dayNightSwitchRestartsDarkWithItsTextAndSwitchesBackFromTheRankTab() throws Exception {
        MainActivity main = startMain().get();
        assertEquals("Night mode", text(main, R.id.function_navigation_mode_txt));
        // The test moves to the rank tab first, so that it can later check the tab survives the
        // restart.
        main.findViewById(R.id.main_book_list_bt).performClick();
        main.findViewById(R.id.function_navigation_mode_layout).performClick();
        // The switch finishes this window, sets night mode in both the app client and AppCompat,
        // and starts the fade activity before a new MainActivity.
        assertTrue(main.isFinishing());
        assertTrue(SampleApplicationLike.getAppClient().isNight());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        next(ChangeNightModeActivity.class);
        MainActivity night = follow(MainActivity.class);
        assertEquals("Day mode", text(night, R.id.function_navigation_mode_txt));
        DrawerLayout drawer = (DrawerLayout) night.findViewById(R.id.drawer_layout);
        // The restarted window opens with the drawer showing.
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        for (View v : new View[]{drawer.getChildAt(1), night.findViewById(R.id.botton_layout), shown(night).getView()}) {
            // The drawer panel (child 1), the bottom bar and the shown fragment's root must have
            // ColorDrawable backgrounds with luminance under 0.1; the cast fails for any other
            // drawable.
            assertTrue(Color.luminance(((ColorDrawable) v.getBackground()).getColor()) < 0.1);
        }
        assertTrue(Color.luminance(((TextView) night.findViewById(R.id.function_navigation_mode_txt)).getCurrentTextColor()) > 0.5);

        // The rank tab is still selected in the new window, so the tab index survived the restart.
        assertTrue(night.findViewById(R.id.main_book_list_bt).isSelected());
        night.findViewById(R.id.function_navigation_mode_layout).performClick();
        assertFalse(SampleApplicationLike.getAppClient().isNight());
        next(ChangeNightModeActivity.class);
        assertEquals("Night mode", text(follow(MainActivity.class), R.id.function_navigation_mode_txt));
    }

    @Test
    public void backOnceToastsAgainAfterTwoSecondsAndTwiceWithinThemExits() throws Exception {
        MainActivity main = startMain().get();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // The 2.1 s sleep goes past the two-second window, so the next press counts as a first
        // press again.
        Thread.sleep(2100);
        // Clearing toasts makes sure the next assertion sees a new toast, not the one left over
        // from the first press.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The third press comes at once, inside the window, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
