/*
 * Singleton holding watch-time state for the video being timed: its pid, start and end timestamps
 * in milliseconds, and accumulated pause in seconds. It also keeps a pause start time and a flag
 * marking an open pause. Callers compute durations from these fields and send the reports
 * themselves.
 */
package com.melrerex.erciyuan.Video.bean;

public class VideoTimeBean {
    private long videoStartTime;
    private long videoEndTime;
    /**
     * Kept in seconds, unlike the millisecond timestamps; callers add each closed pause to it.
     */
    private long pauseDuration;
    private String pid;
    private long shopTime;
    private boolean isOnClick;
    private static VideoTimeBean mInstance;


    /**
     * Double-checked locking creates the instance once, and the lock is taken only while the
     * instance is still null.
     */
    public static VideoTimeBean getInstance() {
        if (mInstance == null) {
            synchronized (VideoTimeBean.class) {
                if (mInstance == null) {
                    mInstance = new VideoTimeBean();
                }
            }
        }
        return mInstance;
    }

    public long getVideoStartTime() {
        return videoStartTime;
    }

    public void setVideoStartTime(long videoStartTime) {
        this.videoStartTime = videoStartTime;
    }

    public long getVideoEndTime() {
        return videoEndTime;
    }

    public void setVideoEndTime(long videoEndTime) {
        this.videoEndTime = videoEndTime;
    }

    public long getPauseDuration() {
        return pauseDuration;
    }

    public void setPauseDuration(long pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public long getShopTime() {
        return shopTime;
    }

    public void setShopTime(long shopTime) {
        this.shopTime = shopTime;
    }

    public boolean isOnClick() {
        return isOnClick;
    }

    public void setIsOnClick(boolean onClick) {
        isOnClick = onClick;
    }
}
