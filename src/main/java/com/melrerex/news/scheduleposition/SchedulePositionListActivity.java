/*
 * 选择活动地点 lets the user pick an event location with the Baidu location and POI search SDKs. When
 * the activity is created it starts a location client, and the first fix stores the coordinates
 * and puts the city name on the title bar's right button. Text typed into the search bar triggers
 * a POI search, either near the current position or inside a city chosen through the right button.
 * The results fill a list whose first row is a fixed entry. Tapping any other row returns that POI
 * to the caller. The flags isAlreadyKnowLocation and isGetPoiComplete decide when a search may
 * start.
 */
package com.melrerex.news.scheduleposition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SingleTextViewForPoiPosition;

import java.util.List;

/**
 * 选择活动地点
 *
 */
public class SchedulePositionListActivity extends BaseActivity {

	/**
	 * Adapter view types: row 0 is always NO_POSITION_TYPE and every later row is NORMAL_POI_TYPE.
	 */
	private static final int NO_POSITION_TYPE = 0;
	private static final int NORMAL_POI_TYPE = 1;

	/**
	 * Request code for the city picker, matched again in onActivityResult.
	 */
	private static final int RESULT_GET_CITY = 32;

	private SearchView searchView;

	private ListView positionListView;
	private PositionAdapter positionAdapter;
	private LinearLayout tipsLinearLayout;
	private LZProgressDialog progressDialog;

	/**
	 * Set on the first location fix and never cleared, so searches stay blocked until a fix has
	 * arrived.
	 */
	private boolean isAlreadyKnowLocation = false;
	/**
	 * False while a POI search is in flight, which stops a second search from starting before the
	 * first one answers.
	 */
	private boolean isGetPoiComplete = true;

	private LocationClient mLocationClient;
	private LatLng myLocation;
	private PoiSearch poiSearch;
	private List<PoiInfo> poiInfos;
	private boolean isAlreadyShowKeyborad = false;
	/**
	 * Once true, searches use the city name shown on the title bar instead of a nearby radius. It
	 * is never reset.
	 */
	private boolean hasChangeCity;

