/*
 * Hosts a search box above a two-tab pager whose pages are a TxtSearchFragment and a
 * CollectHistoryFragment. Typing shows or hides a clear button. An editor action trims the text
 * and opens it in WebSiteActivity through ResourceUtils.getSearchUrl. Input that is not a url is
 * also saved as a keyword through SearchHistoryDao on BackgroundExecutor, and the search page is
 * then asked to refresh its history. The context is kept from onAttach for starting activities and
 * showing the keyboard, and ImmersionBar is set up in initViews and released in onDestroy.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.TabPagerAdapter;
import com.nornenix.ebook.app.db.dao.SearchHistoryDao;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.DownloadTxtListActivity;
import com.nornenix.ebook.app.ui.activity.WebSiteActivity;
import com.nornenix.ebook.app.ui.book.BackgroundExecutor;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.KeyboardUtils;
import com.nornenix.ebook.app.utils.OnViewClickListener;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class TxtDownloadFragment extends BaseFragment implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * The list is created once in the constructor and refilled by initPager, in the same order as
     * titles.
     */
    private List<Fragment> fragments;
    private String[] titles;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EditText searchInput;
    private RelativeLayout closeButton;
    private TxtSearchFragment searchFragment;
    private CollectHistoryFragment collectFragment;
    /**
     * Set in onAttach, which runs before onActivityCreated, so it is available to every handler
     * wired in initViews.
     */
    private Context context;
    private SearchHistoryDao searchHistoryDao;

    public TxtDownloadFragment() {
        fragments = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_txt_download, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initPager();
    }

    private void initViews() {
        // Pairs with ImmersionBar.with(this).destroy() in onDestroy.
        ImmersionBar.with(this).titleBar(R.id.download_actionbar).init();
        searchInput = (EditText) getView().findViewById(R.id.search_input_et);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        closeButton = (RelativeLayout) getView().findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(clickListener);
        tabLayout = (TabLayout) getView().findViewById(R.id.fragment_txt_download_tablayout);
        ResourceUtils.setTabIndicator(tabLayout, 60);

        viewPager = (ViewPager) getView().findViewById(R.id.fragment_txt_download_viewPager);
        // A limit of 2 with only two pages keeps both pages alive when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        getView().findViewById(R.id.txt_download_back_view).setOnClickListener(clickListener);
        getView().findViewById(R.id.txt_download_list_view).setOnClickListener(clickListener);
    }


    private void initPager() {
        // Index 0 is the search tab and index 1 the collect tab, matching the order in which
        // fragments are added below.
        titles = new String[]{ResourceUtils.getString(R.string.search_title_txt), ResourceUtils.getString(R.string.book_collect_txt)};
        // A recreated view builds its pages anew.
        fragments.clear();
        searchFragment = TxtSearchFragment.newInstance();
        fragments.add(searchFragment);

        collectFragment = CollectHistoryFragment.newInstance();
        fragments.add(collectFragment);

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout, titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // The dao is created here, before any search can be typed, so saveSearchHistory can use
        // it.
        searchHistoryDao = new SearchHistoryDao();
    }

    private void doSearch() {
        // Whitespace-only input trims to empty, and then nothing happens.
        String key = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            String url = ResourceUtils.getSearchUrl(key);
            WebSiteActivity.start(context, key, url);
            // Input recognised as a url is opened but not added to search history.
            if (!ResourceUtils.isUrl(key)) {
                saveSearchHistory(key);
            }
        }
    }

    private void saveSearchHistory(final String keyword) {
        // The keyword is saved off the main thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    searchHistoryDao.saveKeyword(keyword);
                    if (searchFragment != null) {
                        // After the save, the search page reloads its keyword list. An exception
                        // from either step is printed and dropped.
                        searchFragment.refreshHistory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onEvent(EventMessage eventMessage) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action, whatever its actionId, starts a search and is reported as handled.
        // A hardware enter key reports its press and its release; only the press searches.
        if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        doSearch();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only text counts as empty. INVISIBLE keeps the button's space in the layout.
        if (s.toString().trim().length() == 0) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {

        @Override
        protected void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.search_close_btn:
                    // Clearing the text fires afterTextChanged, which hides this button again
                    // before the keyboard is shown.
                    searchInput.setText("");
                    KeyboardUtils.showSoftInput(searchInput, context);
                    break;
                case R.id.txt_download_back_view:
                    // Back closes the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case R.id.txt_download_list_view:
                    // Opens the list of downloaded texts with the context kept from onAttach.
                    startActivity(new Intent(context, DownloadTxtListActivity.class));
                    break;
            }
        }
    };
}
