/*
 * Shows the game centre: a banner of promotions above one ListView that mixes recommended games, a
 * category row and a paged list of hot games. A pull-down refresh starts four requests at once.
 * The recommendation, category and hot-games callbacks each set one slot of loadFlags and call
 * rebuildList, which rebuilds gameInfos only once all three slots are true. Promotions go straight
 * to the banner and are outside that gate. A pull-up fetches the next hot-games page from the
 * stored cursor and appends it, and updateRefreshMode uses that cursor to decide whether pull-up
 * stays enabled.
 */
package com.melrerex.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.Scrollable;
import com.melrerex.manager.GameApiManager;
import com.melrerex.model.GameBannerInfo;
import com.melrerex.model.GameCategoryData;
import com.melrerex.model.GameCategoryInfo;
import com.melrerex.model.GameInfo;
import com.melrerex.model.GameRecommendInfo;
import com.melrerex.model.LZGame;
import com.melrerex.model.LZGameData;
import com.melrerex.model.LZPromotion;
import com.melrerex.model.NewLZGameData;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RefreshLoadingGroupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 由两部分组成—banner，列表数据
 */
public class CiyuanGameFragment extends BaseFragment implements Scrollable, PullToRefreshBase.OnRefreshListener2<ListView> {

	private View fragmentView;
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Set from getActivity() in onAttach, onCreate or onCreateView, whichever runs while it is
	 * still null; cleared again by clearVisibleItems(true).
	 */
	private Context context;

	private RefreshLoadingGroupView loadingView;

	/**
	 * header头部
	 */
	private CiyuanGameBanner banner;

	/**
	 * i游戏中心推荐游戏
	 */
	private List<LZGame> recommendGames = new ArrayList<LZGame>();
	/**
	 * Last recommendation block received; its title heads the recommended section, and while it is
	 * null rebuildList falls back to a fixed heading.
	 */
	private GameRecommendInfo recommendInfo;

	/**
	 * 游戏分类
	 */
	private List<GameCategoryInfo> categories = new ArrayList<GameCategoryInfo>();

	/**
	 * 列表数据
	 */
	private List<GameInfo> gameInfos;
	/**
	 * Most recent hot-games page, first or next; its next cursor drives both pull-up loading and
	 * updateRefreshMode.
	 */
	private LZGameData hotGameData;
	/**
	 * Built over gameInfos in setupListView; rebuildList calls notifyDataSetChanged on it after
	 * changing that list.
	 */
	private GameListAdapter adapter;

	/**
	 * 数据是否都加载完成了
	 */
	private boolean[] loadFlags = { false, false, false };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		// fragmentView must be set before initViews, because bindViews looks up the list and
		// loading views inside it.
		fragmentView = inflater.inflate(R.layout.fragment_game, container, false);
		this.initViews();

