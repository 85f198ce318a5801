// Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku.danmaku.model), written for
// this build: one comment to fly over the video, with the settings the app gives it.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public final int type;
    public CharSequence text;
    public long time;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int padding;
    public byte priority;
    public boolean isLive;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
