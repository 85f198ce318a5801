/*
 * Shows a city list for picking a location, with pinned section rows for provinces and regions, a
 * search overlay, and a row filled in from a Baidu location fix, then returns the pick to the
 * caller. onCreate reads the mode extra, then init builds the views, fills locationItems (section
 * names) and cityList (all rows, read from an asset file chosen by mode), attaches both adapters
 * and starts the location client. Both adapters send row taps to onClick, which walks cityList
 * backwards to the nearest section row to find the province, builds the "location" result and
 * finishes. Typing in search rebuilds searchResults from cityList, skipping section rows.
 */
package com.melrerex.user.edit;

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
import com.melrerex.log.Logger;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.FirstLetterUtil;
import com.melrerex.util.SearchViewAnimaUtil;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.view.SimpleTextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索相应的城市,选择地址
 *
 */
public class SelectLocationActivity extends BaseActivity implements SimpleTextView.ClickCallback {

    /**
     * Chooses the asset file, the extra fixed section rows and the result format; 17 is also the
     * fallback when the intent has no extra, and 16 and 17 are the only values with an asset file,
     * so any other value leaves cityList empty.
     */
    private int mode = 17;

    private PullToRefreshPinnedSectionListView pullRefreshList;
    private ListView locationList;
    private LinearLayout noSearchTips;
    private SearchView searchView;
    private RelativeLayout searchContent;
    private ListView searchResultList;
    private View mask;
    /**
     * The search bar header added to the main list; its measured height is reused as the top
     * margin that places the search results and the no-result tips below the bar.
     */
    private View headerView;

    private LocationAdapter locationAdapter;
    private SearchResultAdapter searchAdapter;

    /**
     * Every row of the main list in display order, section names included; a row is a section head
     * exactly when its text is in locationItems, and the placeholder "正在定位" row is swapped for the
     * located city.
     */
    private List<String> cityList = new ArrayList<String>();
    /**
     * Section names only, used as a lookup set by isLocationName; it decides row type, keeps
     * sections out of search results and marks where a province's cities begin.
     */
    private List<String> locationItems = new ArrayList<String>();
    private List<String> searchResults = new ArrayList<String>();

    /**
     * Set once a fix with a city arrives, so the later periodic callbacks are ignored.
     */
    private boolean located;
    private LocationClient locClient;
    /**
     * Province from that fix; onClick uses it in place of the "自动定位" section name when the located
     * city is picked, and it stays null until then.
     */
    private String province;

    private View rootView;

