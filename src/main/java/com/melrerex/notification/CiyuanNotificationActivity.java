/*
 * Hosts CiyuanNotificationFragment under a title bar and frees the fragment while the screen is in
 * the background. A receiver registered in onCreate and unregistered in onDestroy removes the
 * fragment when either action arrives while isResume is false, then sets isClearMemoryBefore.
 * onResume sees that flag and adds a fresh fragment. isResume follows onResume and onPause and
 * starts false, so a broadcast received before the first onResume also removes the fragment.
 */
package com.melrerex.notification;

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

public class CiyuanNotificationActivity extends BaseFragmentActivity implements TitleBarView.OnTitleBarItemClickListener{
    private TitleBarView	titleBarView;
	private CiyuanNotificationFragment	notificationFragment;
	private FragmentManager	fragmentManager;
	
	private boolean isResume;
	private boolean isClearMemoryBefore = false;
	
    //收到广播后，判断是否在前台，不在前台就释放
	private BroadcastReceiver clearMemeryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isResume){
                if (notificationFragment != null && fragmentManager != null) {
                    // commitAllowingStateLoss is used because the activity may already have saved
                    // its state while paused, and a plain commit throws at that point.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    notificationFragment.clearMemory(true);
                    transaction.remove(notificationFragment);
                    transaction.commitAllowingStateLoss();
                    notificationFragment = null;
                }
                // The flag is set even when there was no fragment to remove; onResume then adds
                // one if the reference is null.
                isClearMemoryBefore = true;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clearFragment");
        //后台释放内存
        intentFilter.addAction("release_memory_of_invisible_view");
        registerReceiver(clearMemeryReceiver,intentFilter);
		setContentView(R.layout.ciyuan_notification_activity_view);
		initView();
	}

	private void initView(){
        fragmentManager = getSupportFragmentManager();
        // A fragment restored into the content container after recreation is reused, so a new one
        // is added only when none exists.
        notificationFragment=(CiyuanNotificationFragment)fragmentManager.findFragmentById(R.id.content);
        if (notificationFragment==null) {
            FragmentTransaction  transaction=fragmentManager.beginTransaction();
            notificationFragment=new  CiyuanNotificationFragment();
            transaction.add(R.id.content,notificationFragment);
            transaction.commit();
        }
        
		titleBarView=(TitleBarView)findViewById(R.id.title_bar_view);
		titleBarView.setTitle("通知");
        // When mLastActivityName is non-empty, it replaces the left button text.
        if (!TextUtils.isEmpty(mLastActivityName)) {
            titleBarView.setLeftButtonText(mLastActivityName);
        }
		titleBarView.setOnItemClickListener(this);
	}

    @Override
    protected void onPause() {
        super.onPause();
        isResume=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume=true;
        if (isClearMemoryBefore) {
            // Only a fragment removed by the receiver, whose reference is null, is replaced; the
            // flag is cleared either way.
            if (notificationFragment==null) {
                notificationFragment=new CiyuanNotificationFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content, notificationFragment);
                transaction.commit();
            }
            isClearMemoryBefore=false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is nulled after unregistering, so the receiver is never unregistered
        // twice.
        if (clearMemeryReceiver != null) {
            unregisterReceiver(clearMemeryReceiver);
            clearMemeryReceiver = null;
        }
    }

    @Override
	public void onTitleBarItemClick(int id) {
		switch (id) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}
	
}
