/*
 * Shows a user's activity in three tabs, each backed by a fragment in the content container, and
 * switches tabs by hiding every fragment and then showing one. onCreate reads the userId extra.
 * init then reuses any fragments the manager already holds under their tags, binds and sizes the
 * views, and shows tab 0. showTab is the single path for switching: tab clicks call it with 0, 1
 * or 2, and it resets every tab's look, hides the existing fragments, then adds the chosen
 * fragment on first use or shows it again. currentTab is the shared state that isSameTab reads and
 * overwrites on every showTab call.
 */
package com.melrerex.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.news.MyGroupFragment;
import com.melrerex.topic.list.ListUserTopicFragment;
import com.melrerex.user.ListUserPostFragment;
import com.melrerex.util.UIHelper;

public class UserBehaviourFragmentActivity extends BaseFragmentActivity{
	
	private FragmentManager fragmentManager;
	/**
	 * Stays 0 when the intent carries no userId extra, and that value is passed to each fragment
	 * in its arguments when the fragment is created.
	 */
	private long userId = 0;
	
	private RelativeLayout actionTab;						//标签：动态。
	private TextView actionText;
	private ImageView actionIcon;
	private RelativeLayout postTab;							//标签：发帖。
	private TextView postText;
	private ImageView postIcon;
	private RelativeLayout topicTab;						//标签：圈子。
	private TextView topicText;
	private ImageView topicIcon;
	
	private RelativeLayout titleBar;
	private ImageView backIcon;
	
	/**
	 * Overwritten by isSameTab on every showTab call, including calls with an index outside 0 to
	 * 2.
	 */
	private int currentTab = 0;								//保存当前显示的Fragment。
	
	private MyGroupFragment myGroupFragment;				//动态列表fragment。
	private ListUserPostFragment userPostFragment;			//发帖fragment。
	private ListUserTopicFragment userTopicFragment;			//圈子tab。
	
