/*
 * Hosts the MergeNotificationFragment declared in the layout and passes two broadcasts on to it.
 * "receiverMessage" reloads all conversation data. "refreshConversationUnreadCount" updates a
 * single conversation, but only when it carries both the "conversationId" and "isUpdateUserMember"
 * extras. The receiver is registered in onCreate and unregistered in onDestroy. Each resume also
 * asks the fragment to refresh its network state.
 */
package com.melrerex.notification.merge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.erciyuan.R;

/**
 * 会话列表中合并通知内容后的界面.
 */
public class MergeNotificationActivity extends BaseFragmentActivity {

    MergeNotificationFragment mMessageFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.merge_notification_activity_view);

        // Can be null if the layout has no such fragment, which is why every use below checks for
        // null.
        mMessageFragment = (MergeNotificationFragment) getSupportFragmentManager().findFragmentById(R.id.frag_merge_notification);

        IntentFilter intentFilter =  new IntentFilter();

        intentFilter.addAction("receiverMessage");
        intentFilter.addAction("refreshConversationUnreadCount");

        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        refreshMessageNetworkStateIfOnTheMessageFragment();
    }

    private void refreshMessageNetworkStateIfOnTheMessageFragment() {
        if (null != mMessageFragment) mMessageFragment.refreshNetworkState();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("receiverMessage".equals(action)) {
                if (null != mMessageFragment) {
                    mMessageFragment.refreshAllConversationData();
                }
            }
            else if ("refreshConversationUnreadCount".equals(action)) {
                if (null != mMessageFragment) {
                    // Both extras must be present; without them the broadcast is ignored.
                    if (intent.hasExtra("conversationId") && intent.hasExtra("isUpdateUserMember")) {
                        int conversationId = intent.getIntExtra("conversationId", 0);
                        boolean isUpdateUserMember = intent.getBooleanExtra("isUpdateUserMember", false);
                        mMessageFragment.notifyConversationChanged(conversationId);
                    }
                }
            }
        }
    };

    @Override protected void onDestroy() {
        super.onDestroy();

        // The field is nulled after unregistering so a second pass through this block cannot
        // unregister it again.
        if (null != mBroadcastReceiver) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
