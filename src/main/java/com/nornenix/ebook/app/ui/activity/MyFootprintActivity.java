/*
 * Shows the stored Footprint rows, newest first by time, with an ad row inserted when the
 * footprint ad is enabled. It forwards resume, pause and destroy to the adapter's ad.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.ad.AdConfig;
import com.nornenix.ebook.app.adapter.MyFootprintAdapter;
import com.nornenix.ebook.app.bean.Footprint;
import com.nornenix.ebook.app.ui.BaseActivity;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The books read, newest first, as the reader stored them, with the footprint ad row second.
 */
public class MyFootprintActivity extends BaseActivity {
    private MyFootprintAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footprint);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.main_nav_footprint_txt);

        RecyclerView list = (RecyclerView) findViewById(R.id.my_footprint_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyFootprintAdapter(this);
        list.setAdapter(adapter);

        // The empty text is decided from the stored rows before the ad row is added, so an ad
        // never hides an empty history.
        List<Footprint> footprints = DataSupport.order("time desc").find(Footprint.class);
        TextView emptyText = (TextView) findViewById(R.id.my_footprint_empty_txt);
        emptyText.setText(R.string.main_empty_txt);
        emptyText.setVisibility(footprints.isEmpty() ? View.VISIBLE : View.GONE);
        // The ad goes only into a non-empty list, at index 1. With 3 footprints the adapter gets 4
        // rows and the ad is second.
        if (!footprints.isEmpty() && AdConfig.getInstance().isAdEnabled(AdConfig.getInstance().getFootprintAdInfo())) {
            Footprint adRow = new Footprint();
            adRow.setItemType(Footprint.TYPE_AD);
            footprints.add(1, adRow);
        }
        adapter.addAll(footprints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter's ad follows the page lifecycle: resumed here, paused in onPause and
        // released in onDestroy.
        adapter.resumeAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.pauseAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroyAd();
    }
}
