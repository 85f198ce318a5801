/*
 * Finds the other participant of a private chat conversation: it uses the first user already
 * attached to the conversation, or otherwise loads the user by the chat user id from the database,
 * links it to the conversation and saves it.
 */
package com.melrerex.util;

import com.melrerex.db.DatabaseControl;
import com.melrerex.model.LZConversation;
import com.melrerex.base.bean.LZUser;

import java.util.List;

public class ConversationUtil {
    public static LZUser getReceiverFromPrivateChatConversation(LZConversation conversation) {
        LZUser receiver = null;
        if (conversation != null) {
            if (conversation.getUsers() != null && conversation.getUsers().iterator().hasNext()) {
                receiver = conversation.getUsers().iterator().next();
            } else {
                // A chat user id of 0 is treated as absent, so null is returned; null is also
                // returned for a null conversation or when no user is found.
                if (conversation.getChatUserId() != 0) {
                    List<LZUser> users = DatabaseControl.getUsersById(conversation.getChatUserId());
                    if (users != null && users.size() > 0) {
                        receiver = users.get(0);
                        receiver.setConversation(conversation);
                        DatabaseControl.saveUser(receiver);
                    }
                }
            }
        }

        return receiver;
    }
}
