package com.nornenix.ebook.app.corea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.adapter.rv.BaseViewHolder;
import com.nornenix.ebook.app.adapter.rv.RecyclerArrayAdapter;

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

    private final List<String> events = new ArrayList<>();

    @Test
    public void headersShiftRowsButListenersGetDataIndexes() {
        Context context = RuntimeEnvironment.getApplication();
        TextAdapter adapter = new TextAdapter(context);
        adapter.addAll(Arrays.asList("a", "b", "c"));
        adapter.addTop(0, "top");
        RecyclerArrayAdapter.b_2 header = new RecyclerArrayAdapter.b_2() {
            @Override
            public View a(ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            @Override
            public void a(View headerView) {
                ((TextView) headerView).setText("header");
            }
        };
        adapter.addHeader(header);
        RecyclerArrayAdapter.d listener = new RecyclerArrayAdapter.d() {
            @Override
            public void onItemClick(int position) {
                events.add("click " + position);
            }

            @Override
            public boolean onItemLongClick(int position) {
                events.add("long " + position);
                return true;
            }
        };
        adapter.setOnItemClickListener(listener);
        adapter.setOnItemLongClickListener(listener);
        adapter.setOnInViewClickListener(android.R.id.text2, new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View parentView, View childView, Integer position) {
                events.add("child " + position);
            }
        });

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, adapter.getHeaderCount());
        assertEquals(5, adapter.getItemCount());
        assertEquals(4, adapter.getCount());
        assertTrue(adapter.getItemViewType(0) < 0);
        assertEquals("header", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("top", text(list.getChildAt(1)));

        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        list.getChildAt(3).performLongClick();
        list.getChildAt(3).findViewById(android.R.id.text2).performClick();
        assertEquals(Arrays.asList("click 1", "long 2", "child 2"), events);
        assertEquals("a", adapter.getItem(1));

        adapter.removeHeader(header);
        adapter.remove("top");
        assertEquals(0, adapter.getHeaderCount());
        assertEquals(Arrays.asList("a", "b", "c"), adapter.getAllData());
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    /** A row is a text (text1) and a child button (text2). */
    private static class TextAdapter extends RecyclerArrayAdapter<String> {
        TextAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            for (int id : new int[]{android.R.id.text1, android.R.id.text2}) {
                TextView child = new TextView(parent.getContext());
                child.setId(id);
                row.addView(child);
            }
            return new BaseViewHolder<String>(row) {
                @Override
                public void bind(String item) {
                    self.setText2(android.R.id.text1, item);
                }
            };
        }

        @Override
        protected int itemViewType(int position) {
            return 0;
        }
    }
}
