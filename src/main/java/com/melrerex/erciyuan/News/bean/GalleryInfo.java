/*
 * Holds one gallery picture's normal and high-quality URLs, its size and its GIF and quality
 * flags, in Serializable form. getDownloadImgUrl returns the high-quality URL once a non-empty one
 * has been set, and otherwise the normal URL.
 */
package com.melrerex.erciyuan.News.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class GalleryInfo implements Serializable {
    private String pictureUrl;
    private String highQualitypicturesUrl;
    /**
     * Starts false and changes only through its setter, for example from
     * GalleryAdapter.markLocalQualityPic.
     */
    private boolean hasLocalQualityPic;
    private boolean hasHighQualityPic;
    private boolean isGif;
    private int imageWidth;
    private int imageHeight;

    public GalleryInfo() {
        hasHighQualityPic = false;
        hasLocalQualityPic = false;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getHighQualitypicturesUrl() {
        return highQualitypicturesUrl;
    }

    public void setHighQualitypicturesUrl(String highQualitypicturesUrl) {
        this.highQualitypicturesUrl = highQualitypicturesUrl;
        // Only a non-empty URL sets the flag and nothing clears it, so passing an empty or null
        // URL after a real one leaves hasHighQualityPic true and getDownloadImgUrl then returns
        // that empty value.
        if (!TextUtils.isEmpty(highQualitypicturesUrl)) {
            hasHighQualityPic = true;
        }
    }

    public boolean isHasLocalQualityPic() {
        return hasLocalQualityPic;
    }

    public void setHasLocalQualityPic(boolean hasLocalQualityPic) {
        this.hasLocalQualityPic = hasLocalQualityPic;
    }

    public boolean isHasHighQualityPic() {
        return hasHighQualityPic;
    }

    public String getDownloadImgUrl() {
        // For example, with a normal URL set and a high-quality URL never set, this returns the
        // normal URL.
        return hasHighQualityPic ? highQualitypicturesUrl : pictureUrl;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
