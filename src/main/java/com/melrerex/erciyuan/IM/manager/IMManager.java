/*
 * A lazily created singleton that owns the single socket.io chat connection. initSocket sends the
 * stored access token to an HTTP endpoint to get the chat server address, then creates, wires and
 * connects the socket. Each incoming message event is queued as an InserMessageRunnable on one
 * single-thread executor, so batches are stored in arrival order. sendMessage and sendImage
 * serialise an LZMessage as a one-element JSON array and emit it as a "message" event. They report
 * the outcome through CommentBoxView.ChatCallBack when the server acknowledges. A static
 * last-activity time is updated on every receive and send.
 */
package com.melrerex.erciyuan.IM.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonObject;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZMessage;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.UploadFileHelper;
import com.melrerex.base.net.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.BitmapUtils;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.CheckNetUtils;
import com.melrerex.base.utils.ImageUtil;
import com.melrerex.base.utils.SdcardUtils;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.insertmessage.InserMessageRunnable;
import com.melrerex.erciyuan.News.view.CommentBoxView;
import com.melrerex.erciyuan.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMManager {
    /**
     * volatile pairs with the double-checked locking in getInstance, so other threads never see a
     * partly built instance.
     */
    private static volatile IMManager instance;
    /**
     * null means no connection. The field is set only in initSocket's response handler, under the
     * class lock, and cleared by disConnectIm.
     */
    private Socket socket;

    private ReceiveCallback receiveCallback;

    /**
     * Wall-clock milliseconds of the last received event or emitted message; shared by all code
     * through the static accessors.
     */
    private static long lastReceiverAndSendMessageTime;

    /**
     * A single worker thread means only one InserMessageRunnable runs at a time, which keeps
     * database inserts in arrival order.
     */
    private ExecutorService executorService;

    private IMManager() {
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two racing threads from both creating one.
     */
    public static IMManager getInstance() {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing without a stored access token. The socket is created only when the HTTP
     * response arrives, so getIMIsConnect still returns false right after this call.
     */
    public void initSocket() {
        String token = AppSettings.loadStringPreferenceByKey("access_token", "");
        if (TextUtils.isEmpty(token)) {
            return;
        }

        final String url = Uri.parse("https://chat.example/login/node").buildUpon().toString();
        Map<String, String> params = new HashMap<>();
        params.put("client_platform", "android");
        params.put("access_token", token);
        params.put("client_version", VersionUtil.getAppVersionName());


        Logger.getInstance().info("initSocket", "initSocket");
        RequestManager.addToRequestQueue(new GsonRequest<JsonObject>(
                0, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // A response without a "uri" field is ignored, and no socket is created.
                        if (response.has("uri")) {
                            String url = response.get("uri").getAsString();
                            url = url.replaceFirst("ws", "http");
                            Logger.getInstance().debug("getChatConnectUrl", url);
                            IO.Options options = new IO.Options();
                            // The socket uses a 20000 ms timeout and websocket transport only, and
                            // forceNew gives it its own manager instead of reusing a cached one.
                            options.timeout = 20000;
                            options.rememberUpgrade = true;
                            options.forceNew = true;
                            options.transports = new String[]{"websocket"};

                            try {
                                // If two responses overlap, the lock lets only the first create a
                                // socket; the second returns, and its listeners are never
                                // registered.
                                synchronized (IMManager.class) {
                                    if (socket != null) {
                                        return;
                                    }
                                    socket = IO.socket(url, options);
                                }

                                socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        // Lifecycle events are posted to the handler with what
                                        // codes: connect 0, connect error 1, disconnect 2 and 4,
                                        // timeout 3.
                                        handler.sendEmptyMessage(0);
                                    }
                                });

                                socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        handler.sendEmptyMessage(2);
                                    }
                                });

                                socket.on(Socket.EVENT_MESSAGE, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        // receiveCallback is read when each event arrives, so a
                                        // callback set later applies to batches received after
                                        // that point.
                                        lastReceiverAndSendMessageTime = System.currentTimeMillis();
                                        executorService.submit(new InserMessageRunnable(receiveCallback, args));
                                        Logger.getInstance().info("receiverMessage", "receiverMessage---");
                                    }
                                });

                                socket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        Logger.getInstance().debug("getChatConnectUrl", "EVENT_ERROR");

                                    }
                                });

                                socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        handler.sendEmptyMessage(1);
                                    }
                                });

                                socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        handler.sendEmptyMessage(4);
                                    }
                                });

                                socket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                                    @Override
                                    public void call(Object... args) {
                                        handler.sendEmptyMessage(3);
                                    }
                                });

                                // connect is called only when the new socket is not already
                                // connected.
                                if (!socket.connected()) {
                                    socket.connect();
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new GsonRequest.LZErrorListener() {

            @Override
            public void onErrorResponse(ErrorData error) {
                // A failed address request is only logged, and socket stays null.
                Log.d("devuser=====网络请求失败", "url" + url);
            }
        }, true), url);
    }

    /**
     * Called on the executor thread, not the main thread, and before the batch is written to the
     * database.
     */
    public interface ReceiveCallback {
        void onReceive(List<LZMessage> messages);
    }

    public boolean getIMIsConnect() {
        if (socket == null) {
            return false;
        } else {
            return socket.connected();
        }
    }

    /**
     * A socket that exists but is not connected is torn down and rebuilt. Because disConnectIm
     * also clears receiveCallback, callers must set the callback again afterwards.
     */
    public void makeSureConnect() {
        if (socket == null) {
            initSocket();
        } else {
            if (!socket.connected()) {
                disConnectIm();
                initSocket();
            }
        }


    }

    /**
     * disconnect is followed by off(), so late events cannot queue more work. Clearing the field
     * lets initSocket create a new socket.
     */
    public void disConnectIm() {
        receiveCallback = null;
        if (this.socket != null) {
            socket.disconnect();
            socket.off();
            socket = null;
        }

    }

    /**
     * The from field is not sent, and group is included only when it is non-zero. If the network
     * check fails or there is no connected socket, the callback gets false at once, and nothing is
     * emitted or written to the database.
     */
    public void sendMessage(final LZMessage message, final CommentBoxView.ChatCallBack chatCallBack) {
        try {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("body", message.getContentBody());
            jsonObject.put("time", message.getTime());
            jsonObject.put("to", message.getTo());
            jsonObject.put("type", message.getContentType());

            if (message.getGroup() != 0) {
                jsonObject.put("group", message.getGroup());
            }

            jsonArray.put(jsonObject);

            if (CheckNetUtils.getInstance().checkNetworkState() && socket != null
                    && socket.connected()) {
                lastReceiverAndSendMessageTime = System.currentTimeMillis();
                // Success means the acknowledgement's first argument is a JSONObject; its optional
                // "id" becomes the server id, which stays 0 otherwise. Any parse error leaves the
                // result as failure.
                socket.emit("message", jsonArray, new Ack() {
                    @Override
                    public void call(Object... args) {

                        long messageId = 0;
                        boolean isSuccess = false;
                        try {
                            if (args != null && args.length > 0
                                    && args[0] instanceof JSONObject) {
                                JSONObject obj = (JSONObject) args[0];
                                if (obj.has("id")) {
                                    messageId = obj.getLong("id");
                                }
                                isSuccess = true;
                            }
                        } catch (Exception e) {
                        }

                        // The service id is set even on failure, in which case it is 0.
                        if (message != null) {
                            message.setServiceId(messageId);
                        }

                        // With a callback, the callback alone handles the result. Without one,
                        // only a success is written to the database, as message type 1; a failure
                        // leaves the stored message unchanged.
                        if (chatCallBack != null) {

                            chatCallBack.onChatCallback(isSuccess, message);
                        } else {
                            if (isSuccess) {
                                message.setMessageType(isSuccess ? 1 : 2);
                                DatabaseControl.updateMessage(message);
                            }

                        }

                        // The conversation refresh broadcast goes out for every acknowledgement,
                        // whether it succeeded or failed.
                        BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
                    }

                });
            } else {
                if (chatCallBack != null) {
                    chatCallBack.onChatCallback(false, message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onSendCallback runs first unless this is a resend. The body must split on commas into
     * exactly three parts, and the first is the local image path. "a,b,c" passes, while "a,b"
     * fails at once; so does a path that itself contains a comma.
     */
    public void sendImage(final LZMessage message, boolean isResend,
                          final CommentBoxView.ChatCallBack chatCallBack, final Context context) {
        if (chatCallBack != null && !isResend) {
            chatCallBack.onSendCallback(message);
        }

        String[] imageStrings = message.getContentBody().split(",");
        if (imageStrings.length != 3) {
            if (chatCallBack != null) {
                chatCallBack.onChatCallback(false, message);
            }
            return;
        }

        final String filePath = imageStrings[0];
        // Every send compresses into its own file, so pending uploads keep their picture; the file
        // is deleted once its upload is done.
        final String fileCompressPath = SdcardUtils.getInstance().getPicPath()
                + "chat_tmp_" + java.util.UUID.randomUUID().toString() + ".jpg";

        try {
            // The image is loaded at its own reported width and height, then compressed into the
            // temporary file. The bitmap is recycled because only the file is used after this.
            int[] bounds = BitmapUtils.getImageWH(filePath);
            Bitmap bitmap = ImageUtil.loadBitmap(context, filePath, bounds[0],
                    bounds[1]);
            // An unreadable bitmap shows a toast and reports the send as failed.
            if (bitmap == null) {
                UIHelper.ToastBadMessage(context.getResources().getString(
                        R.string.get_picture_fail)
                        + filePath);
                if (chatCallBack != null) {
                    chatCallBack.onChatCallbackForSendImage(false, message, filePath);
                }
                return;
            }

            ImageUtil.compressBmpToFile(bitmap, new File(fileCompressPath),
                    5 * 1024);
            bitmap.recycle();

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError a "clearFragment" broadcast is sent and GC is requested. The
            // send is reported as failed.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);
            System.gc();
            if (chatCallBack != null) {
                chatCallBack.onChatCallbackForSendImage(false, message, filePath);
            }
            return;
        }

        // Connectivity is checked only after compressing. If the check fails, the temporary file
        // is deleted and the send is reported as failed.
        if (CheckNetUtils.getInstance().checkNetworkState() && socket != null
                && socket.connected()) {
            Uri fileUri = Uri.fromFile(new File(fileCompressPath));
            UploadFileHelper uploadFileHelper = new UploadFileHelper(context,
                    fileUri);
            uploadFileHelper
                    .uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
                        @Override
                        public void onResponse(String urlPath) {
                            // The temporary file is deleted as soon as the upload succeeds, before
                            // the message is emitted.
                            new File(fileCompressPath).delete();
                            // The body is split again when the upload finishes, and the send fails
                            // if it no longer has three parts.
                            String[] imageStrings = message.getContentBody().split(",");
                            if (imageStrings.length != 3) {
                                if (chatCallBack != null) {
                                    chatCallBack.onChatCallbackForSendImage(false, message, filePath);
                                }
                                return;
                            }

                            // String.replace swaps every literal occurrence of the local path for
                            // the uploaded URL: "/sd/a.jpg,b,c" becomes "urlPath,b,c".
                            String body = message.getContentBody().replace(imageStrings[0],
                                    urlPath);
                            message.setContentBody(body);

                            try {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("body", message.getContentBody());
                                jsonObject.put("time", message.getTime());
                                jsonObject.put("to", message.getTo());
                                jsonObject.put("type", message.getContentType());
                                if (message.getGroup() != 0) {
                                    jsonObject.put("group", message.getGroup());
                                }

                                jsonArray.put(jsonObject);
                                // The field is read once because disConnectIm may clear it during
                                // the upload; the null check and the emit then use the same
                                // object.
                                Socket currentSocket = socket;
                                if (currentSocket == null) {
                                    if (chatCallBack != null) {
                                        chatCallBack.onChatCallbackForSendImage(false,
                                                message, filePath);
                                    }
                                    return;
                                }
                                lastReceiverAndSendMessageTime = System.currentTimeMillis();
                                currentSocket.emit("message", jsonArray, new Ack() {
                                    @Override
                                    public void call(Object... args) {
                                        // Any acknowledgement counts as success here. Its
                                        // arguments only supply the server id, which is 0 when
                                        // absent.
                                        long messageId = 0;
                                        try {
                                            if (args != null && args.length > 0
                                                    && args[0] instanceof JSONObject) {
                                                JSONObject obj = (JSONObject) args[0];
                                                if (obj.has("id")) {
                                                    messageId = obj.getLong("id");
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        if (message != null) {
                                            message.setServiceId(messageId);
                                        }

                                        if (chatCallBack != null) {
                                            chatCallBack.onChatCallbackForSendImage(true,
                                                    message, filePath);

                                        }

                                        BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
                                    }

                                });
                            } catch (JSONException e) {
                                if (chatCallBack != null) {
                                    chatCallBack.onChatCallbackForSendImage(false,
                                            message, filePath);
                                }
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onErrorResponse(ErrorData error) {
                            // A failed upload deletes the temporary file and reports failure to
                            // the callback.
                            new File(fileCompressPath).delete();
                            if (chatCallBack != null) {
                                chatCallBack.onChatCallbackForSendImage(false, message,
                                        filePath);
                            }
                        }

                        @Override
                        public void onProcess(double current, double max) {
                            if (chatCallBack != null) {
                                // Only the current progress value is forwarded; max is not passed
                                // on.
                                chatCallBack.onUploadImageProcess(message, current);
                            }
                        }
                    });

        } else {
            new File(fileCompressPath).delete();
            if (chatCallBack != null) {
                chatCallBack.onChatCallbackForSendImage(false, message, filePath);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor while the instance is created, so it uses the
     * looper of the thread that first called getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public ReceiveCallback getReceiveCallback() {
        return receiveCallback;
    }

    public void setReceiveCallback(ReceiveCallback receiveCallback) {
        this.receiveCallback = receiveCallback;
    }


    /**
     * 获取最后消息接受时间
     */
    public static long getLastReceiverAndSendMessageTime() {
        // Returns 0 until the first send or receive, or until a value is set through the setter
        // below.
        return lastReceiverAndSendMessageTime;
    }

    // 更新最后消息接受时间
    public static void setLastReceiverAndSendMessageTime(long currentMessageTime) {
        // Overwrites the shared timestamp directly; the next send or receive replaces it again.
        IMManager.lastReceiverAndSendMessageTime = currentMessageTime;
    }


}
