/*
 * Base for the tabs that list server data. It inflates the shared page, then in onActivityCreated
 * wires the toolbar title, the search menu and the tips line, and calls setupList followed by a
 * first refresh. Because of that order, subclasses can count on their adapter existing when
 * refresh first runs. Subclasses supply the title, the list setup and the loading; the tips view
 * is shared with them for failure and empty messages.
 */
package com.nornenix.ebook.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ui.BaseFragment;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;

/** A tab listing what the book server answers: a toolbar with search, the list, and a tips line whose tap loads again */
public abstract class NetListFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Set in onActivityCreated. Subclasses hide it at the start of each refresh and show it with a
     * message on failure.
     */
    protected TextView tipsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.net_list_page, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.net_toolbar);
        ((TextView) getView().findViewById(R.id.net_toolbar_title)).setText(getTitleRes());
        toolbar.inflateMenu(R.menu.toolbar_menu_public);
        toolbar.setOnMenuItemClickListener(this);
        tipsView = (TextView) getView().findViewById(R.id.net_tips_txt);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tips line retries the load.
                refresh();
            }
        });
        // setupList must run before refresh, because the subclasses' refresh uses the adapter that
        // setupList creates.
        setupList((RecyclerView) getView().findViewById(R.id.net_recyclerview));
        refresh();
    }

    protected abstract int getTitleRes();

    /** Gives the list its layout manager and adapter. */
    protected abstract void setupList(RecyclerView recyclerView);

    /** Loads the list from the server again. */
    public abstract void refresh();

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.activity_public_toolbar_search) {
            ResourceUtils.openSearch(getActivity());
        }
        // Every menu item click is reported as handled, whether or not it was search.
        return true;
    }

    @Override
    protected void onEvent(EventMessage eventMessage) {
    }
}
