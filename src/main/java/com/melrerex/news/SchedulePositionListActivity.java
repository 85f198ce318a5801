/*
 * Lets the user pick an event place from Baidu POI search results. On create it initializes the
 * map SDK, builds the views and starts location. A good location fix shows the city in the title
 * bar's right button and searches nearby with no keyword. Text typed into the search box reruns
 * the search around the last fix. The right button opens a city chooser; picking a different city
 * makes the next search run inside that city, using the right button's text as the city name.
 * Results go into poiList and are shown by PoiAdapter below a header row. Tapping a place row
 * finishes this activity from inside SchedulePositionItemView.
 */
package com.melrerex.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SingleTextViewForPoiPosition;

import java.util.List;

public class SchedulePositionListActivity extends BaseActivity {

	ListView poiListView;

	SearchView searchView;

	PoiAdapter poiAdapter;
	
	LinearLayout tipsLayout;


	private PoiSearch poiSearch;

	private LocationClient locationClient;

	/**
	 * The last good fix. It is null until one arrives, so a keyword search made before that passes
	 * a null location.
	 */
	LatLng location;

	List<PoiInfo> poiList;

	/**
	 * Set when a new city is chosen and cleared after a result is handled, so only one search runs
	 * per city.
	 */
	private boolean useCitySearch;

	private LZProgressDialog progressDialog;

	/**
	 * Counts fixes: the first good fix sets it, and the second stops the client. Two nearby
	 * searches therefore run, one for each fix.
	 */
	boolean locationRequested = false;

