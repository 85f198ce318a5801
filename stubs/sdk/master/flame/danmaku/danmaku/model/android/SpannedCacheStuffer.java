// Stand-in for DanmakuFlameMaster's SpannedCacheStuffer (master.flame.danmaku.danmaku.model.android),
// written for this build: the way comment text would be laid out and cached (nothing is drawn).
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer {
}
