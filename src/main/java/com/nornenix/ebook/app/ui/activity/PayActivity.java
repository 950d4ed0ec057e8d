/*
 * Loads the reward items from the book server's pay/items address and lists them. Tapping a row
 * records it as the selection, and the pay button sends the selected item's id to BillingClient,
 * then toasts whether it was paid. selectedPosition is kept here and mirrored to the adapter for
 * highlighting. Until a row is chosen, pay only asks the user to pick one.
 */
package com.nornenix.ebook.app.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.UrlBuilder;
import com.nornenix.ebook.app.adapter.PayCommodityAdapter;
import com.nornenix.ebook.app.adapter.base.BaseRecyclerAdapter;
import com.nornenix.ebook.app.bean.PayCommodity;
import com.nornenix.ebook.app.callback.DataCallback;
import com.nornenix.ebook.app.net.manager.BookRequestManager;
import com.nornenix.ebook.app.net.utils.GsonDataHelper;
import com.nornenix.ebook.app.ui.BaseActivity;
import com.nornenix.ebook.app.utils.ToastUtils;

import org.json.JSONObject;

import java.util.List;

import billing.BillingClient;

/**
 * Reward the author: the reward items from the book server; a tap selects one, "pay" hands it to
 * the billing service.
 */
public class PayActivity extends BaseActivity {
    private PayCommodityAdapter adapter;
    private TextView emptyText;
    /**
     * -1 means no row is chosen; pay refuses while the value stays negative.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Toolbar toolbar = setBackToolbar(R.id.main_sub_toolbar);
        toolbar.setTitle(R.string.main_nav_reward_txt);

        emptyText = (TextView) findViewById(R.id.pay_empty_txt);
        RecyclerView list = (RecyclerView) findViewById(R.id.pay_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PayCommodityAdapter(this);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                adapter.setSelectedPosition(position);
            }
        });
        findViewById(R.id.pay_submit_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        loadItems();
    }

    private void loadItems() {
        BookRequestManager.requestJson(UrlBuilder.api("pay/items"), new DataCallback() {
            @Override
            public void onResult(Object object) {
                // Items are read from the items array of the JSON reply.
                showItems(GsonDataHelper.formList((JSONObject) object, "items", PayCommodity.class));
            }
        });
    }

    private void showItems(List<PayCommodity> items) {
        // The reply may come after the page has begun closing; nothing is shown then.
        if (isFinishing()) {
            return;
        }
        if (items == null || items.isEmpty()) {
            // A null list is shown as a load failure and an empty one as an empty message; the
            // list stays as it was in both cases.
            emptyText.setText(items == null ? R.string.main_load_failed_txt : R.string.main_empty_txt);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        adapter.addData(items);
        adapter.notifyDataSetChanged();
    }

    private void pay() {
        if (selectedPosition < 0) {
            ToastUtils.show(this, R.string.pay_select_first_txt);
            return;
        }
        // The result arrives with the item id and a paid flag; only the flag is used, to choose
        // the toast.
        BillingClient.pay(adapter.getItemData(selectedPosition).getId(), new BillingClient.PayCallback() {
            @Override
            public void onPayResult(String itemId, boolean paid) {
                ToastUtils.show(PayActivity.this, paid ? R.string.pay_paid_txt : R.string.pay_unpaid_txt);
            }
        });
    }
}
