package com.obnevel.video.rong;

import android.content.Context;

import com.obnevel.video.common.MessageListener;

/**
 * The live module's chat setup: set up once in the main process (init), it holds the listener of
 * the live room now open, which the chat's incoming messages are meant for.
 */
public class RongConfig {

    private static RongConfig instance;

    public MessageListener messageListener;
    private Context appContext;

    public static synchronized RongConfig getInstance() {
        if (instance == null) {
            instance = new RongConfig();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
