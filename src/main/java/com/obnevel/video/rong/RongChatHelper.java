package com.obnevel.video.rong;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/** The live room's chat: connect with the room token, join and leave the room, send text messages. */
public class RongChatHelper {

    private static RongChatHelper instance;

    public static synchronized RongChatHelper getInstance() {
        if (instance == null) {
            instance = new RongChatHelper();
        }
        return instance;
    }

    public void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().joinChatRoom(chatRoomId, defMessageCount, callback);
    }

    public void quitChatRoom(String chatRoomId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().quitChatRoom(chatRoomId, callback);
    }

    /** Sends text (the room's JSON message) to the chat room, signed with the sender's user info. */
    public void sendMessage(String chatRoomId, String text, UserInfo userInfo) {
        TextMessage message = TextMessage.obtain(text);
        message.setUserInfo(userInfo);
        RongIMClient.getInstance().sendChatRoomMessage(chatRoomId, message, null);
    }
}
