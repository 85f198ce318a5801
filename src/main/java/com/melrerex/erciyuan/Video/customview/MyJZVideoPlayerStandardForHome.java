package com.melrerex.erciyuan.Video.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.melrerex.manager.NewsManager;
import com.melrerex.erciyuan.Video.activity.VideoActivity;

/**
 * The video view of a post in the home lists (ViewHolderPost, HomeListFragment): plays in the
 * list when it scrolls fully into view, and opens the post's video page on demand.
 * The static flags are shared by every list that shows such views.
 */
public class MyJZVideoPlayerStandardForHome extends MyJZVideoPlayerStandardForList {

    /** A home list is showing and may play. */
    public static boolean isHomePlaying = false;
    public static boolean isPlayingInHome = false;
    /** Lists may start a video when it comes fully into view. */
    public static boolean autoPlayEnabled = true;
    public static boolean homePlaybackEnabled = true;
    /** The playing video was started by scrolling, not by a tap. */
    public static boolean isAutoPlaying = false;
    public static boolean isFirstPlay = true;
    public static boolean isPlayStarted = false;
    public static boolean shouldAutoPlay = true;

    private NewsManager.StickCallback stickCallback;
    private NewsManager.StickCallback announceCallback;
    private NewsManager.PostResultCallback favouriteCallback;

    public MyJZVideoPlayerStandardForHome(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandardForHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The answers for the post's stick, announce and favourite actions. */
    public void setCallBack(NewsManager.StickCallback stickCallback, NewsManager.StickCallback announceCallback,
                            NewsManager.PostResultCallback favouriteCallback) {
        this.stickCallback = stickCallback;
        this.announceCallback = announceCallback;
        this.favouriteCallback = favouriteCallback;
    }

    @Override
    public void start(String from) {
        isFirstPlay = false;
        isPlayStarted = true;
        isPlayingInHome = "forhome".equals(from);
        super.start(from);
    }

    /** Opens the post's video page, as the lists' own taps do. */
    public void goIntoVideoActivity() {
        goIntoVideoActivity(null);
    }

    /** from: what the page should show first ("comment": the comments). */
    public void goIntoVideoActivity(String from) {
        if (news == null) {
            return;
        }
        release();
        isPlayingInHome = false;
        Intent intent = new Intent(getContext(), VideoActivity.class);
        intent.putExtra("topicid", news.getId());
        if (news.getUser() != null) {
            intent.putExtra("userid", news.getUser().getId());
        }
        if (from != null) {
            intent.putExtra("from", from);
        }
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
