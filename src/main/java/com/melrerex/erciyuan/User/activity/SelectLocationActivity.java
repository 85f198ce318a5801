/*
 * Shows a sectioned city list read from an asset file, lets the user filter it by text, and
 * returns the chosen place under the "location" extra. The "mode" extra picks both the asset file
 * and the head entries held in regionList. cityList rows equal to a regionList entry are drawn as
 * pinned section heads, and the rest as clickable rows. A location client started in onCreate
 * replaces the "正在定位" placeholder row with the device's city once one arrives, and it remembers
 * that city's province. A click from the list or from the search results walks back to the nearest
 * section head to build the returned string.
 */
package com.melrerex.erciyuan.User.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.utils.FirstLetterUtil;
import com.melrerex.base.utils.SearchViewAnimaUtil;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.base.view.SimpleTextView;
import com.melrerex.erciyuan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SelectLocationActivity extends BaseActivity implements SimpleTextView.ClickCallback {

	private View contentView;

	private ListView searchResultView;
	private SearchResultAdapter searchAdapter;

	private CityListAdapter cityAdapter;
	private ListView listView;
	private SearchView searchView;
	private LinearLayout noSearchTips;

	private View searchHeader;
	private RelativeLayout searchContent;
	private View mask;

	/**
	 * Rows in file order, mixing section heads and place names; the location callback edits it in
	 * place, and both adapters and onClick read from it.
	 */
	private List<String> cityList = new ArrayList<String>();// 总体的列表
	/**
	 * Names that act as section heads; only membership is ever tested, so the order of entries
	 * here has no effect on display.
	 */
	private List<String> regionList = new ArrayList<String>();
	private List<String> searchResults = new ArrayList<String>();

	private PullToRefreshPinnedSectionListView pullToRefreshList;

	/**
	 * Read from the "mode" extra. Only 0X11 and 0X10 are handled by loadCityList and onClick; with
	 * any other value no asset is read and the list stays empty.
	 */
	private int locationMode = 0X11;
	/**
	 * Province from the first usable location fix; onClick uses it in place of the "自动定位" head.
	 */
	private String province;

	/* 定位相关 */
	private boolean locationReceived;
	private LocationClient locationClient;
	private BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// With a 1000 ms scan span this callback keeps firing, but only the first result with a
			// city name is used. The flag is set after the empty-city check, so an empty result is
			// skipped and a later one can still fill the placeholder.
			if (locationReceived)
				return;

			String cityName = location.getCity();

			if (TextUtils.isEmpty(cityName))
				return;

			locationReceived = true;

			// Finds the placeholder row. If the asset has none, nothing is replaced, yet the flag
			// is already set, so later fixes are ignored.
			int position = -1;
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).equals("正在定位")) {
					position = i;
					break;
				}
			}

			// The city is put back at the same index so it stays under the same section head,
			// which onClick relies on to find the province.
			if (position != -1) {
				cityList.remove(position);
				cityList.add(position, cityName);
				province = location.getProvince();
				cityAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be read before initContent, because fillRegionList and loadCityList branch on it.
		locationMode = getIntent().getIntExtra("mode", 0X11);
		contentView = LayoutInflater.from(this).inflate(R.layout.selec_location_view, null);
		setContentView(contentView);

		initContent();
	}

	private void initContent() {
		findViews();

		// The adapters are attached to views that findViews looks up, and the location client
		// starts last because its callback calls cityAdapter.notifyDataSetChanged.
		setupAdapters();

		startLocating();
	}

	private void setupAdapters() {
		fillRegionList();
		loadCityList();

		searchAdapter = new SearchResultAdapter();
		searchResultView.setAdapter(searchAdapter);

		cityAdapter = new CityListAdapter();
		listView.setAdapter(cityAdapter);

	}

	private void startLocating() {

		locationClient = new LocationClient(ErCiYuanApp.getAppContext());
		locationClient.registerLocationListener(locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 使用gps
		option.setIsNeedLocationPoiList(false);// 不需要周边POI信息
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);

		locationClient.setLocOption(option);
		locationClient.start();

	}

	/**
	 * 填充固定的城市名
	 */
	private void fillRegionList() {
		regionList.add("自动定位");
		switch (locationMode) {
		case 0X10:
			regionList.add("直辖市");
			break;
		case 0X11:
			regionList.add("北京市");
			regionList.add("上海市");
			regionList.add("天津市");
			regionList.add("重庆市");
			break;
		}

		regionList.add("河北省");
		regionList.add("山西省");
		regionList.add("内蒙古自治区");
		regionList.add("辽宁省");
		regionList.add("吉林省");
		regionList.add("黑龙江省");
		regionList.add("江苏省");
		regionList.add("浙江省");
		regionList.add("安徽省");
		regionList.add("福建省");
		regionList.add("江西省");
		regionList.add("山东省");
		regionList.add("河南省");
		regionList.add("湖北省");
		regionList.add("湖南省");
		regionList.add("广东省");
		regionList.add("广西壮族自治区");
		regionList.add("海南省");
		regionList.add("四川省");
		regionList.add("贵州省");
		regionList.add("云南省");
		regionList.add("西藏自治区");
		regionList.add("陕西省");
		regionList.add("甘肃省");
		regionList.add("青海省");
		regionList.add("宁夏回族自治区");
		regionList.add("新疆维吾尔自治区");
		regionList.add("台湾");
		regionList.add("香港");
		regionList.add("澳门");
		regionList.add("海外");

	}

	/**
	 * Linear scan over regionList, called for every row the adapter draws and for every city on
	 * each doSearch call.
	 */
	private boolean isFixedItem(String content) {

		for (int i = 0; i < regionList.size(); i++) {
			if (regionList.get(i).equals(content))
				return true;
		}

		return false;
	}

	/**
	 * 加载城市列表
	 */
	private void loadCityList() {

		InputStream input = null;
		// An IOException is swallowed, so a failed open or read leaves cityList with whatever rows
		// were read so far, possibly none.
		try {
			if (locationMode == 0X11) {
				input = getResources().getAssets().open("location_born.txt");
			} else if (locationMode == 0X10) {
				input = getResources().getAssets().open("location_activity.txt");
			}

			if (input != null) {
				InputStreamReader inputReader = new InputStreamReader(input);
				BufferedReader bufReader = new BufferedReader(inputReader);
				String line = "";
				while ((line = bufReader.readLine()) != null) {
					// Lines of exactly one character are skipped; every other line becomes a row,
					// in file order.
					if (line.length() == 1) {
						continue;
					}
					cityList.add(line);
				}
				input.close();
			}

		} catch (IOException e) {
		}

	}

	/**
	 * 控件初始化
	 */
	private void findViews() {
		searchResultView = (ListView) findViewById(R.id.lv_searshlistview);
		noSearchTips = (LinearLayout) findViewById(R.id.ll_no_search_tips);
		searchContent = (RelativeLayout) findViewById(R.id.search_content);
		mask = findViewById(R.id.mask);

		setTitleMode(1);
		setTitle("城市列表");
		pullToRefreshList = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_select_location);

		pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = pullToRefreshList.getRefreshableView();
		searchHeader = LayoutInflater.from(this).inflate(R.layout.search_view_with_background, null);

		searchView = (SearchView) searchHeader.findViewById(R.id.search_bar_view);
		searchView.setNeedCancleChange(5);
		searchView.setTheSearchTextCenter();
		searchView.setHintText("输入城市名称或者拼音首字母");
		listView.addHeaderView(searchHeader);

		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void stopSearch() {
				searchResultView.setVisibility(View.GONE);
				noSearchTips.setVisibility(View.INVISIBLE);
				searchResults.clear();
				searchAdapter.notifyDataSetChanged();

				SearchViewAnimaUtil.startExpanAnimaWith(searchContent, titleBar, mask);
			}

			@Override
			public void startSearch() {

				// The header height passed here is the same value updateSearchState later uses as
				// the top margin of the result list and the no-result tip.
				SearchViewAnimaUtil.startCloseAnimaWithMargin(searchContent, titleBar, mask,
						searchHeader.getHeight());

			}

			@Override
			public void doSearch(String key) {
				// An empty key still runs updateSearchState with no results, so the no-result tip
				// is shown.
				searchResults.clear();
				if (TextUtils.isEmpty(key)) {
					searchAdapter.notifyDataSetChanged();
					updateSearchState();
					return;
				}

				for (int i = 0; i < cityList.size(); i++) {
					boolean isFixedItem = isFixedItem(cityList.get(i));
					// A row matches when it contains the key, or when its upper-cased
					// FirstLetterUtil.getFirstLetter form contains that of the key. Section heads
					// never match, results keep cityList order, and the placeholder row can match
					// too.
					if ((cityList.get(i).contains(key) && !isFixedItem)
							|| (FirstLetterUtil.getFirstLetter(cityList.get(i)).toUpperCase()
									.contains(FirstLetterUtil.getFirstLetter(key).toUpperCase()) && !isFixedItem)) {
						searchResults.add(cityList.get(i));
					}
				}

				updateSearchState();
				searchAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * 更新搜索状态的显示
	 */
	private void updateSearchState() {
		// Hides the mask if it is still showing, then lays out either the result list or the
		// no-result tip below the search header.
		if (mask.getAlpha() > 0) {
			mask.setAlpha(0.0f);
			mask.setVisibility(View.GONE);
		}

		int height = searchHeader.getHeight();

		if (searchResults.size() == 0) {
			// With no results, the result list keeps its current visibility and gets a translucent
			// background, while the tip is placed below the header over the rows.
			searchResultView.setBackgroundColor(getResources().getColor(R.color.translucent_black));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noSearchTips
					.getLayoutParams();
			params.topMargin = height;
			noSearchTips.setLayoutParams(params);

			noSearchTips.setVisibility(View.VISIBLE);

			noSearchTips.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// do nothing,这里的操作是为了防止做整个列表中的item在无结果界面可以点击的情况
				}
			});

		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchResultView.getLayoutParams();
			params.topMargin = height;
			searchResultView.setLayoutParams(params);

			searchResultView.setVisibility(View.VISIBLE);
			searchResultView.setBackgroundColor(getResources().getColor(R.color.white));
			noSearchTips.setVisibility(View.GONE);
			noSearchTips.setOnClickListener(null);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		manager.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
	}

	private class CityListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		/**
		 * Two view types let convertView be reused only for rows of the same kind, so the casts in
		 * getView always match the recycled view.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			if (isFixedItem(cityList.get(position))) {
				return 0;
			}

			return 1;
		}

		public View createItemView(int viewType) {
			View view = null;

			switch (viewType) {
			case 0:
				view = new SectionHeadView(SelectLocationActivity.this);
				break;

			case 1:
				view = new SimpleTextView(SelectLocationActivity.this);
				break;
			}

			return view;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Section heads (type 0) are the rows the pinned list keeps at the top while
			// scrolling.
			return viewType == 0 ? true : false;
		}

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			View view = convertView;
			if (convertView == null) {
				view = createItemView(viewType);
			}
			switch (viewType) {
			case 0:
				((SectionHeadView) view).setHeadIndex(cityList.get(position));
				break;

			case 1:
				String content = cityList.get(position);
				SimpleTextView simpleTextView = (SimpleTextView) view;
				// setContent gets true only for the placeholder row, and every row reports clicks
				// back to this activity's onClick(String).
				simpleTextView.setContent(content, content.equals("正在定位"));
				simpleTextView.setClickCallback(SelectLocationActivity.this);
				break;

			}

			return view;
		}
	}

	private class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchResults.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = new SimpleTextView(SelectLocationActivity.this);
			}

			String content = searchResults.get(position);
			SimpleTextView simpleTextView = (SimpleTextView) view;
			simpleTextView.setContent(content, content.equals("正在定位"));
			simpleTextView.setClickCallback(SelectLocationActivity.this);

			return view;
		}

	}

	@Override
	public void onClick(String name) {
		// The placeholder row has no place yet, so a click on it does nothing.
		if (name.equals("正在定位")) {
			return;
		}

		String province = "";
		// Walks back from the clicked row to the nearest section head. For a name not in cityList,
		// indexOf gives -1, the loop is skipped and province stays empty; with duplicate names,
		// the first occurrence decides.
		int location = cityList.indexOf(name);

		while (location >= 0) {
			if (isFixedItem(cityList.get(location))) {
				province = cityList.get(location);
				break;
			}
			location--;
		}

		// Under the auto-locate head, the located province is used when known; otherwise the head
		// text itself is returned as the province.
		if (province.equals("自动定位") && !TextUtils.isEmpty(this.province)) {
			province = this.province;
		}

		String addressName = null;
		// Mode 0X11 returns the province and the name joined by a space, and mode 0X10 returns
		// only the name; any other mode puts a null extra.
		if (locationMode == 0X11) {
			addressName = province + " " + name;
		} else if (locationMode == 0X10) {
			addressName = name;
		}

		Intent intent = new Intent();
		intent.putExtra("location", addressName);
		setResult(Activity.RESULT_OK, intent);
		hideSoftKeyboard();
		finish();

		Logger.getInstance().info("index", String.valueOf(cityList.indexOf(name)) + "---地:" + name + "---省:" + province);
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener and stops the 1000 ms repeating requests started in startLocating,
		// since that listener refers to this activity's lists and adapter.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}
}
