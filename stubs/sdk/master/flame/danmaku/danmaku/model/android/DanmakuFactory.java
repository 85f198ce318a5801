// Stand-in for DanmakuFlameMaster's DanmakuFactory (master.flame.danmaku.danmaku.model.android),
// written for this build: makes comments of a type (1 = scrolling right to left, 4 = bottom,
// 5 = top).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;

    public BaseDanmaku createDanmaku(int type) {
        if (type != TYPE_SCROLL_RL && type != TYPE_FIX_BOTTOM && type != TYPE_FIX_TOP) {
            return null;
        }
        return new BaseDanmaku(type);
    }
}
