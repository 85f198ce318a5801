/*
 * Plays a URL through an Android MediaPlayer onto a SurfaceView and keeps an optional SeekBar in
 * step with playback. initPlayer registers this object as the surface callback. surfaceCreated
 * starts a PrepareMediaPlayer thread, which resets the player, sets the source and display, and
 * prepares it. onPrepared then starts playback, seeks to the position saved by pause or stop, and
 * starts the refresh loop, in which UpdateSeekBar posts a tick to mHandler about once a second
 * while flag is set. The controls, the handler and the listeners all share flag, postSize and
 * stopped. surfaceDestroyed releases the player, and the next prepare builds a new one.
 */
package com.melrerex.base.helper;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.utils.UIHelper;

/**
 * Acts as its own listener for the player, the surface holder and the seek bar, so all playback
 * state lives in this one object's fields.
 */
public class MediaPlayerHelper
        implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        SeekBar.OnSeekBarChangeListener {
    private final String TAG = getClass().getSimpleName();

    private MediaPlayer mediaPlayer;
    private String url;
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    private UpdateSeekBar updateSeekBar;
    private PlayerCallback playerCallback;

    /**
     * Playback position in ms, saved by pause() and stop(); onPrepared seeks back to it when it is
     * above zero.
     */
    private int postSize;
    /**
     * True while the seek bar refresh loop should keep going; UpdateSeekBar reposts itself only
     * while it is set, and pause, stop, completion and a missing player clear it.
     */
    private boolean flag = true;
    /**
     * Set by stop(). A stopped player has to be prepared again before it can start.
     */
    private boolean stopped;

    /**
     * The other constructors chain here, passing null for anything not given; a null url makes
     * initPlayer only log, and a null seekBar turns off seek bar updates.
     */
    public MediaPlayerHelper(String url, SurfaceView surfaceView, SeekBar seekBar) {
        this.url = url;
        this.surfaceView = surfaceView;
        this.seekBar = seekBar;
    }

    public MediaPlayerHelper() {
        this(null);
    }

    public MediaPlayerHelper(String url) {
        this(url, null);
    }

    public MediaPlayerHelper(String url, SurfaceView surfaceView) {
        this(url, surfaceView, null);
    }

    /**
     * The first prepare only happens through surfaceCreated, so the callback added here must be in
     * place when the surface is created; the seek bar listener and refresh runnable exist only
     * when a seek bar was given.
     */
    public void initPlayer() {
        if (url != null) {
            if (seekBar != null) {
                updateSeekBar = new UpdateSeekBar();
                seekBar.setOnSeekBarChangeListener(MediaPlayerHelper.this);
            }

            // The player is only built here; preparing it waits until the surface exists.
            setUpMediaPlayer();

            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().addCallback(MediaPlayerHelper.this);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.getInstance().debug(TAG, "click");
                    if (playerCallback != null) {
                        playerCallback.onClick();
                    }
                }
            });
        } else {
            Logger.getInstance().debug(TAG, "url can not be null");
        }
    }

    /**
     * Creates a fresh player and routes its events to this object; no buffering listener is
     * registered here, so this player does not call onBufferingUpdate.
     */
    private void setUpMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(MediaPlayerHelper.this);
        mediaPlayer.setOnErrorListener(MediaPlayerHelper.this);
        mediaPlayer.setOnInfoListener(MediaPlayerHelper.this);
        mediaPlayer.setOnPreparedListener(MediaPlayerHelper.this);
        mediaPlayer.setOnSeekCompleteListener(MediaPlayerHelper.this);
        mediaPlayer.setOnVideoSizeChangedListener(MediaPlayerHelper.this);
    }

    public boolean isMediaPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * If the player is already playing, nothing happens and onStart is not reported.
     */
    public void start() {
        Logger.getInstance().debug(TAG, "start");
        // START/RESUME
        if (mediaPlayer != null && stopped) {
            // Prepare again; onPrepared then starts playback at postSize.
            stopped = false;
            new PrepareMediaPlayer().start();
            return;
        }
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (!flag && updateSeekBar != null) {
                // The refresh loop ended when flag was cleared, so post it again.
                mHandler.removeCallbacks(updateSeekBar);
                mHandler.post(updateSeekBar);
            }
            // Set only after the repost check above, so that check can still see whether the loop
            // had ended.
            flag = true;
            if (playerCallback != null) {
                playerCallback.onStart();
            }
        }
    }

    /**
     * Takes ms and ignores values outside 0 up to the duration; it also moves the seek bar
     * directly, so the bar changes before the next refresh tick.
     */
    public void seekTo(int progress) {
        Logger.getInstance().debug(TAG, "seekTo");
        // CHECK
        if (progress < 0 || progress >= mediaPlayer.getDuration()) {
            return;
        }

        // SEEK
        mediaPlayer.seekTo(progress);

        // UPDATE SEEKER POSITION
        if (seekBar != null) {
            int videoDuration = mediaPlayer.getDuration();
            int seekBarMax = seekBar.getMax();
            // Maps ms to seek bar units. For example, 30000 of 120000 ms with max 100 gives 25.
            seekBar.setProgress(videoDuration > 0 ? (int) (((long) progress * seekBarMax) / videoDuration) : 0);
        }
    }

    /**
     * Acts only while playing; clearing flag ends the refresh loop, and the saved position lets a
     * later prepare resume there.
     */
    public void pause() {
        Logger.getInstance().debug(TAG, "pause");
        // PAUSE
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            postSize = mediaPlayer.getCurrentPosition();
            flag = false;
            if (playerCallback != null) {
                playerCallback.onPause();
            }
        }
    }

    /**
     * Acts only while playing, so stopping a paused player leaves stopped false and keeps postSize
     * at the pause position.
     */
    public void stop() {
        Logger.getInstance().debug(TAG, "stop");
        // STOP
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            stopped = true;
            postSize = mediaPlayer.getCurrentPosition();
            flag = false;
            if (playerCallback != null) {
                playerCallback.onStop();
            }
        }
    }

    /**
     * stop() can throw IllegalStateException in states that do not allow it; that is logged and
     * ignored so release still runs, and clearing mediaPlayer makes the handler end the refresh
     * loop.
     */
    public void destroy() {
        Logger.getInstance().debug(TAG, "destroy");
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.getInstance().debug(TAG, e.toString());
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // Without this reset, onPrepared's start() on the next player would see stopped and
            // prepare again instead of playing.
            stopped = false;
        }
    }

    /**
     * Runs the blocking prepare() off the UI thread. Success arrives through onPrepared, and a
     * failure is logged and sent to mHandler.
     */
    class PrepareMediaPlayer extends Thread {
        public PrepareMediaPlayer() {
            super();
        }

        /**
         * reset() first returns a reused or stopped player to the idle state that setDataSource
         * requires; any exception sends a message with what 2, which the handler reports as
         * completion.
         */
        public void run() {
            Message msg = Message.obtain();
            try {
                Logger.getInstance().debug(TAG, "prepare for " + url);
                if (mediaPlayer == null) {
                    setUpMediaPlayer();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.prepare();
            } catch (Exception e) {
                msg.what = 2;
                Logger.getInstance().debug(TAG, e.toString());
                mHandler.sendMessage(msg);
            }
            super.run();
        }
    }

    //更新歌曲进度
    class UpdateSeekBar implements Runnable {
        /**
         * Each tick asks the handler to refresh the bar, then reposts itself one second later
         * through the same handler while flag is set; the first tick runs on the thread started in
         * onPrepared, and later ticks run on the handler's thread.
         */
        public void run() {
            mHandler.sendMessage(Message.obtain());
            if (flag) {
                mHandler.postDelayed(updateSeekBar, 1000);
            }
        }
    }

    /**
     * Uses the looper of the thread that builds this helper; a message with what 2 signals a
     * failed prepare, and any other message is a refresh tick.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                flag = false;
                return;
            }
            // A failed prepare reaches callers as a completion, as a player error does.
            if (msg.what == 2) {
                onCompletion(mediaPlayer);
                return;
            }
            if (!mediaPlayer.isPlaying()) {
                return;
            }
            // Setting flag here affects only the repost checks of later ticks, because this tick's
            // check has already run.
            flag = true;
            if (seekBar == null) {
                return;
            }
            // UPDATE SEEKER POSITION
            int videoPosition = mediaPlayer.getCurrentPosition();
            int videoDuration = mediaPlayer.getDuration();
            int seekBarMax = seekBar.getMax();
            // For example, 45000 of 90000 ms with max 1000 gives 500; the long product keeps
            // position times max from overflowing int.
            seekBar.setProgress(videoDuration > 0 ? (int) (((long) videoPosition * seekBarMax) / videoDuration) : 0);
        }
    };

    /****************************************************
     * SURFACE VIEW LISTENER METHODS
     ****************************************************/
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.getInstance().debug(TAG, "surfaceCreated");
        if (postSize > 0 && url != null)
        {
            flag = true;
        }

        // Each new surface prepares the player again, so coming back to the view resumes at
        // postSize through onPrepared.
        new PrepareMediaPlayer().start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.getInstance().debug(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.getInstance().debug(TAG, "surfaceDestroyed");
        // The player is released together with its surface, so it never outlives the display it
        // renders to.
        destroy();
    }

    /****************************************************
     * MEDIA PLAYER LISTENER METHODS
     ****************************************************/
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.getInstance().debug(TAG, "prepared");
        // Playback begins at the start and then jumps to postSize when a position was saved; when
        // no seek bar was given, updateSeekBar is null and the thread started below does nothing.
        if (mediaPlayer != null) {
            // START VIDEO
            start();

            if (postSize > 0) // 如果音乐不是从头播放
            {
                seekTo(postSize);
            }

            //开始线程，更新进度条的刻度
            new Thread(updateSeekBar).start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.getInstance().debug(TAG, "onBufferingUpdate:%" + percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.getInstance().debug(TAG, "onVideoSizeChanged:width" + width + ", height:" + height);
        // Sizes the view to keep the video's aspect ratio, comparing width with the longer screen
        // side; for example, 640x480 on a 1920 by 1080 screen gives ratios 0.333 and 0.444, a
        // scale of 0.444 and about 1440x1080.
        if (width > 0 && height > 0) {
            int screenWidth = UIHelper.getScreenWidthPix(null);
            int screenHeight = UIHelper.getScreenHeightPix(null);

            int largerLength = Math.max(screenHeight, screenWidth);
            int smallLength = Math.min(screenHeight, screenWidth);

            float widthScale = (float) width / largerLength;
            float heightScale = (float) height / smallLength;

            float scale = Math.max(widthScale, heightScale);

            // When either side is bigger than the screen, the smaller ratio is used instead of the
            // larger.
            if (width > largerLength || height > smallLength) {
                scale = Math.min(widthScale, heightScale);
            }

            width = (int) Math.ceil(width / scale);
            height = (int) Math.ceil(height / scale);

            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            surfaceView.setLayoutParams(layoutParams);

            Logger.getInstance().debug(TAG, "surfaceViewSize:width" + width + ", height:" + height);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.getInstance().debug(TAG, "onSeekComplete");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().debug(TAG, "onInfo");
        // Returning false reports the info event as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.getInstance().debug(TAG, "onCompletion");
        flag = false;
        if (playerCallback != null) {
            playerCallback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().debug(TAG, "onError");

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                Logger.getInstance().debug("Play Error:", "MEDIA_ERROR_UNKNOWN");
                break;
            }
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                Logger.getInstance().debug("Play Error:", "MEDIA_ERROR_SERVER_DIED");
                break;
            }
            default:
                break;
        }

        // Returning false leaves the error unhandled, so the framework then calls onCompletion,
        // which clears flag and notifies the callback.
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the user lets go, so dragging does not seek on each progress change; for
        // example, progress 25 of max 100 over 120000 ms maps to 30000.
        Logger.getInstance().debug(TAG, "onStopTrackingTouch");
        if (mediaPlayer == null) {
            return;
        }
        // GET POSITION
        int videoPosition = (int) (((long) this.seekBar.getProgress() * mediaPlayer.getDuration()) / this.seekBar.getMax());

        // MOVE MOVIE
        mediaPlayer.seekTo(videoPosition);
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Returns 0 when no player exists, for example after the surface was destroyed.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public int getTotalTime() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }

        return 0;
    }

    /**
     * onCompletion also fires after a failed prepare or an unhandled player error.
     */
    public interface PlayerCallback {
        public void onCompletion();

        public void onStart();

        public void onPause();

        public void onStop();

        public void onClick();
    }
}
