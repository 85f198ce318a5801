/*
 * Hosts one UserListFragment that lists either a topic's participants, a user's followees or a
 * user's fans, chosen by the "type" extra. It sets the title bar to match, copies "tid" or "uid"
 * from the intent into the fragment's arguments, and adds the fragment to R.id.content. Only the
 * followee list gets a right-hand button, which opens SelectUserActivity.
 */
package com.melrerex.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.view.TitleBarView;

public class UserListActivity extends BaseFragmentActivity implements TitleBarView.OnTitleBarItemClickListener {

	private TitleBarView titleBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_view);
		
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
	    // Without a "type" extra, the participant list is shown.
	    int type = getIntent().getIntExtra("type", UserListFragment.UserType.PARTICIPATE.type);
	    
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		// Defaults to a left-button-only bar. The followee case switches to both buttons.
		titleBarView.setMode(TitleBarView.MODE_LEFT);

		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		
        if (type == UserListFragment.UserType.PARTICIPATE.type) {
            titleBarView.setTitle(getResources().getString(R.string.participate_user));
            
            // A missing "tid" becomes -1, and it is passed on unchanged.
            bundle.putLong("tid", getIntent().getLongExtra("tid", -1));
        } else if (type == UserListFragment.UserType.FOLLOW.type) {
            titleBarView.setTitle(getResources().getString(R.string.follow_user));
            titleBarView.setMode(TitleBarView.MODE_BOTH);
            titleBarView.setRightButtonText(getResources().getString(R.string.add_user));
            
            bundle.putLong("uid", getIntent().getLongExtra("uid", -1));
        } else if (type == UserListFragment.UserType.FAN.type) {
            titleBarView.setTitle(getResources().getString(R.string.fan));
            
            bundle.putLong("uid", getIntent().getLongExtra("uid", -1));
        }
		
		titleBarView.setOnItemClickListener(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// If a fragment is already in the container, for example one restored by the fragment
		// manager, no second fragment is added. The title bar is still set up each time.
		if (fragmentManager.findFragmentById(R.id.content) != null) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		UserListFragment userListFragment = new UserListFragment();
		userListFragment.setArguments(bundle);
		transaction.add(R.id.content, userListFragment);
		transaction.commit();
	}

	@Override
	public void onTitleBarItemClick(int position) {
		// Position 1 closes the screen. Position 2 is only reachable where the right button is
		// shown, on the followee list.
		switch (position) {
		// left button
		case 1:
			finish();
			break;
		// right button
		case 2:{
		    Intent intent = new Intent(UserListActivity.this, SelectUserActivity.class);
	        startActivity(intent);
		}break;
		default:
			break;
		}
	}
}
