/*
 * Gives the SDK's screens a shared start-up and a way to report a showing. onCreate prepares the
 * image cache before any subclass hook runs, so the hooks may use RsFileUtils. submitData flattens
 * an UploadData into string parameters next to the common ones, the user agent and the position
 * id, and only logs the outcome.
 */
package com.draravio.ad.adsdk.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

/**
 * Base of the SDK's screens: the layout is found by the name getLayoutId gives, then initView,
 * initListern and initData run in that order.
 */
public abstract class BaseActivity extends Activity {
    private static final String UPLOAD_URL = "https://api.adplatform.example/v1/developer/upload?";
    protected Context mContext;

    public abstract String getLayoutId();

    protected abstract void initView();

    protected abstract void initListern();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // This must come before the hooks, because RsFileUtils builds every cache path from the
        // root it sets.
        RsFileUtils.init(this);
        // A name with no matching layout in the app gives id 0.
        setContentView(RsUtils.getRrsourceId(this, "layout", getLayoutId()));
        initView();
        initListern();
        initData();
    }

    /** Reports one showing of the ad position to the ad platform. */
    protected void submitData(UploadData data, String posId) {
        // The chain gets the upload URL, the map from getCommomParams, the user agent under
        // "User-Agent" and posId under "pos_id"; the loop below adds one more pair for each
        // UploadData field.
        com.tanwan.httplibs.a.a_2 request = com.tanwan.httplibs.a_2.c().a(UPLOAD_URL)
                .a(RsConfig.getInstance().getCommomParams()).b("User-Agent", AppUtils.getUserAgent())
                .a("pos_id", posId);
        // Each field's JSON value is sent as text, e.g. is_cache 1 gives ("is_cache", "1"); null
        // fields are absent from the tree and so are not sent.
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(data).getAsJsonObject().entrySet()) {
            request.a(field.getKey(), field.getValue().getAsString());
        }
        // The answer is typed as CommomResponse but its contents are unused; both outcomes are
        // only logged.
        request.a().b(new RsGsonCallBack<CommomResponse>() {
            @Override
            public void onResponseSucc(CommomResponse response) {
                RsLogUtils.i("upload done for " + posId);
            }

            @Override
            public void onResponseError(String msg, int code) {
                RsLogUtils.i("upload failed: " + msg);
            }
        });
    }
}