	/**
	 * Each tag must match the one used in transaction.add so that findFragmentByTag in init can
	 * find the same instance again.
	 */
	private static final String TAG_MY_GROUP = "tab_my_group";
	private static final String TAG_USER_POST = "tab_user_post";
	private static final String TAG_USER_TOPIC = "tab_user_topic";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("userId"))
			userId = getIntent().getLongExtra("userId", 0);
		setContentView(R.layout.user_behaviour_view);
		init();
	}

	private void init()
	{
		fragmentManager = getSupportFragmentManager();
		// Fragments restored after recreation are reused instead of adding new instances.
		myGroupFragment = (MyGroupFragment) fragmentManager.findFragmentByTag(TAG_MY_GROUP);
		userPostFragment = (ListUserPostFragment) fragmentManager.findFragmentByTag(TAG_USER_POST);
		userTopicFragment = (ListUserTopicFragment) fragmentManager.findFragmentByTag(TAG_USER_TOPIC);
		bindViews();
		
		// currentTab starts at 0, so this first call counts as the same tab. A fragment found by
		// tag is shown without notifyAdapterChanged, and a missing one is created.
		showTab(0);	//默认显示动态。
	}
	
	// 初始化控件
	private void bindViews()
	{
		//三个标签。
		actionTab = (RelativeLayout)findViewById(R.id.rl_action);
		actionText = (TextView)findViewById(R.id.tv_action);
		actionIcon = (ImageView)findViewById(R.id.iv_action);
		postTab = (RelativeLayout)findViewById(R.id.rl_post);
		postText = (TextView)findViewById(R.id.tv_post);
		postIcon = (ImageView)findViewById(R.id.iv_post);
		topicTab = (RelativeLayout)findViewById(R.id.rl_topic);
		topicText = (TextView)findViewById(R.id.tv_topic);
		topicIcon = (ImageView)findViewById(R.id.iv_topic);
		
		//标题，返回。
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		
		//设置高度。
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
		// Title bar height is 6.2% of the value from UIHelper.getScreenHeightPix, truncated, e.g.
		// 1920 gives 119. The cast requires the title bar's parent to be a LinearLayout, otherwise
		// it throws ClassCastException.
		params.height = (int)(UIHelper.getScreenHeightPix(this) * 0.062f);
		titleBar.setLayoutParams(params);
		
		// Back icon height is 2.9% of the same value, e.g. 1920 gives 55 (55.68 truncated), while
		// its width wraps the content.
		int iconHeight = (int)(UIHelper.getScreenHeightPix(this) * 0.029f);
		android.widget.RelativeLayout.LayoutParams relativeLayoutParams = (android.widget.RelativeLayout.LayoutParams) backIcon
				.getLayoutParams();
		relativeLayoutParams.width = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
		relativeLayoutParams.height = iconHeight;
		backIcon.setLayoutParams(relativeLayoutParams);
		
		//绑定事件。
		actionTab.setOnClickListener(tabClickListener);
		postTab.setOnClickListener(tabClickListener);
		topicTab.setOnClickListener(tabClickListener);
		backIcon.setOnClickListener(backClickListener);
	}
	
	/**
	 * Maps each tab's view id to its index for showTab; clicks from any other view do nothing.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.rl_action:
				showTab(0);
				break;
			case R.id.rl_post:
				showTab(1);
				break;
			case R.id.rl_topic:
				showTab(2);
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Closes the screen without setting a result.
			UserBehaviourFragmentActivity.this.finish();
		}
		
	};
	
	/**
	 * 根据tab的序号显示相应的fragment内容
	 * //0-动态列表，1-我发的帖子，2-我加入的圈子
	 * @param tab
	 */
	public void showTab(int tab) {
		/*
		 * 设置tab的字体和图片颜色。
		 */
		resetTabColors();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//先隐藏所有的Fragment。
		hideFragments(transaction);
		
		//是否是同一个标签。
		boolean isSameTab = isSameTab(tab);
		
		//显示请求标签显示的fragment。
		switch (tab) {
		case 0://动态。
			//初始化相应的fragment。
			actionText.setTextColor(getResources().getColor(
					R.color.black));
			actionIcon.setVisibility(View.VISIBLE);
			if (null == myGroupFragment) {
				myGroupFragment = new MyGroupFragment();
				Bundle myGroupBundle = new Bundle();
				myGroupBundle.putInt("type", 11);
				myGroupBundle.putLong("userId", userId);
				myGroupFragment.setArguments(myGroupBundle);
				transaction.add(R.id.content, myGroupFragment, TAG_MY_GROUP);
			} else {
				// When another tab was visible before, the fragment is asked to refresh its
				// adapter before it is shown. Tapping the tab that is already visible only shows
				// it again.
				if(!isSameTab)
					myGroupFragment.notifyAdapterChanged();
				transaction.show(myGroupFragment);
			}
			break;
		case 1://发帖。
			//初始化相应的fragment。
			postText.setTextColor(getResources().getColor(
					R.color.black));
			postIcon.setVisibility(View.VISIBLE);
			if (null == userPostFragment) {
				userPostFragment = new ListUserPostFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("userId", userId);
				userPostFragment.setArguments(bundle);
				transaction.add(R.id.content, userPostFragment, TAG_USER_POST);
			} else {
				if(!isSameTab)
					userPostFragment.notifyAdapterChanged();
				transaction.show(userPostFragment);
			}
			break;
		case 2://圈子。
			//初始化相应的fragment。
			topicText.setTextColor(getResources().getColor(
					R.color.black));
			topicIcon.setVisibility(View.VISIBLE);
			if (null == userTopicFragment) {
				userTopicFragment = new ListUserTopicFragment();
				Bundle bundle = new Bundle();
				bundle.putLong("userId", userId);
				userTopicFragment.setArguments(bundle);
				transaction.add(R.id.content, userTopicFragment, TAG_USER_TOPIC);
			} else {
				if(!isSameTab)
					userTopicFragment.notifyAdapterChanged();
				transaction.show(userTopicFragment);
			}
			break;
		// Any other index leaves every fragment hidden and every tab gray, because the hide and
		// reset steps have already run.
		default:
			break;
		}
		// Commits even if the activity state was already saved; in that case the change can be
		// lost when the activity is restored.
		transaction.commitAllowingStateLoss();
	}
	
	private boolean isSameTab(int tab)
	{
		boolean isSame;
		// Both branches store tab, so currentTab always ends as the requested index whatever is
		// returned.
		if(tab == currentTab)
		{
			isSame = true;
			currentTab = tab;
		}
		else
		{
			isSame = false;
			currentTab = tab;
		}
		return isSame;
	}
	
	/**
	 * 重置tab的字体和图片颜色。
	 */
	private void resetTabColors() {
		actionText.setTextColor(getResources().getColor(R.color.gray_text));
		postText.setTextColor(getResources().getColor(R.color.gray_text));
		topicText.setTextColor(getResources().getColor(R.color.gray_text));
		
		actionIcon.setVisibility(View.INVISIBLE);
		postIcon.setVisibility(View.INVISIBLE);
		topicIcon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 隐藏所有的fragment。
	 *
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A null field means that tab's fragment was neither created nor found by tag, so there is
		// nothing to hide.
		if (null != myGroupFragment) {
			transaction.hide(myGroupFragment);
		}
		if (null != userPostFragment) {
			transaction.hide(userPostFragment);
		}
		if(null != userTopicFragment)
		{
			transaction.hide(userTopicFragment);
		}
	}
}
