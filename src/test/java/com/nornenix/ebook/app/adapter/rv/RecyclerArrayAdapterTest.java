/*
 * Checks RecyclerArrayAdapter's position mapping. An anonymous adapter with TextView rows gets two
 * items, then "top" inserted in front by addTop, then one header. A RecyclerView of 480 x 800 px
 * lays out all four rows. Clicks on the header and on a data row show that the click listener and
 * getItem take indexes into the data, not adapter positions.
 */
package com.nornenix.ebook.app.adapter.rv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Header rows come before the items; listeners and getItem use data indexes. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerArrayAdapterTest {

    @Test
    public void headersShiftRowsButListenersGetDataIndexes() {
        Context context = RuntimeEnvironment.getApplication();
        // Only the two abstract hooks are supplied: every row is a bare TextView, and all items
        // share view type 0.
        RecyclerArrayAdapter<String> adapter = new RecyclerArrayAdapter<String>(context) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new BaseViewHolder<String>(new TextView(parent.getContext())) {
                };
            }

            @Override
            protected int itemViewType(int position) {
                return 0;
            }
        };
        adapter.addAll(Arrays.asList("a", "b"));
        // After this call the data is "top", "a", "b".
        adapter.addTop(0, "top");
        // The header takes adapter position 0, ahead of all data.
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            @Override
            public void onBindView(View headerView) {
            }
        });
        final List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicks.add(position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // Measure, layout and an idle of the looper are needed before getChildAt returns bound
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        // 1 header + 3 data items = 4 adapter positions.
        assertEquals(4, adapter.getItemCount());
        // The header row reports no click. Child 2 is adapter position 2, which is data index 1,
        // so the listener's only call is with 1.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList(1), clicks);
        // getItem also takes the data index: 1 is "a", because 0 is "top".
        assertEquals("a", adapter.getItem(1));
    }
}
