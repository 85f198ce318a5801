// Stand-in for Mob SMSSDK (cn.smssdk), written for this build. There is no SMS verification
// service here: asking for a code or submitting one reports, on the main thread, afterEvent with
// RESULT_ERROR and the reason as data. Nothing is ever sent and no code is ever accepted.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
            handler.onRegister();
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        if (HANDLERS.remove(handler)) {
            handler.onUnregister();
        }
    }

    public static synchronized void unregisterAllEventHandler() {
        for (EventHandler handler : new ArrayList<EventHandler>(HANDLERS)) {
            handler.onUnregister();
        }
        HANDLERS.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        report(EVENT_GET_VERIFICATION_CODE, phone);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        report(EVENT_SUBMIT_VERIFICATION_CODE, phone);
    }

    private static void report(final int event, final Object data) {
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<EventHandler>(HANDLERS);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : targets) {
                    handler.beforeEvent(event, data);
                    handler.afterEvent(event, RESULT_ERROR, new IllegalStateException("短信验证服务暂不可用"));
                }
            }
        });
    }
}
