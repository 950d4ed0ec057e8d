/*
 * Runs the app's main screen: a row of bottom tabs that swaps fragments, a left drawer with
 * account and tool entries, and the back-press, exit and day/night restart logic. onCreate builds
 * the views, then the fragments, then shows the chosen tab through switchTab, which every tab
 * change ends in (tab clicks, new intents, restores). The static ResourceUtils.isModeSwitching and
 * savedTabIndex carry state across the restart done for a day/night change: the new instance skips
 * startup dialogs and push setup, opens the drawer and returns to the saved tab. Red-dot tags on
 * the toolbar and drawer are shared between unread news and the need to complete user info, so
 * each hiding path checks the other reason first.
 */
package com.nornenix.ebook.app.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.RewardedVideoAdManager;
import com.nornenix.ebook.app.manager.AppDialogs;
import com.nornenix.ebook.app.manager.CacheManager;
import com.nornenix.ebook.app.manager.ConfigManager;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.bean.News;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.net.utils.NetManager;
import com.nornenix.ebook.app.receiver.HomeWatcherReceiver;
import com.nornenix.ebook.app.tinker.SampleApplicationLike;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.ui.fragment.BookShelfFragment;
import com.nornenix.ebook.app.ui.fragment.CityFragment;
import com.nornenix.ebook.app.ui.fragment.DiscoverFragment;
import com.nornenix.ebook.app.ui.fragment.HomeFragment;
import com.nornenix.ebook.app.ui.fragment.RankFragment;
import com.nornenix.ebook.app.utils.AdConfigManager;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.OnViewClickListener;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 描述 主窗口
 */
public class MainActivity extends BaseActivity {
    /**
     * Created on the main thread, so the delayed prompts posted to it in initThirdParty run on the
     * UI thread.
     */
    private Handler handler = new Handler();

    // main fragment
    private Fragment[] tabFragments;
    /**
     * Always four buttons in shelf, city, rank, discover order; in single-tab mode tabFragments
     * has one entry, so only index 0 lines up with a fragment.
     */
    private Button[] tabButtons;

    /**
     * Tab that switchTab should show; -1 until restored from saved state or taken from
     * ResourceUtils.savedTabIndex.
     */
    private int selectedIndex = -1;
    /**
     * Tab now shown; -1 means nothing is shown yet, so switchTab hides no fragment and clears no
     * button.
     */
    private int currentIndex = -1;

    // fragment
    private HomeFragment homeFragment;
    private BookShelfFragment shelfFragment;
    private CityFragment cityFragment;
    private RankFragment rankFragment;

    private DiscoverFragment discoverFragment;

    //添加左边导航栏
    private DrawerLayout drawerLayout;

    // 2次点击返回键，退出应用
    private long lastBackTime;

    // 点击登录人的头像
    private LinearLayout userInfoLayout;
    private LinearLayout loginLayout;

    private ImageView navHeadImage;
    private TextView navNameText;
    //好书推荐 - 未阅读点
    private ImageView discoverTagImage, navTagImage, toolbarNewsTagImage, navNewsTagImage;
    /**
     * In-memory copy of the persisted "SP_IS_VISIBLE_GAME_TAG_VIEW_KEY" flag; true once the
     * discover tab has been opened, after which its tag stays hidden.
     */
    private boolean gameTagSeen;

    // model change text
    private TextView modeText;

    //头像和消息
    private ImageView toolbarHeadImage;
    private RelativeLayout headLayout;