	/**
	 * Cleared by every search and set again after a failed fix or a single-place result. When a
	 * search fails while it is set, location restarts.
	 */
	boolean isLocationPending = true;

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_position_list_view);
		initSdkAndViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 32 is the value onRightButtonClick passes. The right title text doubles as the city name for
		// searchInCity.
		if (requestCode == 32
				&& resultCode == RESULT_OK) {
			// The right button's text doubles as the city name that searchInCity uses.
			String location = data.getStringExtra("location");
			if (!TextUtils.isEmpty(location)) {
				// another city was chosen: search inside that city from now on
				if (!titleBar.getRightText().equals(location)) {
					useCitySearch = true;
					searchView.clearInputSearch();
				}
				titleBar.setRightButtonText(location);
			}
		}
	}

	private void initSdkAndViews() {

		// The map SDK is initialized before the views and the location client are created.
		SDKInitializer.initialize(getApplicationContext());
		initViews();
		initLocation();
	}

	@Override
	public void onLeftButtonClick() {
		hideKeyBoardInBse(titleBar);
		super.onLeftButtonClick();
	}

	@Override
	public void onRightButtonClick() {
		// Empties the list before opening the city chooser, so results from the old city are not
		// shown.
		if (!ToolUtil.isListEmpty(poiList)) {
			poiList.clear();
			poiAdapter.notifyDataSetChanged();
		}
		GroupChatApi.startLocationSelectActivity(SchedulePositionListActivity.this, 
				16,  32);
	}

	private void initViews() {
		
		tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
		
		searchView = (SearchView) findViewById(R.id.search_bar_view);
		searchView.inSearchState();
		searchView.setNeedCancleChange(0);
		searchView.setHintText("搜索");
		searchView.setOnSearchViewClickListener(new SearchView.OnSearchViewClickListener() {

			@Override
			public void onSearchViewClick(String searchWords) {
				searchPlaces(location, searchWords);
			}
		});
		setTitleBarMode(0);
		setTitleText("活动地点");
		titleBar.setRightButtonText("正在定位...");
		if (!TextUtils.isEmpty(leftButtonText)) {
			titleBar.setLeftButtonText(leftButtonText);
		}
		poiListView = (ListView) findViewById(R.id.lv_position);
		progressDialog = new LZProgressDialog(this);
		poiAdapter = new PoiAdapter();
		poiListView.setAdapter(poiAdapter);
	}

	private void initLocation() {
		startLocating();
	}
	
	private boolean hasFocusedSearch = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs once per activity instance. The 500 ms delay pushes the focus request past the
		// first resume.
		if (!hasFocusedSearch) {
			hasFocusedSearch = true;
			if (searchView != null) {
	          searchView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					searchView.inSearchState();
					searchView.searchEditEditTextRequestFoues();
				}
			}, 500);
			}
		}
	}

	private void startLocating() {
		// A restart tears down the old client and its listener first, so fixes are never delivered
		// twice.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms until the listener stops the client.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null result or type 167 counts as a failure; any other type counts as a fix.
			if (bdLocation != null && bdLocation.getLocType() != 167) {
				if (locationRequested) {
					locationClient.unRegisterLocationListener(this);
					locationClient.stop();
					locationClient = null;
				} else {
					locationRequested = true;
				}

				LatLng position = new LatLng(bdLocation.getLatitude(),
						bdLocation.getLongitude());
				location = position;
				String cityName = TextUtils.isEmpty(bdLocation.getCity()) ? ""
						: bdLocation.getCity();
				titleBar.setRightButtonText(cityName);
				searchPlaces(position, null);
			} else {
				titleBar.setRightButtonText("定位失败");
				isLocationPending = true;
			}
		}

		@Override
		public void onConnectHotSpotMessage(String s, int i) {
		}
	};

	private OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			// A failed search shows a toast and returns before the list refreshes, leaving
			// useCitySearch unchanged.
			if (result == null
					|| result.getAllPoi() == null
					|| result.getAllPoi().size() <= 0
					|| (result.getAllPoi().size() == 1 && result.getAllPoi().get(0) == null)) {
				Toast.makeText(SchedulePositionListActivity.this, "搜索失败",
						Toast.LENGTH_LONG).show();
				if (isLocationPending) {
					titleBar.setRightButtonText("重新定位");
					startLocating();
				}
				return;
			} else if (result.getAllPoi().size() == 1
					&& result.getAllPoi().get(0) != null) {
				// A single place whose name matches the right button's text is ignored, with no
				// refresh and no reset of the search mode.
				if (titleBar.getRightText().equals(
						result.getAllPoi().get(0).name)) {
					return;
				}
				isLocationPending = true;
				searchView.searchEditEditTextRequestFoues();
			} else {
				// If the first place's address equals the right button's text, the list is cleared
				// rather than filled.
				if (result.getAllPoi().size() > 0
						&& result.getAllPoi().get(0) != null
						&& titleBar.getRightText().equals(
								result.getAllPoi().get(0).address)) {
					poiList = null;
				} else {
					poiList = result.getAllPoi();
				}
				searchView.hideSoftInput();
			}
			poiAdapter.notifyDataSetChanged();
			// Each path that reaches this point resets searches to the nearby mode.
			useCitySearch = false;
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	private void searchPlaces(LatLng location, String keyword) {

		isLocationPending = false;

		// Destroying the previous search means only the newest request's listener stays attached.
		if (poiSearch != null) {
			poiSearch.destroy();
		}
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);

		if (useCitySearch) {
			poiSearch
					.searchInCity(new PoiCitySearchOption().keyword(keyword)
							.pageCapacity(100).pageNum(5).city(titleBar.getRightText()));
		} else {
			// Nearby search covers a 20000 m radius around the given location, with the same
			// paging as the city search.
			poiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword)
					.radius(20000).pageNum(5).pageCapacity(100).location(location));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (poiSearch != null) {
			poiSearch.destroy();
			poiSearch = null;
		}
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
	}

	class PoiAdapter extends BaseAdapter {

		private PoiAdapter() {
		}

		// position 0 is the header row, places follow it
		@Override
		public int getCount() {
			// A null list gives 0 rows, so the header hides too. Three places give 4 rows.
			return poiList == null ? 0 : poiList.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Two view types let ListView hand back only a recycled view of the same kind.
			int type = getItemViewType(position);
			if (view == null) {
				switch (type) {
				case 0:
					view = new SingleTextViewForPoiPosition(
							SchedulePositionListActivity.this);
					break;
				case 1:
					view = new SchedulePositionItemView(
							SchedulePositionListActivity.this);
					break;
				default:
					break;
				}
			}
			// The header row needs no binding. Place rows are offset by one, so row 1 shows
			// poiList.get(0).
			switch (type) {
			case 1:
				((SchedulePositionItemView) view).bindPoi(poiList
						.get(position - 1));
				break;
			default:
				break;
			}
			return view;
		}
	}
}
