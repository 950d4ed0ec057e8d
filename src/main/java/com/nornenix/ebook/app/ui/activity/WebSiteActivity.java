/*
 * Shows a web page with a title bar, load progress and a collect toggle. Each page that finishes
 * loading becomes the current url and title and is saved as the newest history row. Collect adds
 * or removes a collect row for that url. .txt links, whether followed as navigation or offered as
 * a download, go to the download manager instead of being shown. start builds the launching intent
 * from a title and a url.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.TxtCollect;
import com.nornenix.ebook.app.downloader.DownloadService;
import com.nornenix.ebook.app.utils.ToastUtils;

import org.litepal.crud.DataSupport;

/** A web page: visits are kept as history, the page can be collected, a .txt link is downloaded */
public class WebSiteActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private TextView titleTxt;
    private TextView collectTxt;
    private ProgressBar progressBar;
    /**
     * The launch title and url. The title is used as a fallback when the start page loads without
     * a title of its own.
     */
    private String startTitle;
    private String startUrl;
    /**
     * The page currently shown, updated by onPageShown; collect and history rows are keyed by this
     * url.
     */
    private String title;
    private String url;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebSiteActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_site);
        startTitle = title = getIntent().getStringExtra("title");
        startUrl = url = getIntent().getStringExtra("url");
        titleTxt = (TextView) findViewById(R.id.web_title);
        collectTxt = (TextView) findViewById(R.id.web_collect);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        webView = (WebView) findViewById(R.id.web_view);
        findViewById(R.id.web_back).setOnClickListener(this);
        collectTxt.setOnClickListener(this);
        titleTxt.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning true keeps the WebView from navigating to the .txt link, which is
                // downloaded instead. Other links load in place.
                if (isTxtUrl(link)) {
                    download(link, null, null);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                // Reads the title from the view when loading finishes; onReceivedTitle may already
                // have set the bar.
                onPageShown(view.getTitle(), link);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once progress reaches 100 and shown again for the next load.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!TextUtils.isEmpty(pageTitle)) {
                    titleTxt.setText(pageTitle);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String link, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download counts as text when the link path ends in .txt or when the file name
                // guessed from the headers does, such as a link with no extension served under a
                // .txt name.
                if (isTxtUrl(link) || URLUtil.guessFileName(link, contentDisposition, mimetype).toLowerCase().endsWith(".txt")) {
                    download(link, contentDisposition, mimetype);
                }
            }
        });
        webView.loadUrl(url);
        refreshCollect();
    }

    public static boolean isTxtUrl(String link) {
        String path = link == null ? null : Uri.parse(link).getPath();
        return path != null && path.toLowerCase().endsWith(".txt");
    }

    /** The loaded page becomes the one collect acts on and the newest history row */
    private void onPageShown(String pageTitle, String link) {
        // Non-http(s) loads such as about:blank are ignored, so they never become the current page
        // or a history row.
        if (TextUtils.isEmpty(link) || !URLUtil.isNetworkUrl(link)) {
            return;
        }
        url = link;
        // Title order: the page's own title, else the launch title when this is the launch url,
        // else the link itself.
        title = !TextUtils.isEmpty(pageTitle) ? pageTitle : link.equals(startUrl) && !TextUtils.isEmpty(startTitle) ? startTitle : link;
        titleTxt.setText(title);
        // The old history row for this url is deleted first, so each url appears only once, as its
        // latest visit.
        DataSupport.deleteAll(TxtCollect.class, "type = ? and url = ?", TxtCollect.TYPE_HISTORY, url);
        new TxtCollect(title, url, TxtCollect.TYPE_HISTORY).save();
        // The collected state is read again because url has changed.
        refreshCollect();
    }

    private boolean isCollected() {
        // Collected means a row of the collect type exists for the current url.
        return DataSupport.where("type = ? and url = ?", TxtCollect.TYPE_COLLECT, url).count(TxtCollect.class) > 0;
    }

    private void refreshCollect() {
        boolean collected = isCollected();
        collectTxt.setSelected(collected);
        collectTxt.setText(collected ? R.string.web_collected_txt : R.string.web_collect_txt);
    }

    private void toggleCollect() {
        if (isCollected()) {
            DataSupport.deleteAll(TxtCollect.class, "type = ? and url = ?", TxtCollect.TYPE_COLLECT, url);
            ToastUtils.show(this, getString(R.string.web_uncollected_txt));
        } else {
            // The collect row takes the current title; uncollecting removes every collect row for
            // the url.
            new TxtCollect(title, url, TxtCollect.TYPE_COLLECT).save();
            ToastUtils.show(this, getString(R.string.web_collected_txt));
        }
        refreshCollect();
    }

    /** Hands the link to the downloader; the task is named after the file, without ".txt". */
    private void download(String link, String contentDisposition, String mimetype) {
        // Example: the guessed name "novel.txt" becomes the task name "novel"; names without the
        // extension are kept as they are.
        String name = URLUtil.guessFileName(link, contentDisposition, mimetype);
        if (name.toLowerCase().endsWith(".txt")) {
            name = name.substring(0, name.length() - 4);
        }
        DownloadService.getDownloadManager(this).addTask(link, name, link, null);
        ToastUtils.show(this, getString(R.string.download_task_added_txt, name));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                onBackPressed();
                break;
            case R.id.web_collect:
                toggleCollect();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
