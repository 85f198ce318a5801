package com.melrerex.base.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.LZWebLinkInfo;
import com.melrerex.base.bean.LZWebLinkType;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.CiyuanWebviewMoreHelper;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.utils.UpgradeTipsUtil;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.base.view.DisableDoubleTapZoomWebview;
import com.melrerex.base.view.RefreshLoadingGroupView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.erciyuan.Video.activity.VideoActivityForAD;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleWebviewActivity extends BaseActivity {

    /**
     * Loading animation; onPageFinished stops it when a page loads without a recorded error.
     */
    private RefreshLoadingGroupView refreshLoadingGroupView;

    private DisableDoubleTapZoomWebview webView;
    /**
     * Taken from the "shareGameUrlCallback" extra by a Serializable cast. When it is set, the
     * right title button shows a share icon and shares loadingUrlNow through it instead of opening
     * the more popup.
     */
    private ShareGameUrlCallback mShareGameUrlCallback;
    
    /**
     * Start address from the "url" extra. It is loaded once in init, reloaded by
     * reLoadAfterMemory, and checked by the APK prompt and by both ad builders to decide whether
     * ads are suppressed.
     */
    private String url = "";
    /**
     * Written only in shouldOverrideUrlLoading, before any routing decision, so it holds the last
     * link the page tried to open, including custom-scheme links that are consumed. It stays empty
     * until such a link occurs.
     */
    private String loadingUrlNow="";
    
    /**
     * Defaults apply when the extras are absent; onCreate overwrites them before initViews reads
     * them.
     */
    private boolean isShowClose = true;
    private boolean isShowMore = false;
    private String failUrl = "failUrl";

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErCiYuanApp.getInstance().clearStatusBarTint(this);
        ErCiYuanApp.getInstance().setLightStatusBar(this, true);
        setContentView(R.layout.simple_webview_view);
        setStatusBarTransparent(0);

        if (getIntent().hasExtra("url"))
            url = getIntent().getStringExtra("url");

        if (getIntent().hasExtra("isShowClose"))
            isShowClose = getIntent().getBooleanExtra("isShowClose", true);

        if (getIntent().hasExtra("isShowMore"))
            isShowMore = getIntent().getBooleanExtra("isShowMore", false);

        if (getIntent().hasExtra("shareGameUrlCallback"))
            mShareGameUrlCallback = (ShareGameUrlCallback) getIntent().getSerializableExtra("shareGameUrlCallback");

        init();
        checkIsDownloadApkUrl();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void reLoadAfterMemory() {
        if (!isFirstIn && !TextUtils.isEmpty(url)) {
            if (webView != null)
                initData();
        }
    }

    /**
     * Needs webView to be assigned first, which is why init runs initViews before this.
     */
    private void initData() {
        webView.loadUrl(url);
        Logger.getInstance().info("webview load", url);
    }

    @Override
    public void onTitleRightClick() {
        if (mShareGameUrlCallback != null) {
            mShareGameUrlCallback.onShare(this,loadingUrlNow,webView);
        } else {
            CiyuanWebviewMoreHelper ciyWebViewHelper = new CiyuanWebviewMoreHelper(this, url);
            ciyWebViewHelper.showSharePopup();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        initViews();
        initData();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        refreshLoadingGroupView = (RefreshLoadingGroupView) findViewById(R.id.running_girl_group_view);

        if (isShowMore) {
            setTitleMode(0);
            titleBar.setRightButtonDrawable(R.drawable.ciyuan_item_dot_more);

            if (mShareGameUrlCallback != null) {
                titleBar.setRightButtonDrawable(R.drawable.share_normal_icon);
                titleBar.setLeftButtonTextColor(getResources().getColor(R.color.hint_color));
            }
        } else {
            setTitleMode(1);
        }

        if (isShowClose) {
            titleBar.setLeftButtonText("关闭");
            titleBar.setLeftButtonDrawableLeft(false);
        } else if (!TextUtils.isEmpty(lastActivityName)) {
            titleBar.setLeftButtonText(lastActivityName);
        }

        webView = (DisableDoubleTapZoomWebview) findViewById(R.id.wv_simple);
        WebSettings webSettings = webView.getSettings();
        // Initial scale 1, together with the wide viewport and overview mode, makes pages open
        // zoomed out to fit their full width.
        webView.setInitialScale(1);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);

        // Appends " ciyocon/<versionName>" to the default agent, so pages can detect that they run
        // inside this app and which version it is.
        String userAgentString = webSettings.getUserAgentString();
        userAgentString += " ciyocon/" + VersionUtil.getAppVersionName();
        webSettings.setUserAgentString(userAgentString);

        // Page titles reported by the engine replace the activity title as they arrive.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });

        // From API 23, ads wait for the runtime permission flow in checkAndRequestPermission.
        // Older versions grant permissions at install time, so ads are created at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            createBannerAd();//贴片广告
            createADDependOnTimeInterval();//插屏广告
        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.getInstance().info("webview OverrideUrl", url);
                loadingUrlNow=url;//for share webpage url
                if (url.startsWith("erciyuan://?")) {
                    String urlUsefulParans = url.substring("erciyuan://?".length(), url.length());
                    Map<String, String> params = StringUtil.URLRequest(urlUsefulParans);
                    String action = params.get("action");
                    // A link without an action is swallowed, with no navigation and no screen
                    // change.
                    if (action == null) {
                        return true;
                    }

                    // Shows the level-up toast only when a level value is present.
                    if (action.equals("levelup")) {
                        if (params.containsKey("level")) {
                            String level = params.get("level");
                            UpgradeTipsUtil.upgradeToast(SimpleWebviewActivity.this, level, 0);
                        }

                        if (params.containsKey("experience")) {
                            String experience = params.get("experience");
                        }
                    } else if (action.equals("compose_status")) {
                        // tid is parsed without trimming, so a value such as "12a" or " 12" throws
                        // NumberFormatException and the link is dropped.
                        if (!params.containsKey("tid")) {
                            return true;
                        }
                        long tid;
                        try {
                            tid = Long.parseLong(params.get("tid"));
                        } catch (NumberFormatException e) {
                            return true;
                        }
                        ActivityLauncher.startToCiyuanTopicDetailActivity(SimpleWebviewActivity.this, tid, true, false);
                    } else if (action.equals("view_status")) {
                        // pid is trimmed before parsing, so " 42" works; a non-numeric pid drops
                        // the link.
                        if (!params.containsKey("pid")) {
                            return true;
                        }
                        long pid;
                        try {
                            pid = Long.parseLong(params.get("pid").trim());
                        } catch (NumberFormatException e) {
                            return true;
                        }
                        // Short-video posts open the video screen with the pid extra and return
                        // before the analytics event below.
                        if (params.containsKey("pid") && params.containsKey("post_type") && params.get("post_type").equals("short_video")) {
                            Intent i = new Intent(SimpleWebviewActivity.this, VideoActivityForAD.class);
                            i.putExtra("pid", pid);
                            startActivity(i);
                            return true;
                        } else if (params.containsKey("pid") && params.containsKey("post_type") && params.get("post_type").equals("short_video")) {
                            Intent i = new Intent(SimpleWebviewActivity.this, VideoActivityForAD.class);
                            i.putExtra("pid", pid);
                            startActivity(i);
                            return true;
                        }

                        // Any other post type records a "readpost" analytics event and then opens
                        // the post detail screen.
                        MobclickAgent.onEvent(SimpleWebviewActivity.this, "readpost");
                        ActivityLauncher.startToNewsDetailActivity(SimpleWebviewActivity.this, pid, false);
                    } else if (action.equals("view_profile")) {
                        // Only the presence of uid is checked; the link then falls through to the
                        // final return true without opening a screen.
                        if (!params.containsKey("uid")) {
                            return true;
                        }
                    } else if (action.equals("show_promotion")) {
                        // The promotion value is URL-encoded JSON. It is decoded, parsed into an
                        // AdPromotion, and its own url is routed either as another custom-scheme
                        // link or into the custom WebView screen.
                        if (!params.containsKey("promotion")) {
                            return true;
                        }
                        try {
                            String decodeUrl = URLDecoder.decode(params.get("promotion"), "utf-8");

                            AdPromotion adPromotion = new Gson().fromJson(decodeUrl, AdPromotion.class);
                            if (adPromotion != null && adPromotion.getUrl() != null) {
                                String adUrl = adPromotion.getUrl();
                                if (adUrl.startsWith("erciyuan://?")) {
                                    String adUrlParams = adUrl.substring("erciyuan://?".length(), adUrl.length());
                                    Map<String, String> params1 = StringUtil.URLRequest(adUrlParams);
                                    String action3 = params1.get("action");
                                    if (action3 == null) {
                                        return true;
                                    }

                                    // Promotion links use numeric action codes: "0" and "1" open
                                    // topic detail through two launcher overloads, "2" opens post
                                    // detail, and other codes do nothing. A non-numeric id throws
                                    // NumberFormatException, a subclass of
                                    // IllegalArgumentException, so the catch below absorbs it.
                                    if (action3.equals("0")) {
                                        String tid = params1.get("tid");
                                        if (tid == null) {
                                            return true;
                                        }
                                        ActivityLauncher.startToCiyuanTopicDetailActivity(SimpleWebviewActivity.this, Long.valueOf(tid.trim()).longValue(), true, false);
                                    } else if (action3.equals("1")) {
                                        String tid = params1.get("tid");
                                        if (tid == null) {
                                            return true;
                                        }
                                        ActivityLauncher.startToCiyuanTopicDetailActivity(SimpleWebviewActivity.this, Long.valueOf(tid.trim()).longValue(), false);
                                    } else if (action3.equals("2")) {
                                        String pid = params1.get("pid");
                                        if (pid == null) {
                                            return true;
                                        }
                                        ActivityLauncher.startToNewsDetailActivity(SimpleWebviewActivity.this, Long.parseLong(pid.trim()), false);
                                    }
                                } else {
                                    // A promotion whose url is not a custom-scheme link opens in
                                    // the custom WebView screen, which receives the whole
                                    // promotion object.
                                    ActivityLauncher.startToCustomWebviewActivity(SimpleWebviewActivity.this, adPromotion.getUrl(), adPromotion);
                                }
                            }
                        } catch (UnsupportedEncodingException | JsonSyntaxException | IllegalArgumentException e) {
                            // Bad encoding, malformed JSON or bad numbers are only printed; the
                            // link is still consumed.
                            e.printStackTrace();
                        }
                    } else if (action.equals("view_hot_topic_list")) {
                        ActivityLauncher.startToExploreHotTopicListActivity(SimpleWebviewActivity.this, false);
                    } else if (action.equals("view_hot_user_list")) {
                        ActivityLauncher.startToListUserActivity(SimpleWebviewActivity.this, false);
                    } else if (action.equals("view_hot_status_list")) {
                        ActivityLauncher.startToExploreHotPostListActivity(SimpleWebviewActivity.this, false);
                    } else if (action.equals("view_hot_photo_comment_list")) {

                    } else if (action.equals("view_rank_user_list")) {

                    } else if (action.equals("edit_user_profile")) {
                        // The logged-in user is fetched asynchronously; shouldOverrideUrlLoading
                        // returns before the callback. The editor opens only for a non-null user,
                        // and a fetch failure shows a toast.
                        UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
                            @Override
                            public void onResponse(LZUser lzUser) {
                                if (lzUser == null) {
                                    return;
                                }
                                ActivityLauncher.startToUserEditActivity(SimpleWebviewActivity.this, lzUser, false);
                            }

                            @Override
                            public void onErrorResponse(ErrorData errorData) {
                                UIHelper.ToastBadMessage(R.string.toast_fetch_user_failed);
                            }
                        });
                    } else if (action.equals("invite_friend")) {
                        ActivityLauncher.startToFindFriendActivity(SimpleWebviewActivity.this, false);
                    } else if (action.equals("view_special_subject_list")) {
                        ActivityLauncher.startToSpecialSubjectListActivity(SimpleWebviewActivity.this, false);
                    } else if (action.equals("view_special_subject")) {
                        if (!params.containsKey("sid")) {
                            return true;
                        }
                        // Only the id is set on the subject passed to the detail screen. A missing
                        // or non-numeric sid drops the link.
                        LZSpecialSubject specialSubject = new LZSpecialSubject();
                        try {
                            specialSubject.setId(Long.parseLong(params.get("sid").trim()));
                        } catch (NumberFormatException e) {
                            return true;
                        }

                        ActivityLauncher.startToSpecialSubjcetDetailActivity(SimpleWebviewActivity.this, specialSubject, false);
                    } else if (action.equals("view_rec_topic_list")) {
                        ActivityLauncher.startToExploreHotTopicListActivity(SimpleWebviewActivity.this, 0);
                    } else if (action.equals("test_attributes")) {

                    } else if (action.equals("set_favourite_topic")) {

                    } else if (action.equals("view_topic")) {
                        if (!params.containsKey("tid")) {
                            return true;
                        }
                        long tid;
                        try {
                            tid = Long.parseLong(params.get("tid").trim());
                        } catch (NumberFormatException e) {
                            return true;
                        }
                        ActivityLauncher.startToCiyuanTopicDetailActivity(SimpleWebviewActivity.this, tid, false);
                    }
                } else {
                    // APK links are checked before the http test below, so they are never loaded
                    // as pages. Share-style APK links are ignored; all others start a download.
                    if (ToolUtil.isApkUrl(url)) {
                        if (ToolUtil.isBaiduShareApkUrl(url))
                            return true;

                        ToolUtil.downloadFile(SimpleWebviewActivity.this, url, "", false);
                        return true;
                    }

                    // The payment link is handed to the system through ACTION_VIEW. If no app can
                    // handle it, the exception is absorbed and the page stays as it is.
                    if (url.indexOf("weixin://wap/pay") != -1) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no payment app installed: the page stays as it is
                        }
                        return true;
                    }

                    // Any other non-http scheme is consumed without action. The "http" prefix also
                    // covers https.
                    if (!url.startsWith("http")) {
                        return true;
                    }
                    // http(s) links are loaded by the WebView itself
                    return false;
                }
                // Reached by every custom-scheme branch that did not return earlier, including
                // actions with no handler.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                failUrl = "failUrl"; // 重置failUrl
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!url.equals(failUrl)) {
                    webView.setVisibility(View.VISIBLE);
                    setTitle(webView.getTitle());
                    refreshLoadingGroupView.stop();
                    if (url != null && url.contains("pan.baidu.com/mbox")) {
                        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(SimpleWebviewActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.open_url_in_browser_baidu), 2, null);
                        alertDialogHelper.setNegativeText("好的");
                        alertDialogHelper.show();
                    }
                } else {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                failUrl = failingUrl;
                UIHelper.ToastBadMessage(R.string.toast_load_failed);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // pages with an invalid certificate are not loaded
                handler.cancel();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(){
        List<String> lackedPermission = new ArrayList<>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!(checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.INTERNET);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            createBannerAd();
            createADDependOnTimeInterval();//插屏
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false on the first denied entry. An empty array, which the system returns when the
     * request is interrupted, yields true.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults) ) {
            createBannerAd();
            createADDependOnTimeInterval();
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this,"应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI scopes the settings screen to this app's own details page.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Skips the banner when isNoAd matches the start address. Otherwise it builds a banner with a
     * refresh interval of 30, starts loading it, and appends it to the bottom layout, where it
     * appears once an ad arrives.
     */
    private void createBannerAd() {
        if (isNoAd(url)){
            Logger.getInstance().info("AD_DEMO","BannerNoAD，url="+url);
            return;
        }
        BannerView bannerView = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_BANNER_POS_ID");
        bannerView.setRefresh(30);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                Log.d("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                Logger.getInstance().info("AD_DEMO", "ONBannerReceive1");
            }
        });
        bannerView.loadAD();
        LinearLayout bottomLL = (LinearLayout) findViewById(R.id.ll_guang_dian_tong_view_group);

        bottomLL.addView(bannerView);
    }

    /**
     * Skips the interstitial when isNoAd matches the start address. Otherwise it loads one ad and
     * shows it from onADReceive as soon as it arrives; no time check is made in this method.
     */
    private void createADDependOnTimeInterval() {
        if (isNoAd(url)){
            Logger.getInstance().info("AD_DEMO","BannerNoAD，url="+url);
            return;
        }
        final InterstitialAD iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_INTERSTITIAL_POS_ID");
        iad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onADReceive() {
                Logger.getInstance().info("AD_DEMO", "ONBannerReceive2");
                // iad is final so the anonymous listener can show the same instance it belongs to.
                iad.show();
            }

            @Override
            public void onNoAD(com.qq.e.comm.util.AdError adError) {
                Log.d("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }
        });
        iad.loadAD();
    }

    /**
     * The guards run in order: an empty url, a share-style APK and a non-APK address each return
     * without a dialog. Only a plain APK url gets the prompt, where the positive button starts the
     * download and the negative button does nothing.
     */
    private void checkIsDownloadApkUrl() {
        if (TextUtils.isEmpty(url))
            return;
        if (ToolUtil.isBaiduShareApkUrl(url))
            return;
        if (!ToolUtil.isApkUrl(url))
            return;
        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(SimpleWebviewActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.download_or_not), 0, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                ToolUtil.downloadFile(SimpleWebviewActivity.this, url, "", false);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        alertDialogHelper.setNegativeText("取消");
        alertDialogHelper.setPositiveText("是的");
        alertDialogHelper.show();
    }

    /**
     * Called from onTitleRightClick with this activity, the last navigated link and the WebView.
     * It is passed through the launch Intent as a Serializable extra, so implementations must be
     * serializable.
     */
    public interface ShareGameUrlCallback {
        void onShare(Activity activity, String shareUrl, WebView webView);
    }

    /**
     * Returns this package's versionName, or the fixed "1.0.6" if the package lookup throws
     * NameNotFoundException.
     */
    private String getPackageInfoName(){
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;
        String version="1.0.6";
        try {
            // 获取packagemanager的实例
            packageManager = getPackageManager();
            // getPackageName()是当前应用的包名
            packageInfo = packageManager.getPackageInfo(
                    getPackageName(),
                    0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * True when either the app-home check or the no-ad list matches. A null or empty url yields
     * false, so ads are allowed.
     */
    private boolean isNoAd(@Nullable String url) {
        boolean result = false;

        if (TextUtils.isEmpty(url))
            return result;

        boolean noadUrl = isNoAdUrl(url);
        boolean ciUrl= isCiyoUrl(url);

        if (ciUrl){
            result =true;
        }else
        if (noadUrl){
            result =true;
        }

        return result;
    }

    /**
     * The partner-games marker matches anywhere in the string. Otherwise every app-wide link entry
     * whose type is not SITE is tested with isMatchUrl, and any single match is enough. A null
     * list yields false.
     */
    private boolean isNoAdUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url))
            return false;

        if (url == null)
            return false;

        if (url.contains("partner-games.example")) {
            return true;
        }

        ArrayList<LZWebLinkInfo> webLinkInfos = ErCiYuanApp.getInstance().getWebLinkInfos();
        if (webLinkInfos == null)
            return false;

        Boolean hit = false;
        for (LZWebLinkInfo responseWebLinkInfo : webLinkInfos) {
            if (responseWebLinkInfo.type == LZWebLinkType.SITE)
                continue;

            if (responseWebLinkInfo.isMatchUrl(url)) {
                hit = true;
            }
        }
        return hit;
    }
    private boolean isCiyoUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url))
            return false;

        if (url.contains("app-home.example"))
            return true;
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
