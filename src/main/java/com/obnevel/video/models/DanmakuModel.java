/*
 * Carries the user id, time, scroll type and text styling for one danmaku item and can travel
 * through an Android Parcel. Only six fields are written: userId, time, scrollType, textColor,
 * textSize and textShadowColor, in that order. priority, underlineColor, borderColor and isLive
 * are not written, so an unparcelled copy has them at 0 or false. An empty or null userId is
 * rejected by the six-argument constructor and by getUserId, which writeToParcel calls.
 */
package com.obnevel.video.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;

public class DanmakuModel implements Parcelable {
    public String userId;
    public long time;
    public int scrollType;
    public int textColor;
    public int textShadowColor;
    /**
     * -1 stays until a size is given; the default constructor keeps it, and the other two
     * constructors overwrite it.
     */
    public int textSize = -1;
    public byte priority;
    public int underlineColor;
    public int borderColor;
    public boolean isLive;

    public DanmakuModel() {
        priority = 0;
        underlineColor = 0;
        borderColor = 0;
    }

    public DanmakuModel(String userId, long time, int scrollType, int textColor, int textShadowColor, int textSize) {
        if (TextUtils.isEmpty(userId))
            throw new NullPointerException("userId is null");

        this.priority = 0;
        this.underlineColor = 0;
        this.borderColor = 0;
        this.userId = userId;
        this.time = time;
        this.scrollType = scrollType;
        this.textColor = textColor;
        this.textShadowColor = textShadowColor;
        this.textSize = textSize;
    }
    public DanmakuModel(Parcel parcel){

        // Reads in exactly the order writeToParcel writes: textSize comes before textShadowColor
        // here, unlike the six-argument constructor's parameter order, so changing either side
        // alone would swap those two values.
        setUserId( ParcelUtils.readFromParcel(parcel));
        setTime( ParcelUtils.readLongFromParcel(parcel));
        setScrollType(ParcelUtils.readIntFromParcel(parcel));
        setTextColor( ParcelUtils.readIntFromParcel(parcel));
        setTextSize( ParcelUtils.readIntFromParcel(parcel));
        setTextShadowColor( ParcelUtils.readIntFromParcel(parcel));
    }

    public String getUserId() {
        if (TextUtils.isEmpty(userId))
            throw new NullPointerException("userId  is null");
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getScrollType() {
        return scrollType;
    }

    public void setScrollType(int scrollType) {
        this.scrollType = scrollType;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public void setTextShadowColor(int textShadowTextcolor) {
        this.textShadowColor = textShadowTextcolor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

 
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calls getUserId rather than reading the field, so an instance built with the default
        // constructor needs a non-empty setUserId before it is parcelled.
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getTime());
        ParcelUtils.writeToParcel(dest, getScrollType());
        ParcelUtils.writeToParcel(dest, getTextColor());
        ParcelUtils.writeToParcel(dest, getTextSize());
        ParcelUtils.writeToParcel(dest, getTextShadowColor());
    }
    public static final Creator<DanmakuModel> CREATOR = new Creator<DanmakuModel>() {
        @Override
        public DanmakuModel createFromParcel(Parcel parcel) {

            return new DanmakuModel(parcel);
        }

        @Override
        public DanmakuModel[] newArray(int size) {
            return new DanmakuModel[size];
        }
    };
}
