/*
 * Hosts a MergeNotificationFragment as a child fragment inside an action-bar screen and gives it a
 * custom title bar. The child drives that bar's title text, loading indicator and reconnect icon.
 * getContentView builds the layout padded below the action bar, then initViews attaches the child
 * and the title. refresh, notifyConversationChanged and refreshAllConversationData pass straight
 * to the child and do nothing until it has been created. The scroll-to-top and memory hooks have
 * empty bodies.
 */
package com.melrerex.erciyuan.IM.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.base.fragment.BaseActionBarFragment;
import com.melrerex.base.interfaces.ScrollToTopObject;
import com.melrerex.notification.merge.MergeNotificationFragment;
import com.melrerex.base.view.LoadingView;
import com.melrerex.erciyuan.R;

public class MessageFragment extends BaseActionBarFragment implements ScrollToTopObject {

	private FragmentManager mFragmentManager;
	
	private MergeNotificationFragment mMergeNotificationFragment; // 信息列表
	
	private View root_view;
	
	private TextView tv_title;
	private LoadingView loadding_view;
	private ImageView iv_reconnect;
	
	@Override
	protected View getContentView() {
		// Every call inflates a new root and adds the child fragment unless one is already present,
		// so the content is built once per call.
		root_view = LayoutInflater.from(getContext()).inflate(R.layout.home_page_fragment, null);
		int actionBarHeight = getActionBarHeight();
		// Top padding equal to the action-bar height shifts the whole content down by that amount,
		// for example 0 at the top becomes 48px when getActionBarHeight returns 48.
		root_view.setPadding(0, actionBarHeight, 0, 0);
		initViews();
		return root_view;
	}
	
	/**
	 * 初始化View
	 */
	private void initViews() {
		// The child fragment manager ties the notification fragment's lifecycle to this fragment
		// rather than to the hosting activity.
		mFragmentManager = getChildFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();

		// 设置主Fragment
		mMergeNotificationFragment = (MergeNotificationFragment) mFragmentManager.findFragmentById(R.id.content);
		// findFragmentById finds a child that the child manager already holds, such as one
		// restored after recreation, so only a missing one is added and duplicates are not stacked
		// in R.id.content.
		if (mMergeNotificationFragment == null) {
			mMergeNotificationFragment = new MergeNotificationFragment();
			ft.add(R.id.content, mMergeNotificationFragment);
		}
		
		// The commit is allowed even after state has been saved, at the cost that this add may be
		// lost if that state is later restored.
		ft.commitAllowingStateLoss();
		
		// The title view is inflated without a parent and only becomes visible once
		// setActionBarTitleView installs it.
		View titleView = LayoutInflater.from(getContext()).inflate(R.layout.view_message_title, null);
		tv_title = (TextView)titleView.findViewById(R.id.tv_title);
		loadding_view = (LoadingView)titleView.findViewById(R.id.loadding_view);
		iv_reconnect = (ImageView)titleView.findViewById(R.id.iv_reconnect);
		
		// The child receives the title widgets right after the asynchronous commit, before its own
		// view exists, so it gets these references ahead of its view being created.
		mMergeNotificationFragment.setTitleView(tv_title,loadding_view,iv_reconnect);
		
		setActionBarTitleView(titleView);
	}
	
	/**
	 * Guarded because the child field is only set once getContentView has run.
	 */
	public void refresh() {
		if (mMergeNotificationFragment != null)
			mMergeNotificationFragment.refresh();
	}
	
	/**
	 * 更新某个聊天对话
	 */
	public void notifyConversationChanged(int motherId) {
		
		if (mMergeNotificationFragment != null)
			mMergeNotificationFragment.notifyConversationChanged(motherId);
	}
	
	public void refreshAllConversationData() {
		
		if (mMergeNotificationFragment != null)
			mMergeNotificationFragment.refreshAllConversationData();
	}

	@Override
	public void scrollToTop() {

	}

	@Override
	public void clearMemory(boolean progress) {

	}

	@Override
	public void releaseMemoryOnPause() {

	}

	@Override
	public void reloadMemoryOnResume() {

	}

}
