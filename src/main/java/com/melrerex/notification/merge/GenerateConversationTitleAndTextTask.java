/*
 * Runs on a background thread and rebuilds the last-message text and title of every stored
 * conversation from the local database, showing the given dialog until it finishes. When it is
 * done, it stores a flag in AppSettings, dismisses the dialog and calls the callback once on the
 * main thread.
 */
package com.melrerex.notification.merge;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melrerex.base.define.AppSettings;
import com.melrerex.db.DatabaseControl;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.UIHelper;

import java.util.List;

public class GenerateConversationTitleAndTextTask extends AsyncTask<Void, Void, Void> {

    private Dialog progressDialog;
    private GenerateCallback generateCallback;

    public GenerateConversationTitleAndTextTask(Dialog progressDialog, GenerateCallback generateCallback) {
        this.generateCallback = generateCallback;
        this.progressDialog = progressDialog;
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
        UIHelper.safeOpenOrDismissDialog(progressDialog, true);
    }

    @Override protected Void doInBackground(Void... params) {
        List<LZConversation> conversationList = DatabaseControl.getAllConversations();
        if (null != conversationList && conversationList.size() > 0) {
            for (int i = 0; i < conversationList.size(); i++) {
                List<LZMessage> messageList = DatabaseControl.getMessagesByConversationId(conversationList.get(i).getId());
                if (null != messageList && messageList.size() > 0) {
                    // Takes the first element that getMessagesByConversationId returns as the
                    // conversation's last message.
                    LZMessage lastMessage = messageList.get(0);
                    conversationList.get(i).setLastMessageText(DatabaseControl.getMessageText(lastMessage));
                    // A non-zero group id marks a group chat, which uses its group name as the
                    // title. Otherwise the title is the nickname of the chat user of the last
                    // message.
                    if (0 != conversationList.get(i).getGroupId()) {
                        //group
                        conversationList.get(i).setConversationTitle(conversationList.get(i).getGroupName());
                    }
                    else {
                        //private
                        List<LZUser> userList = DatabaseControl.getUsersById(lastMessage.getChatUserId());
                        if (null != userList && userList.size() > 0) {
                            // An empty nickname becomes ""; if no user is found, the existing
                            // title is left unchanged.
                            conversationList.get(i).setConversationTitle(TextUtils.isEmpty(userList.get(0).getNickName()) ? "" : userList.get(0).getNickName());
                        }
                    }
                }

                // Runs for every conversation, including those with no messages, which are written
                // back unchanged.
                DatabaseControl.updateConversation(conversationList.get(i));
            }
        }

        // The flag is set even when there are no conversations, so the work is marked as done
        // either way.
        AppSettings.putBoolean("is_already_generate_conversation_text_tile", true);

        return null;
    }

    @Override protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        UIHelper.safeOpenOrDismissDialog(progressDialog, false);

        if (null != generateCallback) generateCallback.onComplete();
        // Cleared so the callback cannot fire again and its reference is released.
        generateCallback = null;
    }

    /**
     * 给会话列表title和具体文字的回调.
     */
    public interface GenerateCallback {
        void onComplete();
    }
}
