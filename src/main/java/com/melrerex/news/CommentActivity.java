/*
 * Screen showing the comments on one news item in two tabs, latest (0) and hottest (1), each a
 * CommentFragment placed in R.id.content. The "newsId" extra goes into a shared bundle. Each
 * fragment gets its own copy of that bundle plus a type value when it is first created, and
 * afterwards it is only hidden or shown. The title bar's back item finishes the activity.
 */
package com.melrerex.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.base.view.SwitcherView;
import com.melrerex.view.TitleBarView;

public class CommentActivity extends BaseFragmentActivity implements TitleBarView.OnTitleBarItemClickListener {

	private SwitcherView switcherView;
	private TitleBarView titleBarView;

	private FragmentManager fragmentManager;
	private CommentFragment latestCommentFragment;
	private CommentFragment hottestCommentFragment;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared bundle always carries "newsId", which is -1 when the extra is absent, and
		// gains a "type" entry each time a tab fragment is built.
		bundle = new Bundle();
		if (getIntent() != null) {
			long newsId = getIntent().getLongExtra("newsId", -1);
			bundle.putLong("newsId", newsId);
		}
		setContentView(R.layout.comment_view);
		initView();
		fragmentManager = getSupportFragmentManager();
		// Only on re-creation are the fragments looked up by tag, so that the ones restored by the
		// manager are reused rather than added again.
		if (savedInstanceState != null) {
			latestCommentFragment = (CommentFragment) fragmentManager.findFragmentByTag("latest");
			hottestCommentFragment = (CommentFragment) fragmentManager.findFragmentByTag("hottest");
		}
		setTabSelection(0);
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
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setTitle(getResources().getString(R.string.user_comment));
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setOnItemClickListener(this);

		switcherView = (SwitcherView) findViewById(R.id.switcher_view);

		// Title order ties to setTabSelection: the first title is index 0 (LATEST) and the second
		// is index 1 (HOTTEST).
		switcherView.setItemTitles(new String[] { getResources().getString(R.string.newest),
				getResources().getString(R.string.hottest) });

		switcherView.setHasIcon(false);
		switcherView.setOnSwitchListener(new SwitcherView.OnSwitchListener() {

			@Override
			public void doSwitch(int index) {
				setTabSelection(index);
			}
		});
		switcherView.initItems();
	}

	/**
	 * Hides both existing fragments and then shows or creates the chosen one in a single
	 * transaction.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (null == latestCommentFragment) {
				latestCommentFragment = new CommentFragment();
				// "type" is overwritten in the shared bundle each time, so each fragment gets a
				// copy. For example, when hottest is built later with HOTTEST, the latest
				// fragment's copy still holds LATEST.
				bundle.putInt("type", CommentFragment.CommentType.LATEST.type);
				latestCommentFragment.setArguments(new Bundle(bundle));
				transaction.add(R.id.content, latestCommentFragment, "latest");
			} else {
				transaction.show(latestCommentFragment);
			}

			break;
		case 1:
			if (hottestCommentFragment == null) {
				hottestCommentFragment = new CommentFragment();
				bundle.putInt("type", CommentFragment.CommentType.HOTTEST.type);
				hottestCommentFragment.setArguments(new Bundle(bundle));
				transaction.add(R.id.content, hottestCommentFragment, "hottest");
			} else {
				transaction.show(hottestCommentFragment);
			}

			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (null != latestCommentFragment) {
			transaction.hide(latestCommentFragment);
		}
		if (null != hottestCommentFragment) {
			transaction.hide(hottestCommentFragment);
		}
	}

	/**
	 * Index 1 is the back item and closes the screen; any other index is ignored.
	 */
	@Override
	public void onTitleBarItemClick(int index) {
		switch (index) {
		/** 点击返回按钮. */
		case 1:
			finish();
			break;

		default:
			break;
		}
	}
}
