/*
 * Holds one gallery image: a regular URL, an optional high-quality URL, a GIF flag and a pixel
 * size. getDownloadImgUrl chooses between the two URLs using a flag that only
 * setHighQualitypicturesUrl raises. The choice therefore depends on what was passed to that
 * setter. Being Serializable, every field, both flags included, goes into the serialized form.
 */
package com.melrerex.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 适用于在gallery中展示的图片
 */
public class GalleryInfo implements Serializable {

    private String pictureUrl;
    private String highQualitypicturesUrl;
    /**
     * Only setHighQualitypicturesUrl changes this, and it can set it to true but never back to
     * false.
     */
    private boolean hasHighQualityPic = false;
    private boolean hasLocalQualityPic = false;
    private boolean isGif;
    private int imageWidth;
    private int imageHeight;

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
        // A null or empty URL leaves the flag unchanged.
        if (!TextUtils.isEmpty(highQualitypicturesUrl)) {
            hasHighQualityPic = true;
        }
    }

    public boolean isHasLocalQualityPic() {
        return hasLocalQualityPic;
    }

    /**
     * Stores the flag only; getDownloadImgUrl does not read it.
     */
    public void setHasLocalQualityPic(boolean localImagePath) {
        this.hasLocalQualityPic = localImagePath;
    }

    public boolean isHasHighQualityPic() {
        return hasHighQualityPic;
    }

    /**
     * 根据情况返回高清或低清图片
     */
    public String getDownloadImgUrl() {
        // With only pictureUrl set, the regular URL is returned; once a non-empty high-quality URL
        // has been set, that one is returned instead.
        return hasHighQualityPic ? this.highQualitypicturesUrl : this.pictureUrl;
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
