// Stand-in for DanmakuFlameMaster's IDisplayer (master.flame.danmaku.danmaku.model), written for this
// build: the screen the comments would be drawn on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