		return fragmentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (context == null) {
			context = getActivity();
		}
	}

	/**
	 * Order matters: gameInfos must exist before setupListView hands it to the adapter, and
	 * bindViews must find the views before they are configured.
	 */
	private void initViews() {

		this.initGameInfos();
		this.bindViews();
		this.setupListView();
	}

	private void initGameInfos() {
		gameInfos = new ArrayList<GameInfo>();

	}

	private void bindViews() {
		pullToRefreshListView = (PullToRefreshListView) fragmentView.findViewById(R.id.common_pull_to_refreshview);
		listView = pullToRefreshListView.getRefreshableView();

		loadingView = (RefreshLoadingGroupView) fragmentView.findViewById(R.id.loading_refresh);
	}

	/**
	 * 开始listview部分的显示设置 (在这里开始加载的)
	 */
	private void setupListView() {
		banner = new CiyuanGameBanner(context);
		// The banner here is a new instance, so this removal only matters if the list already
		// holds header views; the new banner is then added as a header.
		if (listView.getHeaderViewsCount() > 0) {
			listView.removeHeaderView(banner);
		}
		listView.addHeaderView(banner);

		adapter = new GameListAdapter(context, gameInfos);
		listView.setAdapter(adapter);

		// The listener is registered before setRefreshing below, which starts the first load.
		pullToRefreshListView.setOnRefreshListener(this);

		// The first load starts as the game centre opens.
		pullToRefreshListView.setRefreshing();
		loadingView.start();

	}

	public void releaseResources() {

	}

	@Override
	public void clearVisibleItems(boolean recycle) {

		((ViewParent) fragmentView.getRootView()).clearChildFocus(fragmentView);
		// Ends the refresh indicator, then drops the reference whether or not recycle is set.
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();
			pullToRefreshListView = null;
		}

		banner.recycle(recycle);

		// With recycle, the view, context, banner and adapter references are released as well, so
		// onCreateView has to run again before the list is used.
		if (recycle) {
			this.banner = null;
			this.context = null;
			this.pullToRefreshListView = null;
			this.fragmentView = null;
			this.adapter = null;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The four requests are not ordered; whichever of the three gated callbacks arrives last
		// triggers the real rebuild. Hot games start from cursor "0" with a page size of 20, the
		// same size used for later pages.
		GameApiManager.INSTANCE.fetchPromotions(callbackpromotions);
		GameApiManager.INSTANCE.fetchGameCategories(categoryCallback);
		GameApiManager.INSTANCE.fetchRecommendGames("1", "0", 4, recommendCallback);
		GameApiManager.INSTANCE.fetchHotGames("0", 20, hotFirstPageCallback);
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Only reachable after updateRefreshMode has set BOTH, which requires hotGameData with a
		// cursor other than "0", so hotGameData is non-null here.
		GameApiManager.INSTANCE.fetchHotGames(hotGameData.getNext_cursor(), 20, hotNextPageCallback);
	}

	/**
	 * 对游戏主页的数据进行重构(加入到gameinfos更新热门游戏才能显示数据~！)
	 * 第一次加载数据的时候，会执行此方法刷新数据
	 * update recommend、categories、hotgame data refresh view
	 * @param isChanged true refresh , false loadmore 
	 */
	private void rebuildList(boolean isChanged) {
		// Example: with 4 recommended games, a non-empty category list and a 20-game hot page, a
		// refresh builds 1 title + 4 games + 1 category row + 1 title + 20 games = 27 rows.
		// Callbacks that arrive before all three flags are true change nothing on screen.
		if (isAllLoaded()) {
			List<GameInfo> infos = new ArrayList<GameInfo>();
			if (isChanged) {
				// 游戏中心推荐
				if (!ToolUtil.isListEmpty(recommendGames)) {
					GameInfo gameInfo = new GameInfo();
					gameInfo.setTitle(recommendInfo == null ? "编辑推荐" : recommendInfo.getTitle());
					infos.add(gameInfo);
					// Hides the divider under the last recommended game, the final row of that
					// section.
					recommendGames.get(recommendGames.size() - 1).setShowDivider(false);
					for (LZGame lzGame : recommendGames) {
						gameInfo = new GameInfo();
						gameInfo.setRecommendGame(lzGame);
						infos.add(gameInfo);

					}
				}
				// 分类
				if (!ToolUtil.isListEmpty(categories)) {
					GameInfo gameInfo = new GameInfo();
					// A single GameInfo row carries the whole category list.
					gameInfo.setCategoryList(categories);
					infos.add(gameInfo);
				}
				// 热门游戏
				if (hotGameData != null) {
					GameInfo gameInfo = new GameInfo();
					gameInfo.setTitle("热门游戏");
					infos.add(gameInfo);
					List<LZGame> lzGames = hotGameData.getGamesLists();
					if (!ToolUtil.isListEmpty(lzGames)) {
						for (LZGame lzGame : lzGames) {
							gameInfo = new GameInfo();
							gameInfo.setHotGame(lzGame);
							infos.add(gameInfo);

						}
					}
				}
				// The list is cleared only after the new rows are built, so a refresh replaces
				// every row, while the load-more branch below keeps the existing rows and appends
				// the new page.
				gameInfos.clear();
			} else {
				// load more hotgame
				if (hotGameData != null) {
					List<LZGame> lzGames = hotGameData.getGamesLists();
					if (!ToolUtil.isListEmpty(lzGames)) {
						for (LZGame lzGame : lzGames) {
							GameInfo gameInfo = new GameInfo();
							gameInfo.setHotGame(lzGame);
							infos.add(gameInfo);

						}
					}
				}
			}
			gameInfos.addAll(infos);
			this.updateRefreshMode();
			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * loadFlags slots are 0 recommendations, 1 categories and 2 hot games. Returns true only when
	 * every slot is set; one false slot, such as categories after an error, keeps rebuildList from
	 * doing anything.
	 */
	private boolean isAllLoaded() {
		boolean toRet = true;

		for (boolean loadFlag : loadFlags) {
			toRet = toRet && loadFlag;

		}
		return toRet;
	}

	private void setRecommendLoaded(boolean isLoaded) {
		loadFlags[0] = isLoaded;
	}

	private void setCategoriesLoaded(boolean isLoaded) {
		loadFlags[1] = isLoaded;
	}

	private void setHotGamesLoaded(boolean isLoaded) {
		loadFlags[2] = isLoaded;
	}

	private void hideLoadingView() {
		if (loadingView != null) {
			loadingView.stop();
		}

	}

	/**
	 * Called on every rebuild and on each gated request error. Example: cursor "0" leaves only
	 * pull-down; a cursor of "40" adds pull-up; a null hotGameData or null cursor also leaves only
	 * pull-down.
	 */
	private void updateRefreshMode() {
		// Ends the refresh or load-more indicator and hides the loading view before the mode is
		// chosen.
		pullToRefreshListView.onRefreshComplete();
		this.hideLoadingView();
		if (hotGameData != null && hotGameData.getNext_cursor() != null) {
			if (hotGameData.getNext_cursor().equals("0")) {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void scrollToTop() {
		UIHelper.smoothScrollToTop(pullToRefreshListView);
	}

	/**
	 * 促销，广告推荐回调
	 */
	private ResponseCallback<LZPromotion[]> callbackpromotions = new ResponseCallback<LZPromotion[]>(this.getCallbackPool()) {

		@Override
		public void onResponse(LZPromotion[] response) {
			onPromotionsLoaded(response);
		}

		// Copies the array into a list for the banner. A null response leaves the banner and
		// loading view as they are, and the banner is skipped once clearVisibleItems(true) has
		// nulled it.
		public void onPromotionsLoaded(LZPromotion[] response) {
			if (response != null) {
				List<LZPromotion> list = new ArrayList<LZPromotion>();
				for (int i = 0; i < response.length; i++) {
					list.add(response[i]);
				}
				GameBannerInfo bannerInfo = new GameBannerInfo();
				bannerInfo.setLzPromotions(list);
				if (banner != null) {
					banner.setBannerInfo(bannerInfo);
				}

				hideLoadingView();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			// Only ends the pull indicator; the load flags and the list are left unchanged.
			pullToRefreshListView.onRefreshComplete();
		}

	};

	/**
	 * Drives slot 1 of loadFlags. Unlike the promotions and hot-games callbacks, it is created
	 * without getCallbackPool().
	 */
	private ResponseCallback<GameCategoryData> categoryCallback = new ResponseCallback<GameCategoryData>() {

		@Override
		public void onResponse(GameCategoryData response) {
			onCategoriesLoaded(response);
		}

		@Override
		public void onStart() {
			super.onStart();
			setCategoriesLoaded(false);
		}

		public void onCategoriesLoaded(GameCategoryData response) {
			if (response != null) {
				if (!ToolUtil.isListEmpty(response.getGameCategoryList())) {
					// An empty category list keeps the previous categories, but the slot is still
					// marked loaded below.
					categories.clear();
					categories.addAll(response.getGameCategoryList());
				}

			}
			setCategoriesLoaded(true);
			rebuildList(true);
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			// Ends the indicator, then clears the flag so no rebuild happens until a category
			// response succeeds.
			updateRefreshMode();
			setCategoriesLoaded(false);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			setCategoriesLoaded(false);
		}
	};

	/**
	 *   首页的游戏推荐回调
	 */
	private ResponseCallback<NewLZGameData> recommendCallback = new ResponseCallback<NewLZGameData>() {

		@Override
		public void onResponse(NewLZGameData response) {
			onRecommendLoaded(response);
		}

		@Override
		public void onStart() {
			super.onStart();
			setRecommendLoaded(false);
		}

		// The flag is set only for a non-null response; after a null one, slot 0 stays false and
		// the list keeps its old rows until the next refresh. An empty games list keeps the
		// earlier recommendations.
		public void onRecommendLoaded(NewLZGameData response) {
			if (response != null) {
				GameRecommendInfo gameRecommendInfo = response.getRecommendInfo();
				if (gameRecommendInfo != null) {
					recommendInfo = gameRecommendInfo;
					List<LZGame> recs = gameRecommendInfo.getGames();
					if (!ToolUtil.isListEmpty(recs)) {
						recommendGames.clear();
						for (LZGame lzGame : recs) {

							recommendGames.add(lzGame);
						}
					}
				}

				setRecommendLoaded(true);
				rebuildList(true);
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			updateRefreshMode();
			setRecommendLoaded(false);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			setRecommendLoaded(false);
		}
	};

	/**
	 *  热门游戏回调
	 */
	private ResponseCallback<LZGameData> hotFirstPageCallback = new ResponseCallback<LZGameData>(this.getCallbackPool()) {

		@Override
		public void onResponse(LZGameData response) {
			onHotFirstPageLoaded(response);

		}

		@Override
		public void onStart() {
			super.onStart();
			setHotGamesLoaded(false);
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			updateRefreshMode();
			setHotGamesLoaded(false);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			setHotGamesLoaded(false);
		}

		// Replaces hotGameData, so the cursor for the next pull-up comes from this page.
		public void onHotFirstPageLoaded(LZGameData response) {
			if (response != null) {
				hotGameData = response;
				setHotGamesLoaded(true);
				rebuildList(true);
			}
		}

	};
	
	/**
	 * 加載更多
	 */
	private ResponseCallback<LZGameData> hotNextPageCallback = new ResponseCallback<LZGameData>(this.getCallbackPool()) {

		@Override
		public void onResponse(LZGameData response) {
			onHotNextPageLoaded(response);
		}

		@Override
		public void onStart() {
			super.onStart();
			// Clears slot 2 so rebuildList waits for this page; slots 0 and 1 stay true from the
			// last refresh, so the appended page is shown as soon as it arrives.
			setHotGamesLoaded(false);
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			super.onErrorResponse(error);
			updateRefreshMode();
			setHotGamesLoaded(false);
		}

		@Override
		public void onCancel() {
			super.onCancel();
			setHotGamesLoaded(false);
		}

		public void onHotNextPageLoaded(LZGameData response) {
			if (response != null) {
				// hotGameData now holds only this page, and rebuildList(false) appends its games
				// after the existing rows.
				hotGameData = response;
				setHotGamesLoaded(true);
				rebuildList(false);
			}
		}
	};

}
