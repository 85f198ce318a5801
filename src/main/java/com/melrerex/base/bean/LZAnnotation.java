/*
 * Holds media data: one image with its size, and several images with original and thumbnail URL
 * lists plus separate width and height lists. It also holds three resource strings, a video cover
 * with its size, a list of GIF positions among the images, and live-room info. Gson fills every
 * value by field mapping; the class only stores them and computes nothing.
 */
package com.melrerex.base.bean;

import com.melrerex.model.AnnotationLiveInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LZAnnotation implements Serializable {

    private static final long serialVersionUID = -6815042072587455911L;

    // 新闻图片
    @SerializedName("original_url")
    private String originalPicUrl;

    // 新闻图片宽度
    @SerializedName("image_width")
    private int imageWidth;

    // 新闻图片高度
    @SerializedName("image_height")
    private int imageHeight;

    // 多张新闻图片
    @SerializedName("multi_photos")
    private List<String> multiPhotos;

    /**
     * Read from multi_original_photos. Nothing here checks that it has the same length or order as
     * multiPhotos.
     */
    @SerializedName("multi_original_photos")
    private List<String> multiOriginalPhotos;

    // 多张新闻缩略图
    private List<String> thumbnailMultiPhotos;

    /**
     * The three resource strings are stored as they are; unlike IMResource, no getter here swaps
     * title and content.
     */
    @SerializedName("resource_thumb")
    private String resourceThumb;

    @SerializedName("resource_title")
    private String resourceTitle;

    @SerializedName("resource_link")
    private String resourceLink;

    /**
     * Widths and heights are kept in separate lists. No code here keeps them the same length as
     * each other or as the photo lists, so check the sizes before indexing them together.
     */
    @SerializedName("multi_photo_widths")
    private List<Integer> multiPhotosWidths;

    @SerializedName("multi_photo_heights")
    private List<Integer> multiPhotosHeights;

    // 视频的封面url
    @SerializedName("video_cover")
    private String videoCover;

    // 视频封面高度
    @SerializedName("video_cover_height")
    private int videoCoverHeight;

    // 视频封面宽度
    @SerializedName("video_cover_width")
    private int videoCoverWidth;

    // 多张gif图中gif的index
    @SerializedName("multi_photo_gif_index")
    private List<Integer> multiPhotoGifIndex;

    /**
     * This field has no SerializedName, so Gson reads it from the liveinfo key. It stays null when
     * that key is absent.
     */
    private AnnotationLiveInfo liveinfo;

    public String getOriginalPicUrl() {
        return originalPicUrl;
    }

    public void setOriginalPicUrl(String originalPicUrl) {
        this.originalPicUrl = originalPicUrl;
    }

    /**
     * Stays 0 when image_width is missing, and the same holds for the height and the video cover
     * sizes. Guard before dividing: an int aspect ratio such as 600 / 0 throws
     * ArithmeticException.
     */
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

    /**
     * A list field stays null, not empty, when its key is absent, so every list getter in this
     * class can return null.
     */
    public List<String> getMultiPhotos() {
        return multiPhotos;
    }

    public void setMultiPhotos(List<String> multiPhotos) {
        this.multiPhotos = multiPhotos;
    }

    /**
     * This list has no SerializedName, so it maps to the JSON key thumbnailMultiPhotos.
     */
    public List<String> getThumbnailMultiPhotos() {
        return thumbnailMultiPhotos;
    }

    public void setThumbnailMultiPhotos(List<String> thumbnailMultiPhotos) {
        this.thumbnailMultiPhotos = thumbnailMultiPhotos;
    }

    public List<String> getMultiOriginalPhotos() {
        return multiOriginalPhotos;
    }

    public void setMultiOriginalPhotos(List<String> multiOriginalPhotos) {
        this.multiOriginalPhotos = multiOriginalPhotos;
    }

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }

    public String getResourceTitle() {
        return resourceTitle;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

    public String getResourceLink() {
        return resourceLink;
    }

    public void setResourceLink(String resourceLink) {
        this.resourceLink = resourceLink;
    }

    public List<Integer> getMultiPhotosWidths() {
        return multiPhotosWidths;
    }

    public void setMultiPhotosWidths(List<Integer> multiPhotosWidths) {
        this.multiPhotosWidths = multiPhotosWidths;
    }

    public List<Integer> getMultiPhotosHeights() {
        return multiPhotosHeights;
    }

    public void setMultiPhotosHeights(List<Integer> multiPhotosHeights) {
        this.multiPhotosHeights = multiPhotosHeights;
    }

    public int getVideoCoverHeight() {
        return videoCoverHeight;
    }

    public void setVideoCoverHeight(int videoCoverHeight) {
        this.videoCoverHeight = videoCoverHeight;
    }

    public int getVideoCoverWidth() {
        return videoCoverWidth;
    }

    public void setVideoCoverWidth(int videoCoverWidth) {
        this.videoCoverWidth = videoCoverWidth;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    /**
     * Holds positions into the multi-photo lists; the values are not range-checked here.
     */
    public List<Integer> getMultiPhotoGifIndex() {
        return multiPhotoGifIndex;
    }

    public void setMultiPhotoGifIndex(List<Integer> multiPhotoGifIndex) {
        this.multiPhotoGifIndex = multiPhotoGifIndex;
    }

    public AnnotationLiveInfo getLiveinfo() {
        return liveinfo;
    }

    public void setLiveinfo(AnnotationLiveInfo liveinfo) {
        this.liveinfo = liveinfo;
    }

}
