/*
 * Serializable ad record whose fields Gson maps from JSON keys through @SerializedName. toJson
 * writes the record back out the same way. LZAds does not override equals, so any equals check on
 * it compares references.
 */
package com.melrerex.ads.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class LZAds implements Serializable {

    @SerializedName("title")
    private String title;       //标题
    /**
     * Expected to hold one of the LzAdsType strings, but any string is accepted.
     */
    @SerializedName("type")
    private String type;        //类型 ：# image , image_text ,app
    @SerializedName("link")
    private String link;        //广告链接
    @SerializedName("publisher")
    private String publisher;   //publisher为商家昵称
    @SerializedName("button")
    private String button;      //按钮
    @SerializedName("installs")
    private int installs;       //安装人数
    /**
     * Every holder shown reads images with its own null or empty check, so this list may be
     * absent.
     */
    @SerializedName("images")
    private List<LZImage> images; //广告图片
    @SerializedName("author")
    private LZAdsAuthor author;   //广告作者
    /**
     * ViewHolderAdsPost divides update_time by 1000 before formatting it.
     */
    @SerializedName("create_time")
    private long create_time;//广创建时间 server生成
    @SerializedName("update_time")
    private long update_time;


    /**
     * Source retention drops this annotation at compile time, so only its string constants matter.
     * These constants are the values the type field is meant to carry.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface LzAdsType {
        String TYPE_IMAGE_TEXT = "image_text";//静态图+文字
        String TYPE_IMAGE = "image";//静态图
        String TYPE_APP = "app";//应用详情
        String TYPE_TIMELINE = "timeline";//feed流
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getInstalls() {
        return installs;
    }

    public void setInstalls(int installs) {
        this.installs = installs;
    }

    public List<LZImage> getImages() {
        return images;
    }

    public void setImages(List<LZImage> images) {
        this.images = images;
    }

    public String toJson() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    public LZAdsAuthor getAuthor() {
        return author;
    }

    public void setAuthor(LZAdsAuthor author) {
        this.author = author;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    /**
     * Omits images and puts no separators between pairs, so the output reads like
     * "title:Atype:imagelink:...".
     */
    @Override
    public String toString() {
        return "title:" + title + "type:" + type + "link:" + link + "publisher:" + publisher + "button:" + button + "installs:" + installs + "author:" + author + "create_time:" + create_time + "update_time:" + update_time;
    }
}
