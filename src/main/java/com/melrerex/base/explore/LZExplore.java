/*
 * One entry of the explore feed, holding either an ad promotion or a news post plus an optional
 * extra object, with an int type tag that tells which. Setting the ad or the post also resets the
 * tag. The last of those two setters called decides the type unless setItemType changes it
 * afterward.
 */
package com.melrerex.base.explore;

import android.support.annotation.IntDef;

import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.model.LZNews;
import com.melrerex.base.utils.ThumbnailUtil;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LZExplore implements Serializable {

    /**
     * 条目的类型
     */
    @IntDef({
            LzExploreItemType.TYPE_AD,
            LzExploreItemType.TYPE_POST,
            LzExploreItemType.TYPE_GUANG_DIAN_TONG_AD,
            LzExploreItemType.TYPE_AD_BANNER,
            LzExploreItemType.TYPE_AD_APP_INSTALL,
            LzExploreItemType.TYPE_AD_TIMELINE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LzExploreItemType {
        // Source-retained IntDef: lint checks callers of setItemType against these values, but
        // nothing stops another int at runtime, and 2 and 3 are not in the set.
        int TYPE_AD = 0;
        int TYPE_POST = 1;
        int TYPE_GUANG_DIAN_TONG_AD = 4;
        int TYPE_AD_BANNER = 5;
        int TYPE_AD_APP_INSTALL = 6;
        int TYPE_AD_TIMELINE = 7;
    }

    /**
     * Starts as TYPE_AD, so a fresh entry with nothing set reports itself as an ad.
     */
    @LzExploreItemType
    private int itemType = LzExploreItemType.TYPE_AD;
    private AdPromotion adPromotion;
    private LZNews lzNews;
    private Object expandObject; // 扩展数据

    /***********************************getter 和 setter********************************************/
    public AdPromotion getAdPromotion() {
        return adPromotion;
    }

    public void setAdPromotion(AdPromotion adPromotion) {
        this.adPromotion = adPromotion;
        itemType = LzExploreItemType.TYPE_AD;
    }

    public LZNews getLzNews() {
        return lzNews;
    }

    public void setLzNews(LZNews lzNews) {
        // Stores whatever ThumbnailUtil.setNewThumbnailUrl returns for the post rather than the
        // argument itself, and marks the entry as a post.
        this.lzNews = ThumbnailUtil.setNewThumbnailUrl(lzNews);
        itemType = LzExploreItemType.TYPE_POST;
    }

    public Object getExpandObject() {
        return expandObject;
    }

    public void setExpandObject(Object expandObject) {
        this.expandObject = expandObject;
    }


    public int getItemType() {
        return itemType;
    }

    public void setItemType(@LzExploreItemType int itemType) {
        this.itemType = itemType;
    }

    /**
     * False when either post is null; otherwise the stored post compares itself against the other
     * post's id.
     */
    public boolean isEqualsInNormal(LZNews newsData) {
        return newsData != null && lzNews != null && this.lzNews.isEqualsInNormal(newsData.getId());
    }
}
