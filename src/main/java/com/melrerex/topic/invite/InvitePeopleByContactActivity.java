/*
 * Shows the device's phone contacts in a list grouped under letter headers, lets the user tick
 * contacts, and sends one SMS with share text to all ticked numbers. Contacts load only after a
 * stored read-permission flag is set. SortAndCreateIndexTask then sorts them in the background,
 * and createIndexList and setIndexListData build the header positions and the side letter bar that
 * PhoneAdapter and getUserRealPosition read. Typing in the search view swaps the list to
 * SearchAdapter, whose rows come from SearchContactTask; only one search task runs at a time, and
 * the newest text typed meanwhile is searched when it ends. Both adapters share selectContactInfos
 * through one selection callback, and the title's right button sends to those contacts.
 */
package com.melrerex.topic.invite;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.ChineseConverUtil;
import com.melrerex.util.ContactUtil;
import com.melrerex.util.FirstLetterUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.MyLetterListView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InvitePeopleByContactActivity extends BaseActivity implements MyLetterListView.OnTouchingLetterChangedListener {

	/**
	 * The mode extra picks the title text and which SMS text the send button builds; it defaults
	 * to topic sharing.
	 */
	public static final int MODE_SHARE_TOPIC = 16;
	public static final int MODE_SHARE_NEWS = 17;
	public static final int MODE_SHARE_GAME_CENTER = 18;

	/**
	 * View types for PhoneAdapter are contact rows and pinned letter headers, and getViewTypeCount
	 * returns 2 to match.
	 */
	private static final int NORMAL_ITEM = 0;
	private static final int SECTION_ITEM = 1;

	private RelativeLayout groupForAddressBookRelativeLayout;
	private SearchView searchView;
	private LinearLayout tipsLinearLayout;
	private TextView allowReadContactTextView;
	private TextView selectContactCountTextView;
	private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
	private ListView findFriendListView;
	// 右侧a-#选择栏
	private MyLetterListView myLetterListView;
	private PhoneAdapter phoneAdapter;
	private SearchAdapter searchAdapter;

	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();// 通讯列表放到这个里面来
	private List<ContactInfo> searchContactInfos = new ArrayList<ContactInfo>();
	private List<ContactInfo> tempSearchContactInfos = new ArrayList<ContactInfo>();
	/**
	 * Holds the contacts ticked in either adapter, so ticks carry over when switching between
	 * search results and the full list.
	 */
	private List<ContactInfo> selectContactInfos = new ArrayList<ContactInfo>();
	// 索引列表
	private List<String> indexList = new ArrayList<String>();
	// 存放字符串索引在listview中的position
	private List<Integer> positionOfIndexList = new ArrayList<Integer>();
	// 存放字符串在listview的position
	private HashMap<Integer, String> indexAndPositionMap = new HashMap<Integer, String>();

	private LZTopic topic;
	private LZNews news;
	private int mode = MODE_SHARE_TOPIC;
	private String shareUrl;

	/**
	 * setIndexListData reads this, so a sort that finishes mid-search leaves the letter bar
	 * hidden.
	 */
	private boolean isSearching = false;
	/**
	 * Set once the letter bar holds data, so ending a search shows the bar only after contacts
	 * have been indexed.
	 */
	private boolean isInitIndex = false;
	/**
	 * While a search task runs, the latest search input is kept and searched when it ends.
	 */
	private boolean isTaskRunning = false;
	private String pendingSearchText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Topic and news may be absent; onTitleRightClick and getShareNewsText check them before
		// use.
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		news = (LZNews) getIntent().getSerializableExtra("news");
		mode = getIntent().getIntExtra("mode", MODE_SHARE_TOPIC);
		if (getIntent().hasExtra("shareUrl")) {
			shareUrl = getIntent().getStringExtra("shareUrl");
		}
		setContentView(R.layout.invite_people_by_contact_view);
		init();
	}

	private void init() {
		initViews();
		initData();
	}

	private void initViews() {
		setTitleMode(0);
		switch (mode) {
		case MODE_SHARE_TOPIC:
			setTitle("邀请成员");
			break;
		case MODE_SHARE_NEWS:
			setTitle("选择成员");
			break;
		case MODE_SHARE_GAME_CENTER:
			setTitle("选择成员");
			break;
		default:
			break;
		}

		titleBar.setRightButtonText("发送");

		searchView = (SearchView) findViewById(R.id.search_bar_view);// 搜索模块
		searchView.setNeedCancleChange(0);
		searchView.setTheSearchTextCenter();
		searchView.setOnSearchListener(onSearchListener);

		pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
		pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);

		findFriendListView = pullToRefreshPinnedSectionListView.getRefreshableView();


		selectContactCountTextView = (TextView) findViewById(R.id.tv_select_contact_count);

		myLetterListView = (MyLetterListView) findViewById(R.id.myletterlist);
		tipsLinearLayout = (LinearLayout) findViewById(R.id.ll_tips);
		groupForAddressBookRelativeLayout = (RelativeLayout) findViewById(R.id.rl_group_for_address_book);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipsLinearLayout.getLayoutParams();
		// Pushes the permission tips down by 18% of the screen height, for example 288 px on a
		// 1600 px screen.
		lp.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.18f);
		tipsLinearLayout.setLayoutParams(lp);
		searchAdapter = new SearchAdapter();
		phoneAdapter = new PhoneAdapter();
		// The full contact list is shown first; the search listener swaps adapters later.
		findFriendListView.setAdapter(phoneAdapter);

		allowReadContactTextView = (TextView) findViewById(R.id.tv_operation);
		allowReadContactTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grant is stored, so later visits load contacts straight away without showing
				// the tips.
				AppSettings.putBoolean("isAllowReadContact", true);
				initData();
			}
		});
	}

	private void initData() {
		if (AppSettings.getBoolean("isAllowReadContact", false)) {
			tipsLinearLayout.setVisibility(View.GONE);
			getContacts();
		} else {
			tipsLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void getContacts() {
		// Contacts are read only while the list is empty, so tapping allow again does not reload
		// or resort them.
		if (contactInfos == null || contactInfos.size() <= 0) {
			contactInfos = ContactUtil.getPhone(this);
			// With no contacts the sort task never runs, so the index stays empty and PhoneAdapter
			// reports zero rows.
			if (contactInfos.size() > 0) {
				new SortAndCreateIndexTask().execute();
			} else {
				pullToRefreshPinnedSectionListView.onRefreshComplete();
				pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	private void setIndexListData() {
		String[] b = new String[indexList.size()];
		indexList.toArray(b);
		// 设置右侧（A-#）索引
		myLetterListView.setString(b);

		// 右侧索引栏高度不超过容器高度
		int height = groupForAddressBookRelativeLayout.getHeight();
		// Each letter gets 18 dp, so 27 letters at density 2 ask for 972 px, cut to the container
		// height when that is smaller. A height of 0 means the container is not laid out yet, and
		// then no cap applies.
		float indexHeight = 18.0f * Define.DENSITY;
		int suggestHeight = (int) (b.length * indexHeight);
		if (height != 0 && suggestHeight > height) {
			suggestHeight = height;
		}
		myLetterListView.getLayoutParams().height = suggestHeight;
		myLetterListView.setOnTouchingLetterChangedListener(this);
		isInitIndex = true;
		// A sort that finishes during a search leaves the bar hidden, and stopSearch shows it
		// later.
		if (!isSearching) {
			myLetterListView.setVisibility(View.VISIBLE);
		}
	}

	private void createIndexList() {
		// Walks the sorted contacts and opens a section whenever the first letter changes, so it
		// must run after sorting. A header's list position is its contact index plus the count of
		// headers already placed. For A1, A2, B1 the A header sits at 0 and the B header at 1 + 2
		// = 3, giving the rows A, A1, A2, B, B1.
		String lastFirstChar = "";
		for (int i = 0; i < contactInfos.size(); i++) {
			ContactInfo contactInfo = contactInfos.get(i);
			String name = StringUtil.removeEmptyCharString(contactInfo.getName());
			String pinyin = ChineseConverUtil.t2s(name);
			String fisrtLetterString = FirstLetterUtil.getFirstLetter(pinyin);
			String firstChar = fisrtLetterString.substring(0, 1).toUpperCase();
			// Names whose first character is not a letter all fall under the single # section.
			if (!Character.isLetter(firstChar.charAt(0))) {
				firstChar = "#";
			}
			if (!firstChar.equals(lastFirstChar)) {
				indexAndPositionMap.put(indexList.size() + i, firstChar);
				positionOfIndexList.add(indexList.size() + i);
				indexList.add(firstChar);
				lastFirstChar = firstChar;
			}
		}
	}

	/**
	 * 通过position获得在当前这个字符的数组中的位置
	 */
	private int getUserRealPosition(int position) {
		// Maps a contact row's list position back to its index in contactInfos: it finds the
		// header before the row and subtracts that header's rank plus one. With headers at 0 and
		// 3, row 4 lies after the last header and B has rank 1, so it returns 4 − 2 = 2. Row 2
		// lies strictly between 0 and 3 and A has rank 0, so it returns 1.
		int sectionIndex = 0;
		// 不大于最后一个索引的位置
		if (position <= positionOfIndexList.get(positionOfIndexList.size() - 1)) {
			// Strict bounds are enough because this is only called for contact rows, never for
			// header positions.
			for (int i = 0; i < positionOfIndexList.size() - 1; i++) {
				if (positionOfIndexList.get(i) < position &&
						position < positionOfIndexList.get(i + 1)) {
					sectionIndex = positionOfIndexList.get(i);
					break;
				}
			}
		} else {// 当前位置在最后一个索引后面
			sectionIndex = positionOfIndexList.get(positionOfIndexList.size() - 1);
		}
		String firstChar = indexAndPositionMap.get(sectionIndex);
		int indexOfFlag = 0;
		if (!TextUtils.isEmpty(firstChar)) {
			indexOfFlag = indexList.indexOf(firstChar);
			indexOfFlag = position - (indexOfFlag + 1);
		}
		return indexOfFlag;
	}

	/**
	 * Starting a search swaps in SearchAdapter and hides the letter bar; stopping restores
	 * PhoneAdapter and clears the old results.
	 */
	private SearchView.OnSearchListener onSearchListener = new SearchView.OnSearchListener() {
		@Override
		public void stopSearch() {
			isSearching = false;
			searchContactInfos.clear();
			if (isInitIndex) {
				myLetterListView.setVisibility(View.VISIBLE);
			}
			findFriendListView.setAdapter(phoneAdapter);
		}

		@Override
		public void startSearch() {
			isSearching = true;
			myLetterListView.setVisibility(View.GONE);
			findFriendListView.setAdapter(searchAdapter);
		}

		@Override
		public void doSearch(String searchString) {
			// Only one SearchContactTask runs at a time. Text typed meanwhile overwrites
			// pendingSearchText, so only the newest input is searched once the task ends. Empty
			// text clears the results without starting a task.
			if (!isTaskRunning) {
				if (TextUtils.isEmpty(searchString)) {
					searchContactInfos.clear();
					searchAdapter.notifyDataSetChanged();
				} else {
					new SearchContactTask().execute(searchString);
				}
			} else {
				pendingSearchText = searchString;
			}
		}
	};

	// 点击字母索引
	@Override
	public void onTouchingLetterChanged(String s) {
		// A letter not in the index falls back to the first section. With headers at 0 and 3,
		// touching B selects row 4, one past its header.
		int index = indexList.indexOf(s);
		if (index < 0) {
			index = 0;
		}
		// 通过字母索引得到在列表中的位置
		int sectionIndex = positionOfIndexList.get(index);
		// 头+1
		findFriendListView.setSelection(sectionIndex + 1);
	}

	/**
	 * 校验用户是否已经选择
	 */
	private boolean isSelectContact(ContactInfo contactInfo) {
		// Matches with equals, while onSelectContacts matches by reference.
		if (selectContactInfos.contains(contactInfo)) {
			return true;
		}
		return false;
	}

	private SearchUserItemView.SelectContactsCallback selectContactsCallback = new SearchUserItemView.SelectContactsCallback() {

		@Override
		public void onSelectContacts(ContactInfo contactInfo, boolean isSelected) {
			// Every entry that is the same object is removed first, and the contact is added back
			// only if it is now selected, so a contact appears at most once.
			Iterator<ContactInfo> it = selectContactInfos.iterator();
			while (it.hasNext()) {
				if (it.next() == contactInfo) {
					it.remove();
				}
			}
			if (isSelected) {
				boolean isExist = false;
				for (int i = 0; i < selectContactInfos.size(); i++) {
					if (selectContactInfos.get(i) == contactInfo) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					selectContactInfos.add(contactInfo);
				}
			}
			// Refreshes the count badge after each tick.
			setTitleBarRightButtonTextForContact();
		}
	};

	private void setTitleBarRightButtonTextForContact() {
		// The badge shows the count, and at zero it goes invisible but keeps its space.
		if (selectContactInfos.size() > 0) {
			selectContactCountTextView.setText(String.valueOf(selectContactInfos.size()));
			selectContactCountTextView.setVisibility(View.VISIBLE);
		} else {
			selectContactCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTitleRightClick() {
		// Any mode except game center, news included, needs a topic; without one a toast shows and
		// nothing is sent.
		if (mode != MODE_SHARE_GAME_CENTER && topic == null) {
			UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
		} else {
			// Nothing is sent when no contact is ticked.
			if (selectContactInfos.size() > 0) {
				StringBuilder phoneNumber = new StringBuilder();
				for (int i = 0; i < selectContactInfos.size(); i++) {
					// Contacts with an empty number are skipped and the rest are joined with
					// semicolons, so the numbers 111, empty and 222 give "111;222".
					if (!TextUtils.isEmpty(selectContactInfos.get(i).getPhoneNumber())) {
						if (phoneNumber.length() > 0) {
							phoneNumber.append(";");
						}
						phoneNumber.append(selectContactInfos.get(i).getPhoneNumber());
					}
				}
				if (mode == MODE_SHARE_TOPIC) {
					ToolUtil.sendSms(this, phoneNumber.toString(), getShareText(topic, true));
				} else if (mode == MODE_SHARE_NEWS) {
					ToolUtil.sendSms(this, phoneNumber.toString(), getShareNewsText());
				} else if (mode == MODE_SHARE_GAME_CENTER) {
					// Both placeholders take the same share URL from the intent.
					String text = String.format("“我在次元社玩到一款超好玩的小游戏！”%1$s【下载次元社，更多精彩小游戏等着你%2$s】", shareUrl, shareUrl);
					ToolUtil.sendSms(this, phoneNumber.toString(), text);
				}
			}
		}
	}

	/**
	 * Fills the topic copy string resource with the title, the id and, for mobile shares, the
	 * topic share URL; a null title becomes empty.
	 */
	private String getShareText(LZTopic topic, boolean isMobileShare) {
		// 为空的话还是要转换一下
		String text = topic.getTitle() == null ? "" : topic.getTitle();
		String url = isMobileShare ? StringUtil.getTopicShareUrl(topic) : "";
		return String.format(getResources().getString(R.string.share_topic_copy_text_base), text, String.valueOf(topic.getId()), url);
	}

	private String getShareNewsText() {
		// Returns null unless a news item is set, the mode is news and a current user exists.
		if (news != null && mode == MODE_SHARE_NEWS) {
			LZUser user = UserManager.getInstance().getCurrentUser();
			if (user != null) {
				String prefex = "你的朋友" + user.getNickName() + "从二次元为你发来一条短信！";
				String newsText = news.getText();
				// Keeps at most the first 30 characters, then adds "... " and the post share link.
				// A 50-character text is cut to 30, and a 12-character text is kept whole.
				String content = newsText.substring(0, Math.min(30, newsText.length())) + "... " + String.format("http://app.example/posts/%s/share", String.valueOf(news.getId()));
				return prefex.concat(content);
			}
		}
		return null;
	}

	/**
	 * 通讯录
	 */
	private class PhoneAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		public PhoneAdapter() {

		}

		@Override
		public int getCount() {
			// Reports zero until createIndexList has run, so the list stays empty while the sort
			// task works.
			if (contactInfos == null || contactInfos.size() == 0 ||
					positionOfIndexList.size() == 0) {
				return 0;
			} else {
				// Rows are the contacts plus one header per section; for A1, A2, B1 that is 3 + 2
				// = 5.
				return contactInfos.size() + indexList.size();
			}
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
		public boolean isItemViewTypePinned(int viewType) {
			if (viewType == SECTION_ITEM) {
				return true;
			}
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			// Header positions are exactly the keys that createIndexList put into the map.
			if (indexAndPositionMap.containsKey(position)) {
				return SECTION_ITEM;
			}
			return NORMAL_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			int type = getItemViewType(position);
			View resultView = null;
			// A recycled view is reused as is; the list hands back only a view of the same type,
			// which keeps the casts below valid.
			if (view == null) {
				switch (type) {
					case NORMAL_ITEM:
						resultView = new SearchUserItemView(InvitePeopleByContactActivity.this);
						break;
					case SECTION_ITEM:
						resultView = new SectionHeadView(InvitePeopleByContactActivity.this);
						break;
					default:
						break;
				}
			} else {
				resultView = view;
			}
			switch (type) {
				case NORMAL_ITEM:
					// Header rows never reach this branch, so getUserRealPosition always gets a
					// contact row.
					int realPosition = getUserRealPosition(position);
					((SearchUserItemView) resultView).
							setContact(contactInfos.get(realPosition), isSelectContact(contactInfos.get(realPosition)), selectContactsCallback);
					break;
				case SECTION_ITEM:
					((SectionHeadView) resultView).setHeadIndex(indexAndPositionMap.get(position));
					break;
				default:
					break;
			}
			return resultView;
		}
	}

	private class SearchAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		public SearchAdapter() {
		}

		@Override
		public int getCount() {
			if (searchContactInfos == null) {
				return 0;
			} else {
				return searchContactInfos.size();
			}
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
		public boolean isItemViewTypePinned(int viewType) {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Every search row is a contact row, so any recycled view is a SearchUserItemView.
			if (view == null) {
				view = new SearchUserItemView(InvitePeopleByContactActivity.this);
			}
			((SearchUserItemView) view).
					setContact(searchContactInfos.get(position), isSelectContact(searchContactInfos.get(position)), selectContactsCallback);
			return view;
		}
	}

	/**
	 * 排序并构建索引
	 */
	private class SortAndCreateIndexTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			// Sorts in place on a background thread; PhoneAdapter shows nothing meanwhile because
			// the index is still empty.
			Collections.sort(contactInfos, new Comparator<ContactInfo>() {
				@Override
				public int compare(ContactInfo contactInfo1, ContactInfo contactInfo2) {
					String name1 = contactInfo1.getName();
					String name2 = contactInfo2.getName();
					String pinYin1 = ChineseConverUtil.t2s(name1);
					String pinYin2 = ChineseConverUtil.t2s(name2);
					pinYin1 = StringUtil.removeEmptyCharString(pinYin1);
					pinYin2 = StringUtil.removeEmptyCharString(pinYin2);
					String firstLetterString1 = FirstLetterUtil.getFirstLetter(pinYin1);
					String firstLetterString2 = FirstLetterUtil.getFirstLetter(pinYin2);
					// 获得第一个字母并且转换成大写字母
					firstLetterString1 = firstLetterString1.substring(0, 1).toUpperCase();
					firstLetterString2 = firstLetterString2.substring(0, 1).toUpperCase();
					// Names starting with a letter come before all others. Two non-letter starts
					// compare by that first character, two different letters by their uppercase
					// initials, and equal initials by the whole converted, space-stripped name.
					if (!Character.isLetter(firstLetterString1.charAt(0)) && !Character.isLetter(firstLetterString2.charAt(0))) {
						return firstLetterString1.compareTo(firstLetterString2);
					} else if (Character.isLetter(firstLetterString1.charAt(0)) && !Character.isLetter(firstLetterString2.charAt(0))) {
						return -1;
					} else if (!Character.isLetter(firstLetterString1.charAt(0)) && Character.isLetter(firstLetterString2.charAt(0))) {
						return 1;
					} else {
						if (firstLetterString1.equals(firstLetterString2)) {
							// 名字排序，不能出现排列掉的情况，必须是确切的顺序
							return pinYin1.compareTo(pinYin2);
						} else {// 不相等就比较字母
							return firstLetterString1.compareTo(firstLetterString2);
						}
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The headers are built after sorting, on the UI thread where the adapter reads them;
			// then the letter bar and the list are refreshed.
			createIndexList();
			setIndexListData();
			phoneAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 搜索
	 */
	private class SearchContactTask extends AsyncTask<String, Void, List<ContactInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work starts, so doSearch queues new text instead of
			// starting a second task.
			isTaskRunning = true;
		}

		@Override
		protected List<ContactInfo> doInBackground(String... params) {
			// The same temporary list is reused for every search; onPostExecute copies it into
			// searchContactInfos before the next task can clear it.
			tempSearchContactInfos.clear();
			String keyWord = params[0];
			for (int i = 0; i < contactInfos.size(); i++) {
				String userName = contactInfos.get(i).getName();
				// A contact matches if its name contains the keyword, or, for a keyword of
				// letters, if the string of the name's initials contains it.
				if (userName.contains(keyWord) || isMarkLetter(userName, keyWord)) {
					tempSearchContactInfos.add(contactInfos.get(i));
				}
			}
			return tempSearchContactInfos;
		}

		@Override
		protected void onPostExecute(List<ContactInfo> users) {
			searchContactInfos.clear();
			searchContactInfos.addAll(users);
			// The flag is cleared before the queued text is searched, so that call starts a new
			// task rather than queueing again.
			isTaskRunning = false;
			searchAdapter.notifyDataSetChanged();
			if (pendingSearchText != null) {
				String text = pendingSearchText;
				pendingSearchText = null;
				onSearchListener.doSearch(text);
			}
			super.onPostExecute(users);
		}

		private boolean isMarkLetter(String name, String keyWord) {
			if (StringUtil.isLetter(keyWord)
					&& FirstLetterUtil.getAllFirstLeeter(ChineseConverUtil.t2s(name)).contains(keyWord)) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}
}
