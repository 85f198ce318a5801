/*
 * One entry in the explore feed, wrapping a promotion, post, live video or ad, plus an optional
 * extra object. Each payload setter also stamps itemType, so the type reflects the last payload
 * setter called. Earlier payloads are not cleared. Readers switch on getItemType and then read the
 * matching getter. The int constants in LzExploreItemType name the allowed types.
 */
package com.melrerex.model;

import com.melrerex.ads.bean.AdPromotion;
import com.melrerex.util.ThumbnailUtil;
import com.obnevel.video.models.LivesResultModel;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LZExplore implements Serializable {

    /**
     * Defaults to TYPE_AD, so a fresh instance with no payload reports the ad type.
     */
    private int itemType = LzExploreItemType.TYPE_AD;

    private LZPromotion lzPromotion;
    private LZNews lzNews;
    private LivesResultModel LivesResultModel;
    private AdPromotion adPromotion;
    private Object expandObject; // 扩展数据

    public LZPromotion getLzPromotion() {
        return lzPromotion;
    }

    public void setLzPromotion(LZPromotion lzPromotion) {
        // LZPromotion and AdPromotion both map to TYPE_AD, so itemType alone cannot tell them
        // apart; check which getter returns non-null.
        itemType = LzExploreItemType.TYPE_AD;
        this.lzPromotion = lzPromotion;
    }

    public LZNews getLzNews() {
        return lzNews;
    }

    public void setLzNews(LZNews lzNews) {
        // The post goes through ThumbnailUtil first, and the value it returns is stored instead of
        // the argument.
        lzNews = ThumbnailUtil.setNewThumbnailUrl(lzNews);
        itemType = LzExploreItemType.TYPE_POST;
        this.lzNews = lzNews;
    }

    public LivesResultModel getLivesResultModel() {
        return LivesResultModel;
    }

    public void setLivesResultModel(LivesResultModel livesResultModel) {
        this.itemType = LzExploreItemType.TYPE_OBNEVEL_VIDEO;
        this.LivesResultModel = livesResultModel;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * Overrides the stamped type without touching any payload, so it can name a type whose payload
     * is null.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public AdPromotion getAdPromotion() {
        return adPromotion;
    }

    public void setAdPromotion(AdPromotion adPromotion) {
        itemType = LzExploreItemType.TYPE_AD;
        this.adPromotion = adPromotion;
    }

    public Object getExpandObject() {
        return expandObject;
    }

    public void setExpandObject(Object expandObject) {
        this.expandObject = expandObject;
    }

    /**
     * 比较两个explore状态下的post是否相同
     */
    public boolean isEqualsInNormal(LZNews info) {
        // Returns false when either post is null; otherwise it compares by id through
        // LZNews.isEqualsInNormal.
        return info != null && lzNews != null && lzNews.isEqualsInNormal(info.getId());
    }

    /**
     * Source retention only, so the annotation is dropped after compilation; its constants are
     * plain ints that can be used anywhere.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LzExploreItemType {
        int TYPE_AD = 0; // 广告
        int TYPE_POST = 1; // 长帖
        int TYPE_OBNEVEL_VIDEO = 2; // pizus视频
    }

}
