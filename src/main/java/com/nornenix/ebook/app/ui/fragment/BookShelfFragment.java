/*
 * Shows the user's collected books as a pull-to-refresh list or grid, with a ShelfPresenter doing
 * the loading, refreshing, renaming and deleting. Results come back through the BookShelfView
 * callbacks: showShelf, onBooksLoaded and onBooksRefreshed. Setup runs initViews and then initData
 * from onActivityCreated. showShelf picks the item layout and layout manager from the stored shelf
 * mode, fills the adapter and may add placeholder entries plus an ad header. Slow work such as
 * deleting books or fetching default books runs on BackgroundExecutor and posts its UI changes
 * back through handler. setEditMode keeps edit mode, the toolbar menu and the bottom bar in step,
 * and EventBus messages both trigger refreshes and announce edit-mode changes.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.ad.ShelfAdController;
import com.nornenix.ebook.app.ad.ShelfAdLoader;
import com.nornenix.ebook.app.adapter.BookShelfAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.CollectBook;
import com.nornenix.ebook.app.manager.AppDialogs;
import com.nornenix.ebook.app.manager.CacheManager;
import com.nornenix.ebook.app.manager.LoginManager;
import com.nornenix.ebook.app.mvp.presenter.ShelfPresenter;
import com.nornenix.ebook.app.mvp.view.BookShelfView;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseFragment2;
import com.nornenix.ebook.app.ui.activity.BookDetailActivity;
import com.nornenix.ebook.app.ui.activity.BookNovelDirActivity;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;
import com.nornenix.ebook.app.ui.activity.ImportFileActivity;
import com.nornenix.ebook.app.ui.activity.LoginActivity;
import com.nornenix.ebook.app.ui.activity.MainActivity;
import com.nornenix.ebook.app.ui.activity.WifiBookActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.PushSwitch;
import com.nornenix.ebook.app.utils.AppConstants;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.NetworkUtils;
import com.nornenix.ebook.app.utils.OnViewClickListener;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.ToastUtils;
import com.nornenix.ebook.app.widget.DialogTips;
import com.nornenix.ebook.app.widget.EditBottomBar;
import com.nornenix.ebook.app.widget.ItemActionDialog;
import com.nornenix.ebook.app.widget.ReNameDialog;
import com.nornenix.ebook.app.widget.ViewModeDialog;
import com.nornenix.ebook.app.widget.easyrv.EasyRecyclerView;
import com.nornenix.ebook.app.widget.popup.PopupMenu;
import com.nornenix.ebook.app.widget.popup.PopupMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 书架
 */
public class BookShelfFragment extends BaseFragment2<CollectBook> implements Toolbar.OnMenuItemClickListener, RecyclerArrayAdapter.OnItemClickListener, BookShelfView {
    /**
     * Holds the search, more and edit-ok menu items; updateToolbarMenu shows either the first two
     * or only edit-ok, depending on edit mode.
     */
    private Toolbar toolbar;
    /**
     * Anchor view for the popup built by showMoreMenu when the "more" toolbar item is tapped.
     */
    private View moreTagView;

    //列表模式或网格模式
    private boolean isListMode;

    //没有书时候的界面
    private View emptyView;

    /**
     * Created once in initData and reused by every rebuild. Click callbacks receive adapter data
     * positions, so code that calls notifyItemChanged adds getHeaderCount to reach the matching
     * RecyclerView position.
     */
    private BookShelfAdapter shelfAdapter;
    /**
     * Created first in initData because addDefaultBooksIfNeeded and the rest of setup already call
     * into it.
     */
    private ShelfPresenter shelfPresenter;

    /**
     * Created lazily by ensureEditBar; every caller runs ensureEditBar before touching it, so it
     * is never used while null.
     */
    private EditBottomBar editBottomBar;
    /**
     * Built on first use and kept, so later openings only move the selection to the current shelf
     * mode.
     */
    private ViewModeDialog viewModeDialog;
    /**
     * The most recent long-press menu, kept only so onPause can dismiss it.
     */
    private ItemActionDialog itemActionDialog;
    /**
     * Created lazily on the UI thread inside showProgressDialog and reused for every later
     * message.
     */
    private ProgressDialog progressDialog;

    //是否是强制刷新，主要用于登陆的时候刷新
    private boolean forceRefresh;
    /**
     * Set the first time showShelf starts a refresh by itself, or by startRefreshing, so that
     * later showShelf rebuilds do not start another one.
     */
    private boolean refreshTriggered;
    //条目布局
    private int itemLayoutRes;

    /**
     * The header wrapper around adView, kept so the ad-close callback can remove this same
     * instance from the adapter.
     */
    private RecyclerArrayAdapter.ItemView adHeader;

    //书架头部广告
    private View adView;

    //书架广告加载器
    private ShelfAdLoader shelfAdLoader;

    //备用shelf广告控制器
    private ShelfAdController backupAdLoader;
    /**
     * Read from AdConfig in initData; both this flag and AdConfig.newBookItemRemoved must allow it
     * before the placeholder is inserted.
     */
    private boolean showNewBookItem;
    /**
     * Read from AdConfig in initData; grid mode inserts addBookItem only while this is true and
     * AdConfig.addBookItemRemoved is false.
     */
    private boolean showAddBookItem;
    /**
     * Placeholder entry with NEW_BOOK_ITEM_ID, shown only in list mode at index 3. It uses view
     * type 2 when the backup shelf ad config is marked new and view type 1 otherwise.
     */
    private CollectBook newBookItem;
    /**
     * Placeholder entry with ADD_BOOK_ITEM_ID and view type 4, shown only in grid mode at index 0.
     */
    private CollectBook addBookItem;

    /**
     * Wall-clock time in milliseconds of the last refresh that actually reached the presenter;
     * onRefresh compares against it to throttle pulls.
     */
    private long lastRefreshTime;

