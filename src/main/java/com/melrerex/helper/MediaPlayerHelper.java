/*
 * Plays a media URL onto a SurfaceView, optionally moves a SeekBar with playback, and reports
 * clicks, starts, pauses and completions to a PlayerCallback. The caller calls initialize() after
 * construction; each time the surface is created a PrepareThread rebuilds the player if needed,
 * sets the source and display, and prepares it off the UI thread. onPrepared then starts playback,
 * seeks back to the position saved by pause(), and begins the ProgressUpdater chain. That chain
 * and progressHandler share the playing flag, which keeps the once-a-second SeekBar refresh going.
 * When the surface is destroyed the player is released and the field is nulled.
 */
package com.melrerex.helper;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melrerex.logger.Logger;
import com.melrerex.util.UIHelper;

public class MediaPlayerHelper implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SeekBar seekBar;
    private ProgressUpdater progressUpdater;
    private String url;
    private int savedPosition; // position saved on pause
    /**
     * Keeps ProgressUpdater rescheduling itself while true; pause(), onCompletion() and the
     * handler finding no player clear it, which ends the chain.
     */
    private boolean playing = true;
    private final String tag = getClass().getSimpleName();
    private PlayerCallback playerCallback;

    public MediaPlayerHelper() {
        this(null);
    }

    public MediaPlayerHelper(String url) {
        this(url, null);
    }

    public MediaPlayerHelper(String url, SurfaceView surfaceView) {
        this(url, surfaceView, null);
    }

    public MediaPlayerHelper(String url, SurfaceView surfaceView, SeekBar seekBar) {
        this.url = url;
        this.surfaceView = surfaceView;
        this.seekBar = seekBar;
    }

    /**
     * Does nothing when url is null; surfaceView must be non-null here because its holder is used
     * unconditionally. The SeekBar listener and updater exist only when a SeekBar was given.
     */
    public void initialize() {
        if (url == null) {
            Logger.getInstance().debug(tag, "url can not be null");
            return;
        }
        if (seekBar != null) {
            this.progressUpdater = new ProgressUpdater();
            seekBar.setOnSeekBarChangeListener(this);
        }
        createMediaPlayer();

        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the display awake for as long as this surface is shown.
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.getInstance().debug(tag, "click");
                if (playerCallback != null) {
                    playerCallback.onClick();
                }
            }
        });
    }

    /**
     * prepare() blocks, so it runs on this thread; on success the player's onPrepared callback
     * carries on, and on any exception a message with what 2 is sent to progressHandler.
     */
    class PrepareThread extends Thread {
        public PrepareThread() {

        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            try {
                Logger.getInstance().debug(tag, "prepare for " +  url);
                if (mediaPlayer == null) {
                    // After surfaceDestroyed() the field is null, so a recreated surface gets a
                    // fresh player here.
                    createMediaPlayer();
                }
                // Returns the player to the idle state, so setDataSource is accepted even on a
                // player that was used before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setDisplay(surfaceView.getHolder());
                mediaPlayer.prepare();
            } catch (Exception e) {
                msg.what = 2;
                Logger.getInstance().debug(tag, e.toString());
                progressHandler.sendMessage(msg);
            }
            super.run();
        }
    }

    /**
     * Registers this object for completion, error, info, prepared, seek-complete and size
     * callbacks on each new player.
     */
    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Acts only on an existing player that is not already playing, so repeated calls fire onStart
     * once.
     */
    public void start() {
        Logger.getInstance().debug(tag, "start");
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (!playing && progressUpdater != null) {
                // The updater loop ended when playing was cleared, so post it again.
                progressHandler.removeCallbacks(progressUpdater);
                progressHandler.post(progressUpdater);
            }
            playing = true;
            if (playerCallback != null) {
                playerCallback.onStart();
            }
        }
    }

    /**
     * Positions outside 0 to duration-1 are ignored. The SeekBar is scaled as max*msec/duration in
     * long arithmetic, e.g. max 100, msec 30000 and duration 120000 give progress 25.
     */
    public void seekTo(int msec) {
        Logger.getInstance().debug(tag, "seekTo");
        if (msec >= 0 && msec < mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(msec);

            if (seekBar != null) {
                int duration = mediaPlayer.getDuration();
                int max = seekBar.getMax();
                seekBar.setProgress(duration > 0 ? (int) ((long) max * msec / duration) : 0);
            }
        }
    }

    public void pause() {
        Logger.getInstance().debug(tag, "pause");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // This is the only place savedPosition is written; onPrepared uses it to resume after
            // the surface is recreated.
            savedPosition = mediaPlayer.getCurrentPosition();
            playing = false;
            if (playerCallback != null) {
                playerCallback.onPause();
            }
        }
    }

    /**
     * stop() throws IllegalStateException in states such as idle or preparing; catching it lets
     * release() still run. Nulling the field is what the other methods' null checks test.
     */
    public void release() {
        Logger.getInstance().debug(tag, "destroy");
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.getInstance().debug(tag, e.toString());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.getInstance().debug(tag, "surfaceCreated");
        if (savedPosition > 0 && url != null) {
            // restore position
            playing = true;
        }
        // A new thread is started on every surface creation, so each one prepares its own player.
        PrepareThread prepareThread = new PrepareThread();
        prepareThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Logger.getInstance().debug(tag, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.getInstance().debug(tag, "surfaceDestroyed");
        // The position survives only if pause() recorded it before the surface went away.
        release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.getInstance().debug(tag, "prepared");
        if (mediaPlayer == null)
            return;
        // Playback starts before the seek, so a resumed video begins at savedPosition via seekTo's
        // range check.
        start();
        if (savedPosition > 0) {
            // restore position;
            seekTo(savedPosition);
        }
        // With no SeekBar, progressUpdater is null and this thread runs nothing. The loop start()
        // may just have posted is dropped, so this thread's loop is the only one.
        progressHandler.removeCallbacks(progressUpdater);
        new Thread(progressUpdater).start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.getInstance().debug(tag, "onBufferingUpdate:%" + percent);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Scales the video so its larger ratio to the screen fits exactly, with the screen's
        // longer side as width. Example on a 1920x1080 screen: 960x540 gives offsets 0.5 and 0.5
        // and a view of 1920x1080; 540x540 gives 0.28125 and 0.5, so 0.5 wins and the view is
        // 1080x1080.
        Logger.getInstance().debug(tag, "onVideoSizeChanged:width" + width + ", height:" + height);
        if (width > 0 && height > 0) {
            int mScreenHeight = UIHelper.getScreenHeightPix(null);
            int mScreenWidth = UIHelper.getScreenWidthPix(null);
            int maxwidth = Math.max(mScreenHeight, mScreenWidth);
            int minheight = Math.min(mScreenHeight, mScreenWidth);
            // 宽度纵向对比
            final float wOffset = (float) width / maxwidth;
            // 高度横向对比
            final float hOffset = (float) height / minheight;
            final float wholeOffset = Math.max(wOffset, hOffset);

            // 如果图片的宽/高度 大于手机屏幕的宽度/高度时
            // 则把图片压缩到对应的大小
            int realwidth = (int) Math.ceil(width / wholeOffset);
            int realheight = (int) Math.ceil(height / wholeOffset);

            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.width = realwidth;
            lp.height = realheight;
            surfaceView.setLayoutParams(lp);
            Logger.getInstance().debug(tag, "surfaceViewSize:width" + realwidth + ", height:" + realheight);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.getInstance().debug(tag, "onSeekComplete");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().debug(tag, "onInfo");
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:

                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:

                break;
        }
        // Returning false reports the info as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.getInstance().debug(tag, "onCompletion");
        playing = false;
        if (playerCallback != null) {
            playerCallback.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.getInstance().debug(tag, "onError");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Logger.getInstance().debug("Play Error:", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Logger.getInstance().debug("Play Error:", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }
        // Returning false makes MediaPlayer call the completion listener next, so errors reach the
        // callback as onCompletion.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Maps bar progress back to milliseconds, e.g. 50 of max 100 with a 120000 ms duration
        // seeks to 60000.
        Logger.getInstance().debug(tag, "onStopTrackingTouch");
        if (mediaPlayer == null) {
            return;
        }
        int dest = this.seekBar.getProgress();
        int mMax = mediaPlayer.getDuration();
        int sMax = this.seekBar.getMax();
        int progress = (int) ((long) dest * mMax / sMax);
        mediaPlayer.seekTo(progress);
    }

    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so the helper must
     * be created on a looper thread such as the UI thread; SeekBar updates then run there even
     * when sent from other threads.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null) {
                // The player was released, so the updater chain is stopped.
                playing = false;
                return;
            }
            // A failed prepare reaches callers as a completion, as a player error does.
            if (msg.what == 2) {
                onCompletion(mediaPlayer);
                return;
            }
            if (mediaPlayer.isPlaying()) {
                playing = true;
                if (seekBar != null) {
                    int position = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();

                    int max = seekBar.getMax();
                    seekBar.setProgress(duration > 0 ? (int) ((long) max * position / duration) : 0);
                }
            }
        }
    };

    /**
     * The first run happens on the plain thread started in onPrepared; later runs are posted to
     * progressHandler every 1000 ms while playing is true, and start() reposts it once the chain
     * has ended.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            progressHandler.sendMessage(Message.obtain());
            if (playing) {
                progressHandler.postDelayed(progressUpdater, 1000);
            }
        }
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Returns 0 once the player is released or before it exists.
     */
    public int getCurrentPosition() {
        return (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
    }

    public int getDuration() {
        return (mediaPlayer != null ? mediaPlayer.getDuration() : 0);
    }

    /** The names VideoPlayActivity calls these by. */
    public void initPlayer() {
        initialize();
    }

    public boolean isMediaPlaying() {
        return isPlaying();
    }

    public void destroy() {
        release();
    }

    public int getTotalTime() {
        return getDuration();
    }

    /**
     * onCompletion also arrives for a failed prepare and for player errors.
     */
    public interface PlayerCallback {
        public void onClick();
        public void onStart();
        public void onPause();
        public void onCompletion();
        /** Nothing in this helper stops without releasing; VideoPlayActivity's callback declares it. */
        default void onStop() {
        }
    }
}
