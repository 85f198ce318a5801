// Stand-in for ShareSDK's OnekeyShare share dialog (cn.sharesdk.onekeyshare; the app also named it
// com.sharesdk.onekeyshare), written for this build. It keeps what the app sets on it; show()
// shares nothing, as no social platform is available here, and reports onError to the callback on
// the main thread.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The setters only store their arguments. show ignores its context and every stored value except
 * the platform name and the callback.
 */
public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imagePath;
    private String imageUrl;
    private String site;
    private String siteUrl;
    private String address;
    private String platform;
    private boolean silent;
    private boolean dialogMode;
    private boolean ssoDisabled;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setDialogMode() {
        this.dialogMode = true;
    }

    public void disableSSOWhenAuthorize() {
        this.ssoDisabled = true;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final PlatformActionListener target = callback;
        // With no callback set, show returns and shows nothing, where ShareSDK's OnekeyShare would
        // open its share dialog.
        if (target == null) {
            return;
        }
        final Platform targetPlatform = platform == null ? null : ShareSDK.getPlatform(platform);
        final String name = platform == null ? "share" : platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(targetPlatform, Platform.ACTION_SHARE, new IllegalStateException(name + " 暂不可用"));
            }
        });
    }
}
