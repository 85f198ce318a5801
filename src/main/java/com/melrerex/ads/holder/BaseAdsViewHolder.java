/*
 * Base for ad holders that adds openLink, which sends an ad's link either to in-app URL handling
 * or to a web view.
 */
package com.melrerex.ads.holder;

import android.content.Context;
import android.text.TextUtils;

import com.melrerex.ads.bean.LZAds;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.util.StringUtil;

public class BaseAdsViewHolder extends ViewHolderBase {

    /**
     * Returns false without doing anything when the ad or its link is null or empty, and true once
     * the link has been dispatched.
     */
    protected boolean openLink(Context context, LZAds ads) {
        if (ads == null || TextUtils.isEmpty(ads.getLink())) {
            return false;
        }
        String link = ads.getLink();
        if (link.startsWith("erciyuan://?")) {
            StringUtil.operationWebviewErciyuanUrl(context, link);
        } else {
            ActivityLauncher.startToSimpleWebviewActivity(context, link, true, false);
        }
        return true;
    }
}
