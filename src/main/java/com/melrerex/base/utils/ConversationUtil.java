/*
 * Finds the other user of a private chat: the first user attached to the conversation, or else the
 * user stored under the conversation's chat user ID, which is then linked to the conversation and
 * saved. Returns null if neither source yields a user.
 */
package com.melrerex.base.utils;

import com.melrerex.model.LZConversation;
import com.melrerex.base.bean.LZUser;
import com.melrerex.db.DatabaseControl;

import java.util.List;

/**
 * 类描述：提供一些关于message方面的工具
 */
public class ConversationUtil {
    /**
     * 获取私聊会话的接收者
     */
    public static LZUser getReceiverFromPrivateChatConversation(LZConversation conversationLocal) {

        if (null == conversationLocal) {
            return null;
        }

        if (null != conversationLocal.getUsers() && conversationLocal.getUsers().iterator().hasNext()) {
            return conversationLocal.getUsers().iterator().next();
        }

        //会话中没有用户时，直接从记录中读取相应的用户
        if (conversationLocal.getChatUserId() != 0) {
            List<LZUser> userList = DatabaseControl.getUsersById(conversationLocal.getChatUserId());
            if (null != userList && userList.size() > 0) {
                LZUser user = userList.get(0);
                // Saving the link lets later calls find the user through getUsers without another
                // lookup.
                user.setConversation(conversationLocal);
                DatabaseControl.saveUser(user);
                return user;
            }
        }


        return null;
    }
}
