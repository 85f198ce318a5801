// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku.ui.widget), written for this
// build: a view that draws no comments. It keeps the play state (prepare reports prepared() on the
// main thread; start, pause, resume, release), runs the play clock and counts the comments it is
// handed.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean paused = true;
    private long startedAt;
    private long playedBefore;
    private int danmakuCount;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void start() {
        playedBefore = 0;
        startedAt = SystemClock.uptimeMillis();
        paused = false;
    }

    @Override
    public void pause() {
        if (!paused) {
            playedBefore += SystemClock.uptimeMillis() - startedAt;
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused && prepared) {
            startedAt = SystemClock.uptimeMillis();
            paused = false;
        }
    }

    @Override
    public void release() {
        prepared = false;
        paused = true;
        callback = null;
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku != null) {
            danmakuCount++;
        }
    }

    public int getDanmakuCount() {
        return danmakuCount;
    }

    @Override
    public long getCurrentTime() {
        return paused ? playedBefore : playedBefore + SystemClock.uptimeMillis() - startedAt;
    }
}
