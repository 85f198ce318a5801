/*
 * Hosts the notification fragment under a title bar and frees that fragment while the screen is in
 * the background. A receiver, registered in onCreate and unregistered in onDestroy, listens for
 * two memory-release broadcasts. When one arrives while the activity is not resumed, it removes
 * the fragment and sets a flag. onResume reads that flag, adds a fresh fragment and clears the
 * flag. onPause and onResume keep isResume current, and the receiver depends on it.
 */
package com.melrerex.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.R;

public class CiyuanNotificationActivity extends BaseFragmentActivity implements TitleBarView.OnTitleBarItemClickListener {
    private FragmentManager fragmentManager;
    private TitleBarView titleBarView;
    private boolean isResume;
    /**
     * Set by the receiver, even when no fragment was present, and reset in onResume after a new
     * fragment is added.
     */
    private boolean isClearMemoryBefore = false;

    private CiyuanNotificationFragment notificationFragment;

    // Drops the fragment while in the background; it is re-added in onResume
    private BroadcastReceiver clearMemeryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isResume is false before the first onResume and after each onPause, so broadcasts
            // are acted on only in those states.
            if (isResume) {
                return;
            }

            if (notificationFragment != null && fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                notificationFragment.clearMemory(true);
                transaction.remove(notificationFragment);

                // The activity may already have saved its state by this point, and a plain commit
                // would then throw, so the removal is committed allowing state loss.
                transaction.commitAllowingStateLoss();
                notificationFragment = null;
            }

            isClearMemoryBefore = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        IntentFilter intentFilter = new IntentFilter();
        // Either of these two actions triggers the same release.
        intentFilter.addAction("clearFragment");
        intentFilter.addAction("release_memory_of_invisible_view");
        registerReceiver(clearMemeryReceiver, intentFilter);
        
        setContentView(R.layout.ciyuan_notification_activity_view);
        initView();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        // After recreation the restored fragment is found here and reused, so a new one is added
        // only when the container is empty.
        notificationFragment = (CiyuanNotificationFragment) fragmentManager.findFragmentById(R.id.content);
        if (notificationFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            notificationFragment = new CiyuanNotificationFragment();
            transaction.add(R.id.content, notificationFragment);
            transaction.commit();
        }

        titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
        titleBarView.setTitle("通知");
        // The inherited mLastActivityName, when not empty, replaces the left button text.
        if (!TextUtils.isEmpty(mLastActivityName)) {
            titleBarView.setLeftButtonText(mLastActivityName);
        }
        titleBarView.setOnItemClickListener(this);
    }

    @Override
    public void onTitleBarItemClick(int index) {
        // 1 is the left (back) button
        if(index == 1) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResume = true;

        // Only after a release is a new fragment added; the null check avoids adding a second one.
        if (isClearMemoryBefore) {
            if (notificationFragment == null) {
                notificationFragment = new CiyuanNotificationFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content, notificationFragment);
                transaction.commit();
            }

            isClearMemoryBefore = false;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is set to null after unregistering, so this block runs at most once.
        if (clearMemeryReceiver != null) {
            unregisterReceiver(clearMemeryReceiver);
            clearMemeryReceiver = null;
        }
    }

}
