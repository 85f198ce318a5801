// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (master.flame.danmaku.danmaku.parser), written
// for this build: the source of a view's comments (none are loaded here) and the screen it targets.
package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class BaseDanmakuParser {
    private IDisplayer displayer = new IDisplayer() {
        @Override
        public float getDensity() {
            return Resources.getSystem().getDisplayMetrics().density;
        }
    };

    public IDisplayer getDisplayer() {
        return displayer;
    }

    public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }
}
