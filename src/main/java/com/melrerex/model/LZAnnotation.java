/*
 * Media data attached to an item, mapped from JSON by Gson. It covers an original image with its
 * size, lists of photo URLs, widths, heights and gif indexes, a linked resource, a video cover
 * with its size, and live info. Every method is a plain getter or setter with no checks, so nulls
 * and list lengths are whatever the JSON supplied.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 注释对象。
 */
public class LZAnnotation implements Serializable {

	/**
	 * The fixed serialVersionUID keeps saved objects readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -6815042072587455911L;

	@SerializedName("original_url")
	private String originalPicUrl;

	/**
	 * image_width and image_height are primitive ints, so they become 0 when the keys are missing.
	 */
	@SerializedName("image_width")
	private int imageWidth;

	@SerializedName("image_height")
	private int imageHeight;

	/**
	 * multi_photos and multi_original_photos are separate lists, and nothing here keeps their
	 * lengths matched.
	 */
	@SerializedName("multi_photos")
	private List<String> multiPhotos;

	/**
	 * Has no SerializedName, so Gson fills it only from a key named thumbnailMultiPhotos.
	 * Otherwise it stays null until the setter runs.
	 */
	private List<String> thumbnailMultiPhotos;

	@SerializedName("multi_original_photos")
	private List<String> multiOriginalPhotos;

	/**
	 * Widths and heights are boxed Integers, so an element can be null if the JSON array holds
	 * null. Unboxing that element would throw.
	 */
	@SerializedName("multi_photo_widths")
	private List<Integer> multiPhotosWidths;

	@SerializedName("multi_photo_heights")
	private List<Integer> multiPhotosHeights;

	/**
	 * These three resource fields use the same JSON keys as IMResource, but are returned without
	 * any type-based swap.
	 */
	@SerializedName("resource_thumb")
	private String resourceThumb;

	@SerializedName("resource_title")
	private String resourceTitle;

	@SerializedName("resource_link")
	private String resourceLink;

	/**
	 * 视频
	 */
	@SerializedName("video_cover_height")
	private int videoCoverHeight;

	/**
	 * The cover width and height default to 0 when their keys are absent, like the image size.
	 */
	@SerializedName("video_cover_width")
	private int videoCoverWidth;

	@SerializedName("video_cover")
	private String videoCover;

	/**
	 * Read from multi_photo_gif_index as a list of integers. Nothing here checks them against the
	 * photo lists.
	 */
	@SerializedName("multi_photo_gif_index")
	private List<Integer> multiPhotoGifIndex;

	/**
	 * Has no SerializedName, so it binds to a JSON object under the key liveinfo.
	 */
	private AnnotationLiveInfo liveinfo;

	public String getOriginalPicUrl() {
		return originalPicUrl;
	}

	public void setOriginalPicUrl(String originalPicUrl) {
		this.originalPicUrl = originalPicUrl;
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

	public List<String> getMultiPhotos() {
		return multiPhotos;
	}

	public void setMultiPhotos(List<String> multiPhotos) {
		this.multiPhotos = multiPhotos;
	}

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