    private BDLocationListener locationListener = new BDLocationListener() {

        // The client reports every 1000 ms, so only the first callback with a city is handled. The
        // flag is set after the city check, so a fix without a city is skipped and a later one can
        // still fill in the row.
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 只需要定位一次
            if (located) {
                return;
            }
            String city = location.getCity();
            if (TextUtils.isEmpty(city)) {
                return;
            }
            // The flag is raised before the placeholder search, so if no row reads "正在定位" this fix
            // is dropped and no later fix is tried either.
            located = true;
            int index = -1;
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).equals("正在定位")) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                // Replacing at the same index keeps the city directly under its section row, which
                // onClick's backward walk relies on to find the province.
                cityList.remove(index);
                cityList.add(index, city);
                province = location.getProvince();
                locationAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = getIntent().getIntExtra("mode", 17);
        rootView = LayoutInflater.from(this).inflate(R.layout.selec_location_view, null);
        setContentView(rootView);
        // init must run after setContentView, because initViews looks its views up in the inflated
        // layout.
        init();
    }

    private void init() {
        // Views come first so setupAdapters can attach to the lists, and location starts last so
        // the listener always finds locationAdapter set.
        initViews();
        setupAdapters();
        startLocation();
    }

    private void setupAdapters() {
        // Section names are loaded before the adapters are attached, since getItemViewType checks
        // each row against them.
        loadLocationItems();
        loadCitiesFromAssets();
        searchAdapter = new SearchResultAdapter();
        searchResultList.setAdapter(searchAdapter);
        locationAdapter = new LocationAdapter();
        locationList.setAdapter(locationAdapter);
    }

    // 百度定位
    private void startLocation() {
        // Built on the application context; onDestroy unregisters the listener and stops this
        // client.
        locClient = new LocationClient(ErCiYuanApp.getContext());
        locClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 返回的定位结果是百度经纬度
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔时间为1000ms
        option.setScanSpan(1000);
        // 返回的定位结果包含地址信息
        option.setIsNeedAddress(true);
        // 打开GPS
        option.setOpenGps(true);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);// 停止服务后，定位SDK后台服务随之停止
        option.SetIgnoreCacheException(false);// 收集cache的异常信息
        option.setEnableSimulateGps(false);// 过滤gps仿真结果
        locClient.setLocOption(option);
        locClient.start();
    }


    /**
     * Fills the section names: "自动定位" first, then one "直辖市" entry for mode 16 or the four
     * municipality names as separate entries for mode 17, then the same provinces and regions for
     * every mode; case 17 runs on into default, which only breaks.
     */
    private void loadLocationItems() {
        locationItems.add("自动定位");
        switch (mode) {
        // 活动
            case 16:
                locationItems.add("直辖市");
                break;
            // 出生地
            case 17:
                locationItems.add("北京市");
                locationItems.add("上海市");
                locationItems.add("天津市");
                locationItems.add("重庆市");
            default:
                break;
        }
        locationItems.add("河北省");
        locationItems.add("山西省");
        locationItems.add("内蒙古自治区");
        locationItems.add("辽宁省");
        locationItems.add("吉林省");
        locationItems.add("黑龙江省");
        locationItems.add("江苏省");
        locationItems.add("浙江省");
        locationItems.add("安徽省");
        locationItems.add("福建省");
        locationItems.add("江西省");
        locationItems.add("山东省");
        locationItems.add("河南省");
        locationItems.add("湖北省");
        locationItems.add("湖南省");
        locationItems.add("广东省");
        locationItems.add("广西壮族自治区");
        locationItems.add("海南省");
        locationItems.add("四川省");
        locationItems.add("贵州省");
        locationItems.add("云南省");
        locationItems.add("西藏自治区");
        locationItems.add("陕西省");
        locationItems.add("甘肃省");
        locationItems.add("青海省");
        locationItems.add("宁夏回族自治区");
        locationItems.add("新疆维吾尔自治区");
        locationItems.add("台湾");
        locationItems.add("香港");
        locationItems.add("澳门");
        locationItems.add("海外");
    }

    /**
     * Linear scan with equals, so a match needs the exact section text; it runs once per row in
     * getItemViewType and once per city on each search keystroke.
     */
    private boolean isLocationName(String name) {
        boolean isIn = false;
        for (int i = 0; i < locationItems.size(); i++) {
            if (locationItems.get(i).equals(name)) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }

    //从assets读取城市列表，跳过只有一个字符的行。
    private void loadCitiesFromAssets() {
        try {
            // Stays null for modes other than 16 and 17, so nothing is read and cityList stays
            // empty.
            InputStream is = null;
            if (mode == 17) {
                is = getResources().getAssets().open("location_born.txt");
            } else if (mode == 16) {
                is = getResources().getAssets().open("location_activity.txt");
            }
            if (is != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(inputStreamReader);

                String line;
                // If opening or reading throws, the exception is swallowed and the lines already
                // read stay in cityList.
                while ((line = reader.readLine()) != null) {
                    if (line.length() != 1) {
                        cityList.add(line);
                    }
                }
                is.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    private void initViews() {
        searchResultList = (ListView) findViewById(R.id.lv_searshlistview);
        noSearchTips = (LinearLayout) findViewById(R.id.ll_no_search_tips);
        searchContent = (RelativeLayout) findViewById(R.id.search_content);
        mask = findViewById(R.id.mask);

        setTitleBarMode(1);
        setTitleText("城市列表");

        pullRefreshList = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_select_location);
        // Pull from the start only; no refresh listener is set in this class.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        locationList = pullRefreshList.getRefreshableView();

        headerView = LayoutInflater.from(this).inflate(R.layout.search_view_with_background, null);
        searchView = (SearchView) headerView.findViewById(R.id.search_bar_view);
        searchView.setNeedCancleChange(5);
        searchView.reset();
        searchView.setHintText("输入城市名称或者拼音首字母");
        locationList.addHeaderView(headerView);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearchStart() {
                searchResultList.setVisibility(View.GONE);
                noSearchTips.setVisibility(View.INVISIBLE);
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                SearchViewAnimaUtil.startExpanAnimaWith(searchContent, titleBar, mask);
            }

            @Override
            public void onSearchCancel() {
                // The header height is passed as the margin for the close animation, the same
                // margin updateSearchVisibility gives the results.
                SearchViewAnimaUtil.startCloseAnimaWithMargin(searchContent, titleBar, mask, headerView.getHeight());
            }

            @Override
            public void onSearchTextChanged(String str) {
                // Each change rebuilds the results from scratch; an empty query leaves them empty,
                // which updateSearchVisibility shows as the no-result tips.
                searchResults.clear();
                if (TextUtils.isEmpty(str)) {
                    searchAdapter.notifyDataSetChanged();
                    updateSearchVisibility();
                } else {
                    for (int i = 0; i < cityList.size(); i++) {
                        boolean isLocation = isLocationName(cityList.get(i));
                        // A city matches if it contains the query text, or if its FirstLetterUtil
                        // form, uppercased, contains the query's uppercased form; section rows
                        // never match, and each city is added at most once because the second test
                        // sits in an else branch.
                        if (cityList.get(i).contains(str) && !isLocation) {
                            searchResults.add(cityList.get(i));
                        } else if (FirstLetterUtil.getFirstLetter(cityList.get(i)).toUpperCase().contains(FirstLetterUtil.getFirstLetter(str).toUpperCase()) && !isLocation) {
                            searchResults.add(cityList.get(i));
                        }
                    }
                    updateSearchVisibility();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hides the dimming mask when results first arrive, then shows either the tips or the result
     * list, each pushed down by the header height.
     */
    private void updateSearchVisibility() {
        if (mask.getAlpha() > 0) {
            mask.setAlpha(0);
            mask.setVisibility(View.GONE);
        }

        int margin = headerView.getHeight();
        if (searchResults.size() == 0) {
            searchResultList.setBackgroundColor(getResources().getColor(R.color.translucent_black));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noSearchTips.getLayoutParams();
            layoutParams.topMargin = margin;
            noSearchTips.setLayoutParams(layoutParams);
            noSearchTips.setVisibility(View.VISIBLE);
            noSearchTips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 拦截点击，避免传到下层
                }
            });
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchResultList.getLayoutParams();
            layoutParams.topMargin = margin;
            searchResultList.setLayoutParams(layoutParams);
            searchResultList.setVisibility(View.VISIBLE);
            searchResultList.setBackgroundColor(getResources().getColor(R.color.white));
            noSearchTips.setVisibility(View.GONE);
            noSearchTips.setOnClickListener(null);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in this window supplies the token needed to hide the keyboard; the title bar is
        // used here.
        inputMethodManager.hideSoftInputFromWindow(titleBar.getWindowToken(), 0); // 隐藏键盘
    }

    @Override
    protected void onDestroy() {
        // locClient is null if startLocation never ran; unregistering before stop keeps fixes from
        // reaching this activity after it ends.
        if (locClient != null) {
            locClient.unRegisterLocationListener(locationListener);
            locClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onClick(String item) {
        if (item.equals("正在定位")) {
            return;
        }
        int locationIndex = cityList.indexOf(item);

        String itemProvince = "";
        // If the item is not in cityList, indexOf gives -1, the loop does not run and the province
        // stays empty.
        for (int i = locationIndex; i >= 0; i--) {
            if (isLocationName(cityList.get(i))) {
                itemProvince = cityList.get(i);
                break;
            }
        }
        // The located city sits under the "自动定位" section, so its province comes from the fix; if
        // no province was stored, the section name itself is used.
        if (itemProvince.equals("自动定位") && !TextUtils.isEmpty(province)) {
            itemProvince = province;
        }

        // Stays null for modes other than 16 and 17, so the caller receives a null "location"
        // extra.
        String results = null;
        if (mode == 17) {
            results = itemProvince + " " + item;
        } else if (mode == 16) {
            results = item;
        }
        Intent intent = new Intent();
        intent.putExtra("location", results);

        SelectLocationActivity.this.setResult(RESULT_OK, intent);
        hideKeyboard();
        SelectLocationActivity.this.finish();

        Logger.getInstance().log("index", String.valueOf(cityList.indexOf(item)) + "---地:" + item + "---省:" + itemProvince);
    }

    /**
     * Binds cityList to the pinned-section list: type 0 rows are section heads and type 1 rows are
     * tappable cities.
     */
    private class LocationAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            int type = getItemViewType(position);
            // Recycled views are reused without a type check; this relies on the list handing back
            // only views of the same type, which a view type count of 2 provides.
            if (convertView == null) {
                view = createView(type);
            } else {
                view = convertView;
            }

            switch (type) {
                case 0:
                    SectionHeadView headView = (SectionHeadView) view;
                    headView.setHeadIndex(cityList.get(position));
                    break;
                case 1:
                    // The click callback is set again on every bind so recycled rows keep
                    // reporting to onClick; the second setContent argument flags the placeholder
                    // row.
                    String currentItem1 = cityList.get(position);
                    ((SimpleTextView) view).setContent(currentItem1, currentItem1.equals("正在定位"));
                    ((SimpleTextView) view).setClickCallback(SelectLocationActivity.this);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public View createView(int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    view = new SectionHeadView(SelectLocationActivity.this);
                    break;
                case 1:
                    view = new SimpleTextView(SelectLocationActivity.this);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 for section names, which isItemViewTypePinned keeps pinned at the top while
            // scrolling.
            return isLocationName(cityList.get(position)) ? 0 : 1;
        }

        @Override
        public boolean isItemViewTypePinned(int type) {
            return type == 0;
        }
    }

    /**
     * Shows searchResults as SimpleTextView rows wired to the same onClick as the main list.
     */
    private class SearchResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            if (convertView == null) {
                view = new SimpleTextView(SelectLocationActivity.this);
            } else {
                view = convertView;
            }
            // The "正在定位" placeholder is not a section name, so it can match a search; the flag is
            // passed here too and onClick ignores it.
            String currentItem = searchResults.get(i);
            ((SimpleTextView) view).setContent(currentItem, currentItem.equals("正在定位"));
            ((SimpleTextView) view).setClickCallback(SelectLocationActivity.this);
            return view;
        }
    }
}
