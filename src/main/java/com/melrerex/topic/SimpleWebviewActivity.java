/*
 * Hosts a WebView for a URL from the intent, with optional close and more buttons in the title
 * bar. setUp configures the title bar and web settings in bindViews, then loadUrl starts the page.
 * Each onResume after the first loads the URL again. The Back key steps back through the WebView's
 * history before leaving. The user agent carries a suffix with the app's version name.
 */
package com.melrerex.topic;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.helper.CiyuanWebviewMoreHelper;
import com.melrerex.view.DisableDoubleTapZoomWebview;
import com.melrerex.view.RunningGirlGroupView;

public class SimpleWebviewActivity extends BaseActivity {

    DisableDoubleTapZoomWebview webView;
    RunningGirlGroupView groupView;
    /**
     * Stays empty unless the "url" extra is given, and onResume skips reloading while it is empty.
     */
    private String url = "";
    /**
     * These defaults apply when the extras are absent: the close button shows and the more button
     * is hidden.
     */
    private boolean showCloseButton = true;
    private boolean showMoreButton = false;
    String failUrl = "failUrl";
    /** True until the first onResume, which follows the load onCreate started. */
    private boolean isFirstResume = true;

    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview_view);

        if (getIntent().hasExtra("url")) {
            this.url = getIntent().getStringExtra("url");
        }

        if (getIntent().hasExtra("isShowClose")) {
            this.showCloseButton = getIntent().getBooleanExtra("isShowClose",
                    true);
        }

        if (getIntent().hasExtra("isShowMore")) {
            this.showMoreButton = getIntent().getBooleanExtra("isShowMore",
                    false);
        }

        setUp();
    }

    private void setUp() {
        bindViews();
        loadUrl();
    }

    private void loadUrl() {
        webView.loadUrl(url);
        Logger.getInstance().info(
                "webview load", url);
    }

    private void bindViews() {
        groupView = (RunningGirlGroupView) findViewById(R.id.running_girl_group_view);
        // Mode 0 goes with the more button on the right; otherwise mode 1 is used.
        if (showMoreButton) {
            setTitleBarMode(0);
            titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);
        } else {
            setTitleBarMode(1);
        }
        if (showCloseButton) {
            titleBar.setLeftButtonText("关闭");
            titleBar.setLeftButtonDrawableLeft(false);
        } else {
            // leftButtonText comes from BaseActivity and is applied only when it is not empty.
            if (!TextUtils.isEmpty(leftButtonText)) {
                titleBar.setLeftButtonText(leftButtonText);
            }
        }
        webView = (DisableDoubleTapZoomWebview) findViewById(R.id.wv_simple);
        WebSettings webSettings = webView.getSettings();
        // Scale 1, together with a wide viewport and overview mode, lets the WebView zoom out so
        // the whole page width fits.
        webView.setInitialScale(1);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setDatabaseEnabled(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        String agent = webSettings.getUserAgentString();
        // Appends " ciyocon/" and the app's version name to the default agent string.
        webSettings.setUserAgentString(agent + " ciyocon/" + getAppVersion());

        webView.setWebChromeClient(new WebChromeListener(this));

        webView.setWebViewClient(new WebViewListener(this));
    }

    private String getAppVersion() {
        // Returned when the package lookup throws NameNotFoundException.
        String versionName = "1.0.6";
        try {
            String pkName = this.getPackageName();
            PackageInfo info = this.getPackageManager().getPackageInfo(pkName,
                    0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes reload the url field, which never changes after onCreate. Returning to
        // this screen therefore goes back to the starting page, not the page the user had
        // navigated to.
        if (!isFirstResume && !TextUtils.isEmpty(url) && webView != null) {
            loadUrl();
        }
        isFirstResume = false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is paused and destroyed before super.onDestroy runs.
        if (webView != null) {
            webView.onPause();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onRightButtonClick() {
        // Shares the starting url field, not the page currently shown in the WebView.
        new CiyuanWebviewMoreHelper(this, url).showSharePopup();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history; otherwise the activity handles it
        // as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (webView != null && webView.canGoBack())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shares the page a game link opened, for the router's game-link launcher (which passes one
     * that is also Serializable, under "shareGameUrlCallback").
     */
    public interface ShareGameUrlCallback {
        void onShare(Activity activity, String shareUrl, WebView webView);
    }
}
