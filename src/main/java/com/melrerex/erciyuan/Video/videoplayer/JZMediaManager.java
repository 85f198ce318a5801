/*
 * Keeps one MediaPlayer and the view that owns it. prepare replaces both, the player's callbacks
 * go to the current owner, and the static start, pause and isPlaying act on whatever player is
 * current.
 */
package com.melrerex.erciyuan.Video.videoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * The one media player that the feed's video views share: only one video plays at a time.
 */
public class JZMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static JZMediaManager instance;

    private MediaPlayer mediaPlayer;
    private JZVideoPlayer owner;

    public static synchronized JZMediaManager instance() {
        if (instance == null) {
            instance = new JZMediaManager();
        }
        return instance;
    }

    /** Prepares url for owner and starts it once prepared; a source that cannot be opened reports an error. */
    void prepare(JZVideoPlayer owner, String url) {
        // The old player is dropped first, so the last view to call prepare wins, and the old
        // owner gets no callback.
        releaseMediaPlayer();
        this.owner = owner;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // The owner parameter is still at hand after releaseMediaPlayer clears the field, so
            // the failing view is told.
            releaseMediaPlayer();
            owner.onError();
        }
    }

    public static void start() {
        MediaPlayer player = instance().mediaPlayer;
        if (player != null) {
            player.start();
        }
    }

    public static void pause() {
        MediaPlayer player = instance().mediaPlayer;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static boolean isPlaying() {
        MediaPlayer player = instance().mediaPlayer;
        return player != null && player.isPlaying();
    }

    void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // With no owner, the callbacks below check for null and do nothing.
        owner = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback begins as soon as preparation ends, and then the view switches to its playing
        // state.
        mp.start();
        if (owner != null) {
            owner.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (owner != null) {
            owner.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (owner != null) {
            owner.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