    /**
     * Ends the pull-to-refresh indicator. Callers remove any pending copy before posting it again,
     * so at most one delayed stop is queued.
     */
    private Runnable stopRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.setRefreshing(false);
        }
    };

    /**
     * Only inflates the layout; views are looked up later in initViews, once getView returns this
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_shelf, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because initData leads to showShelf, which uses recyclerView
        // and toolbar.
        initViews();
        initData();
    }

    private void initViews() {
        // Sets up the toolbar with an empty title and this fragment as the menu click handler.
        toolbar = (Toolbar) getView().findViewById(R.id.fragment_shelf_toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.toolbar_menu_book_shelf);
        toolbar.setOnMenuItemClickListener(this);
        moreTagView = getView().findViewById(R.id.fragment_shelf_toolbar_more_tag);

        // recyclerView is a field inherited from BaseFragment2 and is assigned here.
        recyclerView = (EasyRecyclerView) getView().findViewById(R.id.easy_recyclerview);
        // Stops horizontal drags, such as swipes on shelf rows, from being taken as a
        // pull-to-refresh gesture.
        recyclerView.getPtrClassicFrameLayout().disableWhenHorizontalMove(true);
        recyclerView.setDispatchTouch(true);
    }

    private void initData() {
        shelfPresenter = new ShelfPresenter(this);
        // When default books are being fetched in the background, setup stops here. The background
        // task reloads the books itself when it finishes.
        if (addDefaultBooksIfNeeded()) {
            return;
        }
        showNewBookItem = AdConfig.getInstance().isShowNewBookItem();
        if (showNewBookItem) {
            newBookItem = new CollectBook();
            newBookItem.setCollectId(AppConstants.NEW_BOOK_ITEM_ID);
            // A backup shelf ad config that is marked new makes the placeholder render as new
            // (view type 2) instead of the plain view type 1.
            if (AdConfig.getInstance().isMarkedNew(AdConfig.getInstance().getBackupShelfAdConfig())) {
                newBookItem.setNew(true);
                newBookItem.setItemViewType(2);
            } else {
                newBookItem.setItemViewType(1);
            }
        }
        showAddBookItem = AdConfig.getInstance().isShowAddBookItem();
        // The null check keeps a single addBookItem instance, so later remove calls find the same
        // object.
        if (showAddBookItem && addBookItem == null) {
            addBookItem = new CollectBook();
            addBookItem.setCollectId(AppConstants.ADD_BOOK_ITEM_ID);
            addBookItem.setItemViewType(4);
        }
        shelfAdapter = new BookShelfAdapter(getActivity());
        // Asks the presenter for the shelf; the data comes back through this fragment's view
        // callbacks.
        shelfPresenter.loadShelf();
        // Runs after the adapter exists, because every listener is registered on shelfAdapter.
        initAdapterListeners();
    }

    /**
     * Returns true only when a background fetch of default books was started, and the caller then
     * skips the rest of setup. It returns false at once when the shelf already has books.
     * Otherwise the comma-separated id list is split; when no ids are queued, the empty view is
     * shown and false is returned.
     */
    private boolean addDefaultBooksIfNeeded() {
        if (ResourceUtils.hasShelfBooks()) {
            return false;
        }
        String defaultBooks = "";
        boolean addedDefaultBooks = false;
        if (!TextUtils.isEmpty(defaultBooks)) {
            String[] books = defaultBooks.split(",");
            if (books.length > 0) {
                addDefaultBooks(books);
                addedDefaultBooks = true;
            }
        }
        if (addedDefaultBooks) {
            return true;
        }
        showEmptyView();
        return false;
    }

    /**
     * Rebuilds the shelf from scratch: it clears the adapter, picks the layout and layout manager
     * for the mode, refills the books, adds the placeholders, attaches the recycler and ad header,
     * and may start a first refresh.
     */
    @Override
    public void showShelf(boolean listMode) {
        shelfAdapter.clear();
        isListMode = listMode;
        // In list mode, shelf mode 0 uses the regular list row and any other mode uses the small
        // row. In grid mode, shelf mode 2 gives a 3-column grid and any other mode gives the small
        // 4-column grid. For example, mode 3 with listMode false gives 4 columns of small cells.
        if (isListMode) {
            try {
                if (PushSwitch.getInstance().getShelfMode() == 0) {
                    itemLayoutRes = R.layout.item_book_shlef_list;
                } else {
                    itemLayoutRes = R.layout.item_book_shlef_list_small;
                }
                // The adapter needs the row layout and mode before rows are bound, so this is set
                // before the layout manager is attached.
                shelfAdapter.setLayoutConfig(itemLayoutRes, listMode);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int columnNum;
                if (PushSwitch.getInstance().getShelfMode() == 2) {
                    itemLayoutRes = R.layout.include_book_shelf_grid;
                    columnNum = 3;
                } else {
                    itemLayoutRes = R.layout.include_book_shelf_grid_small;
                    columnNum = 4;
                }
                shelfAdapter.setLayoutConfig(itemLayoutRes, listMode);
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnNum, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Real books go in before the placeholders, so the count checks below count only books.
        shelfAdapter.addAll(shelfPresenter.getBooks());
        if (isListMode) {
            // The new-book placeholder needs at least three books. With 5 books it becomes the
            // fourth entry at index 3; with 2 books it is left out.
            if (newBookItem != null && !AdConfig.getInstance().newBookItemRemoved && shelfAdapter.getCount() >= 3 && showNewBookItem) {
                shelfAdapter.addTop(3, newBookItem);
            }
        } else {
            // In grid mode the add-book placeholder is put first whenever at least one book is
            // present.
            if (addBookItem != null && !AdConfig.getInstance().addBookItemRemoved && shelfAdapter.getCount() > 0 && showAddBookItem) {
                shelfAdapter.addTop(0, addBookItem);
            }
        }
        setupRecyclerView(recyclerView, shelfAdapter, true, false);
        boolean hasBooks = ResourceUtils.hasShelfBooks();
        // The header ad is only considered when the shelf has books.
        updateHeaderAd(hasBooks);
        // In pure mode no automatic refresh is started; the recycler is only prepared.
        if (ResourceUtils.pureMode) {
            ResourceUtils.prepareRecyclerView(recyclerView.getRecyclerView());
        } else {
            // This is false only when a user object exists but isLogin reports false; in that case
            // no automatic refresh starts.
            boolean needLogin = LoginManager.getInstance().getUser() == null || LoginManager.getInstance().isLogin();
            // The automatic refresh fires once per fragment instance, and only for a non-empty
            // shelf.
            if (hasBooks && !refreshTriggered && shelfAdapter.getCount() > 0 && needLogin) {
                refreshTriggered = true;
                recyclerView.setRefreshing(true);
            }
        }
    }

    /**
     * Throttles pulls. A non-forced refresh within 5 minutes of the last one only schedules the
     * indicator to stop after 2 seconds. For example, with the last refresh at 10:00, a pull at
     * 10:02 is dropped and a pull at 10:06 reaches the presenter. A forced refresh always goes
     * through.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        try {
            if (!forceRefresh) {
                long now = System.currentTimeMillis();
                if (now - lastRefreshTime < 5 * 60 * 1000L) {
                    handler.removeCallbacks(stopRefreshRunnable);
                    handler.postDelayed(stopRefreshRunnable, 2000);
                    return;
                }
            }
            // The time is recorded before calling the presenter, so a failing refresh still counts
            // toward the 5-minute window.
            lastRefreshTime = System.currentTimeMillis();
            shelfPresenter.refresh(forceRefresh);
            if (forceRefresh) {
                handler.post(stopRefreshRunnable);
            }
            // forceRefresh applies to one refresh only and is reset right after use.
            forceRefresh = false;
            // The indicator stops after 2 seconds whatever the presenter does, unless a result
            // callback stops it sooner.
            handler.removeCallbacks(stopRefreshRunnable);
            handler.postDelayed(stopRefreshRunnable, 2000);
        } catch (Exception e) {
            // On failure the indicator is still stopped after 2 seconds, so the spinner never
            // stays on.
            e.printStackTrace();
            handler.removeCallbacks(stopRefreshRunnable);
            handler.postDelayed(stopRefreshRunnable, 2000);
        }
    }

    @Override
    protected void onEvent(EventMessage eventMessage) {
        String action = eventMessage.getKey();
        if ("refresh_shelf_book".equals(action)) {
            refreshShelf();
        } else if ("CHECK_SHELF_BOOK_EMPTY_KEY".equals(action)) {
            if (ResourceUtils.hasShelfBooks() && emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else if ("SWITCH_FOREGROUND_KEY".equals(action)) {
            // The data is unboxed as boolean. A refresh starts only when coming from the
            // background with a non-empty shelf and no refresh already running. It is not forced,
            // so the 5-minute throttle in onRefresh still applies.
            boolean fromBackground = (boolean) eventMessage.getData();
            if (fromBackground && shelfAdapter != null && shelfAdapter.getCount() > 0 && !recyclerView.getPtrClassicFrameLayout().isRefreshing()) {
                startRefreshing(false);
            }
        } else if (AppConstants.OPEN_FIRST_ITEM_KEY.equals(action)) {
            // Opens the item at the placeholder slot index: 3 in list mode, 0 in grid mode.
            // onItemClick ignores placeholders and catches any exception from the lookup.
            if (isListMode) {
                onItemClick(3);
            } else {
                onItemClick(0);
            }
        } else if ("login_action".equals(action)) {
            // The login result comes in the first argument. Only a successful login starts a
            // refresh, and that refresh is forced past the throttle.
            boolean success = (boolean) eventMessage.getArgs()[0];
            if (success) {
                startRefreshing(success);
            }
        }
    }

    /**
     * A non-empty shelf hides the empty view and reloads the books from the presenter. Otherwise
     * the default-book or empty-view path runs again.
     */
    private void refreshShelf() {
        if (ResourceUtils.hasShelfBooks()) {
            if (emptyView != null && emptyView.getVisibility() != View.GONE) {
                emptyView.setVisibility(View.GONE);
            }
            shelfPresenter.reloadBooks();
        } else {
            addDefaultBooksIfNeeded();
        }
    }

    /**
     * Runs entirely on the background executor and fetches each book id one by one with blocking
     * requests. Ids whose request or parse yields null are skipped. If at least one book was
     * added, the presenter reload is posted to the UI thread; otherwise the empty view is posted.
     * showProgress and hideLoading post to handler themselves, so they can be called from this
     * thread.
     */
    private void addDefaultBooks(final String[] bookIds) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showProgress(ResourceUtils.getString(R.string.main_bookshelf_add_defult_book));
                boolean loaded = false;
                for (String bookId : bookIds) {
                    JSONObject bookJson = BookRequestManager.requestJson(UrlBuilder.bookInfoUrl(bookId), true, false, true);
                    if (null != bookJson) {
                        Book book = GsonDataHelper.formBook(bookJson);
                        if (null != book) {
                            shelfPresenter.addBook(book);
                            loaded = true;
                        }
                    }
                }
                hideLoading();
                if (loaded) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            shelfPresenter.reloadBooks();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showEmptyView();
                        }
                    });
                }
            }
        });
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in emptyView and later
     * calls only make it visible. Pull-to-refresh is turned off in a post, after the current
     * layout pass. onBooksLoaded and onBooksRefreshed turn it back on.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            ViewStub viewStub = (ViewStub) getView().findViewById(R.id.fragment_book_shelf_empty_layout);
            emptyView = viewStub.inflate();
            View itemView = emptyView.findViewById(R.id.fragment_book_shelf_category_layout);
            // Tapping the category area goes to itemClickListener, which opens MainActivity with
            // type 1002.
            itemView.setOnClickListener(itemClickListener);
        }
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.getPtrClassicFrameLayout().setEnabled(false);
            }
        });
    }

    /**
     * Only acts when shelf ads are enabled and there are books. The ad view is loaded once, and
     * the header is added only while the adapter has no headers, so repeated showShelf calls never
     * stack ad headers.
     */
    private void updateHeaderAd(boolean hasBooks) {
        if (AdConfig.getInstance().isShelfAdEnabled() && hasBooks) {
            if (adView == null) {
                loadShelfAd();
            }
            if (shelfAdapter != null && shelfAdapter.getHeaderCount() == 0) {
                adHeader = new RecyclerArrayAdapter.ItemView() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        // The header shows the shared adView instance built by loadShelfAd rather
                        // than inflating a new view.
                        return adView;
                    }

                    @Override
                    public void onBindView(View headerView) {
                    }
                };
                shelfAdapter.addHeader(adHeader);
            }
        }
    }


    /**
     * Does nothing in pure mode. Otherwise it stores the force flag, which the next onRefresh
     * reads and clears, and shows the refresh indicator.
     */
    public void startRefreshing(boolean forceRefresh) {
        if (!ResourceUtils.pureMode) {
            this.forceRefresh = forceRefresh;
            refreshTriggered = true;
            recyclerView.setRefreshing(true);
        }
    }

    public void scrollToTop() {
        ResourceUtils.scrollToTop(recyclerView.getRecyclerView());
    }

    /**
     * When refresh is true, the whole list is replaced on the UI thread and the placeholders are
     * put back in their slots. When it is false, only the new-book flag and latest chapter name of
     * the matching shelf items change. Either way, pull-to-refresh is re-enabled and the indicator
     * stopped.
     */
    @Override
    public void onBooksRefreshed(final List<CollectBook> books, boolean refresh) {
        if (refresh) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        shelfAdapter.clear();
                        shelfAdapter.addAll(books);
                        updateNewBookItem();
                        notifyShelfChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {//只更新新书标志
            // Ids of the new books, each with its latest chapter's name.
            HashMap<String, String> ids = new HashMap<>();
            // Maps each book flagged new to its latest chapter name, so each shelf item needs one
            // lookup.
            for (CollectBook book : books) {
                if (book.isNew()) {
                    ids.put(book.getCollectId(), book.getLastCapterName());
                }
            }
            if (ids.size() > 0) {
                try {
                    // Positions are captured now, while the UI updates are posted. With one
                    // header, a match at data position 2 updates data item 2 and notifies
                    // RecyclerView position 3.
                    int count = shelfAdapter.getCount();
                    for (int j = 0; j < count; j++) {
                        CollectBook item = shelfAdapter.getItem(j);
                        String id = item.getCollectId();
                        if (ids.containsKey(id)) {
                            final int position = j;
                            final String chapterName = ids.get(id);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    shelfAdapter.getItem(position).setNew(true);
                                    shelfAdapter.getItem(position).setLastCapterName(chapterName);
                                    shelfAdapter.notifyItemChanged(position + shelfAdapter.getHeaderCount());
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Pull-to-refresh may have been disabled by showEmptyView or edit mode; a finished refresh
        // turns it back on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.getPtrClassicFrameLayout().isEnabled()) {
                    recyclerView.getPtrClassicFrameLayout().setEnabled(true);
                }
            }
        });
        handler.post(stopRefreshRunnable);
    }

    /**
     * A null list leaves the adapter unchanged, but pull-to-refresh is still re-enabled.
     */
    @Override
    public void onBooksLoaded(List<CollectBook> books) {
        if (books != null) {
            try {
                shelfAdapter.clear();
                shelfAdapter.addAll(books);
                updateNewBookItem();
                notifyShelfChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!recyclerView.getPtrClassicFrameLayout().isEnabled()) {
            recyclerView.getPtrClassicFrameLayout().setEnabled(true);
        }
    }

    /**
     * Puts the placeholder for the current mode back into its slot after the list changed, by
     * removing it and inserting it again. For example, in list mode 4 books plus the placeholder
     * make 5 items; after removal 4 remain and it goes back at index 3. With 2 books plus the
     * placeholder, 2 remain after removal, so it stays out.
     */
    private void updateNewBookItem() {
        if (isListMode) {
            if (newBookItem != null) {
                if (shelfAdapter.getCount() >= 3 && showNewBookItem && !AdConfig.getInstance().newBookItemRemoved) {
                    shelfAdapter.remove(newBookItem);
                    if (shelfAdapter.getCount() >= 3) {
                        shelfAdapter.addTop(3, newBookItem);
                    }
                } else {
                    shelfAdapter.remove(newBookItem);
                }
            }
        } else {
            if (addBookItem != null) {
                if (shelfAdapter.getCount() > 0 && showAddBookItem && !AdConfig.getInstance().addBookItemRemoved) {
                    shelfAdapter.remove(addBookItem);
                    if (shelfAdapter.getCount() > 0) {
                        shelfAdapter.addTop(0, addBookItem);
                    }
                } else {
                    shelfAdapter.remove(addBookItem);
                }
            }
        }
    }

    /**
     * Removes placeholder entries on the UI thread. It also marks the current mode's placeholder
     * as removed in AdConfig, so later showShelf and updateNewBookItem calls keep it out. The flag
     * set depends on isListMode, not on which ids the map holds.
     */
    private void removeBooks(final Map<String, CollectBook> books) {
        if (books != null && books.size() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isListMode) {
                            Iterator<Map.Entry<String, CollectBook>> iter = books.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, CollectBook> entry = iter.next();
                                shelfAdapter.remove(entry.getValue());
                            }
                            AdConfig.getInstance().newBookItemRemoved = true;
                        } else {
                            Iterator<Map.Entry<String, CollectBook>> iter = books.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, CollectBook> entry = iter.next();
                                shelfAdapter.remove(entry.getValue());
                            }
                            AdConfig.getInstance().addBookItemRemoved = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    notifyShelfChanged();
                }
            });
        }
    }

    /**
     * Safe to call before initData has created the adapter; it then does nothing.
     */
    public void notifyShelfChanged() {
        if (shelfAdapter != null) {
            shelfAdapter.notifyDataSetChanged();
        }
    }


    private void initAdapterListeners() {
        shelfAdapter.setOnItemClickListener(this);
        shelfAdapter.setOnItemLongClickListener(this);

        // A new-book placeholder only leaves the adapter. A real book goes through the full
        // deleteBooks path. checkEmpty runs right away, while deleteBooks finishes later on the
        // background thread.
        shelfAdapter.setOnInViewClickListener(R.id.item_book_shelf_delete, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View parentView, View childView, Integer position) {
                CollectBook collectBook = shelfAdapter.getItem(position);
                if (AppConstants.NEW_BOOK_ITEM_ID.equals(collectBook.getCollectId())) {
                    HashMap<String, CollectBook> books = new HashMap<>();
                    books.put(collectBook.getCollectId(), collectBook);
                    removeBooks(books);
                } else {
                    List<CollectBook> deleteBooks = new ArrayList<>();
                    deleteBooks.add(shelfAdapter.getItem(position));
                    deleteBooks(deleteBooks);
                }
                recyclerView.checkEmpty();
            }
        });
    }

    /**
     * Uses the primary shelf ad config when it is available and falls back to the backup config
     * otherwise; each loader is created once and reused. Both loaders report to adCallback. When
     * neither config is available, adView stays null.
     */
    private void loadShelfAd() {
        JSONObject shelfJson = AdConfig.getInstance().getShelfAdConfig();
        boolean access = AdConfig.getInstance().isAdAvailable(shelfJson);
        if (access) {
            adView = View.inflate(getActivity(), R.layout.view_shelf_ad_layout, null);
            if (shelfAdLoader == null) {
                shelfAdLoader = new ShelfAdLoader();
            }
            shelfAdLoader.load(adView, getActivity(), shelfJson, adCallback);
        } else {
            JSONObject backupJson = AdConfig.getInstance().getBackupShelfAdConfig();
            boolean backupAccess = AdConfig.getInstance().isAdAvailable(backupJson);
            if (backupAccess) {
                adView = View.inflate(getActivity(), R.layout.view_shelf_ad_layout, null);
                if (backupAdLoader == null) {
                    backupAdLoader = new ShelfAdController();
                }
                backupAdLoader.load(adView, getActivity(), backupJson, adCallback);
            }
        }
    }

    /**
     * A position of 0 or more preselects that item; callers pass -1 for no preselection.
     * showEditBar resets the count to 0 before the toggle sets the real count. Pull-to-refresh and
     * item swiping are both off while editing, and the toolbar menu is switched to match.
     */
    public void setEditMode(boolean isEditMode, int position) {
        shelfAdapter.setEditMode(isEditMode);
        if (isEditMode) {
            showEditBar();
            if (position >= 0) {
                ensureEditBar();
                editBottomBar.setSelectedCount(shelfAdapter.toggleSelection(position));
            }
            recyclerView.getPtrClassicFrameLayout().setEnabled(false);
        } else {
            recyclerView.getPtrClassicFrameLayout().setEnabled(true);
            hideEditBar();
        }
        updateToolbarMenu();
        if (shelfAdapter != null) {
            shelfAdapter.setSwipeEnabled(!isEditMode);
        }
    }

    @Override
    public void showToast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastUtils.show(getActivity(), msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * All dialog work is posted to the UI thread, so background tasks such as deleteBooks and
     * addDefaultBooks can call it. Touches outside the dialog do not cancel it.
     */
    private void showProgressDialog(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                    }
                    progressDialog.setMessage(msg);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posted like showProgressDialog, so it runs after any show posted earlier; does nothing if no
     * dialog was ever created.
     */
    private void dismissProgressDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * showLoading and showProgress both end in showProgressDialog, and hideLoading ends in
     * dismissProgressDialog.
     */
    @Override
    public void showLoading(final String tips) {
        showProgress(tips);
    }

    @Override
    public void showProgress(final String tips) {
        showProgressDialog(tips);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    /**
     * Sends "main_headview_is_visible" with false while editing and true otherwise. It swaps
     * search and more for edit-ok in edit mode, and back again outside it.
     */
    private void updateToolbarMenu() {
        EventMessage<Boolean> event = new EventMessage<>();
        event.setKey("main_headview_is_visible");
        if (shelfAdapter.isEditMode()) {
            event.setData(false);
            toolbar.getMenu().findItem(R.id.book_shelf_action_search).setVisible(false);
            toolbar.getMenu().findItem(R.id.book_shelf_action_more).setVisible(false);
            toolbar.getMenu().findItem(R.id.book_shelf_action_edit_ok).setVisible(true);
        } else {
            event.setData(true);
            toolbar.getMenu().findItem(R.id.book_shelf_action_search).setVisible(true);
            toolbar.getMenu().findItem(R.id.book_shelf_action_more).setVisible(true);
            toolbar.getMenu().findItem(R.id.book_shelf_action_edit_ok).setVisible(false);
        }
        EventBus.getDefault().post(event);
    }

    private void ensureEditBar() {
        if (editBottomBar == null) {
            editBottomBar = new EditBottomBar(getActivity(), itemClickListener);
        }
    }

    /**
     * The bar is shown at the bottom of the window that holds the toolbar, starts with zero
     * selected, and posts an edit-mode-on event.
     */
    private void showEditBar() {
        ensureEditBar();
        editBottomBar.showAtLocation(toolbar, Gravity.BOTTOM, 0, 0);
        editBottomBar.setSelectedCount(0);
        postEditModeEvent(true);
    }

    /**
     * Posts the edit-mode-off event even when the bar was not showing.
     */
    private void hideEditBar() {
        ensureEditBar();
        if (editBottomBar != null && editBottomBar.isShowing()) {
            editBottomBar.dismiss();
        }
        postEditModeEvent(false);
    }

    /**
     * Tells other EventBus subscribers whether the shelf is entering or leaving edit mode.
     */
    private void postEditModeEvent(boolean enterEditMode) {
        EventMessage<Boolean> event = new EventMessage<>();
        event.setKey(AppConstants.EDIT_MODE_KEY);
        event.setData(enterEditMode);
        EventBus.getDefault().post(event);
    }

    /**
     * Reports false until initData has created the adapter.
     */
    public boolean isEditMode() {
        return shelfAdapter != null ? shelfAdapter.isEditMode() : false;
    }

    /**
     * Handles the long-press menu; what each position means depends on onlineBook. Online books: 0
     * opens details, 2 shares, 3 starts caching. Local books: 0 toggles sticking, 2 asks to
     * delete, 3 renames. Both kinds: 1 opens the chapter directory, 4 toggles sticking, 5 deletes,
     * 6 deletes the download, 7 opens a book dialog.
     */
    private class ItemMenuListener implements BaseRecyclerAdapter.OnItemClickListener {
        private CollectBook item;
        private boolean onlineBook;

        public ItemMenuListener(CollectBook item, boolean onlineBook) {
            this.item = item;
            this.onlineBook = onlineBook;
        }

        @Override
        public void onItemClick(View v, int position) {
            switch (position) {
                case 0:
                    if (onlineBook) {
                        Book detailBook = new Book();
                        // The detail page is given only the id, so it has to load the rest itself.
                        detailBook.setId(item.getCollectId());
                        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                        intent.putExtra("book", detailBook);
                        ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                    } else {
                        toggleStick(item);
                    }
                    break;
                case 1:
                    try {
                        // The directory page needs a full Book, so the shelf fields are copied
                        // over by toBook.
                        Book book = toBook(item);
                        if (book != null) {
                            Intent intent = new Intent(getActivity(), BookNovelDirActivity.class);
                            intent.putExtra("book", book);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    if (onlineBook) {
                        ResourceUtils.shareBook(getActivity(), item.getCollectId(), item.getName());
                    } else {
                        confirmDeleteBook(item);
                    }
                    break;
                case 3:
                    if (onlineBook) {
                        CacheManager.getInstance().startCache(getContext(), String.valueOf(item.getCollectId()), item.getName(), true, null);
                    } else {
                        //重命名
                        final ReNameDialog renameDialog = new ReNameDialog(getActivity(), item.getName());
                        renameDialog.setConfirmListener(new ReNameDialog.RenameConfirmListener() {
                            @Override
                            public void onConfirm() {
                                //数据库中修改
                                String name = renameDialog.getInputName();
                                // The new name is saved through the presenter, then the matching
                                // in-memory item is renamed and only its row is refreshed, with
                                // the header offset added. The loop stops at the first item whose
                                // id matches.
                                shelfPresenter.renameBook(item.getCollectId(), name);
                                //view中修改
                                String id = item.getCollectId();
                                int count = shelfAdapter.getCount();
                                for (int i = 0; i < count; i++) {
                                    CollectBook book = shelfAdapter.getItem(i);
                                    if (id.equals(book.getCollectId())) {
                                        book.setName(name);
                                        shelfAdapter.notifyItemChanged(i + shelfAdapter.getHeaderCount());
                                        break;
                                    }
                                }
                            }
                        });
                        renameDialog.setCancelListener(null);
                        renameDialog.setCanceledOnTouchOutside(false);
                        renameDialog.show();
                    }
                    break;
                case 4:
                    toggleStick(item);
                    break;
                case 5:
                    confirmDeleteBook(item);
                    break;
                case 6:
                    deleteDownloadedBook(item);
                    break;
                case 7:
                    AppDialogs.showBookDialog(getContext(), item.getName(), 2);
                    break;
            }
        }
    }

    /**
     * Asks for confirmation and then deletes the book's downloaded cache; the shelf entry itself
     * stays.
     */
    private void deleteDownloadedBook(final CollectBook book) {
        final String collectId = book.getCollectId();
        showTipsDialog(getContext(), getActivity().getString(R.string.download_is_delete_txt, book.getName()), new DialogTips.TipsConfirmListener() {
            @Override
            public void onConfirm() {
                CacheManager.getInstance().deleteCache(getActivity(), collectId, book.getName());
            }
        }, null, false);
    }

    /**
     * Shows a confirmation dialog; on confirm the single book goes through deleteBooks, like a
     * multi-selection delete.
     */
    private void confirmDeleteBook(final CollectBook book) {
        DialogTips tips = new DialogTips(getActivity());
        tips.setMessageText(ResourceUtils.getString(R.string.main_delete_if_affirm));
        tips.setConfirmListener(new DialogTips.TipsConfirmListener() {
            @Override
            public void onConfirm() {
                List<CollectBook> deleteBooks = new ArrayList<>();
                deleteBooks.add(book);
                deleteBooks(deleteBooks);
            }
        });
        tips.setCancelListener(null);
        tips.show();
    }

    /**
     * An empty stick time means the book is not stuck, so it gets the current time. Otherwise the
     * stick time is cleared and saveTime is set to now. All database rows with this collectId are
     * updated, then the books are reloaded so the adapter shows the new values.
     */
    private void toggleStick(CollectBook item) {
        try {
            ContentValues values = new ContentValues();
            String stickTime = item.getStickTime();
            if (TextUtils.isEmpty(stickTime)) {
                values.put("stickTime", String.valueOf(System.currentTimeMillis()));
            } else {
                values.put("stickTime", "");
                values.put("saveTime", String.valueOf(System.currentTimeMillis()));
            }
            DataSupport.updateAll(CollectBook.class, values, "collectId = ?", item.getCollectId());
            shelfPresenter.reloadBooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the shelf record's id, name, cover, type, author, description and first and last
     * chapter ids into a Book for the directory page.
     */
    private Book toBook(CollectBook item) {
        Book book = new Book();
        book.setId(item.getCollectId());
        book.setName(item.getName());
        book.setImg(item.getIcon());
        book.setCName(item.getBookType());
        book.setAuthor(item.getAuthor());
        book.setDesc(item.getDesc());
        book.setLastChapterId(item.getLastCapterId());
        book.setFirstChapterId(item.getFirstChapterId());
        return book;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.book_shelf_action_search:
                ResourceUtils.openSearch(getActivity());
                break;
            case R.id.book_shelf_action_more:
                showMoreMenu(moreTagView);
                break;
            case R.id.book_shelf_action_edit_ok:
                // The edit-ok item leaves edit mode without preselecting any item.
                setEditMode(false, -1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shared by the empty view's category area and the edit bar's buttons, told apart by view id.
     */
    private OnViewClickListener itemClickListener = new OnViewClickListener() {
        @Override
        protected void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.fragment_book_shelf_category_layout:
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("type", 1002);
                    ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                    break;
                case R.id.edit_select_all_bt:
                    // Select-all reports the number selected, and that number is passed both as
                    // the selected count and as the total.
                    int selectAmount = shelfAdapter.selectAll();
                    ensureEditBar();
                    editBottomBar.setAllSelected(selectAmount, selectAmount);
                    break;
                case R.id.edit_delete_bt:
                    final List<CollectBook> books = shelfAdapter.getSelectedBooks();
                    // Deletion waits for confirmation. With nothing selected, a toast is shown
                    // instead, and AdConfig.selectButtonTips picks which message.
                    if (books.size() > 0) {
                        DialogTips tips = new DialogTips(getActivity());
                        tips.setMessageText(ResourceUtils.getString(R.string.main_delete_if_affirm));
                        tips.setConfirmListener(new DialogTips.TipsConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteBooks(books);
                            }
                        });
                        tips.setCancelListener(null);
                        tips.show();
                    } else {
                        if (AdConfig.getInstance().selectButtonTips) {
                            ToastUtils.show(getActivity(), R.string.please_select_bt_txt);
                        } else {
                            ToastUtils.show(getActivity(), R.string.main_please_select_book);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds six popup entries in a fixed order, and the switch below relies on that order. The
     * order is: edit, view mode, upload progress, download progress, Wi-Fi import and local
     * import.
     */
    private void showMoreMenu(View anchor) {
        List<PopupMenuItem> itemList = new ArrayList<>();
        PopupMenuItem editMenuItem = new PopupMenuItem();
        editMenuItem.setIconRes(R.drawable.sj_ham_edit);
        editMenuItem.setTitle(ResourceUtils.getString(R.string.main_edit_txt));
        itemList.add(editMenuItem);

        PopupMenuItem bookStyleItem = new PopupMenuItem();
        bookStyleItem.setIconRes(R.drawable.sj_ham_jiu);
        bookStyleItem.setTitle(ResourceUtils.getString(R.string.main_bookrack_mode));
        itemList.add(bookStyleItem);

        PopupMenuItem uploadItem = new PopupMenuItem();
        uploadItem.setIconRes(R.drawable.upload_progress);
        uploadItem.setTitle(ResourceUtils.getString(R.string.main_edit_upload_progress_txt));
        itemList.add(uploadItem);

        PopupMenuItem downItem = new PopupMenuItem();
        downItem.setIconRes(R.drawable.down_progress);
        downItem.setTitle(ResourceUtils.getString(R.string.main_edit_download_progress_txt));
        itemList.add(downItem);

        PopupMenuItem wifiItem = new PopupMenuItem();
        wifiItem.setIconRes(R.drawable.from_wifi);
        wifiItem.setTitle(ResourceUtils.getString(R.string.main_edit_wifi_import_book_txt));
        itemList.add(wifiItem);

        PopupMenuItem localItem = new PopupMenuItem();
        localItem.setIconRes(R.drawable.local_book);
        localItem.setTitle(ResourceUtils.getString(R.string.main_edit_local_book_txt));
        itemList.add(localItem);

        PopupMenu popupMenu = new PopupMenu(getActivity(), itemList, new PopupMenu.PopupMenuListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Edit mode starts only when books exist and the adapter has items.
                        if (ResourceUtils.hasShelfBooks() && shelfAdapter.getCount() != 0) {
                            setEditMode(true, -1);
                        }
                        break;
                    case 1:
                        showViewModeDialog();
                        break;
                    case 2:
                        // Uploading and downloading progress first need a network connection, then
                        // a login, which opens LoginActivity when missing. The presenter is called
                        // only when the shelf has books.
                        if (!NetworkUtils.isConnected(getActivity())) {
                            showNoNetworkDialog();
                            break;
                        }
                        if (!LoginManager.getInstance().isLogin()) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                        } else {
                            if (ResourceUtils.hasShelfBooks()) {
                                shelfPresenter.uploadProgress();
                            }
                        }
                        break;
                    case 3:
                        if (!NetworkUtils.isConnected(getActivity())) {
                            showNoNetworkDialog();
                            break;
                        }
                        if (!LoginManager.getInstance().isLogin()) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                        } else {
                            if (ResourceUtils.hasShelfBooks()) {
                                shelfPresenter.downloadProgress();
                            }
                        }
                        break;
                    case 4:
                        Intent intent = new Intent(getActivity(), WifiBookActivity.class);
                        ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                        break;
                    case 5:
                        intent = new Intent(getActivity(), ImportFileActivity.class);
                        ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                        break;
                    case 6:
                        BookSearchActivity.start(getActivity(), "externalSearch");
                        break;
                }
            }

            @Override
            public void onDismiss() {
            }
        }, false, false);
        popupMenu.setShowIcon(true);
        popupMenu.showAt(anchor);
    }

    /**
     * Only opens when the shelf has books. Choosing an entry stores shelf modes 0 to 3 and reloads
     * the shelf, so showShelf picks the layouts again. For example, choosing position 2 stores
     * mode 2, which gives a 3-column grid when the presenter reports grid mode.
     */
    private void showViewModeDialog() {
        if (ResourceUtils.hasShelfBooks()) {
            List<String> modeList = new ArrayList<>();
            modeList.add(ResourceUtils.getString(R.string.main_list_mode_small));
            modeList.add(ResourceUtils.getString(R.string.main_list_mode_big));
            modeList.add(ResourceUtils.getString(R.string.main_grid_mode_small));
            modeList.add(ResourceUtils.getString(R.string.main_grid_mode_big));
            if (viewModeDialog == null) {
                viewModeDialog = new ViewModeDialog(getActivity(), modeList, PushSwitch.getInstance().getShelfMode(), new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0:
                                PushSwitch.getInstance().setShelfMode(0);
                                shelfPresenter.loadShelf();
                                break;
                            case 1:
                                PushSwitch.getInstance().setShelfMode(1);
                                shelfPresenter.loadShelf();
                                break;
                            case 2:
                                PushSwitch.getInstance().setShelfMode(2);
                                shelfPresenter.loadShelf();
                                break;
                            case 3:
                                PushSwitch.getInstance().setShelfMode(3);
                                shelfPresenter.loadShelf();
                                break;
                        }
                    }
                });
            }
            viewModeDialog.showWithSelection(PushSwitch.getInstance().getShelfMode());
        }
    }

    /**
     * The confirm button opens the network settings and the cancel button only closes the dialog.
     */
    private void showNoNetworkDialog() {
        DialogTips tips = new DialogTips(getActivity());
        tips.setTitleText(ResourceUtils.getString(R.string.cache_tips_title_txt));
        tips.setMessageText(ResourceUtils.getString(R.string.cache_tips_no_network_txt));
        tips.setConfirmButton(ResourceUtils.getString(R.string.cache_setting_network_txt), new DialogTips.TipsConfirmListener() {
            @Override
            public void onConfirm() {
                NetworkUtils.openSettings(getActivity());
            }
        });
        tips.setCancelButton(ResourceUtils.getString(R.string.main_cancel), null);
        tips.show();
        tips.setOnDismissListener(null);
    }

    /**
     * Sorts the books into local files, placeholder entries and network ids. Network ids go to the
     * presenter in one call, and that call alone decides success, which starts as true. Local ids
     * are deleted through the presenter without checking a result, and placeholders go to
     * removeBooks.
     */
    private void deleteBooks(final List<CollectBook> books) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showProgress(ResourceUtils.getString(R.string.progress_dialog_holdon));
                boolean success = true;
                try {
                    List<CollectBook> localBooks = new ArrayList<>();
                    Map<String, CollectBook> tempBooks = new HashMap<>();
                    List<String> net = new ArrayList<>();
                    for (int i = 0, n = books.size(); i < n; i++) {
                        CollectBook book = books.get(i);
                        if (book.isLocalBook(book.getFileType())) {
                            localBooks.add(book);
                        } else {
                            String collectId = book.getCollectId();
                            // Placeholder ids are not real books, so they are only removed from
                            // the adapter and never sent to the presenter.
                            if (collectId.equals(AppConstants.NEW_BOOK_ITEM_ID) || collectId.equals(AppConstants.ADD_BOOK_ITEM_ID)) {//临时增加的项，需要特殊处理
                                tempBooks.put(collectId, book);
                            } else {
                                net.add(book.getCollectId());
                            }
                        }
                    }
                    if (net.size() > 0) {
                        String[] ids = new String[net.size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = net.get(i);
                        }
                        success = shelfPresenter.deleteBooks(ids);
                    }
                    if (localBooks.size() > 0) {
                        String[] ids = new String[localBooks.size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = localBooks.get(i).getCollectId();
                        }
                        shelfPresenter.deleteLocalBooks(ids);
                    }
                    if (tempBooks.size() > 0) {
                        removeBooks(tempBooks);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The UI part runs even if sorting or deleting threw above; in that case success
                // keeps its starting value.
                try {
                    shelfAdapter.clearSelection();
                    final boolean ok = success;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                ToastUtils.show(getActivity(), R.string.main_delete_success_txt);
                                // On success every given item is removed from the adapter,
                                // placeholders are put back in their slots, and the selection
                                // count resets. If the adapter ends up empty, edit mode ends and
                                // the empty view is shown.
                                for (CollectBook item : books) {
                                    shelfAdapter.remove(item);
                                }
                                updateNewBookItem();
                                notifyShelfChanged();
                                ensureEditBar();
                                editBottomBar.setSelectedCount(0);
                                if (shelfAdapter.getCount() == 0) {
                                    setEditMode(false, -1);
                                    showEmptyView();
                                }
                            } else {
                                ToastUtils.show(getActivity(), R.string.main_delete_failed_txt);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs however the deletion went, so the progress dialog is always dismissed.
                hideLoading();
            }
        });
    }

    /**
     * Outside pure mode, resumes the backup ad controller and the ads inside the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ResourceUtils.pureMode) {
            if (backupAdLoader != null) {
                backupAdLoader.resume();
            }
            if (shelfAdapter != null) {
                shelfAdapter.resumeAds();
            }
        }
    }

    /**
     * Outside pure mode, pauses the ads. The long-press dialog is always dismissed so it does not
     * outlive the visible screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!ResourceUtils.pureMode) {
            if (backupAdLoader != null) {
                backupAdLoader.pause();
            }
            if (shelfAdapter != null) {
                shelfAdapter.pauseAds();
            }
        }
        if (itemActionDialog != null) {
            itemActionDialog.dismissDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every runnable posted to handler, so no pending refresh stop or background result
        // touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (shelfAdLoader != null) {
            shelfAdLoader.destroy();
        }
        if (backupAdLoader != null) {
            backupAdLoader.destroy();
        }
        if (shelfAdapter != null) {
            shelfAdapter.destroyAds();
        }
    }

    /**
     * A file type of 1 counts as a local book and gets the local menu; any other type gets the
     * online menu.
     */
    private void showItemMenu(int position) {
        final CollectBook item = shelfAdapter.getItem(position);
        BaseRecyclerAdapter.OnItemClickListener menuListener;
        boolean localBook = item.getFileType() == 1;
        if (localBook) {
            menuListener = new ItemMenuListener(item, false);
        } else {
            menuListener = new ItemMenuListener(item, true);
        }
        itemActionDialog = new ItemActionDialog(getActivity(), item, menuListener);
        itemActionDialog.build().show();
    }

    /**
     * Action types 40 and 41 are handled the same way: the shelf ad is marked closed, its header
     * removed and both loaders destroyed. Other action types are ignored.
     */
    private AdConfig.AdActionListener adCallback = new AdConfig.AdActionListener() {
        @Override
        public void onAdAction(int actionType) {
            switch (actionType) {
                case 40:
                case 41:
                    AdConfig.getInstance().shelfAdClosed = true;
                    if (adView != null) {
                        shelfAdapter.removeHeader(adHeader);
                    }
                    if (shelfAdLoader != null) {
                        shelfAdLoader.destroy();
                    }
                    if (backupAdLoader != null) {
                        backupAdLoader.destroy();
                    }
                    break;
            }
        }
    };

    /**
     * In edit mode a tap toggles the item's selection. Otherwise placeholders do nothing. The
     * first chapter id comes from the item or, when empty, from the presenter. With no id the
     * detail page opens; with one the reader opens with the whole shelf item. Exceptions such as
     * an out-of-range position are only logged.
     */
    @Override
    public void onItemClick(int position) {
        try {
            CollectBook item = shelfAdapter.getItem(position);
            if (shelfAdapter.isEditMode()) {
                ensureEditBar();
                editBottomBar.setSelectedCount(shelfAdapter.toggleSelection(position));
            } else {
                String id = item.getCollectId();
                if (AppConstants.NEW_BOOK_ITEM_ID.equals(id) || AppConstants.ADD_BOOK_ITEM_ID.equals(id)) {
                    //占位项不做跳转
                } else {
                    String firstCapterId = item.getFirstChapterId();
                    firstCapterId = TextUtils.isEmpty(firstCapterId) ? shelfPresenter.getFirstChapterId(item.getCollectId()) : firstCapterId;
                    if (TextUtils.isEmpty(firstCapterId)) {
                        //第一章id为空，跳到详情页
                        Book book = new Book();
                        book.setId(id);
                        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                        intent.putExtra("book", book);
                        ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                    } else {
                        //第一章id不为空，跳到看书页面
                        Intent intent = new Intent(getActivity(), BookReadActivity.class);
                        intent.putExtra("collectBook", item);
                        ActivityNavigator.getInstance().startActivity(getActivity(), intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns true so the long press is consumed. The item menu opens only outside edit
     * mode and never for placeholders.
     */
    @Override
    public boolean onItemLongClick(int position) {
        try {
            String id = shelfAdapter.getItem(position).getCollectId();
            if (AppConstants.NEW_BOOK_ITEM_ID.equals(id) || AppConstants.ADD_BOOK_ITEM_ID.equals(id)) {
                //占位项不弹出菜单
            } else {
                if (!shelfAdapter.isEditMode()) {
                    showItemMenu(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
