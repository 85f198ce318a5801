// Stand-in for the RongCloud IM kit's RongIM (io.rong.imkit), written for this build: the entry
// the app asks for its client and connection status; see RongIMClient (never connected here).
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    private RongIM() {
    }

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }
}
