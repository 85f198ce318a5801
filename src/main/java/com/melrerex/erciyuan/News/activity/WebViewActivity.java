/*
 * Loads the page given by the "url" extra in a WebView, with a loading indicator and an empty view
 * driven by the WebView callbacks. For http links to one fixed host, onCreate appends uid, channel
 * and a signature computed from those parameters before loading, or loads the URL unchanged when
 * nobody is logged in. configureWebView runs before any loadUrl so the clients are installed for
 * the first page. Back presses walk the WebView history first, then need a second press within two
 * seconds to close.
 */
package com.melrerex.erciyuan.News.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrerex.base.bean.LZUser;
import com.melrerex.base.utils.ApiSigntureUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.base.view.CiYuanCommonEmptyView;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;

public class WebViewActivity extends Activity {

    private WebView webView;
    private RefreshLoadingGroupView refreshLoadingView;
    private CiYuanCommonEmptyView emptyView;

    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webview);
        refreshLoadingView = (RefreshLoadingGroupView) findViewById(R.id.refresing);
        emptyView = (CiYuanCommonEmptyView) findViewById(R.id.ciyo_empty_view);
        configureWebView(webView);
        String originalUrl = getIntent().getStringExtra("url");
        String finalUrl = originalUrl;

        // 给该站点的链接拼接上uid、channel和签名参数
        Uri originalUri = Uri.parse(originalUrl);
        // equalsIgnoreCase is called on the constants, so a missing scheme or host compares as
        // false and the URL is loaded unchanged.
        if ("http".equalsIgnoreCase(originalUri.getScheme())
                && "m.partner.example".equalsIgnoreCase(originalUri.getHost())) {
            StringBuilder sb = new StringBuilder(originalUrl);
            LZUser loginUser = UserManager.getInstance().getLoginUser();
            if (loginUser == null) {
                webView.loadUrl(originalUrl);
                return;
            }
            String uid = String.valueOf(loginUser.getId());
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.setHost(originalUrl);
            // A URL ending in "/page" becomes "/page?uid=42&channel=…&sign=…", while one already
            // holding "?a=1" gets "&uid=42" so the existing query stays valid.
            if (originalUrl.contains("?")) {
                sb.append("&uid=" + uid);
            } else {
                sb.append("?uid=" + uid);
            }
            sb.append("&channel=" + "10001");
            urlBuilder.addParam("uid", uid);
            urlBuilder.addParam("channel", "10001");
            // The signature is computed from the builder's map before "sign" is added, so sign is
            // not part of its own input.
            String sign = ApiSigntureUtil.getApiSigntureNoNonce(urlBuilder.getMap());
            urlBuilder.addParam("sign", sign);
            sb.append("&sign=" + sign);
            finalUrl = sb.toString();
        }

        Log.d("==w", "onCreate: 要加载的网址是: " + finalUrl);
        webView.loadUrl(finalUrl);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is paused before it is destroyed; the indicator and empty view are nulled so
        // callbacks arriving later, which check for null, do nothing.
        if (webView != null) {
            webView.onPause();
            webView.destroy();
        }
        if (refreshLoadingView != null) {
            refreshLoadingView.stop();
            refreshLoadingView = null;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            emptyView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back navigates within it and the key is consumed so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // 物理返回键退回上一级网页
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // With lastBackPressTime 0, a press at 10000 ms shows the toast and stores 10000; a
            // press at 11500 ms is 1500 apart and finishes; a press at 13000 ms instead would be
            // 3000 apart and toast again.
            if (currentTime - lastBackPressTime > 2000) {
                // 两次按下返回键的时间间隔大于2秒，则做出提示
                UIHelper.ToastMessage("再按一次退出当前网页");
                lastBackPressTime = currentTime;
            } else {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * webView的各种设置
     *
     * @param myWeb
     */
    public void configureWebView(WebView myWeb) {

        WebSettings websettings = myWeb.getSettings();
        websettings.setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every page load from the network even though app cache is enabled.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        websettings.setJavaScriptEnabled(true); // 设置webview支持javascrpt
        websettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        websettings.setDomStorageEnabled(true); // 启用DOM存储
        websettings.setAllowFileAccess(true);// 可以读取文件

        websettings.setSupportZoom(true);// 支持缩放
        websettings.setBuiltInZoomControls(true);// 显示缩放按钮
        websettings.setUseWideViewPort(true);// 使得网页缩放适应等宽到手机宽度
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置适应屏幕
        websettings.setLoadWithOverviewMode(true);// 让网页自适应屏幕宽度

        myWeb.requestFocus();// 让webview获得焦点，使页面中的<input>可以点击获得焦点
        myWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every branch returns true, so the WebView never handles navigation itself: http
                // and https links are reloaded in this view, the prefix below is consumed without
                // loading, and any other scheme goes to an ACTION_VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // js调用java的约定地址
                    if (url.startsWith("http://jscalljava")) {
                        Uri uri = Uri.parse(url);
                        String methodName = uri.getQueryParameter("method");
                        uri.getQueryParameter("param");
                        if (!"javaMethod".equals(methodName)) {
                            "javaMethodArg".equals(methodName);
                        }
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                }
                // 处理非常规的协议
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the link, the error is logged and the page stays as
                        // it is.
                        Log.w("==w", "shouldOverrideUrlLoading: no activity for " + url, e);
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (refreshLoadingView != null) {
                    refreshLoadingView.start();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (refreshLoadingView != null) {
                    refreshLoadingView.stop();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (refreshLoadingView != null) {
                    refreshLoadingView.stop();
                }
                // The empty view is made visible on a load error.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

        });
        myWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The indicator is stopped when progress reaches 100 as well as in onPageFinished,
                // so stop may run twice for one page.
                if (newProgress >= 100) {
                    if (refreshLoadingView != null) {
                        refreshLoadingView.stop();
                    }
                }
            }
        });
    }
}
