/*
 * Hosts CiyuanLikeFragment under a title bar that can close the screen.
 */
package com.melrerex.notification;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.view.TitleBarView;
import com.melrerex.erciyuan.R;

public class CiyuanLikeActivity extends FragmentActivity implements TitleBarView.OnTitleBarItemClickListener{
	private TitleBarView titleBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_view);
		initViews();
	}
	
	private void initViews(){
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setTitle("点赞");
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setOnItemClickListener(this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment is added only when the content container has none, so an activity recreated
		// by the system keeps the restored fragment instead of stacking a second one.
		if (fragmentManager.findFragmentById(R.id.content) == null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			CiyuanLikeFragment contentFragment = new CiyuanLikeFragment();
			transaction.add(R.id.content, contentFragment);
			transaction.commit();
		}
	}

	@Override
	public void onTitleBarItemClick(int id) {
		// Only id 1 is handled, and it closes the screen.
		switch (id) {
		case 1:
			finish();
			break;

		default:
			break;
		}
		
	}
}
