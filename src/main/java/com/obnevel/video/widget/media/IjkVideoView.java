/*
 * Shows a live stream through an IjkMediaPlayer drawn on an inner SurfaceView, with one player at
 * a time. setVideoURI() releases the old player and prepares a new one asynchronously, so the
 * player may exist before the surface does or outlive it; the surface callbacks attach and detach
 * the display as it comes and goes. startWhenPrepared holds the wanted play state: start() sets it
 * and onPrepared starts playback from it, while pause() and stopPlayback() clear it.
 * enterBackground() gives the player to MediaPlayerService and drops this view's reference to it.
 */
package com.obnevel.video.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obnevel.video.application.Settings;
import com.obnevel.video.services.MediaPlayerService;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live room's video: plays a stream address through ijkplayer on a surface. start() before
 * the stream is ready plays it as soon as it is. With background play on (Settings), leaving the
 * room hands the player to MediaPlayerService instead of stopping it.
 */
public class IjkVideoView extends FrameLayout {

    private final Settings settings;
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private IMediaPlayer player;
    private Uri uri;
    /**
     * True only between the current player's onPrepared and its release; start(), pause() and
     * isPlaying() do nothing or return false until then.
     */
    private boolean prepared;
    /**
     * The wanted state survives a player swap: release(false) keeps it, so a view told to play
     * keeps playing after a new URI is prepared.
     */
    private boolean startWhenPrepared;
    private AndroidMediaController mediaController;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new Settings(context.getApplicationContext());
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    // openVideo() passes a null holder when the surface is not ready yet; this
                    // attaches the display once the surface appears.
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    public void setMediaController(AndroidMediaController controller) {
        this.mediaController = controller;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        openVideo();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // release(false) frees the old player but keeps startWhenPrepared, so switching streams
        // keeps the play or pause intent.
        release(false);
        IMediaPlayer mp = new IjkMediaPlayer();
        mp.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer p) {
                prepared = true;
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(p);
                }
                // Playback begins here only if start() was called and not undone by pause() or
                // stopPlayback() before preparing finished.
                if (startWhenPrepared) {
                    p.start();
                }
            }
        });
        try {
            mp.setDataSource(getContext(), uri);
            mp.setDisplay(surfaceHolder);
            mp.setScreenOnWhilePlaying(true);
            mp.prepareAsync();
            // player is set only after prepareAsync() is accepted; on an exception the new player
            // is released and player stays null, as the old one was already released above.
            player = mp;
        } catch (IOException | IllegalStateException e) {
            if (onErrorListener != null) {
                // Setup failures reach the error listener as MEDIA_ERROR_UNKNOWN with extra 0,
                // before the player is released.
                onErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            mp.release();
        }
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
        }
        // Set even before preparing ends, so a start() issued right after setVideoURI() takes
        // effect in onPrepared.
        startWhenPrepared = true;
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            prepared = false;
        }
        startWhenPrepared = false;
    }

    /** Frees the player; clearTargetState also forgets that the video was meant to play. */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            prepared = false;
        }
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    public boolean isBackgroundPlayEnabled() {
        return settings.isBackgroundPlayEnabled();
    }

    /** Hands the playing player to the background service, which keeps it playing. */
    public void enterBackground() {
        // The service now holds the player; clearing player and prepared means a later
        // stopPlayback() or release() on this view leaves the background playback running.
        MediaPlayerService.setPlayer(player);
        MediaPlayerService.start(getContext());
        player = null;
        prepared = false;
    }

    public void stopBackgroundPlay() {
        // Clears only the service's reference; this view neither stops nor releases that player.
        MediaPlayerService.setPlayer(null);
    }
}
