/*
 * Lets the user pick phone contacts and send them one SMS that shares a topic, a news item or a
 * game link, as chosen by the "mode" extra. onCreate reads the intent extras, then builds the
 * views. initData loads contacts only once the stored "isAllowReadContact" preference is true.
 * SortAndCreateIndexTask sorts the contacts off the UI thread, and its onPostExecute builds the
 * section index and the right-hand letter bar. PhoneAdapter mixes section header rows with contact
 * rows, while searching swaps in SearchAdapter, which is fed by SearchContactTask. The item
 * callback keeps selectContactInfos, and the title's right button joins the selected numbers into
 * the SMS.
 */
package com.melrerex.base.activity;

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

import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.ChineseConverUtil;
import com.melrerex.base.utils.ContactUtil;
import com.melrerex.base.utils.FirstLetterUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.MyLetterListView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 通过通讯录邀请好友页面
 *
 */
public class InvitePeopleByContactActivity extends BaseActivity implements
		MyLetterListView.OnTouchingLetterChangedListener {
	/**
	 * View types returned by PhoneAdapter.getItemViewType; a row is SECTION_ITEM (1) exactly when
	 * its position is a key of indexAndPositionMap, and isItemViewTypePinned pins only that type.
	 */
	private final static int NORMAL_ITEM = 0;
	private final static int SECTION_ITEM = 1;

	/**
	 * Values of the "mode" extra; they pick the title and the SMS text, and any other value leaves
	 * the title unset and makes the send button do nothing.
	 */
	public static final int MODE_SHARE_TOPIC = 16; // 分享帖子
	public static final int MODE_SHARE_NEWS = 17; // 分享新鲜事
	public static final int MODE_SHARE_GAME_CENTER = 18; // 分享游戏中心

	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>(); // 所有联系人
	private List<ContactInfo> searchContactInfos = new ArrayList<ContactInfo>(); // 搜索出来的联系人
	private List<ContactInfo> tempSearchContactInfos = new ArrayList<ContactInfo>(); // 搜索出来的联系人(临时)
	private List<ContactInfo> selectContactInfos = new ArrayList<ContactInfo>(); // 选中的联系人

	/**
	 * indexList and positionOfIndexList run in parallel, holding the i-th section letter and the
	 * list position of its header row; indexAndPositionMap maps those positions back to the
	 * letter.
	 */
	private List<String> indexList = new ArrayList<String>(); // 索引
	private List<Integer> positionOfIndexList = new ArrayList<Integer>(); // 每一个索引在列表中的位置
	private HashMap<Integer, String> indexAndPositionMap = new HashMap<Integer, String>(); // 根据位置标识索引的Map

	private LZTopic topic;
	private LZNews news;
	private int mode = 16;
	private String shareUrl;

	private SearchView searchView;
	private TextView allowReadContactTextView; // 允许读取联系人

	private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
	private ListView findFriendListView; // 列表
	private MyLetterListView myLetterListView; // 右边索引
	private LinearLayout tipsLinearLayout; // 未允许读取联系人的提示
	private PhoneAdapter phoneAdapter;
	private SearchAdapter searchAdapter;
	private boolean isSearching = false; // 是否正在搜索
	private RelativeLayout groupForAddressBookRelativeLayout; // 索引的父级view
	private boolean isInitIndex = false; // 是否初始化了索引
	private TextView selectContactCountTextView; // 选中的联系人数量
	private boolean isTaskRunning = false; // 是否有任务在运行
	/**
	 * Holds only the newest query typed while a search task runs; each later query overwrites it,
	 * so skipped intermediate queries are never searched.
	 */
	private String pendingSearchText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
		}
		;
		titleBar.setRightButtonText("发送");
		searchView = (SearchView) findViewById(R.id.search_bar_view);
		searchView.setNeedCancleChange(0);
		searchView.setTheSearchTextCenter();
		searchView.setOnSearchListener(onSearchListener);

		pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
		pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
		findFriendListView = pullToRefreshPinnedSectionListView
				.getRefreshableView();
		selectContactCountTextView = (TextView) findViewById(R.id.tv_select_contact_count);
		myLetterListView = (MyLetterListView) findViewById(R.id.myletterlist);
		tipsLinearLayout = (LinearLayout) findViewById(R.id.ll_tips);
		groupForAddressBookRelativeLayout = (RelativeLayout) findViewById(R.id.rl_group_for_address_book);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tipsLinearLayout.getLayoutParams();
		// Pushes the permission tip down by 18% of the screen height, e.g. a 1920 px screen gives
		// a top margin of 345 px.
		param.topMargin = (int) (UIHelper.getScreenHeightPix(this) * 0.18f);
		tipsLinearLayout.setLayoutParams(param);

		searchAdapter = new SearchAdapter();
		phoneAdapter = new PhoneAdapter();
		findFriendListView.setAdapter(phoneAdapter);

		allowReadContactTextView = (TextView) findViewById(R.id.tv_operation);
		allowReadContactTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The consent is stored, so later launches skip the tip and load contacts directly
				// in initData.
				AppSettings.saveBooleanPreferenceByKey(
						"isAllowReadContact", true);
				initData();
			}
		});
	}

	private void initData() {
		if (AppSettings.loadBooleanPreferenceByKey(
				"isAllowReadContact", false)) {
			tipsLinearLayout.setVisibility(View.GONE);
			getContacts();
		} else {
			tipsLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	// 获取联系人
	private void getContacts() {
		// Contacts are loaded once, so a second initData call keeps the already sorted list and
		// its index instead of reloading.
		if (contactInfos != null && contactInfos.size() > 0) {
			return;
		}
		contactInfos = ContactUtil.getPhone(this); // 获取联系人
		if (contactInfos.size() > 0) { // 获取了联系人
			// Until this task's onPostExecute builds the index, positionOfIndexList is empty, so
			// PhoneAdapter.getCount reports zero rows.
			SortAndCreateIndexTask sortAndCreateIndexTask = new SortAndCreateIndexTask(); // 排序任务
			sortAndCreateIndexTask.execute();
		} else {
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	// 初始化索引
	private void setIndexListData() {
		String[] indexData = new String[indexList.size()];
		indexList.toArray(indexData);
		myLetterListView.setString(indexData);
		int groupHeight = groupForAddressBookRelativeLayout.getHeight();
		// Each letter gets 18 dp, capped at the container height only once it has been measured
		// (nonzero); e.g. 10 letters at density 2 give 360 px, cut to 300 px if the container is
		// 300 px high.
		int temHeight = (int) (18.0f * Define.DENSITY * indexData.length);
		int indexHeight;
		if (groupHeight == 0 || temHeight <= groupHeight)
			indexHeight = temHeight;
		else
			indexHeight = groupHeight;
		myLetterListView.getLayoutParams().height = indexHeight;
		myLetterListView.setOnTouchingLetterChangedListener(this);
		isInitIndex = true;
		if (!isSearching)
			myLetterListView.setVisibility(View.VISIBLE);
	}

	// 创建索引列表
	private void createIndexList() {
		String word = "";
		for (int i = 0; i < contactInfos.size(); i++) {
			String name = ChineseConverUtil
					.t2s(StringUtil.removeEmptyCharString(contactInfos.get(i)
							.getName()));
			String indexWord = FirstLetterUtil.getFirstLetter(name)
					.substring(0, 1).toUpperCase();
			if (!Character.isLetter(indexWord.charAt(0)))
				indexWord = "#";
			if (!indexWord.equals(word)) {
				// Each header already added shifts later rows down by one, so the header for
				// contact i sits at indexList.size() + i; for contacts A, A, B the headers land at
				// 0 and 3, with the contacts at rows 1, 2 and 4.
				indexAndPositionMap.put(indexList.size() + i, indexWord);
				positionOfIndexList.add(indexList.size() + i);
				indexList.add(indexWord);
				word = indexWord;
			}
		}
	}

	// 获取某个位置对应的联系人的实际所在位置
	private int getUserRealPosition(int position) {
		// Turns a list row into an index in contactInfos by finding the nearest header above it
		// and subtracting that header plus all earlier headers; with headers at 0 and 3, row 4
		// falls under header index 1, giving 4 - 2 = 2.
		int tempPosition = 0;
		// Rows past the last header belong to the last section; otherwise the loop picks the
		// header strictly before the row, and tempPosition stays 0 (the first header, created for
		// contact 0) if none matches.
		if (position <= positionOfIndexList.get(positionOfIndexList.size() - 1)) {
			for (int i = 0; i < positionOfIndexList.size() - 1; i++) {
				if (positionOfIndexList.get(i) < position
						&& position < positionOfIndexList.get(i + 1)) {
					tempPosition = positionOfIndexList.get(i);
					break;
				}
			}
		} else {
			tempPosition = positionOfIndexList
					.get(positionOfIndexList.size() - 1);
		}
		String word = indexAndPositionMap.get(tempPosition);
		int index = indexList.indexOf(word);
		if (TextUtils.isEmpty(word)) {
			return 0;
		}
		return position - (index + 1);
	}

	// 显示选中联系人数量
	private void setTitleBarRightButtonTextForContact() {
		if (selectContactInfos.size() > 0) {
			selectContactCountTextView.setText(String
					.valueOf(selectContactInfos.size()));
			selectContactCountTextView.setVisibility(View.VISIBLE);
		} else {
			selectContactCountTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int position = indexList.indexOf(s);
		position = position < 0 ? 0 : position;
		// A letter not in the index falls back to the first section; the list then jumps to the
		// row one past that header's position.
		int indexPosition = positionOfIndexList.get(position);
		findFriendListView.setSelection(indexPosition + 1);
	}

	// 联系人是否已选中
	private boolean isSelectContact(ContactInfo contactInfo) {
		return selectContactInfos.contains(contactInfo);
	}

	// 点击title右侧按钮的处理
	@Override
	public void onTitleRightClick() {
		// In topic sharing, nothing is sent unless a topic was passed in.
		if (mode == MODE_SHARE_TOPIC && topic == null) {
			UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
			return;
		}
		if (selectContactInfos.size() > 0) {
			StringBuilder sb = new StringBuilder();
			// Only non-empty numbers are joined, with ";" between them, e.g. "123" and "456"
			// become "123;456"; with nothing selected no SMS is started.
			for (int i = 0; i < selectContactInfos.size(); i++) {
				if (!TextUtils.isEmpty(selectContactInfos.get(i)
						.getPhoneNumber())) {
					if (sb.length() > 0) {
						sb.append(";");
					}
					sb.append(selectContactInfos.get(i).getPhoneNumber());
				}
			}
			if (mode == MODE_SHARE_TOPIC) {
				ToolUtil.sendSms(this, sb.toString(), getShareText(topic, true));
			} else if (mode == MODE_SHARE_NEWS) {
				ToolUtil.sendSms(this, sb.toString(), getShareNewsText());
			} else if (mode == MODE_SHARE_GAME_CENTER) {
				ToolUtil.sendSms(
						this,
						sb.toString(),
						String.format(
								"“我在次元社玩到一款超好玩的小游戏！”%1$s【下载次元社，更多精彩小游戏等着你%2$s】",
								shareUrl, shareUrl));
			}
		}
	}

	/**
	 * 根据帖子信息获取分享内容
	 */
	private String getShareText(LZTopic topic, boolean hasShareUrl) {
		String title = topic.getTitle() == null ? "" : topic.getTitle();
		String shareUrl = hasShareUrl? StringUtil.getTopicShareUrl(topic) : "";
		String shareText = String.format(getResources().getString(R.string.share_topic_copy_text_base), title, String.valueOf(topic.getId()), shareUrl);
		return shareText;
	}

	private String getShareNewsText() {
		String shareText = null;
		if (news != null && mode == MODE_SHARE_NEWS) {
			LZUser user = UserManager.getInstance().getLoginUser2();
			if (user != null) {
				shareText = "你的朋友" + user.getNickName() + "从二次元为你发来一条短信！";
				String text = news.getText();
				// Keeps at most the first 30 characters of the news text, so a shorter text is
				// used whole; the method returns null outside news mode or when no user is logged
				// in.
				String content = text.substring(0, Math.min(30, text.length())) + "... "
						+ String.format("http://app.example/posts/%s/share", String.valueOf(news.getId()));
				shareText += content;
			}
		}
		return shareText;
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	private class SearchContactTask extends
			AsyncTask<String, Void, List<ContactInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flag is set on the UI thread before the background work and cleared in
			// onPostExecute, which makes doSearch queue queries instead of starting a second task.
			isTaskRunning = true;
		}

		@Override
		protected List<ContactInfo> doInBackground(String... params) {
			tempSearchContactInfos.clear();
			// 遍历所有联系人,匹配是否存在
			String key = params[0];
			for (int i = 0; i < contactInfos.size(); i++) {
				String contactName = contactInfos.get(i).getName();
				// A contact matches when its name contains the key, or, for a letter key, when the
				// first letters of its simplified-Chinese name contain the key.
				if (contactName.contains(key) || isMarkLetter(contactName, key)) {
					tempSearchContactInfos.add(contactInfos.get(i));
				}
			}
			return tempSearchContactInfos;
		}

		@Override
		protected void onPostExecute(List<ContactInfo> result) {
			searchContactInfos.clear();
			searchContactInfos.addAll(result);
			isTaskRunning = false;
			searchAdapter.notifyDataSetChanged();
			// The queued query runs after the results are shown; isTaskRunning is already false
			// here, so doSearch starts a new task rather than queueing the text again.
			if (pendingSearchText != null) {
				String text = pendingSearchText;
				pendingSearchText = null;
				onSearchListener.doSearch(text);
			}
			super.onPostExecute(result);
		}

		private boolean isMarkLetter(String contactName, String key) {
			if (!StringUtil.isLetter(key)) {
				return false;
			} else {
				if (FirstLetterUtil.getAllFirstLeeter(
						ChineseConverUtil.t2s(contactName)).contains(key)) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	// 创建排序、索引任务
	private class SortAndCreateIndexTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// 开始按照拼音首个字母顺序排序
			Collections.sort(contactInfos, new Comparator<ContactInfo>() {
				@Override
				public int compare(ContactInfo lhs, ContactInfo rhs) {
					String str1 = lhs.getName();
					String str2 = rhs.getName();
					str1 = ChineseConverUtil.t2s(str1);
					str2 = ChineseConverUtil.t2s(str2);
					str1 = StringUtil.removeEmptyCharString(str1);
					str2 = StringUtil.removeEmptyCharString(str2);
					String letter1 = FirstLetterUtil.getFirstLetter(str1)
							.substring(0, 1).toUpperCase();
					String letter2 = FirstLetterUtil.getFirstLetter(str2)
							.substring(0, 1).toUpperCase();
					// Names whose first letter is not a letter sort after all lettered names, e.g.
					// "Bob" before "123"; two such names are ordered by that first character
					// alone.
					if (!Character.isLetter(letter1.charAt(0))
							|| !Character.isLetter(letter2.charAt(0))) {
						if (!Character.isLetter(letter1.charAt(0))
								&& !Character.isLetter(letter2.charAt(0))) {
							return letter1.compareTo(letter2);
						} else {
							if (!Character.isLetter(letter1.charAt(0))) {
								return 1;
							} else if (!Character.isLetter(letter2.charAt(0))) {
								return -1;
							}
						}
					}
					if (letter1.equals(letter2)) {
						// With equal initials, the full simplified, space-stripped names decide
						// the order, so each section is ordered internally.
						return str1.compareTo(str2);
					} else {
						return letter1.compareTo(letter2);
					}
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The order matters: the index must exist before the letter bar is filled and before
			// the adapter is told to redraw with the new row count.
			createIndexList();
			setIndexListData();
			phoneAdapter.notifyDataSetChanged();
		}

	}

	// 主适配器
	private class PhoneAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		@Override
		public int getCount() {
			// Shows no rows while contacts are missing or the index is still being built, which
			// keeps getView from reading an empty positionOfIndexList.
			if (contactInfos == null || contactInfos.size() == 0
					|| positionOfIndexList.size() == 0)
				return 0;
			// The list holds one row per contact plus one header per letter, e.g. 3 contacts under
			// A and B give 5 rows.
			return contactInfos.size() + indexList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return indexAndPositionMap.containsKey(position) ? SECTION_ITEM
					: NORMAL_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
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
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case SECTION_ITEM:
					convertView = new SectionHeadView(
							InvitePeopleByContactActivity.this);
					break;
				case NORMAL_ITEM:
					SearchUserItemView searchUserItemView = new SearchUserItemView(
							InvitePeopleByContactActivity.this);
					convertView = searchUserItemView;
					break;
				}
			}

			switch (type) {
			case NORMAL_ITEM:
				// Header rows shift the positions, so a contact row must be mapped back to its
				// contactInfos index before it is read.
				int userRealPosition = getUserRealPosition(position);
				((SearchUserItemView) convertView).setContact(
						contactInfos.get(userRealPosition),
						isSelectContact(contactInfos.get(userRealPosition)),
						selectContactsCallback);
				break;
			case SECTION_ITEM:
				((SectionHeadView) convertView).setHeadIndex(indexAndPositionMap
						.get(position));
				break;
			}
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Type 1 is SECTION_ITEM, so section headers stay pinned at the top while scrolling.
			if (viewType == 1) {
				return true;
			} else {
				return false;
			}
		}
	}

	private class SearchAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {
		@Override
		public int getCount() {
			if (searchContactInfos == null)
				return 0;
			return searchContactInfos.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				SearchUserItemView searchUserItemView = new SearchUserItemView(
						InvitePeopleByContactActivity.this);
				convertView = searchUserItemView;
			}

			((SearchUserItemView) convertView).setContact(
					searchContactInfos.get(position),
					isSelectContact(searchContactInfos.get(position)),
					selectContactsCallback);
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

	// 搜索监听
	private SearchView.OnSearchListener onSearchListener = new SearchView.OnSearchListener() {

		@Override
		public void stopSearch() {
			isSearching = false;
			searchContactInfos.clear();
			// The letter bar is shown again only if the index was built, so it stays hidden while
			// contacts are still being sorted.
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
		public void doSearch(String content) {
			// A query typed while a search is running is kept and searched when that search ends.
			if (isTaskRunning) {
				pendingSearchText = content;
				return;
			}
			if (TextUtils.isEmpty(content)) {
				searchContactInfos.clear();
				searchAdapter.notifyDataSetChanged();
			} else {
				SearchContactTask searchContactTask = new SearchContactTask();
				searchContactTask.execute(content);
			}
		}
	};

	/**
	 * 选择联系人的回调
	 */
	private SearchUserItemView.SelectContactsCallback selectContactsCallback = new SearchUserItemView.SelectContactsCallback() {
		@Override
		public void onSelectContacts(ContactInfo contactInfo, boolean select) {
			// 先清掉列表中的此联系人
			Iterator<ContactInfo> iterator = selectContactInfos.iterator();
			// Entries are removed by reference, then re-added only when selected, so re-selecting
			// moves a contact to the end and deselecting drops it.
			while (iterator.hasNext()) {
				ContactInfo info = iterator.next();
				if (info == contactInfo) { // 找到,移除
					iterator.remove();
				}
			}
			if (select) { // 需要选择
				// 加入到列表中
				boolean exists = false;
				for (int j = 0; j < selectContactInfos.size(); j++) {
					if (selectContactInfos.get(j) == contactInfo) {
						exists = true;
						break;
					}
				}
				if (!exists) { // 列表中不存在此联系人,加入
					selectContactInfos.add(contactInfo);
				}
			}
			// 更新选中数量
			setTitleBarRightButtonTextForContact();
		}
	};
}
