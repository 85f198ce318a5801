// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), written for this build:
// a player that decodes nothing (no native library here) but keeps its states and reports its
// callbacks as a player would: prepareAsync() reports onPrepared on the main thread, start/pause
// switch isPlaying, seekTo reports onSeekComplete. Position and duration stay 0; no picture or
// sound is produced.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    /**
     * These listeners are stored but never invoked, since no playback runs; ijkplayer raises
     * completion, error, info, size and buffering events while it plays.
     */
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    /**
     * Loads nothing, unlike ijkplayer, which loads its native libraries here; the two profiling
     * calls below are empty too.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        dataSource = uri == null ? null : uri.toString();
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * The holder is ignored, as nothing is drawn; ijkplayer renders the video to it.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void prepareAsync() {
        if (released) {
            throw new IllegalStateException("released");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (released) {
            throw new IllegalStateException("released");
        }
        playing = prepared;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
        prepared = false;
    }

    @Override
    public void reset() {
        playing = false;
        prepared = false;
        dataSource = null;
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        prepared = false;
        main.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void seekTo(long msec) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }
}
