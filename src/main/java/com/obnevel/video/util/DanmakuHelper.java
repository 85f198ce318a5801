package com.obnevel.video.util;

import com.obnevel.video.models.DanmakuModel;

import java.io.InputStream;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * The live room's danmaku: the (empty) comment source a view starts from, and one comment made
 * from a DanmakuModel (its scroll type, time, size, colours and priority) in the room's context.
 */
public class DanmakuHelper {

    private final IDanmakuView view;
    private final DanmakuContext context;

    private DanmakuHelper(IDanmakuView view, DanmakuContext context) {
        this.view = view;
        this.context = context;
    }

    public static DanmakuHelper create(IDanmakuView view, DanmakuContext context) {
        return new DanmakuHelper(view, context);
    }

    /** The source of past comments; a live room has none to load (stream null). */
    public BaseDanmakuParser createParser(InputStream stream) {
        return new BaseDanmakuParser();
    }

    /** A comment with text, drawn as the model says; the text size is in dp of the parser's screen. */
    public BaseDanmaku createDanmaku(String text, DanmakuModel model, BaseDanmakuParser parser) {
        BaseDanmaku danmaku = context.mDanmakuFactory.createDanmaku(model.scrollType);
        if (danmaku == null) {
            return null;
        }
        danmaku.text = text;
        danmaku.time = model.time;
        danmaku.textSize = model.textSize * parser.getDisplayer().getDensity();
        danmaku.textColor = model.textColor;
        danmaku.textShadowColor = model.textShadowColor;
        danmaku.priority = model.priority;
        danmaku.isLive = model.isLive;
        return danmaku;
    }
}
