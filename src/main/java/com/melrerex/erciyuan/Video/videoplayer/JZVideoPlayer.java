/*
 * Each view holds a url and a state number that its start button shows; the static currentPlayer
 * marks the one view tied to the shared player. startVideo releases that view before it claims the
 * player. JZMediaManager then reports back through onPrepared, onAutoCompletion and onError.
 */
package com.melrerex.erciyuan.Video.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A video view of the feed: a start button over the picture, playing through JZMediaManager.
 * Starting one video stops the one that played before.
 */
public class JZVideoPlayer extends FrameLayout implements View.OnClickListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** The view whose video is in the shared player, if any. */
    private static JZVideoPlayer currentPlayer;

    public int currentState = CURRENT_STATE_NORMAL;
    public ImageView startButton;
    public String url;

    public JZVideoPlayer(Context context) {
        this(context, null);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUp(String url) {
        this.url = url;
        setState(CURRENT_STATE_NORMAL);
    }

    /** Stops whatever plays and resets its view. */
    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            JZVideoPlayer player = currentPlayer;
            // The link is cleared before the view is reset, and the shared player is released even
            // when no view held it.
            currentPlayer = null;
            player.setState(CURRENT_STATE_NORMAL);
        }
        JZMediaManager.instance().releaseMediaPlayer();
    }

    public static JZVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public void startVideo() {
        // Resets the previous view and frees the shared player before this view claims it. With a
        // null or empty url, this view ends in ERROR and nothing plays.
        releaseAllVideos();
        if (url == null || url.length() == 0) {
            setState(CURRENT_STATE_ERROR);
            return;
        }
        currentPlayer = this;
        setState(CURRENT_STATE_PREPARING);
        JZMediaManager.instance().prepare(this, url);
    }

    @Override
    public void onClick(View v) {
        if (v != startButton) {
            return;
        }
        // A tap on PLAYING pauses and a tap on PAUSE resumes. A tap during PREPARING is ignored,
        // and from NORMAL, AUTO_COMPLETE or ERROR a tap starts the video over.
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                JZMediaManager.pause();
                setState(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                JZMediaManager.start();
                setState(CURRENT_STATE_PLAYING);
                break;
            case CURRENT_STATE_PREPARING:
                break;
            default:
                startVideo();
                break;
        }
    }

    /** Stops this view's video if it is the one playing. */
    public void release() {
        // Calls from other views do nothing, so a view that was scrolled away cannot stop another
        // view's video.
        if (currentPlayer == this) {
            releaseAllVideos();
        }
    }

    void onPrepared() {
        setState(CURRENT_STATE_PLAYING);
    }

    void onAutoCompletion() {
        setState(CURRENT_STATE_AUTO_COMPLETE);
    }

    void onError() {
        // Only the owning view drops the currentPlayer link, but the view shows ERROR in either
        // case.
        if (currentPlayer == this) {
            currentPlayer = null;
        }
        setState(CURRENT_STATE_ERROR);
    }

    protected void setState(int state) {
        currentState = state;
        // The pause icon appears only in PLAYING; PREPARING, PAUSE and every other state show the
        // play icon.
        startButton.setImageResource(state == CURRENT_STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
