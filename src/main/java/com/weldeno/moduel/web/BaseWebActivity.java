/*
 * Shows one URL, passed in the launching intent under KEY_URL, in a WebView that is built in code
 * and placed into an inflated layout with a title bar, back button and two progress bars. onCreate
 * checks the URL, initView wires the views and settings, and loadUrl decides whether to show the
 * title bar and starts loading. A WebChromeClient subclass feeds page progress and titles back
 * into the views. A shared listener closes the page on back and hands downloads to an outside app,
 * while pause, resume and destroy keep the WebView's lifecycle in step with the activity's.
 */
package com.weldeno.moduel.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeno.base.BaseActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.NetworkUtils;

public class BaseWebActivity extends BaseActivity {
    public static final String KEY_URL = "url";
    ProgressBar mProgressBar;
    WebView mWebView;
    /**
     * Set in onPause so that onResume only resumes a WebView that was actually paused.
     */
    boolean isOnPause;
    String targetUrl;
    RelativeLayout titleLayout;
    TextView tvTitle;
    ProgressBar imgProgress;
    View btnBack;
    RelativeLayout webViewContainer;
    WebChromeClient webChromeClient;

    /**
     * @param activity activity
     * @param url      url地址
     */
    public static boolean openPageByDefault(Context activity, String url) {
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse(url));
        if (action.resolveActivity(activity.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(action, "Select Application");
            if (chooser != null) {
                activity.startActivity(chooser);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Finishing before setContentView means initView never runs when the intent or URL is
        // missing, which is why onDestroy checks mWebView for null.
        if (intent == null) {
            finish();
            return;
        }
        targetUrl = intent.getStringExtra(KEY_URL);
        if (TextUtils.isEmpty(targetUrl)) {
            finish();
            return;
        }
        setContentView(getView("ch_activity_web"));
        initView();
        loadUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        // WebView.onPause is public from API 11. Older versions reach the same method by
        // reflection and only log a failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause(); // 暂停
        } else {
            try {
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the toast is shown and the method returns before the WebView is resumed.
        // isOnPause stays set, so a later resume tries again.
        if (!NetworkUtils.isNetworkConnected(this)) {
            CHToast.show(this, "请检查您当前的网络");
            return;
        }
        if (isOnPause) {
            isOnPause = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.onResume(); // 恢复
            } else {
                // 执行onResume方法.
                try {
                    mWebView.getClass().getMethod("onResume")
                            .invoke(mWebView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container and blanked before destroy(). The field is
        // then cleared so no later code touches a destroyed view.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            webViewContainer.removeView(mWebView);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl("about:blank"); // 清空
            mWebView.freeMemory();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Keeps the current title unless the page title is non-empty and not URL-like, so a page
     * titled by its own address doesn't replace it.
     */
    @SuppressLint("NewApi")
    private void setTitle(String newTitle) {
        if (TextUtils.isEmpty(newTitle))
            return;
        boolean urlLike = isUrl(newTitle);
        if (!urlLike) {
            tvTitle.setText(newTitle);
        }
    }

    private boolean isUrl(String url) {
        return url.contains(".com") || url.contains(".cn")
                || url.contains("www.") || url.contains("wap.")
                || url.contains("caohua.") || url.contains("http")
                || url.contains("https");
    }

    private void initView() {
        titleLayout = (RelativeLayout) getView( "ch_web_title_bar");
        tvTitle = (TextView) getView("ch_web_title_tv");
        btnBack = getView("ch_web_title_back");
        webViewContainer = (RelativeLayout) getView("ch_web_container");
        mProgressBar = (ProgressBar) getView("ch_web_progress");
        imgProgress = (ProgressBar) getView("ch_web_progress_img");
        mWebView = new WebView(this);
        // Index 0 puts the WebView first among the container's children, so the progress bars from
        // the layout draw above it.
        webViewContainer.addView(mWebView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // One listener serves both the back button click and WebView downloads.
        Listener listener = new Listener();
        btnBack.setOnClickListener(listener);
        mWebView.setDownloadListener(listener);
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // 弹窗滚动条处理( 去掉滚动条)
        mWebView.setVerticalScrollBarEnabled(false); // 垂直
        mWebView.setScrollContainer(false); // 不允许滚动
        setWebView(mWebView.getSettings());
    }

    private void loadUrl() {
        boolean showTitle = showTitle();
        titleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mWebView.loadUrl(targetUrl);
    }

    /**
     * The title bar is hidden only when the URL's title query parameter is exactly "1". For
     * example, ...?title=1 gives false, while ?title=0 or no parameter gives true. If the query
     * can't be read, the exception is caught and the bar is shown.
     */
    private boolean showTitle() {
        try {
            Uri uri = Uri.parse(targetUrl);
            if (uri != null) {
                String param = uri.getQueryParameter("title");
                return !"1".equals(param);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView(WebSettings settings) {
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        // An explicit database path is set only below API 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath(mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        }
    }

    /**
     * Called on every progress update. The first update makes both bars visible, and 100 hides
     * them again: the bar as INVISIBLE so it keeps its space, and the image spinner as GONE.
     */
    private void setLoadProgress(int progress) {

        if (!mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.VISIBLE);
            imgProgress.setVisibility(View.VISIBLE);
        }
        mProgressBar.setProgress(progress);
        if (progress == 100) {
            mProgressBar.setVisibility(View.INVISIBLE);
            imgProgress.setVisibility(View.GONE);
        }

    }



    /*
    *
    * 更新加载进度和标题
    * */
    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            setLoadProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title != null && title.length() > 0) {
                // The non-empty title argument only gates the update. The text shown comes from
                // view.getTitle() and still passes through setTitle's URL filter.
                String newTitle = view.getTitle();
                setTitle(newTitle);
            }
        }
    }

    /**
     * Overridable hook; the base version always returns false.
     */
    protected boolean handleOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    class Listener implements DownloadListener, View.OnClickListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the page. The URL is handed to whatever app resolves
            // ACTION_VIEW, and is dropped silently when none does.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == btnBack) {
                finish();
            }
        }
    }





}
