/*
 * Builds the rank screen from two fixed three-column grids of six rank categories, one sent with
 * gender "man" and one with "lady", plus two expandable lists of further ranks that are fetched on
 * demand. A grid click maps its position to a sort key and passes the name, gender and sort to
 * AppDialogs.openRankCategory. A list click wraps the chosen Rank in a Classify with category type
 * 19 or 20 and starts BookRankListActivity. Each "more" button fetches its list once through
 * AppDialogs and caches it in manRanks or womanRanks; after that it only toggles between showing
 * and clearing the cached list. manExpanded and womanExpanded record which state is on screen, and
 * the arrow icon follows them. The toolbar menu opens search.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.adapter.MoreRankAdapter;
import com.nornenix.ebook.app.adapter.RankAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.app.ActivityNavigator;
import com.nornenix.ebook.app.manager.AppDialogs;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.bean.Rank;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.ui.activity.BookRankListActivity;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.OnViewClickListener;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.ToastUtils;
import com.nornenix.ebook.app.widget.ProgressWheel;
import com.nornenix.ebook.app.widget.decoration.RecyclerViewItemDecoration;

import java.util.List;

public class RankFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    /**
     * Holds every list on the page. The lists have nested scrolling turned off, so only this view
     * scrolls.
     */
    private NestedScrollView scrollView;

    private RecyclerView womanRankRecyclerView;
    private RecyclerView manRankRecyclerView;
    /**
     * These grid adapters hold the six fixed category tiles, filled once in initData.
     */
    private RankAdapter manRankAdapter;
    private RankAdapter womanRankAdapter;

    private RecyclerView manRecyclerView;
    /**
     * These adapters start empty and are filled or cleared by the more toggles.
     */
    private MoreRankAdapter manAdapter;
    private RecyclerView womanRecyclerView;
    private MoreRankAdapter womanAdapter;
    private ImageView manTagView;
    private ImageView womanTagView;
    private ProgressWheel manProgress;
    private ProgressWheel womanProgress;
    /**
     * Cached after the first non-null fetch. While it is null or empty, each press of the more
     * button fetches again.
     */
    private List<Rank> manRanks;
    private List<Rank> womanRanks;
    /**
     * True while the fetched list is on screen. The toggle methods flip these after each show or
     * clear.
     */
    private boolean manExpanded;
    private boolean womanExpanded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_rank, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    private void initViews() {
        // getView is non-null here because onCreateView has already returned the inflated layout.
        toolbar = (Toolbar) getView().findViewById(R.id.fragment_rank_list_toolbar);
        toolbar.setTitle("");
        // Items of this menu reach onMenuItemClick through the listener set on the next line.
        toolbar.inflateMenu(R.menu.toolbar_menu_public);
        toolbar.setOnMenuItemClickListener(this);

        //初始化排名列表
        scrollView = (NestedScrollView) getView().findViewById(R.id.fragment_top_rank_scrollview);
        manTagView = (ImageView) getView().findViewById(R.id.fragment_top_man_more_tag_view);
        manProgress = (ProgressWheel) getView().findViewById(R.id.fragment_top_man_more_progress_view);
        manRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_top_man_recyclerview);
        manRecyclerView.setHasFixedSize(true);
        manRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, these lists do not scroll on their own, and drags go to the
        // outer NestedScrollView.
        manRecyclerView.setNestedScrollingEnabled(false);
        // This single decoration draws solid 1dp lines (dash width and gap are zero) on every side
        // of each cell, and both grids share it.
        RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration.Builder(getActivity())
                .color(ResourceUtils.getColor(R.color.parting_line_color))
                .thickness(DensityUtils.dp2px(1.0F))
                .dashWidth(0).dashGap(0)
                .gridLeftVisible(true).gridRightVisible(true)
                .gridTopVisible(true).gridBottomVisible(true).create();

        //初始化排行榜顶部分类男生列表
        manRankRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_top_rank_men_recyclerView);
        // Three columns with six items give two rows of tiles.
        manRankRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        manRankRecyclerView.setHasFixedSize(true);
        manRankRecyclerView.setNestedScrollingEnabled(false);
        manRankRecyclerView.addItemDecoration(decoration);


        //初始化排行榜顶部分类女生列表
        womanTagView = (ImageView) getView().findViewById(R.id.fragment_top_woman_more_tag_view);
        womanProgress = (ProgressWheel) getView().findViewById(R.id.fragment_top_woman_more_progress_view);
        womanRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_top_woman_recyclerview);
        womanRecyclerView.setHasFixedSize(true);
        womanRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        womanRecyclerView.setNestedScrollingEnabled(false);

        womanRankRecyclerView = (RecyclerView) getView().findViewById(R.id.fragment_top_rank_women_recyclerView);
        womanRankRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        womanRankRecyclerView.setHasFixedSize(true);
        womanRankRecyclerView.setNestedScrollingEnabled(false);
        womanRankRecyclerView.addItemDecoration(decoration);

        // Both more buttons share clickListener, which tells them apart by view id.
        getView().findViewById(R.id.fragment_top_man_more).setOnClickListener(clickListener);
        getView().findViewById(R.id.fragment_top_woman_more).setOnClickListener(clickListener);
    }

    private void initData() {
        manRankAdapter = new RankAdapter(getActivity());
        // The order of these addItem calls fixes the positions used by the click switch below.
        // Adding or reordering items means changing that switch to match.
        manRankAdapter.addItem(new Rank(R.drawable.phb_remen, loadString(R.string.rank_category_hot)));
        manRankAdapter.addItem(new Rank(R.drawable.phb_wb, loadString(R.string.rank_category_finish)));
        manRankAdapter.addItem(new Rank(R.drawable.phb_sc, loadString(R.string.rank_category_collect)));
        manRankAdapter.addItem(new Rank(R.drawable.phb_tj, loadString(R.string.rank_category_recommend)));
        manRankAdapter.addItem(new Rank(R.drawable.phb_new, loadString(R.string.rank_category_new)));
        manRankAdapter.addItem(new Rank(R.drawable.phb_hp, loadString(R.string.rank_category_grade)));
        manRankRecyclerView.setAdapter(manRankAdapter);
        manRankAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to 5 follow the addItem order. The sort strings sent do not always
                // match the labels: finish sends "over", recommend sends "commend" and grade sends
                // "vote". Any other position does nothing.
                switch (position) {
                    case 0:
                        openCategory(ResourceUtils.getString(R.string.rank_category_hot), "man", "hot");
                        break;
                    case 1:
                        openCategory(ResourceUtils.getString(R.string.rank_category_finish), "man", "over");
                        break;
                    case 2:
                        openCategory(ResourceUtils.getString(R.string.rank_category_collect), "man", "collect");
                        break;
                    case 3:
                        openCategory(ResourceUtils.getString(R.string.rank_category_recommend), "man", "commend");
                        break;
                    case 4:
                        openCategory(ResourceUtils.getString(R.string.rank_category_new), "man", "new");
                        break;
                    case 5:
                        openCategory(ResourceUtils.getString(R.string.rank_category_grade), "man", "vote");
                        break;
                }
            }
        });


        // Same six tiles as the man grid. Only the gender sent on a click differs.
        womanRankAdapter = new RankAdapter(getActivity());
        womanRankAdapter.addItem(new Rank(R.drawable.phb_remen, loadString(R.string.rank_category_hot)));
        womanRankAdapter.addItem(new Rank(R.drawable.phb_wb, loadString(R.string.rank_category_finish)));
        womanRankAdapter.addItem(new Rank(R.drawable.phb_sc, loadString(R.string.rank_category_collect)));
        womanRankAdapter.addItem(new Rank(R.drawable.phb_tj, loadString(R.string.rank_category_recommend)));
        womanRankAdapter.addItem(new Rank(R.drawable.phb_new, loadString(R.string.rank_category_new)));
        womanRankAdapter.addItem(new Rank(R.drawable.phb_hp, loadString(R.string.rank_category_grade)));
        womanRankRecyclerView.setAdapter(womanRankAdapter);
        womanRankAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same position-to-sort mapping as the man grid, sent with gender "lady".
                switch (position) {
                    case 0:
                        openCategory(ResourceUtils.getString(R.string.rank_category_hot), "lady", "hot");
                        break;
                    case 1:
                        openCategory(ResourceUtils.getString(R.string.rank_category_finish), "lady", "over");
                        break;
                    case 2:
                        openCategory(ResourceUtils.getString(R.string.rank_category_collect), "lady", "collect");
                        break;
                    case 3:
                        openCategory(ResourceUtils.getString(R.string.rank_category_recommend), "lady", "commend");
                        break;
                    case 4:
                        openCategory(ResourceUtils.getString(R.string.rank_category_new), "lady", "new");
                        break;
                    case 5:
                        openCategory(ResourceUtils.getString(R.string.rank_category_grade), "lady", "vote");
                        break;
                }
            }
        });


        manAdapter = new MoreRankAdapter(getActivity());
        manRecyclerView.setAdapter(manAdapter);
        manAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked Rank supplies the name and id used to build the Classify.
                Rank rank = manAdapter.getItemData(position);
                // The man list always opens with category type 19, and the woman list with 20.
                openRankList(19, rank);
            }
        });
        womanAdapter = new MoreRankAdapter(getActivity());
        womanRecyclerView.setAdapter(womanAdapter);
        womanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Rank rank = womanAdapter.getItemData(position);
                openRankList(20, rank);
            }
        });
    }

    private void openRankList(int categoryType, Rank rank) {
        // The Classify carries the category type, name and id to BookRankListActivity under the
        // extra key "Classify".
        Classify classify = new Classify();
        classify.setCategoryType(categoryType);
        classify.setName(rank.getName());
        classify.setId(rank.getId());
        Intent intent = new Intent(getActivity(), BookRankListActivity.class);
        intent.putExtra("Classify", classify);
        // The activity is started through ActivityNavigator rather than by calling startActivity
        // on the fragment.
        ActivityNavigator.getInstance().startActivity(getActivity(), intent);
    }

    @Override
    protected void onEvent(EventMessage eventMessage) {

    }

    private void showManRanks(List<Rank> ranks) {
        // Clearing first makes repeated calls replace the list instead of appending to it.
        manAdapter.clearItems();
        manAdapter.addData(ranks);
        manAdapter.notifyDataSetChanged();
    }

    private void showWomanRanks(List<Rank> ranks) {
        womanAdapter.clearItems();
        womanAdapter.addData(ranks);
        womanAdapter.notifyDataSetChanged();
        // Only the woman list moves the page to its end after it changes.
        scrollToBottom();
    }

    private void scrollToBottom() {
        // The scroll is posted, so it runs after the work already queued on the UI thread. This
        // gives the refreshed list a chance to be laid out before scrolling to the bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void openCategory(String name, String gender, String sort) {
        AppDialogs.openRankCategory(getActivity(), name, gender, sort);
    }

    private void toggleManMore(List<Rank> ranks) {
        // Example: with manExpanded false, the cached list is shown, the arrow points up and the
        // flag becomes true. The next press clears the list, sets the down arrow and sets the flag
        // back to false.
        if (!manExpanded) {
            showManRanks(ranks);
            manTagView.setImageResource(R.drawable.sjxq_up_arrow);
        } else {
            manAdapter.clearItems();
            manAdapter.notifyDataSetChanged();
            manTagView.setImageResource(R.drawable.sjxq_down_arrow);
        }
        manExpanded = !manExpanded;
    }

    private void toggleWomanMore(List<Rank> ranks) {
        if (!womanExpanded) {
            showWomanRanks(ranks);
            womanTagView.setImageResource(R.drawable.sjxq_up_arrow);
        } else {
            womanAdapter.clearItems();
            womanAdapter.notifyDataSetChanged();
            // Collapsing the woman list also scrolls to the bottom, since the page height shrinks.
            scrollToBottom();
            womanTagView.setImageResource(R.drawable.sjxq_down_arrow);
        }
        womanExpanded = !womanExpanded;
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        protected void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.fragment_top_man_more:
                    // The first press, or a press after a failed fetch, loads the list. A spinner
                    // shows until the callback returns.
                    if (manRanks == null || manRanks.size() == 0) {
                        manProgress.setVisibility(View.VISIBLE);
                        AppDialogs.requestManRanks(getActivity(), new DataCallback() {
                            @Override
                            public void onResult(Object object) {
                                try {
                                    if (object != null) {
                                        // A result that is not a List throws here and is caught
                                        // below. The cache then stays unset, so the next press
                                        // fetches again.
                                        manRanks = (List<Rank>) object;
                                        // showManRanks fills the list, and toggleManMore then
                                        // refills it while flipping manExpanded to true. A fetch
                                        // always expands, so manExpanded is cleared first.
                                        showManRanks(manRanks);
                                        manExpanded = false;
                                        toggleManMore(manRanks);
                                    } else {
                                        // On a null result, manRanks stays null, so the next press
                                        // tries the fetch again.
                                        ToastUtils.show(getActivity(), ResourceUtils.getString(R.string.tips_loadfaild_txt));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The spinner is hidden on every outcome because this line follows
                                // the try/catch.
                                manProgress.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // With a cached list, the press only toggles and makes no request.
                        toggleManMore(manRanks);
                    }
                    break;
                case R.id.fragment_top_woman_more:
                    if (womanRanks == null || womanRanks.size() == 0) {
                        womanProgress.setVisibility(View.VISIBLE);
                        AppDialogs.requestWomanRanks(getActivity(), new DataCallback() {
                            @Override
                            public void onResult(Object object) {
                                try {
                                    if (object != null) {
                                        womanRanks = (List<Rank>) object;
                                        // This is the same fill-then-toggle sequence as the man
                                        // list. It ends expanded with the up arrow, and it scrolls
                                        // to the bottom from both showWomanRanks calls.
                                        showWomanRanks(womanRanks);
                                        womanExpanded = false;
                                        toggleWomanMore(womanRanks);
                                    } else {
                                        ToastUtils.show(getActivity(), ResourceUtils.getString(R.string.tips_loadfaild_txt));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The spinner is hidden whether the fetch succeeded, returned null
                                // or threw.
                                womanProgress.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // With a cached list, the press only toggles between shown and cleared.
                        toggleWomanMore(womanRanks);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the search item is acted on. Other items fall through to the return.
        switch (item.getItemId()) {
            case R.id.activity_public_toolbar_search:
                ResourceUtils.openSearch(getContext());
                break;
        }
        // The returned value comes from the fragment's options-item handling, not from the switch.
        return super.onOptionsItemSelected(item);
    }

    private String loadString(int strId) {
        return ResourceUtils.getString(strId);
    }
}
