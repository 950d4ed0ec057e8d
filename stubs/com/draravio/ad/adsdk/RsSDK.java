// Stand-in for the RsSDK ad service: answers from the stand-in ad data by ad id on the main
// thread. Shelf ads come back as Shujia (unknown id: onShujiaFail); text link, banner and interstitial
// ads are a line of text added to the given container (unknown id: nothing added), a tap opens the
// ad's page in RsWebviewActivity with the title bar set by setWebTitleBar.
package com.draravio.ad.adsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draravio.ad.adsdk.bean.Shujia;
import com.draravio.ad.adsdk.listener.OnShujiaLisener;
import com.draravio.ad.adsdk.ui.activity.RsWebviewActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import adstub.AdData;

public class RsSDK {
    private static final RsSDK INSTANCE = new RsSDK();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, View> shown = new HashMap<String, View>();

    public static RsSDK getInstance() {
        return INSTANCE;
    }

    /** The title bar style of an ad's web page. */
    public static class AdStyle {
        int barColor;
        int titleColor;
        int backRes;

        public void setWebTitleBar(int barColor, int titleColor, int backRes) {
            this.barColor = barColor;
            this.titleColor = titleColor;
            this.backRes = backRes;
        }
    }

    public void showAdShujia(Activity activity, final String id, final OnShujiaLisener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject ad = AdData.first(id);
                if (ad == null) {
                    listener.onShujiaFail(0);
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(AdData.color(ad));
                listener.onShujiaSuccess(new Shujia(ad.optString("title"), ad.optString("desc"), ad.optString("url"), bitmap), 0);
            }
        });
    }

    public AdStyle showAdTextLink(Activity activity, String id, ViewGroup container, int textColor, int textSize) {
        return show(activity, id, container, textColor, textSize);
    }

    public AdStyle showAdBanner(Activity activity, String id, ViewGroup container) {
        return show(activity, id, container, 0, 0);
    }

    public AdStyle showInterstitialAds(Activity activity, String id, ViewGroup container) {
        return show(activity, id, container, 0, 0);
    }

    private AdStyle show(final Activity activity, final String id, final ViewGroup container, final int textColor, final int textSize) {
        final AdStyle style = new AdStyle();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final JSONObject ad = AdData.first(id);
                if (ad == null) {
                    return;
                }
                TextView text = new TextView(activity);
                text.setText(ad.optString("title"));
                if (textColor != 0) {
                    text.setTextColor(textColor);
                    text.setTextSize(textSize);
                } else {
                    text.setBackgroundColor(AdData.color(ad));
                }
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RsWebviewActivity.startAct(activity, ad.optString("url"), style.barColor, style.titleColor, style.backRes);
                    }
                });
                container.addView(text);
                shown.put(id, text);
            }
        });
        return style;
    }

    /** Takes the ads shown under these ids off the screen. */
    public void removeBanner(String[] ids) {
        for (String id : ids) {
            View view = shown.remove(id);
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    public void onPause(String[] ids) {
    }

    public void onResume(String[] ids) {
    }
}
