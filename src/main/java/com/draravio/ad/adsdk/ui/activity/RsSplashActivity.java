/*
 * Shows a full-screen splash ad for the ad position passed as the posid extra, then closes itself
 * with a close code in its result. initData requests the position's plan. On success setDatas
 * shows the first material and caches its click URL; on error a random cached image for the same
 * posid is shown instead. The countdown TimerTask starts only once an image is shown or has
 * failed, ticks each second unless the activity is paused, and finishes the screen at zero.
 * Clicking the image opens RsWebviewActivity, and onDestroy releases the timer and bitmaps and
 * submits the collected UploadData unless the request failed.
 */
package com.draravio.ad.adsdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.RsConfig;
import com.draravio.ad.adsdk.bean.BitmapTypeBean;
import com.draravio.ad.adsdk.bean.CommomResponse;
import com.draravio.ad.adsdk.bean.UploadData;
import com.draravio.ad.adsdk.callback.RsGsonCallBack;
import com.draravio.ad.adsdk.listener.ImageLoaderListern;
import com.draravio.ad.adsdk.ui.base.BaseActivity;
import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.ImageLoaderUtils;
import com.draravio.ad.adsdk.utils.RsFileAsyncUtil;
import com.draravio.ad.adsdk.utils.RsFileUtils;
import com.draravio.ad.adsdk.utils.RsLogUtils;
import com.draravio.ad.adsdk.utils.RsUtils;
import com.tanwan.httplibs.a.a_2;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * App启动页
 */
public class RsSplashActivity extends BaseActivity {
    private ImageView imgShow;
    private ImageView bottomImgShow;
    private String mPosid;
    private boolean isPause;
    private Timer timer;
    private UploadData uploadData;
    /**
     * Counts down from 6. The first tick comes 1 s after startTime and shows 5, and the sixth tick
     * reaches 0 and closes the splash, so the ad stays about 6 s, longer if the activity is paused
     * in between.
     */
    protected int timeCount = 6;//单位是秒
    private static final String POSID = "posid";
    private TextView text_count;
    public static final String TITLECOLOR = "titlecolor";
    public static final String BARCOLOR = "barcolor";
    public static final String BACKRES = "backRes";
    public static final String CLOSE = "close";
    /**
     * Copied into UploadData as the click-close flag in onDestroy; nothing in this class changes
     * it from "0".
     */
    protected String isClickclose = "0";
    private LinearLayout ll_close;
    /**
     * Starts true, so a splash destroyed before any response still submits its report; only the
     * error callback sets it false.
     */
    private boolean isGetDataSuccess = true;
    /**
     * Kept so onDestroy can recycle the bottom logo bitmap.
     */
    private Bitmap bottomlogoBitmap;

