/*
 * Hosts a single MyGroupFragment in R.id.content and drops it when memory-release broadcasts
 * arrive. onCreate registers a receiver for "clearFragment" and
 * "release_memory_of_invisible_view", then adds the fragment or reuses one the fragment manager
 * already holds. A broadcast removes the fragment unless it is visible in a resumed activity and
 * sets needsFragmentReattach; the next onResume adds a new instance. The receiver is unregistered
 * in onDestroy.
 */
package com.melrerex.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;

/**
 * 我的GroupActivity
 */
public class MyGroupActivity extends BaseFragmentActivity {
    MyGroupFragment groupFragment;
    FragmentManager fragmentManager;
    /**
     * Tracks onResume and onPause, because the receiver is registered in onCreate and also fires
     * while the activity is paused.
     */
    boolean resumed;
    boolean needsFragmentReattach = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册清除Fragment的Receiver
        IntentFilter clearFragIFilter = new IntentFilter();
        clearFragIFilter.addAction("clearFragment");
        clearFragIFilter.addAction("release_memory_of_invisible_view");
        MyGroupActivity.this.registerReceiver(clearReceiver, clearFragIFilter);
        setContentView(R.layout.my_group_activity_view);
        addFragment();
    }

    /**
     * 加载Fragment
     */
    private void addFragment() {
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment, so the existing one is
        // reused instead of adding a second.
        if (fragmentManager.findFragmentById(R.id.content) instanceof MyGroupFragment) {
            groupFragment = (MyGroupFragment) fragmentManager.findFragmentById(R.id.content);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        groupFragment = new MyGroupFragment();
        transaction.add(R.id.content, groupFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Fragment被释放过时重新添加
        if (needsFragmentReattach) {
            if (groupFragment == null) {
                groupFragment = new MyGroupFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content, groupFragment);
                transaction.commit();
            }
            needsFragmentReattach = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the fragment unless it is both visible and in a resumed activity.
            if (groupFragment != null && !(groupFragment.isVisible() && resumed)) {
                FragmentTransaction transRe = fragmentManager.beginTransaction();
                transRe.remove(groupFragment);
                // commitAllowingStateLoss because the broadcast can arrive after the state has
                // been saved, where commit() would throw.
                transRe.commitAllowingStateLoss();
                groupFragment = null;
                needsFragmentReattach = true;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null after unregistering so a second pass skips the unregister call.
        if (clearReceiver != null) {
            unregisterReceiver(clearReceiver);
            clearReceiver = null;
        }
    }
}
