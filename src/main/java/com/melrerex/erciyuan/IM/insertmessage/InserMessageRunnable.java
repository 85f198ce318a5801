/*
 * Turns one socket message event into LZMessage objects and stores them in the database one at a
 * time. IMManager runs it on a single-thread executor, so batches are stored in the order they
 * arrive. run parses the JSON array in args[0], drops group messages that match the app's last
 * splash time, and hands the list to the receive callback. It then wraps the list with the
 * optional trailing Ack. insertFirstMessage, insertSingleMessageData and
 * finishMessageAndInsertNextMessage call each other in a chain: each stored message is removed
 * from the wrapper before the next one is taken, and the Ack is called once the wrapper reports
 * zero messages.
 */
package com.melrerex.erciyuan.IM.insertmessage;

import android.text.TextUtils;

import com.github.nkzawa.socketio.client.Ack;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZMessagesAndACK;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.db.DatabaseControl;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:插入消息,加入消息队列,这样保证,所有消息都是顺序插入到库里
 */

public class InserMessageRunnable extends Thread {

    /**
     * Captured at construction, so a later IMManager.setReceiveCallback does not change the
     * callback of a runnable that is already queued.
     */
    private IMManager.ReceiveCallback receiveCallback;
    /**
     * 原始消息
     */
    private Object[] args;
    /**
     * 这个是经过处理过的消息
     */
    private LZMessagesAndACK messagesAndACK;


    /**
     * args are the raw socket event arguments: args[0] holds the batch as a JSONArray, and the
     * last element may be the server's Ack.
     */
    public InserMessageRunnable(IMManager.ReceiveCallback receiveCallback, Object[] args) {
        this.args = args;
        this.receiveCallback = receiveCallback;
    }

