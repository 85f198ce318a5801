// Stand-in for the RongCloud IM SDK's RongIMClient (io.rong.imlib), written for this build. No
// RongCloud service is reachable here: the client never connects, every connect, chat-room and
// send request reports onError (NETWORK_UNAVAILABLE, or TOKEN_INCORRECT for an empty token) on the
// main thread, and no message is ever received.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    /**
     * Only three of the SDK's many error codes are defined in this stub.
     */
    public enum ErrorCode {
        RC_NET_UNAVAILABLE(30002), RC_CONN_USER_OR_PASSWD_ERROR(31004), UNKNOWN(-1);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConnectionStatus {
        CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, NETWORK_UNAVAILABLE,
        SERVER_INVALID, TOKEN_INCORRECT
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ConnectionStatus status = ConnectionStatus.NETWORK_UNAVAILABLE;

    protected RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the SDK, which connects to RongCloud with the token, no connection is tried: the
     * status is set at once, and a null or empty token then gets onTokenIncorrect, not onError.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final boolean noToken = token == null || token.length() == 0;
        INSTANCE.status = noToken ? ConnectionStatus.TOKEN_INCORRECT : ConnectionStatus.NETWORK_UNAVAILABLE;
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (noToken) {
                        callback.onTokenIncorrect();
                    } else {
                        callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                    }
                }
            });
        }
        return INSTANCE;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void disconnect() {
        status = ConnectionStatus.DISCONNECTED;
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        fail(callback);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        fail(callback);
    }

    public void sendChatRoomMessage(String chatRoomId, MessageContent content, OperationCallback callback) {
        fail(callback);
    }

    public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
        fail(callback);
    }

    private static void fail(final OperationCallback callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }
}
