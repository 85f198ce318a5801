/*
 * Holds the live-stream fields of an annotation. Gson maps them from JSON keys that differ from
 * the Java names.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

public class AnnotationLiveInfo {
    //直播ID
    @SerializedName("radio_liveid")
    private long radioLiveid;
    /**
     * Read from the radio_img key. It stays null when that key is absent.
     */
    @SerializedName("radio_img")
    private String radioImg;
    /**
     * Read from radio_nick. Like the other fields, it has only a plain getter and setter.
     */
    @SerializedName("radio_nick")
    private String radioNick;

    public String getRadioImg() {
        return radioImg;
    }

    public void setRadioImg(String radioImg) {
        this.radioImg = radioImg;
    }

    public long getRadioLiveid() {
        return radioLiveid;
    }

    public void setRadioLiveid(long radioLiveid) {
        this.radioLiveid = radioLiveid;
    }

    public String getRadioNick() {
        return radioNick;
    }

    public void setRadioNick(String radioNick) {
        this.radioNick = radioNick;
    }

}
