/*
 * Lets the user pick a place from a list read out of the asset file newlocation.txt, grouped under
 * pinned section heads, and returns the pick as the activity result. onCreate inflates the layout,
 * initViews wires the title bar and a search header, and initData loads the fixed section names
 * and the asset lines before attaching two adapters that read locationList and searchList
 * directly. Typing in the search view fills searchList from the non-section entries and shows it
 * in a second list laid over the main one. Tapping an entry in either list calls onClick, which
 * walks back to the nearest section name and returns "section entry" in the "location" extra.
 */
package com.melrerex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.FirstLetterUtil;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.view.SimpleTextView;
import com.melrerex.view.TitleBarView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SelectLocationActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener, SimpleTextView.ClickCallback {

	private SearchView searchView;

	private PullToRefreshPinnedSectionListView pullToRefreshListView;
	private TitleBarView titleBarView;
	private View searchViewWithBackground;
	private ListView selectListView;
	private SelectLocationAdapter adapter;
	private View searchLocationWholeView;
	private ListView searshListview;
	private LinearLayout noSearchTipsLinearLayout;
	private SearchLocationAdapter searchLocationAdapter;
	/**
	 * Every line read from the asset, in file order, with section names and place names
	 * interleaved; onClick relies on each place coming after its section name.
	 */
	private List<String> locationList = new ArrayList<String>();
	/**
	 * Names that mark section heads; initProvinceList fills it once, before isProvince is first
	 * used.
	 */
	private List<String> provinceList = new ArrayList<String>();
	/**
	 * Current search matches, rebuilt by each doSearch and emptied by stopSearch;
	 * SearchLocationAdapter shows exactly this list.
	 */
	private List<String> searchList = new ArrayList<String>();
	/**
	 * View type ids; they must stay 0 and 1 because getViewTypeCount returns 2 and ListView
	 * recycles views by type index.
	 */
	private static final int SECTION_ITEM = 0;
	private static final int NORMAL_ITEM = 1;
	
	/**
	 * Flat list of search results; every row reports taps to the activity's onClick.
	 */
	private class SearchLocationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return searchList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// This adapter has one row type, so any recycled view is already a SimpleTextView.
			if (convertView == null) {
				convertView = new SimpleTextView(SelectLocationActivity.this);
			}
			((SimpleTextView)convertView).setContent(searchList.get(position), false);
			((SimpleTextView)convertView).setClickCallback(SelectLocationActivity.this);
			return convertView;
		}

	} 
	
	/**
	 * Main list: section names become pinned SectionHeadView rows, and every other entry becomes a
	 * tappable SimpleTextView.
	 */
	private class SelectLocationAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

		@Override
		public int getCount() {
			return locationList.size();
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
			// isProvince scans the whole name list on each call; an entry equal to a section name
			// gives SECTION_ITEM (0), and anything else gives NORMAL_ITEM (1).
			return isProvince(locationList.get(position))? SECTION_ITEM:NORMAL_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		public View creatViewByType(int type){
			View view = null;
			switch (type) {
			case SECTION_ITEM:
				view = new SectionHeadView(SelectLocationActivity.this);
				break;

			case NORMAL_ITEM:
				view = new SimpleTextView(SelectLocationActivity.this);
				
			default:
				break;
			}
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			// A recycled view always comes from the same type bucket, so the casts below match the
			// type just computed.
			if (null == convertView) {
				convertView = creatViewByType(viewType);
			}
			switch (viewType) {
			case SECTION_ITEM:
				((SectionHeadView)convertView).setHeadIndex(locationList.get(position));
				break;

			case NORMAL_ITEM:
				((SimpleTextView)convertView).setContent(locationList.get(position), false);
				((SimpleTextView)convertView).setClickCallback(SelectLocationActivity.this);
			default:
				break;
			}
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only section heads stick to the top while the list scrolls.
			return viewType == SECTION_ITEM;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inflated root is kept so that startSearch can animate the whole screen.
		searchLocationWholeView = LayoutInflater.from(this).inflate(R.layout.selec_location_view, null);
		setContentView(searchLocationWholeView);
		init();
	}

	private void init() {
		initViews();
		// The views must exist before initData runs, because initData sets adapters on the lists
		// that initViews looks up.
		initData();
	}

	private void initData() {
		// The section names must be loaded before the adapters are set, since getItemViewType
		// checks them for every row.
		initProvinceList();
		getLocationContent();
		searchLocationAdapter= new SearchLocationAdapter();
		searshListview.setAdapter(searchLocationAdapter);
		adapter = new SelectLocationAdapter();
		selectListView.setAdapter(adapter);
	}

	private void initProvinceList(){
		provinceList.add("北京");
		provinceList.add("天津");
		provinceList.add("河北");
		provinceList.add("山西");
		provinceList.add("内蒙古");
		provinceList.add("辽宁");
		provinceList.add("吉林");
		provinceList.add("黑龙江");
		provinceList.add("上海");
		provinceList.add("江苏");
		provinceList.add("浙江");
		provinceList.add("安徽");
		provinceList.add("福建");
		provinceList.add("江西");
		provinceList.add("山东");
		provinceList.add("河南");
		provinceList.add("湖北");
		provinceList.add("湖南");
		provinceList.add("广东");
		provinceList.add("广西");
		provinceList.add("海南");
		provinceList.add("重庆");
		provinceList.add("四川");
		provinceList.add("贵州");
		provinceList.add("云南");
		provinceList.add("西藏");
		provinceList.add("陕西");
		provinceList.add("甘肃");
		provinceList.add("青海");
		provinceList.add("宁夏");
		provinceList.add("新疆");
		provinceList.add("台湾");
		provinceList.add("香港");
		provinceList.add("澳门");
		provinceList.add("海外");
	}
	
	private boolean isProvince(String content){
		// An exact equals match is required, so an entry that only contains a section name is not
		// treated as a section.
		for (int i = 0; i < provinceList.size(); i++) {
			if (provinceList.get(i).equals(content))
				return true;
		}
		return false;
	}
	
	private void getLocationContent() {
		InputStream instream;
		// Any IOException, including a missing asset, is swallowed; locationList keeps whatever
		// lines were read so far, possibly none, and both lists just show fewer rows.
		try {
			instream = getResources().getAssets().open("newlocation.txt");
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				while ((line = buffreader.readLine()) != null) {
					// Lines exactly one character long are skipped; an empty line has length 0 and
					// is still added.
					if (line.length() != 1)
						locationList.add(line);
				}
				instream.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

	private void initViews() {
		searshListview = (ListView)findViewById(R.id.lv_searshlistview);
		noSearchTipsLinearLayout = (LinearLayout)findViewById(R.id.ll_no_search_tips);
		titleBarView = (TitleBarView)findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setTitle("城市列表");
		titleBarView.setOnItemClickListener(this);
		pullToRefreshListView = (PullToRefreshPinnedSectionListView)findViewById(R.id.lv_select_location);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter goes on the inner ListView of the pull-to-refresh wrapper, and the search
		// header scrolls with it as a header view.
		selectListView = pullToRefreshListView.getRefreshableView();
		searchViewWithBackground = LayoutInflater.from(this).inflate(R.layout.search_view_with_background, null);
		searchView = (SearchView) searchViewWithBackground.findViewById(R.id.search_bar_view);
		searchView.setNeedCancleChange(5);
		searchView.setTheSearchTextCenter();
		searchView.setHintText("输入城市名称或者拼音首字母");
		// The header is added here, before initData sets the adapter, which is the order older
		// ListView versions require.
		selectListView.addHeaderView(searchViewWithBackground);
	
		searchView.setOnSearchListener(new SearchView.OnSearchListener() {

			@Override
			public void startSearch() {
				// Slides the whole screen up by the title bar's current height over 500 ms; for
				// example, a 120 px bar moves everything up 120 px.
				TranslateAnimation translateAnimation = new TranslateAnimation
			     (0,0,0,-titleBarView.getHeight());
				translateAnimation.setDuration(500);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// After the slide, the title bar is removed, and the results list and
						// no-result tips get a top margin equal to the search header's height so
						// they start below it.
						titleBarView.setVisibility(View.GONE);
						int topMargins = searchViewWithBackground.getHeight();
						RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) searshListview.getLayoutParams();
						layoutParams.topMargin = topMargins;
						RelativeLayout.LayoutParams layoutParamsForSearchTips= (RelativeLayout.LayoutParams) noSearchTipsLinearLayout.getLayoutParams();
						layoutParamsForSearchTips.topMargin = topMargins;
						searshListview.setVisibility(View.VISIBLE);
					}
				});
				searchLocationWholeView.startAnimation(translateAnimation); 
				
				
			}
			
			@Override
			public void stopSearch() {
				// Undoes startSearch: restores the title bar, hides the results and tips, empties
				// searchList, and resets the background.
				titleBarView.setVisibility(View.VISIBLE);
				searshListview.setVisibility(View.GONE);
				noSearchTipsLinearLayout.setVisibility(View.INVISIBLE);
				searchList.clear();
				searshListview.setBackgroundColor(getResources().getColor(R.color.translucent_black));
				searchLocationAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void doSearch(String key) {
				// The results are rebuilt from scratch on every call.
				searchList.clear();
				if (!TextUtils.isEmpty(key)) {
					for (int i = 0; i < locationList.size(); i++) {
						boolean isProvince = isProvince(locationList.get(i));
						// An entry matches if it contains the key as text, or if the uppercased
						// FirstLetterUtil result for the key appears in that for the entry, so
						// letter case does not matter; section names never match.
						if (locationList.get(i).contains(key) && !isProvince) {
							searchList.add(locationList.get(i));
						}else if (FirstLetterUtil.getFirstLetter(locationList.get(i)).toUpperCase().contains(FirstLetterUtil.getFirstLetter(key).toUpperCase())&&!isProvince) {
							searchList.add(locationList.get(i));
						}
					}
					setSearchViewByContent();
					searchLocationAdapter.notifyDataSetChanged();
				}else {
					// With an empty key, searchList stays empty, so setSearchViewByContent shows
					// the no-result tips.
					searchLocationAdapter.notifyDataSetChanged();
					setSearchViewByContent();
				}
				
			}
		});
	}
	
	/**
	 * Chooses between the empty state (translucent background, tips shown) and the results state
	 * (white background, tips gone) from the size of searchList.
	 */
	private void setSearchViewByContent() {
		if (searchList.size()==0) {
			searshListview.setBackgroundColor(getResources().getColor(R.color.translucent_black));
			noSearchTipsLinearLayout.setVisibility(View.VISIBLE);
		}else {
			searshListview.setBackgroundColor(getResources().getColor(R.color.white));
			noSearchTipsLinearLayout.setVisibility(View.GONE);
		}
	}
	
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleBarView.getWindowToken(), 0);
	}
	
	@Override
	public void onTitleBarItemClick(int position) {
		switch (position) {
		// Position 1 closes the screen without setting a result.
		case 1:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(String content) {
		String province = "";
		// Walks back from the tapped entry to the nearest section name above it. indexOf finds the
		// first occurrence, so a duplicated name resolves against its first section; -1 skips the
		// loop and leaves the section empty.
		for (int i = locationList.indexOf(content); i >= 0; i--) {
			if (isProvince(locationList.get(i))) {
				province = locationList.get(i);
				break;
			}
		}
		// For example, section "A" and entry "B" give "A B"; when no section is found, the value
		// starts with a space.
		String location = province+" "+content;
		Intent intent = new Intent();
		intent.putExtra("location", location);
		setResult(RESULT_OK, intent);
		// Hides the soft keyboard the search field may have opened before the screen closes.
		hideKeyBoard();
		finish();
		
		Log.i("index", locationList.indexOf(content)+"---地:"+content+"---省:"+province);
	}
	
}
