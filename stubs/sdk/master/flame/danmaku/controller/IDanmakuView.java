// Stand-in for DanmakuFlameMaster's IDanmakuView (master.flame.danmaku.controller), written for this
// build.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Declares fewer methods than the library's IDanmakuView.
 */
public interface IDanmakuView {
    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext context);

    boolean isPrepared();

    boolean isPaused();

    void start();

    void pause();

    void resume();

    void release();

    void addDanmaku(BaseDanmaku danmaku);

    long getCurrentTime();

    void setVisibility(int visibility);

    int getVisibility();
}