    /**
     * Non-null only while registered; exitApp sets it to null so onDestroy does not unregister it
     * a second time.
     */
    private HomeWatcherReceiver homeWatcher;

    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initViews must run before restoreFragments because switchTab uses
        // headLayout and tabButtons, and it also assigns modeText, which refreshModeText needs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusTransparent();
        ResourceUtils.init(this);
        initViews();
        restoreFragments(savedInstanceState);
        initThirdParty();
        refreshModeText();
        registerHomeWatcher();
    }

    private void registerHomeWatcher() {
        // Screen on/off and system-dialog-close broadcasts go to HomeWatcherReceiver until exitApp
        // or onDestroy unregisters it.
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, filter);
    }

    private void initThirdParty() {
        // During a day/night restart the startup dialogs, the delayed prompts and push setup are
        // skipped, so they run only on a normal launch; the unread-news check runs in both cases.
        if (!ResourceUtils.isModeSwitching) {
            AppDialogs.showStartupDialogs(this, handler, false);
            // Delays are in milliseconds from creation: the prompt fires after 50 s and the notice
            // after 70 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppDialogs.showDelayedPrompt(MainActivity.this);
                }
            }, 50000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppDialogs.showDelayedNotice(true);
                }
            }, 70000);

            // With push enabled the push service starts at once; otherwise the user is asked to
            // enable it.
            if (PushSwitch.getInstance().isEnabled()) {
                PushManager.startWork(getApplication(), 0, "YOUR_BAIDU_PUSH_API_KEY");
            } else {
                PushSwitch.getInstance().requestEnable(this, handler);
            }

        }
        checkUnreadNews();
    }

    private void checkUnreadNews() {
        // Reads every stored News row on a background thread so the database query stays off the
        // UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<News> newsList = DataSupport.findAll(News.class);
                    for (News news : newsList) {
                        // The deleted state is stored as a string, so only rows whose value is
                        // exactly "false" count as live.
                        if ("false".equals(news.getDelete())) {
                            if (!news.isRead()) {
                                //有未读消息，红点提示
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateNewsTag(true);
                                    }
                                });
                                // One unread live message is enough to show the dot, so the scan
                                // stops there; this path only shows the tag and never hides it.
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing extra defaults to 1001, the shelf tab (index 0); 1002 and 1003 pick index 1,
        // and 1003 also refreshes the city fragment. Any other value leaves selectedIndex as it
        // is, so switchTab only reselects the tab already shown.
        final int type = intent.getIntExtra("type", 1001);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (1001 == type) {
                    selectedIndex = 0;
                } else if (1002 == type) {
                    selectedIndex = 1;
                } else if (1003 == type) {
                    selectedIndex = 1;
                    if (cityFragment != null) {
                        cityFragment.refresh();
                    }
                }
                // Single-tab mode has tab 0 only, so 1002 and 1003 keep it.
                if (selectedIndex >= tabFragments.length) {
                    selectedIndex = currentIndex;
                }
                switchTab();
            }
        });
    }

    @Override
    protected void onEventCallback(EventMessage message) {
        String action = message.getKey();
        // The data of this event must be a Boolean, since it is unboxed directly.
        if ("main_headview_is_visible".equals(action)) {
            boolean visible = (boolean) message.getData();
            headLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        } else if ("login_action".equals(action)) {
            refreshUserInfo();

        } else if (AppConstants.EVENT_DRAWER_LOCK.equals(action)) {
            // In single-tab mode the drawer stays locked closed whatever the event asks.
            if (AdConfig.getInstance().singleTabMode) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                boolean locked = (boolean) message.getData();
                if (locked) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }

        } else if (AppConstants.EVENT_SKIN_CHANGED.equals(action)) {
            //皮肤更改
            SampleApplicationLike.getAppClient().refreshResources(this);
            // After the application reloads its resources for the new skin, the shelf is told to
            // redraw; shelfFragment is null in single-tab mode unless restored.
            if (shelfFragment != null) {
                shelfFragment.notifyShelfChanged();
            }

        } else if (AppConstants.EVENT_NEWS_TAG.equals(action)) {
            //有新消息，则显示
            if (message.getData() != null)
                updateNewsTag((boolean) message.getData());
        }
    }

    /**
     * Unread news shows both the toolbar and drawer dots.
     */
    private void updateNewsTag(boolean visible) {
        if(visible) {
            toolbarNewsTagImage.setVisibility(View.VISIBLE);
            navNewsTagImage.setVisibility(View.VISIBLE);
        } else {
            // The toolbar dot also marks incomplete user info (see refreshTagVisibility), so it is
            // hidden only when that reason no longer holds.
            if (!LoginManager.getInstance().needsCompleteInfo()) {
                toolbarNewsTagImage.setVisibility(View.GONE);
            }
            navNewsTagImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getToolBarMenuView() {
        return 0;
    }

    @Override
    protected void onItemMenuSelected(MenuItem item) {

    }

    private void initViews() {
        setTitleBar(findViewById(R.id.main_status_view));

        tabButtons = new Button[4];
        tabButtons[0] = (Button) findViewById(R.id.main_book_shelf_bt);//书架
        tabButtons[1] = (Button) findViewById(R.id.main_book_city_bt);//书城
        tabButtons[2] = (Button) findViewById(R.id.main_book_list_bt);//排行榜
        tabButtons[3] = (Button) findViewById(R.id.main_book_discover_bt);//好书推荐

        // Single-tab mode hides the whole bottom bar and never sets up the discover tab, so
        // discoverTagImage stays null there.
        if (AdConfig.getInstance().singleTabMode) {
            findViewById(R.id.botton_layout).setVisibility(View.GONE);

        } else {
            if (ConfigManager.getInstance().isDiscoverTabEnabled()) {
                tabButtons[3].setText(ConfigManager.getInstance().getDiscoverTabTitle());
                // A discover tab type of "1" uses the discover icon; any other value uses the game
                // icon.
                if ("1".equals(ConfigManager.getInstance().getDiscoverTabType())) {
                    Drawable top = getResources().getDrawable(R.drawable.selector_main_tab_discover);
                    // setCompoundDrawables draws only with bounds already set, so the bounds are
                    // taken from the drawable's minimum size.
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    tabButtons[3].setCompoundDrawables(null, top, null, null);

                } else {
                    Drawable top = getResources().getDrawable(R.drawable.selector_main_tab_game);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    tabButtons[3].setCompoundDrawables(null, top, null, null);
                }

                findViewById(R.id.main_book_discover_layout).setVisibility(View.VISIBLE);
                discoverTagImage = (ImageView) findViewById(R.id.main_book_discover_bt_tag_image);
                // Reads whether the discover tag was already seen; until then the red tag is shown
                // on the button.
                gameTagSeen = AdConfigManager.getInstance().getBoolean("SP_IS_VISIBLE_GAME_TAG_VIEW_KEY", false);
                discoverTagImage.setVisibility(gameTagSeen ? View.GONE : View.VISIBLE);

            } else {
                findViewById(R.id.main_book_discover_layout).setVisibility(View.GONE);
            }
        }

        //消息提示图标
        toolbarNewsTagImage = (ImageView) findViewById(R.id.main_toolbar_news_tag_image);
        navNewsTagImage = (ImageView) findViewById(R.id.function_navigation_news_tag_image);

        toolbarHeadImage = (ImageView) findViewById(R.id.main_toolbar_head_image);
        headLayout = (RelativeLayout) findViewById(R.id.main_toolbar_head_layout);
        headLayout.setOnClickListener(this.clickListener);

        //添加左边导航栏
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // When the activity was restarted by a day/night switch, the drawer is reopened so the
        // user lands where the mode button was pressed.
        if (ResourceUtils.isModeSwitching && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        // Must come before refreshUserInfo, which uses the drawer views assigned here.
        initNavigationViews();//头像和导航items初始化接口

        refreshUserInfo();//刷新用户信息：登录+未登录

        // Single-tab mode hides the toolbar avatar and locks the drawer closed, overriding the
        // setup above.
        if (AdConfig.getInstance().singleTabMode) {
            headLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void restoreFragments(Bundle savedInstanceState) {
        // After recreation the fragment manager has already re-attached the old fragments; looking
        // them up by the class-name tag that switchTab adds them with reuses them instead of
        // stacking duplicates.
        if (savedInstanceState != null) {
            FragmentManager manager = getSupportFragmentManager();
            homeFragment = (HomeFragment) manager.findFragmentByTag(HomeFragment.class.getName());
            shelfFragment = (BookShelfFragment) manager.findFragmentByTag(BookShelfFragment.class.getName());
            cityFragment = (CityFragment) manager.findFragmentByTag(CityFragment.class.getName());
            rankFragment = (RankFragment) manager.findFragmentByTag(RankFragment.class.getName());
            discoverFragment = (DiscoverFragment) manager.findFragmentByTag(DiscoverFragment.class.getName());
            selectedIndex = savedInstanceState.getInt("index");
        }

        // Single-tab mode keeps only HomeFragment; otherwise the four fragments fill tabFragments
        // in the same order as tabButtons.
        if (AdConfig.getInstance().singleTabMode) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            tabFragments = new Fragment[]{
                    homeFragment
            };

        } else {
            if (shelfFragment == null) {
                shelfFragment = new BookShelfFragment();
            }
            if (cityFragment == null) {
                cityFragment = new CityFragment();
            }
            if (rankFragment == null) {
                rankFragment = new RankFragment();
            }
            if (discoverFragment == null) {
                discoverFragment = new DiscoverFragment();
            }
            tabFragments = new Fragment[]{
                    shelfFragment,
                    cityFragment,
                    rankFragment,
                    discoverFragment
            };
        }

        // With no saved state, the tab comes from ResourceUtils.savedTabIndex, which the day/night
        // switch sets before restarting.
        if (selectedIndex == -1) {
            selectedIndex = ResourceUtils.savedTabIndex;
        }
        switchTab();
    }

    /**
     * Finds the tab whose button id equals the clicked view's id; a view matching no button
     * changes nothing.
     */
    public void onTabClicked(View view) {
        int length = tabButtons.length;
        for (int i = 0; i < length; i++) {
            if (view.getId() == tabButtons[i].getId()) {
                selectedIndex = i;
                switchTab();
                break;
            }
        }
    }

    private void switchTab() {
        // The fragment transaction runs only when the tab changes; selecting the shown tab again
        // only refreshes button states below.
        if (currentIndex != selectedIndex) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentIndex >= 0) {
                transaction.hide(tabFragments[currentIndex]);
            }
            // A fragment is added once, tagged with its class name so restoreFragments can find it
            // later; after that it is only hidden and shown, which keeps its state.
            if (!tabFragments[selectedIndex].isAdded()) {
                transaction.add(R.id.fragment_container, tabFragments[selectedIndex],
                        tabFragments[selectedIndex].getClass().getName());
            }
            // Allowing state loss keeps a tab switch requested after the state was saved, from
            // onNewIntent for example, from throwing.
            transaction.show(tabFragments[selectedIndex]).commitAllowingStateLoss();
        }

        // Exactly one button ends up selected: the old one is cleared before the new one is set.
        if (currentIndex >= 0) {
            tabButtons[currentIndex].setSelected(false);
        }
        tabButtons[selectedIndex].setSelected(true);

        currentIndex = selectedIndex;

        // In four-tab mode the toolbar avatar is hidden on the city tab (index 1) and shown on the
        // others; single-tab mode leaves it hidden.
        if (!AdConfig.getInstance().singleTabMode) {
            if (currentIndex == 1) {
                headLayout.setVisibility(View.GONE);
            } else {
                headLayout.setVisibility(View.VISIBLE);
            }
        }

        // Opening the discover tab (index 3) for the first time hides its tag and persists that,
        // so the tag does not return on later launches.
        if (currentIndex == 3 && !gameTagSeen) {
            //游戏标签已读
            discoverTagImage.setVisibility(View.GONE);
            AdConfigManager.getInstance().putBoolean("SP_IS_VISIBLE_GAME_TAG_VIEW_KEY", true);
            gameTagSeen = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key by restoreFragments when the activity is recreated.
        outState.putInt("index", selectedIndex);
    }

    /**
     * Back is handled in priority order: close the open drawer, leave shelf or home edit mode,
     * otherwise use the double-press exit.
     */
    private void handleBack() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (shelfFragment != null) {
            if (shelfFragment.isEditMode()) {
                //编辑模式，则退出编辑模式返回主界面
                shelfFragment.setEditMode(false, -1);
            } else {
                // Double-press exit: a press more than 2000 ms after the last one shows a toast
                // and records the time; a press within 2000 ms exits. For example, presses at t
                // and t+1500 exit, while t and t+2500 only show the toast twice. lastBackTime
                // starts at 0, so the first press always shows the toast.
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    ToastUtils.show(this, ResourceUtils.getString(R.string.main_logout_txt));
                    lastBackTime = System.currentTimeMillis();
                } else {
                    exitApp();
                }
            }

        } else if (homeFragment != null && homeFragment.isEditMode()) {
            homeFragment.setEditMode(false, -1);

        } else {
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                ToastUtils.show(this, ResourceUtils.getString(R.string.main_logout_txt));
                lastBackTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Stops networking, reports the process end to analytics, releases the cache and finishes the
     * other activities before finishing this one.
     */
    private void exitApp() {
        NetManager.getInstance().stop();
        MobclickAgent.onKillProcess(MainActivity.this);
        CacheManager.getInstance().release();
        ActivityNavigator.getInstance().finishAll(MainActivity.this);
        //停止推送
        if (PushSwitch.getInstance().isEnabled()) {
            PushManager.stopWork(MainActivity.this);
        }
        //注销订阅消息
        unregisterReceiver(homeWatcher);
        homeWatcher = null;
        finish();
        // The process is ended only when NetManager asks for it; otherwise finishing the
        // activities is the exit.
        if(NetManager.getInstance().needsExit()) {
            System.exit(0);
        }
    }

    /**
     * Logged in: show the drawer's user block and the stored name, keeping the previous text when
     * the name is empty. Logged out: show the login block and reset the toolbar avatar to its
     * default image.
     */
    private void refreshUserInfo() {
        if (LoginManager.getInstance().isLogin()) {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.INVISIBLE);
            User user = LoginManager.getInstance().getUser();
            if (!TextUtils.isEmpty(user.getName())) {
                navNameText.setText(user.getName());
            }
        } else {
            userInfoLayout.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            toolbarHeadImage.setImageResource(R.drawable.ham);
        }

        refreshTagVisibility();
    }

    /**
     * The toolbar dot is shared with unread news, so it is hidden only when the drawer's news dot
     * is not visible; the drawer's info dot depends on the info check alone.
     */
    private void refreshTagVisibility() {
        if (LoginManager.getInstance().needsCompleteInfo()) {
            toolbarNewsTagImage.setVisibility(View.VISIBLE);
            navTagImage.setVisibility(View.VISIBLE);
        } else {
            if (navNewsTagImage.getVisibility() != View.VISIBLE) {
                toolbarNewsTagImage.setVisibility(View.GONE);
            }
            navTagImage.setVisibility(View.GONE);
        }
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        protected void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.main_toolbar_head_layout:
                    //引入系统自带的导航栏抽屉布局
                    drawerLayout.openDrawer(GravityCompat.START);
                    break;

                case R.id.function_navigation_user_info_layout:
                    // Opens the completion screen only when the user still has info to complete;
                    // otherwise the tap does nothing.
                    if (LoginManager.getInstance().needsCompleteInfo()) {
                        Intent intent = new Intent(MainActivity.this, CompleteInfoActivity.class);
                        // Request code 100 matches the branch in onActivityResult that refreshes
                        // the drawer's user.
                        ActivityNavigator.getInstance().startActivityForResult(MainActivity.this, intent, 100);
                    }
                    break;

                case R.id.main_left_dashang_bt:
                    //赏金
                    Intent intent = new Intent(MainActivity.this, PayActivity.class);
                    ActivityNavigator.getInstance().startActivity(MainActivity.this, intent);
                    break;

                case R.id.function_navigation_logout:
                    //退出
                    LoginManager.getInstance().logout(MainActivity.this);
                    break;

                case R.id.function_navigation_login:
                    //注册登录窗口
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                    ActivityNavigator.getInstance().startActivity(MainActivity.this, intent);
                    break;

                case R.id.function_navigation_news:
                    //启动消息中心
                    intent = new Intent(MainActivity.this, MyNewsActivity.class);
                    ActivityNavigator.getInstance().startActivity(MainActivity.this, intent);
                    break;

                case R.id.function_navigation_myfootprint:
                    //已经阅读的章节
                    intent = new Intent(MainActivity.this, MyFootprintActivity.class);
                    ActivityNavigator.getInstance().startActivity(MainActivity.this, intent);
                    break;

                case R.id.function_navigation_mybooklist:
                    //我的书单
                    if (!LoginManager.getInstance().isLogin()) {
                        intent = new Intent(MainActivity.this, LoginActivity.class);
                        ActivityNavigator.getInstance().startActivity(MainActivity.this, intent);
                        break;
                    }
                    intent = new Intent(MainActivity.this, MyBookListActivity.class);
                    ActivityNavigator.getInstance().startActivity(MainActivity.this, intent);
                    break;

                case R.id.function_navigation_cache_manager:
                    //缓存管理
                    intent = new Intent(MainActivity.this, DownloadTxtListActivity.class);
                    MainActivity.this.startActivity(intent);
                    break;

                case R.id.function_navigation_evaluate:
                    //给个好评
                    ConfigManager.getInstance().rateApp(MainActivity.this);
                    break;

                case R.id.function_navigation_share_friend:
                    //推荐朋友
                    AppDialogs.share(MainActivity.this, null, 1);
                    break;

                case R.id.function_navigation_feedback:
                    //意见反馈
                    AppDialogs.sendFeedback(MainActivity.this,
                            ResourceUtils.getString(R.string.main_send_message_app_txt),
                            "");
                    break;

                // Sets the static flags that the next MainActivity instance reads: isModeSwitching
                // skips startup work and reopens the drawer, savedTabIndex restores the current
                // tab.
                case R.id.function_navigation_mode_layout:
                    //昼夜切换
                    ResourceUtils.isModeSwitching = true;
                    //保存当前界面
                    ResourceUtils.savedTabIndex = currentIndex;
                    // Scrolls the shelf to the top before the restart when it has been added.
                    if (shelfFragment.isAdded()) {
                        shelfFragment.scrollToTop();
                    }

                    // Flips the app-wide night mode and stores the new choice in the application
                    // object, which refreshModeText and the next launch read.
                    if (SampleApplicationLike.getAppClient().isNight()) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        SampleApplicationLike.getAppClient().setDayNight(false);

                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        SampleApplicationLike.getAppClient().setDayNight(true);
                    }
                    //重启主界面
                    finish();
                    // The first override removes this activity's exit animation; the second gives
                    // the new MainActivity a fade.
                    overridePendingTransition(0, 0);
                    MainActivity.this.startActivity(new Intent(MainActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.activity_enteralpha, R.anim.activity_exitalpha);

                    // Started after the new MainActivity so it sits on top of it during the
                    // switch.
                    MainActivity.this.startActivity(new Intent(MainActivity.this, ChangeNightModeActivity.class));
                    overridePendingTransition(0, 0);
                    break;

                case R.id.function_navigation_set:
                    //设置界面
                    intent = new Intent(MainActivity.this, SetActivity.class);
                    ActivityNavigator.getInstance().startActivity(MainActivity.this, intent);
                    break;

                // Loads a rewarded video ad; the ad manager also receives the lifecycle callbacks
                // in onResume, onPause and onDestroy.
                case R.id.function_video_ad_layout:
                    RewardedVideoAdManager.getInstance().loadAd(MainActivity.this, "YOUR_ADMOB_REWARDED_AD_UNIT_ID");
                    break;
            }
        }
    };

    private void initNavigationViews() {
        userInfoLayout = (LinearLayout) findViewById(R.id.function_navigation_head_layout);
        loginLayout = (LinearLayout) findViewById(R.id.function_navigation_login_layout);
        navHeadImage = (ImageView) findViewById(R.id.function_navigation_head_image);
        navNameText = (TextView) findViewById(R.id.function_navigation_name_txt);
        navTagImage = (ImageView) findViewById(R.id.function_navigation_tag_image);

        modeText = (TextView) findViewById(R.id.function_navigation_mode_txt);
        TextView login = (TextView) findViewById(R.id.function_navigation_login);
        // Set selected, presumably so its selected-state drawable or text style applies.
        login.setSelected(true);
        login.setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_user_info_layout).setOnClickListener(clickListener);
        findViewById(R.id.main_left_dashang_bt).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_logout).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_myfootprint).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_mybooklist).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_cache_manager).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_share_friend).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_feedback).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_news).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_evaluate).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_set).setOnClickListener(clickListener);
        findViewById(R.id.function_navigation_mode_layout).setOnClickListener(clickListener);

        findViewById(R.id.function_video_ad_layout).setOnClickListener(clickListener);
    }

    /**
     * The label and icon offer the mode the user can switch to: in night mode it shows the day
     * option, and in day mode the night option.
     */
    private void refreshModeText() {
        Drawable drawable;
        if (SampleApplicationLike.getAppClient().isNight()) {
            drawable = getResources().getDrawable(R.drawable.lm_day);
            modeText.setText(ResourceUtils.getString(R.string.app_model_day_txt));
        } else {
            drawable = getResources().getDrawable(R.drawable.lm_night);
            modeText.setText(ResourceUtils.getString(R.string.app_model_night_txt));
        }
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        modeText.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Clears the mode-switch flag once the new window gains focus, so later recreations count
        // as normal launches; until then initThirdParty and initViews still see the switch.
        if (hasFocus) {
            ResourceUtils.isModeSwitching = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100, from the user-info screen, is handled; other results are ignored.
        switch (requestCode) {
            case 100://修改用户信息
                refreshUserInfo();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the rewarded video ad manager, as onPause and onDestroy do.
        RewardedVideoAdManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RewardedVideoAdManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when exitApp has already unregistered the receiver.
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher);
        }
        RewardedVideoAdManager.getInstance().onDestroy();
    }
}