    @Override
    public String getLayoutId() {
        return "rs_activity_splash";
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // If another activity already roots the task and this is an ACTION_MAIN launch with
        // CATEGORY_LAUNCHER, the splash closes at once instead of stacking.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    !TextUtils.isEmpty(action) && action.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    @Override
    protected void initView() {
        // The TimerTask exists from field initialisation but the Timer only from here, so
        // startTime does nothing before initView; onDestroy nulls both so nothing can be scheduled
        // later.
        timer = new Timer();
        // Views are looked up by resource name through RsUtils.getRrsourceId rather than by
        // generated R constants.
        ll_close = ((LinearLayout) findViewById(RsUtils.getRrsourceId(mContext, "id", "ll_close")));
        imgShow = ((ImageView) findViewById(RsUtils.getRrsourceId(mContext, "id", "xl_kp_main_img")));
        bottomImgShow = ((ImageView) findViewById(RsUtils.getRrsourceId(mContext, "id", "xl_kp_bottom_img")));
        text_count = ((TextView) findViewById(RsUtils.getRrsourceId(mContext, "id", "xl_kp_timecount")));
    }

    /**
     * Every launcher puts the position id under POSID. The color and back-icon extras are resource
     * ids that default to 0, which RsWebviewActivity treats as keeping its layout default.
     */
    public static void startAct(String posId, Activity prevActivity) {
        Intent intent = new Intent(prevActivity, RsSplashActivity.class);
        intent.putExtra(POSID, posId);
        prevActivity.startActivity(intent);
    }

    /**
     * The ForResult variants let the caller read the CLOSE extra: 0 after the countdown ends, 1
     * after the close area or the count text is tapped, 2 after an ad click.
     */
    public static void startSplashActivityForResult(String posId, Activity prevActivity, int requestcode) {
        Intent intent = new Intent(prevActivity, RsSplashActivity.class);
        intent.putExtra(POSID, posId);
        prevActivity.startActivityForResult(intent,requestcode);
    }

    public static void startAct(String posId, Activity prevActivity, int barColor, int titleColor) {
        startAct(posId, prevActivity, barColor, titleColor, 0);
    }

    public static void startAct(String posId, Activity prevActivity, int barColor, int titleColor, int backres) {
        Intent intent = new Intent(prevActivity, RsSplashActivity.class);
        intent.putExtra(POSID, posId);
        intent.putExtra(BARCOLOR, barColor);
        intent.putExtra(TITLECOLOR, titleColor);
        intent.putExtra(BACKRES, backres);
        prevActivity.startActivity(intent);
    }

    public static void startSplashActivityForResult(String posId, Activity prevActivity, int requestcode, int barColor, int titleColor) {
        startSplashActivityForResult(posId, prevActivity,requestcode, barColor, titleColor, 0);
    }

    public static void startSplashActivityForResult(String posId, Activity prevActivity, int requestcode, int barColor, int titleColor, int backres) {
        Intent intent = new Intent(prevActivity, RsSplashActivity.class);
        intent.putExtra(POSID, posId);
        intent.putExtra(BARCOLOR, barColor);
        intent.putExtra(TITLECOLOR, titleColor);
        intent.putExtra(BACKRES, backres);
        prevActivity.startActivityForResult(intent,requestcode);
    }


    @Override
    protected void initListern() {
        // The close area and the countdown text both close with code 1.
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishView(1);
            }
        });

        text_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishView(1);

            }
        });
    }

    /**
     * The result code is always RESULT_OK, so the reason for closing is carried only by the CLOSE
     * extra.
     */
    private void finishView(int closeCode) {
        Intent intent = new Intent();
        intent.putExtra(CLOSE, closeCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() {
        mPosid = getIntent().getStringExtra(POSID);
        uploadData = new UploadData();
        // Report timing starts here, before the plan request is sent.
        uploadData.setBeginTime(System.currentTimeMillis());
        // 拉取广告位的投放计划
        ((a_2) com.tanwan.httplibs.a_2.c().a("https://api.adplatform.example/v1/developer/getPlan?"))
                .a(RsConfig.getInstance().getCommomParams()).b("User-Agent", AppUtils.getUserAgent())
                .a("pos_id", mPosid).a(this).a()
                .b(new RsGsonCallBack<CommomResponse>() {

                    @Override
                    public void onResponseError(String msg, int code) {
                        RsLogUtils.i(msg);

                        // Falls back to the disk cache: a random stored image for this posid, plus
                        // the click URL RsFileUtils holds for that file name. This lets a
                        // clickable ad still show when the request fails.
                        uploadData.setIs_cache(1);
                        File f = ImageLoaderUtils.getRandomImgFromCacheAndSet(mContext, imgShow, mPosid);
                        if (f != null) {
                            String jumpUrl = RsFileUtils.getJump(mPosid, f.getName());
                            setImageviewClickEvent(imgShow, jumpUrl);
                        }
                        // The countdown starts even when no cached image was found, so the splash
                        // still closes after about 6 s.
                        startTime();
                        // Marks the request as failed so onDestroy skips submitData.
                        isGetDataSuccess = false;
                        uploadData.setLoad_success("0");
                    }

                    @Override
                    public void onResponseSucc(CommomResponse response) {
                        // Expects plan_data to hold at least one plan; both this line and setDatas
                        // read only index 0.
                        setDatas(response);
                        isGetDataSuccess = true;
                        uploadData.setAds_type(response.getData().getPlan_data().get(0).getAds_type());
                    }
                });

        // Loaded from the app's assets regardless of the request outcome; if it is missing, the
        // layout's own bottom image stays.
        bottomlogoBitmap = AppUtils.getImageFromAssetsFile(mContext, "bottomlogo.png");
        if (bottomlogoBitmap != null) {
            bottomImgShow.setImageBitmap(bottomlogoBitmap);
        }


    }

    /**
     * Uses only the first plan and its first material. is_cache records whether that image was
     * already on disk before display. The countdown starts from the image loader's callbacks, so
     * the 6 s begin once the image is ready or has failed, not at launch.
     */
    private void setDatas(CommomResponse commonResponse) {
        String imgUrl = commonResponse.getData().getPlan_data().get(0).getMaterial_list().get(0).getUrl();
        generateUploadData(commonResponse, uploadData);
        if (RsFileUtils.imageIsExist(mPosid, imgUrl)) {
            uploadData.setIs_cache(1);
        } else {
            uploadData.setIs_cache(0);
        }

        final String jumpUrl = commonResponse.getData().getPlan_data().get(0).getClick_url();

        ImageLoaderUtils.display(mContext, mPosid, imgShow, imgUrl, new ImageLoaderListern() {
            @Override
            public void onResourceReady() {
                startTime();
                // load_success holds the ready time in milliseconds as text on success, or "0" on
                // failure.
                uploadData.setLoad_success(System.currentTimeMillis() + "");
            }

            @Override
            public void onException() {
                startTime();
                uploadData.setLoad_success("0");
            }
        });
        // The click handler is bound at once, before the image finishes loading.
        setImageviewClickEvent(imgShow, jumpUrl);
        // Saves the click URL for this posid and image so that a later launch falling back to the
        // cache can look it up through RsFileUtils.getJump.
        RsFileUtils.putJumpToCache(mPosid, jumpUrl, imgUrl);
    }

    private void startTime(){
        // Both are null after onDestroy, so a load callback that arrives late schedules nothing.
        if (timer != null&&task!=null) {
            timer.schedule(task, 1000, 1000);
        }

    }


    /**
     * Runs on the Timer's own thread, so every UI change goes through runOnUiThread. While isPause
     * is set, a tick passes without decrementing, which freezes the countdown.
     */
    protected TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!isPause) {
                timeCount--;
                switch (timeCount) {
                    case 0:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishView(0);
                            }
                        });
                        // Cancelling at zero stops further ticks, so finishView(0) is posted only
                        // once.
                        cancel();
                        break;
                    default:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                text_count.setText(timeCount + "");
                            }
                        });
                        break;
                }
            }

        }
    };


    /**
     * Binds the click URL and stamps the report's end time after RsFileAsyncUtil's background
     * step, which here returns null.
     */
    private void setImageWhenLoadingComplete(String materialId, final String jumpUrl, final Bitmap imageLoadingBitmap) {

        new RsFileAsyncUtil<BitmapTypeBean>() {
            @Override
            public BitmapTypeBean onsBackGround() {
                return null;
            }

            @Override
            public void onsPostExecute(BitmapTypeBean bean) {
                if (imgShow != null) {
                    setImageviewClickEvent(imgShow, jumpUrl);
                }
                uploadData.setEndTime(System.currentTimeMillis());


            }
        }.executeFile();
    }

    /**
     * Copies the plan id (as text), the first material's id and the display time from the first
     * plan into data, and returns that same object.
     */
    protected UploadData generateUploadData(CommomResponse commonResponse, UploadData data) {
        data.setPlan_id("" + commonResponse.getData().getPlan_data().get(0).getPlan_id());
        data.setId(commonResponse.getData().getPlan_data().get(0).getMaterial_list().get(0).getId());
        data.setDisplayTime(commonResponse.getData().getPlan_data().get(0).getDisplay_time());
        return data;

    }


    /**
     * A null or empty jumpUrl makes the click do nothing. Otherwise the webview opens with the bar
     * color, title color and back-icon extras this splash was started with, and the splash closes
     * with code 2.
     */
    protected void setImageviewClickEvent(View v, final String jumpUrl) {
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        RsWebviewActivity.startAct((Activity) mContext, jumpUrl,
                                getIntent().getIntExtra(BARCOLOR,0),
                                getIntent().getIntExtra(TITLECOLOR, 0),
                                getIntent().getIntExtra(BACKRES, 0));
                        finishView(2);

                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing freezes the countdown until onResume clears the flag.
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.tanwan.httplibs.a_2.a().a(this);
        // Cancelling and nulling both stops the countdown and turns any later startTime call into
        // a no-op.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // The view is cleared before its bitmap is recycled, so it never draws a recycled bitmap.
        Drawable drawable = imgShow.getDrawable();
        imgShow.setImageBitmap(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        if (bottomlogoBitmap != null) {
            bottomlogoBitmap.recycle();
        }
        // The report is sent from here once per splash, and only when the plan request did not
        // fail.
        uploadData.setClickClose(isClickclose);
        if (isGetDataSuccess) {
            submitData(uploadData, mPosid);
        }
        imgShow = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash can be left only by closing it, clicking the ad or
        // waiting out the countdown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
