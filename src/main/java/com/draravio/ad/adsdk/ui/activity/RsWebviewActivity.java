/*
 * Shows one URL in a WebView that is built in code and placed inside ll_blank_view, under a title
 * bar styled from the launch extras. onCreate runs initView first, which creates the WebView and
 * applies the bar colors, icon and optional replacement layout. It then runs initWebView, which
 * configures the WebView and starts loading. Links stay inside the WebView and downloads go to an
 * outside ACTION_VIEW intent. Both the return icon and the back key walk back through page history
 * before finishing, and onDestroy empties, detaches and destroys the WebView.
 */
package com.draravio.ad.adsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsUtils;

public class RsWebviewActivity extends Activity {
    public static final String TITLELAYOUT = "titlelayout";
    String mUri;
    WebView mWebview;
    public static final String URL = "url";
    private LinearLayout ll_blank_view;
    public static final String TITLE = "title";
    public static final String TITLECOLOR = "titlecolor";
    public static final String BARCOLOR = "barcolor";
    public static final String BACKRES = "backRes";
    private RelativeLayout rl_bar;
    private ImageView ivReturn;
    private TextView tvTitle;
    private String mTitle = "";
    private ProgressBar pb_webview;


    /**
     * Every overload builds an intent with URL and the three resource-id extras, where 0 keeps the
     * layout's own bar color, title color or back icon. Only this overload sets TITLE, which shows
     * until the page reports a title of its own.
     */
    public static void startAct(Activity prevActivity, String url, String title, int barColor, int titleColor, int backRes) {
        Intent intent = new Intent(prevActivity, RsWebviewActivity.class);
        intent.putExtra(RsWebviewActivity.URL, url);
        intent.putExtra(RsWebviewActivity.BARCOLOR, barColor);
        intent.putExtra(RsWebviewActivity.TITLECOLOR, titleColor);
        intent.putExtra(RsWebviewActivity.BACKRES, backRes);
        intent.putExtra(RsWebviewActivity.TITLE, title);
        prevActivity.startActivity(intent);
    }

    public static void startAct(Activity prevActivity, String url, int barColor, int titleColor, int backRes) {
        Intent intent = new Intent(prevActivity, RsWebviewActivity.class);
        intent.putExtra(RsWebviewActivity.URL, url);
        intent.putExtra(RsWebviewActivity.BARCOLOR, barColor);
        intent.putExtra(RsWebviewActivity.TITLECOLOR, titleColor);
        intent.putExtra(RsWebviewActivity.BACKRES, backRes);
        prevActivity.startActivity(intent);
    }

    public static void startAct(Activity prevActivity, String url, int barColor, int titleColor) {
        startAct(prevActivity, url, barColor, titleColor, 0);
    }

    /**
     * Starts with the layout's default bar color, title color and back icon.
     */
    public static void startAct(Activity prevActivity, String url) {
        startAct(prevActivity, url, 0, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and initView must run before
        // initWebView because it creates mWebview.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RsUtils.getRrsourceId(this,"layout","rs_webviewlayout"));
        initView();
        initWebView();
    }

    private void initWebView() {
        // JavaScript is on, zoom uses the built-in controls, and the wide viewport with overview
        // mode fits pages to the screen width.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mUri = getIntent().getStringExtra(URL);
        Log.i("draravio", "webview url is " + mUri);
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load each clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    tvTitle.setText(title);
                }
            }

        });
        mWebview.loadUrl(mUri);
        // A WebView holds one WebChromeClient at a time, so this one takes over from the client
        // set above. The title is then refreshed from view.getTitle() on each progress change, and
        // the bar is hidden at 100.
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(pb_webview!=null) {
                    tvTitle.setText(view.getTitle());
                    if (newProgress == 100) {
                        pb_webview.setVisibility(View.GONE);
                    }
                    if (pb_webview != null) {
                        pb_webview.setProgress(newProgress);
                    }
                }
            }
        });
        mWebview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to whatever app handles the URL through a browsable ACTION_VIEW
                // intent; startActivity throws ActivityNotFoundException if no app does.
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        ll_blank_view=((LinearLayout) findViewById(RsUtils.getRrsourceId(this,"id","ll_blank_view")));
        rl_bar=((RelativeLayout) findViewById(RsUtils.getRrsourceId(this,"id","rl_bar")));
        ivReturn=((ImageView) findViewById(RsUtils.getRrsourceId(this,"id","ivReturn")));
        ivReturn.setImageBitmap(AppUtils.getImageFromAssetsFile(this,"rs_return_back_black.png"));
        // Steps back in page history when possible; otherwise it closes the activity.
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mWebview.canGoBack()){
                    mWebview.goBack();
                }else
                finish();
            }
        });
        tvTitle=((TextView) findViewById(RsUtils.getRrsourceId(this,"id","tvTitle")));
        pb_webview=((ProgressBar) findViewById(RsUtils.getRrsourceId(this,"id","pb_webview")));
        // Built with the application context and added to fill ll_blank_view, which lets onDestroy
        // detach it from that container.
        mWebview=new WebView(getApplicationContext());
        mWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        ll_blank_view.addView(mWebview);
        mTitle=getIntent().getStringExtra(TITLE);
        tvTitle.setText(mTitle);


        // The color extras are color resource ids resolved through ContextCompat.getColor, and 0
        // leaves the layout default.
        int barColor=getIntent().getIntExtra(RsWebviewActivity.BARCOLOR,0);
        if(barColor!=0)rl_bar.setBackgroundColor(ContextCompat.getColor(this,barColor));
        int titleColor=getIntent().getIntExtra(RsWebviewActivity.TITLECOLOR,0);
        if(titleColor!=0)tvTitle.setTextColor(ContextCompat.getColor(this,titleColor));
        int backRes=getIntent().getIntExtra(RsWebviewActivity.BACKRES,0);
        if(backRes!=0)ivReturn.setImageResource(backRes);

        // TITLELAYOUT is a layout resource that replaces all of the bar's children. No startAct
        // overload sets it, so a caller must put it on the intent directly.
        int titlelayout = getIntent().getIntExtra(TITLELAYOUT, 0);
        if (titlelayout != 0) {
            View titleBar=LayoutInflater.from(this).inflate(titlelayout,null);
            rl_bar.removeAllViews();
            rl_bar.addView(titleBar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ll_blank_view != null&&mWebview!=null) {
            // Loads an empty page and stops loading, then disables JavaScript, clears history and
            // detaches the view from its container before destroy(); mWebview is nulled
            // afterwards.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.stopLoading();
            mWebview.getSettings().setJavaScriptEnabled(false);
            mWebview.clearHistory();
            mWebview.clearView();
            mWebview.removeAllViews();
            ll_blank_view.removeView(mWebview);
            mWebview.destroy();
        }
        mWebview=null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first, and only with no history left does it fall
        // through to normal back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
