/*
 * Hosts one MyGroupFragment in R.id.content and lets it be dropped and rebuilt around two
 * broadcast actions. While the activity is paused, either broadcast releases and removes the
 * fragment and sets fragmentPending. The next onResume then adds a fresh fragment. The resumed
 * flag, set in onResume and cleared in onPause, is shared state that decides whether a broadcast
 * has any effect. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.melrerex.news.mygroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;

public class MyGroupActivity extends BaseFragmentActivity
{
	private FragmentManager fragmentManager;
	private MyGroupFragment fragment;

	private boolean resumed;

	private boolean fragmentPending = false;

	/**
	 * Acts only while resumed is false, so the fragment the user is looking at is never torn down.
	 * commitAllowingStateLoss is needed because the activity may already have saved its state
	 * after onPause, and a plain commit would throw then.
	 */
	private BroadcastReceiver clearReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (resumed == false)
			{
				if (fragment != null && fragmentManager != null)
				{
					FragmentTransaction ft = fragmentManager.beginTransaction();
					fragment.release();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
					fragment = null;
				}
				// Set even when no fragment was attached, so onResume adds one in either case.
				fragmentPending = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("clearFragment");
		filter.addAction("release_memory_of_invisible_view");

		registerReceiver(clearReceiver, filter);
		setContentView(R.layout.my_group_activity_view);
		setupFragment();
	}

	private void setupFragment()
	{
		fragmentManager = getSupportFragmentManager();
		// After the activity is recreated, the fragment manager has already restored the fragment,
		// so it is reused instead of adding a second one to the same container.
		if (fragmentManager.findFragmentById(R.id.content) instanceof MyGroupFragment)
		{
			fragment = (MyGroupFragment) fragmentManager.findFragmentById(R.id.content);
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		fragment = new MyGroupFragment();
		ft.add(R.id.content, fragment);
		ft.commit();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
		if (fragmentPending)
		{
			// A new fragment is added only when the receiver has removed the old one and set this
			// field to null.
			if (fragment == null)
			{
				fragment = new MyGroupFragment();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(R.id.content, fragment);
				ft.commit();
			}
			fragmentPending = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The field is set to null after unregistering, so a second onDestroy call does not
		// unregister twice.
		if (clearReceiver != null)
		{
			unregisterReceiver(clearReceiver);
			clearReceiver = null;
		}
	}

}