    @Override
    public void run() {
        // An event without arguments parses nothing, skips the callback and has no Ack to answer.
        if (args == null || args.length <= 0) {
            return;
        }

        List<LZMessage> messages = new ArrayList<>();
        Ack ack = null;
        JSONArray jsonArray = (JSONArray) args[0];
        try {
            for (int position = 0; position < jsonArray.length(); ++position) {
                JSONObject jsonObject = jsonArray.getJSONObject(position);

                // body, time and type are required. If one is missing, a JSONException ends the
                // loop: messages parsed before it are kept, the Ack lookup after the loop is
                // skipped, and ack stays null.
                String body = jsonObject.getString("body");
                long time = jsonObject.getLong("time");

                // from, to, group and id fall back to 0 when absent; a group of 0 counts as no
                // group in the filter below.
                long from = 0;
                if (jsonObject.has("from")) {
                    from = jsonObject.getLong("from");
                }

                long to = 0;
                if (jsonObject.has("to")) {
                    to = jsonObject.getLong("to");
                }

                long group = 0;
                if (jsonObject.has("group")) {
                    group = jsonObject.getLong("group");
                }

                long id = 0;
                if (jsonObject.has("id")) {
                    id = jsonObject.getLong("id");
                }

                int contentType = jsonObject.getInt("type");

                LZMessage message = new LZMessage();
                message.setContentBody(body);
                message.setTime(time);
                message.setFrom(from);
                message.setGroup(group);
                message.setTo(to);
                message.setServiceId(id);

                // The current user's id is read again for every message and defaults to 0.
                long uid = AppSettings.loadLongPreferenceByKey("uid", 0L);

                // If the sender is someone else, the chat partner is the sender and the message
                // stays unread. Otherwise it counts as the user's own message: the partner is the
                // recipient, it is marked read and gets message type 1. Example with uid 5: from
                // 7, to 5 gives chatUserId 7, unread; from 5, to 9 gives chatUserId 9, read.
                if (from != 0 && from != uid) {
                    message.setChatUserId(from);
                } else {
                    message.setChatUserId(to);
                    message.setReaded(true);
                    message.setMessageType(1);
                }

                message.setContentType(contentType);

                // Content types 101, 102 and 103 are marked read whichever direction the message
                // went.
                if (contentType == 101
                        || contentType == 102
                        || contentType == 103) {
                    message.setReaded(true);
                }

                messages.add(message);
            }

            // The Ack is taken only from the last argument. With a single argument the last one is
            // the JSONArray itself, so there is no Ack.
            if (args[args.length - 1] instanceof Ack) {
                ack = (Ack) args[args.length - 1];
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Removal goes through the iterator so the list can shrink while it is walked; messages
        // whose group equals getLastSplashTime are dropped, and group 0 messages are always kept.
        Iterator<LZMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            LZMessage lzMessage = iterator.next();
            if (lzMessage.getGroup() != 0 && ErCiYuanApp.getInstance().getLastSplashTime() == lzMessage.getGroup()) {
                iterator.remove();
            }
        }

        // The callback runs on the executor thread, before any of these messages is written to the
        // database.
        if (receiveCallback != null) {
            receiveCallback.onReceive(messages);
        }

        messagesAndACK = new LZMessagesAndACK(messages, ack);

        //插入消息
        insertFirstMessage();

    }

    /**
     * 插入第一条消息
     */
    private void insertFirstMessage() {
        if (messagesAndACK == null) {
            return;
        }
        // For an empty batch there is no first message, so nothing is inserted and the Ack is not
        // called from this chain.
        LZMessage message = messagesAndACK.getFirstMessage();
        if (message != null) {
            insertSingleMessageData(message);
        }
    }


    /**
     * 插入一条消息
     * 逻辑:
     * 1:全局中的用户里面寻找该用户,如果没有就从数据库中获取,如果数据库中的数据不为空,那就保存到全局用户中
     * 2:如果没有获取到用户或昵称为空,就通过UserManager获取用户,获取不到时使用只有id的新用户
     * 3:把消息和用户保存到数据库,然后插入下一条消息
     */
    private void insertSingleMessageData(LZMessage message) {
        // Users are looked up by chatUserId: first in InsertMessageCacheUser, then in the
        // database. Only the first database match is cached.
        ArrayList<LZUser> users = null;

        //寻找大缓存中是否存在该用户列表数据
        LZUser lzUser = InsertMessageCacheUser.INSTANCE.getUserInCacheUserByUserId(message.getChatUserId());
        if (lzUser == null) {
            users = (ArrayList<LZUser>) DatabaseControl.getUsersById(message.getChatUserId());
            //如果缓存中的用户还是空,那么当数据库中存在这个用户时,再放入缓存中
            if (users != null && users.size() > 0) {
                InsertMessageCacheUser.INSTANCE.addCacheUser(users.get(0));
            }
        } else {
            users = new ArrayList<>();
            users.add(lzUser);

        }

        //如果都没有用户数据或昵称为空,通过UserManager获取用户
        if (users == null || users.size() <= 0 || TextUtils.isEmpty(users.get(0).getNickName())) {
            LZUser rmLzUser = UserManager.getInstance().getUserSync(message.getChatUserId());
            if (rmLzUser == null) {
                // If the fetch fails, the message is still stored, with a user that carries only
                // the id.
                rmLzUser = new LZUser();
                rmLzUser.setId(message.getChatUserId());
            }
            DatabaseControl.handleIncomingMessage(message, rmLzUser, true);
            // Both branches end by moving on to the next message, so the chain goes one call
            // deeper for each message in the batch.
            finishMessageAndInsertNextMessage(message);
        } else {
            DatabaseControl.handleIncomingMessage(message, users.get(0), true);
            finishMessageAndInsertNextMessage(message);
        }
    }


    /**
     * 处理完一条消息,插入下一条消息
     */
    private void finishMessageAndInsertNextMessage(LZMessage messag) {
        // The stored message is removed before the remaining count is checked and before the next
        // first message is requested.
        if (messag != null && messagesAndACK != null) {
            messagesAndACK.removeMessage(messag);
        }

        if (messagesAndACK != null) {
            if (messagesAndACK.getMessageSize() == 0) {
                // The server's Ack is answered once, only after every message of the batch has
                // passed through handleIncomingMessage.
                if (messagesAndACK.getAck() != null) {
                    messagesAndACK.getAck().call();
                }
            } else {
                //继续插入
                insertFirstMessage();
            }
        }
    }

}