	private BDLocationListener bdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// The client reports a location every 1000 ms, but only the first callback is used.
			if (!isAlreadyKnowLocation) {
				isAlreadyKnowLocation = true;
				if (!TextUtils.isEmpty(bdLocation.getCity())) {
					titleBar.setRightButtonText(bdLocation.getCity());
				}
				myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			}
		}
	};

	private OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		public void onGetPoiResult(PoiResult result) {
			// Cleared before the error check so that a failed search does not block later
			// searches.
			isGetPoiComplete = true;
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// The adapter reads poiInfos directly, so replacing the list and then notifying
				// the adapter is enough to redraw the rows.
				poiInfos = result.getAllPoi();
				positionAdapter.notifyDataSetChanged();
				tipsLinearLayout.setVisibility(View.GONE);
				positionListView.setVisibility(View.VISIBLE);
			} else if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				tipsLinearLayout.setVisibility(View.VISIBLE);
				positionListView.setVisibility(View.GONE);
			} else {
				// For errors other than not-found, a toast is shown and the previous list and tips
				// visibility stay as they were.
				UIHelper.ToastBadMessage(R.string.toast_fetch_list_failed);
			}
		}

		public void onGetPoiIndoorResult(PoiIndoorResult result) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_position_list_view);
		init();
	}

	private void init() {
		// The map SDK is initialised before any view setup or search that depends on it.
		SDKInitializer.initialize(this.getApplicationContext());
		initViews();
		initData();
	}

	private void initViews() {
		tipsLinearLayout = (LinearLayout) findViewById(R.id.ll_tips);
		searchView = (SearchView) findViewById(R.id.search_bar_view);
		searchView.setTheSearchTextCenter();
		searchView.setNeedCancleChange(0);
		searchView.setHintText("搜索");
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void stopSearch() {
			}

			@Override
			public void startSearch() {
			}

			@Override
			public void doSearch(String searchText) {
				// A search runs only when no search is pending, a location is known and the text
				// is non-empty. In any other case, including a search still in flight, the results
				// already shown are cleared.
				if (isGetPoiComplete && isAlreadyKnowLocation && !TextUtils.isEmpty(searchText)) {
					getPoiInfo(myLocation, searchText);
				} else {
					if (!ToolUtil.isListEmpty(poiInfos)) {
						poiInfos.clear();
						positionAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		setTitleMode(0);
		setTitle("活动地点");
		titleBar.setRightButtonText("正在定位...");
		if (!TextUtils.isEmpty(lastActivityName)) {
			titleBar.setLeftButtonText(lastActivityName);
		}
		positionListView = (ListView) findViewById(R.id.lv_position);
		progressDialog = new LZProgressDialog(this);

		positionAdapter = new PositionAdapter();
		positionListView.setAdapter(positionAdapter);
	}

	private void initData() {
		initAndGetNowLocation();
	}

	private void initAndGetNowLocation() {
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationClient.registerLocationListener(bdLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A 1000 ms scan span makes the client keep reporting locations until onDestroy stops it.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void getPoiInfo(LatLng location, String searchText) {
		isGetPoiComplete = false;
		// Created lazily on the first search, reused for later ones, and destroyed in onDestroy.
		if (poiSearch == null) {
			poiSearch = PoiSearch.newInstance();
			poiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
		}
		if (hasChangeCity) {
			// In city mode the search uses the title bar's right text as the city name. Both modes
			// request page 5 with 100 results per page, and nearby mode uses a 20000 m radius
			// around the first fix.
			poiSearch.searchInCity(new PoiCitySearchOption().keyword(searchText).pageCapacity(100).pageNum(5)
					.city(titleBar.getRightText()));
		} else {
			poiSearch.searchNearby(new PoiNearbySearchOption().keyword(searchText).radius(20000).pageNum(5).pageCapacity(100)
					.location(location));
		}
	}

	@Override
	public void onTitleLeftClick() {
		hideKeyBoardInBse(titleBar);
		super.onTitleLeftClick();
	}

	@Override
	public void onTitleRightClick() {
		// Results are cleared before the city picker opens, so the old list is not shown for a
		// different city.
		if (!ToolUtil.isListEmpty(poiInfos)) {
			poiInfos.clear();
			positionAdapter.notifyDataSetChanged();
		}
		ActivityLauncher.startToSelectLocationActivityWithResult(this, 16, RESULT_GET_CITY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only on the first resume. The 500 ms delay opens the search input after the screen
		// has appeared.
		if (!isAlreadyShowKeyborad) {
			isAlreadyShowKeyborad = true;
			if (searchView != null) {
				searchView.postDelayed(new Runnable() {
					@Override
					public void run() {
						searchView.startSearch();
					}
				}, 500);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (poiSearch != null) {
			poiSearch.destroy();
			poiSearch = null;
		}
		if (mLocationClient != null) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the returned city differs from the title bar text, the screen switches to city mode
		// and clears the search input. For example, if the button still reads "正在定位..." when a
		// city is returned, the text differs and city mode starts. The returned name is displayed
		// in either case.
		if (requestCode == RESULT_GET_CITY && resultCode == Activity.RESULT_OK) {
			String locationName = data.getStringExtra("location");
			if (!TextUtils.isEmpty(locationName)) {
				if (!titleBar.getRightText().equals(locationName)) {
					hasChangeCity = true;
					searchView.clearInputSearch();
				}
				titleBar.setRightButtonText(locationName);
			}
		}
	}

	private class PositionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row is counted for the leading entry. A null list gives 0 rows and an
			// empty list gives 1 row, while 3 POIs give 4 rows.
			return poiInfos == null ? 0 : poiInfos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return NO_POSITION_TYPE;
			} else {
				return NORMAL_POI_TYPE;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int type = getItemViewType(position);
			// A new view is built only when there is nothing to recycle. Because getViewTypeCount
			// returns 2, any recycled view already matches the row's type.
			if (view == null) {
				switch (type) {
				case NO_POSITION_TYPE:
					view = new SingleTextViewForPoiPosition(SchedulePositionListActivity.this);
					break;
				case NORMAL_POI_TYPE:
					view = new SchedulePositionItemView(SchedulePositionListActivity.this);
					break;
				}
			}
			// Only POI rows are bound, and the leading row is left as it is. Each POI row is
			// offset by one, so row 2 shows poiInfos.get(1).
			switch (type) {
			case NORMAL_POI_TYPE:
				((SchedulePositionItemView) view).setPoiInfo(poiInfos.get(position - 1));
				break;
			}
			return view;
		}
	}
}
