/*
 * Home feed list whose refresh requests the first page of posts (cursor "0", 10 items), 20
 * recommendations and ads together, leaving assembly to the base class once every load has
 * reported. It also prefetches the next page during flings. On Wi-Fi, when scrolling stops, it
 * auto-plays home videos that are fully visible and releases those partly off screen. The fragment
 * is itself the list's scroll listener, and the visible count from onScroll bounds the children
 * autoPlayVideo checks.
 */
package com.melrerex.erciyuan.News.fragment;

import android.graphics.Rect;
import android.widget.AbsListView;
import android.widget.ListView;

import com.melrerex.ads.net.AdsFetcher;
import com.melrerex.base.explore.ExploreManager;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.util.CheckNetUtils;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;
import com.melrerex.erciyuan.Video.videoplayer.JZVideoPlayer;

public class HomeListFragment extends ExpandExploreListFragment implements AbsListView.OnScrollListener {

	private int lastLoadPosition;

	public MyJZVideoPlayerStandardForHome currentVideoPlayer;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		JZVideoPlayer.releaseAllVideos();
	}

	@Override
	public void setupListeners() {
		super.setupListeners();
		// setOnScrollListener keeps a single listener, so this replaces any listener set earlier
		// on listView.
		listView.setOnScrollListener(this);
	}

	@Override
	public void loadNewData(PullToRefreshBase<ListView> refreshView) {
		fetchRefreshData();
		loadAds();
	}

	@Override
	public void loadMoreData(PullToRefreshBase<ListView> refreshView) {
		// Continues from the cursor of the latest page.
		ExploreManager.getInstance().getJingxuanPosts(newsData.getNextCursor(), 10, getNewsLoadMoreCallback());
	}

	private void fetchRefreshData() {
		// 刷新精选与推荐数据
		lastLoadPosition = 0;
		// Resetting lastLoadPosition to 0 restarts the fling prefetch distance for the new first
		// page.
		ExploreManager.getInstance().getJingxuanPosts("0", 10, getNewsRefreshCallback());
		ExploreManager.getInstance().getRecommendationDatas("0", 20, getRecommendRefreshCallback());
	}

	private void loadAds() {
		AdsFetcher.getInstance().loadAds(getLoadAdsCallback(), 0, 1, 2);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				if (CheckNetUtils.getInstance().isWifiContected()) {
					autoPlayVideo(view);
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			case SCROLL_STATE_FLING: //抛滑
				if (newsData == null) {
					return;
				}

				// Cursor "0" means there is no further page. Example: with lastLoadPosition 0, a
				// fling whose first visible position is 12 requests the next page and sets
				// lastLoadPosition to 12, so the next prefetch needs position 22.
				if (newsData.getNextCursor().equals("0")) {
					return;
				}
				int curPos = view.getFirstVisiblePosition();
				if (curPos - lastLoadPosition >= 10) {
					ExploreManager.getInstance().getJingxuanPosts(newsData.getNextCursor(), 10, getNewsLoadMoreCallback());
					lastLoadPosition = curPos;
				}
				break;
		}
	}

	int visibleItemCount = -1;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	private void autoPlayVideo(AbsListView view) {
		for (int i = 0; i < visibleItemCount; i++) {
			// Stops at the first missing child; children without a home_video view are skipped.
			if (view == null || view.getChildAt(i) == null)
				return;
			if (view.getChildAt(i).findViewById(R.id.home_video) == null) {
				continue;
			}
			currentVideoPlayer = (MyJZVideoPlayerStandardForHome) view.getChildAt(i).findViewById(R.id.home_video);

			Rect rect = new Rect();
			currentVideoPlayer.getLocalVisibleRect(rect);
			int videoheight = currentVideoPlayer.getHeight();
			// Fully visible means the local visible rect starts at 0 and ends at the player's
			// height.
			if (rect.top == 0 && rect.bottom == videoheight) {//当视频完全显示的时候
				if (CheckNetUtils.getInstance().isWifiContected()) {//判断当前网络
					if (currentVideoPlayer.currentState == 0 || currentVideoPlayer.currentState == 7) {//判断完全显示的元素的状态
						currentVideoPlayer.start("forhome");
						MyJZVideoPlayerStandardForHome.isAutoPlaying = true;
					}
				}
			} else {
				// 部分显示或者不显示在屏幕中
				if (currentVideoPlayer.currentState == 3 || currentVideoPlayer.currentState == 7) {
					// A player in state 3 or 7 that is not fully visible is released and the
					// auto-play flag is cleared.
					currentVideoPlayer.release();
					MyJZVideoPlayerStandardForHome.isAutoPlaying = false;
				}

			}
		}
	}

	@Override
	public void clearMemory(boolean forceUnReg) {

	}


	@Override
	public void scrollToTop() {

	}

	@Override
	public void releaseMemoryOnPause() {

	}

	@Override
	public void reloadMemoryOnResume() {

	}

}
