package com.melrerex.topic;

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

import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.UserManager;
import com.melrerex.model.ContactInfo;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.util.ChineseConverUtil;
import com.melrerex.util.ContactUtil;
import com.melrerex.util.FirstLetterUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;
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
import java.util.List;

/**
 * 从联系人选人
 * 
 */
public class InvitePeopleByContactActivity extends BaseActivity implements
		MyLetterListView.LetterSelectListener {

	private SearchView searchView;

	private PullToRefreshPinnedSectionListView contactList;
	private ListView listView;

	private TextView selectCountText;// 已选择联系人数量
	private LinearLayout tipsLayout;
	private RelativeLayout addressBookGroup;

	private List<ContactInfo> contacts = new ArrayList<ContactInfo>();
	List<ContactInfo> searchResults = new ArrayList<ContactInfo>();
	
	private List<ContactInfo> matchedContacts = new ArrayList<ContactInfo>();

	List<ContactInfo> selectedContacts = new ArrayList<ContactInfo>();
    
	private List<String> sectionLetters = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();
	private HashMap<Integer, String> sectionLetterByPosition = new HashMap<Integer, String>();
	
	private TextView operationButton;

	/** 邀请类型：16 邀请成员，17 选择成员 */
	private int mode = 16;

	private LZTopic topic;
	private LZNews news;
	
	MyLetterListView letterListView;
	boolean letterBarHidden = false;
	boolean sectionsReady = false;
	boolean searching = false;
	String pendingSearch = null;
	
	SearchResultAdapter searchAdapter;
	ContactListAdapter contactAdapter;

	private SearchView.OnSearchListener searchListener = new SearchView.OnSearchListener() {

		@Override
		public void startSearch() {
		}

		@Override
		public void stopSearch() {
			doSearch("");
		}

		@Override
		public void doSearch(String searchStr) {
			// Non-empty text swaps in the search adapter and hides the letter bar. Only one search
			// task runs at a time, so text typed while one is running is searched when it finishes.
			if (!TextUtils.isEmpty(searchStr)) {
				letterBarHidden = true;
				letterListView.setVisibility(View.INVISIBLE);
				listView.setAdapter(searchAdapter);
				if (!searching) {
					new SearchContactsTask().execute(searchStr);
				} else {
					pendingSearch = searchStr;
				}
			} else {
				pendingSearch = null;
				searchAdapter.notifyDataSetChanged();
				listView.setAdapter(contactAdapter);
				
				// Clearing the search restores the sectioned list. The letter bar comes back only
				// once sections have been built.
				letterBarHidden = false;
				if (sectionsReady) {
					letterListView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	class SearchResultAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {

		@Override
		public int getCount() {
			return searchResults == null ? 0 : searchResults.size();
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
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new SearchUserItemView(
						InvitePeopleByContactActivity.this);
			}

			((SearchUserItemView) convertView).setContact(
					searchResults.get(position),
					isContactSelected(searchResults.get(position)), itemSelectListener);

			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int position) {
			return false;
		}
	}

	class ContactListAdapter extends BaseAdapter implements
			PinnedSectionListView.PinnedSectionListAdapter {

		@Override
		public int getCount() {
			// Stays 0 until buildSections has run, so the list is empty while contacts are still
			// sorting in the background. The row count is the contacts plus one header per section
			// letter.
			if (contacts != null && contacts.size() != 0
					&& sectionPositions.size() != 0) {
				return contacts.size() + sectionLetters.size();
			}
			return 0;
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
		public int getItemViewType(int pos) {
			// A position is a header exactly when buildSections stored a letter for it. Every
			// other position is a contact row.
			if (sectionLetterByPosition.containsKey(pos)) {
				return 1;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case 0:
					convertView = new SearchUserItemView(
							InvitePeopleByContactActivity.this);
					break;
				case 1:
					convertView = new SectionHeadView(
							InvitePeopleByContactActivity.this);
				default:
					break;
				}
			}

			switch (type) {
			case 0:
				int contactIndex = getContactIndex(position);
				((SearchUserItemView) convertView).setContact(contacts.get(contactIndex),
						isContactSelected(contacts.get(contactIndex)),
						itemSelectListener);
				break;
			case 1:
				((SectionHeadView) convertView).setHeadIndex(sectionLetterByPosition
						.get(position));
				break;
			default:
				break;
			}

			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int position) {
			return position==1;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topic = (LZTopic) getIntent().getSerializableExtra("topic");
		news = (LZNews) getIntent().getSerializableExtra("news");
		// Mode 16 invites members to the topic and 17 selects members and sends news text. Any
		// other value leaves the title unset and sends nothing.
		mode = getIntent().getIntExtra("mode", 16);

		setContentView(R.layout.invite_people_by_contact_view);
		init();
	}

	private void init() {
		initViews();
		checkReadContactAllowed();
	}

	private void initViews() {
		setTitleBarMode(0);
		switch (mode) {
		case 16:
			setTitleText("邀请成员");
			break;
		case 17:
			setTitleText("选择成员");
			break;

		default:
			break;
		}
		titleBar.setRightButtonText("发送");

		searchView = (SearchView) findViewById(R.id.search_bar_view);
		searchView.setNeedCancleChange(0);
		searchView.clearInputSearch();
		searchView.setOnSearchListener(searchListener);

		contactList = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
		contactList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = contactList.getRefreshableView();

		selectCountText = (TextView) findViewById(R.id.tv_select_contact_count);

		letterListView = (MyLetterListView) findViewById(R.id.myletterlist);

		tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
		
		addressBookGroup = (RelativeLayout) findViewById(R.id.rl_group_for_address_book);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsLayout
				.getLayoutParams();
		layoutParams.topMargin = (int) (Define.screenHeight * 0.18f);
		tipsLayout.setLayoutParams(layoutParams);

		searchAdapter = new SearchResultAdapter();
		contactAdapter = new ContactListAdapter();
		listView.setAdapter(contactAdapter);

		operationButton = (TextView) findViewById(R.id.tv_operation);
		operationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores consent first so that checkReadContactAllowed takes the loading branch.
				AppSettings.setBoolean("isAllowReadContact", true);
				checkReadContactAllowed();
			}
		});
	}

	@Override
	public void onLeftButtonClick() {

	}

	@Override
	public void onRightButtonClick() {
		// The title bar's "发送" button.
		sendInvitation();
	}

	/**
	 * Contacts are read only after consent has been given on the tips screen. The flag persists in
	 * AppSettings.
	 */
	final void checkReadContactAllowed() {
		if (AppSettings.getBoolean("isAllowReadContact", false)) {
			tipsLayout.setVisibility(View.GONE);
			loadContacts();
		} else {
			tipsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the phonebook only once, and later calls do nothing while contacts is non-empty. With
	 * no contacts no task starts and the list stays empty.
	 */
	private void loadContacts() {
		if (contacts == null || contacts.size() <= 0) {
			contacts = ContactUtil.getPhone(this);
			if (contacts.size() > 0) {
				new LoadContactsTask().execute();
			} else {
				contactList.onRefreshComplete();
				contactList.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	/**
	 * The letter bar gets 18 dp per letter, capped at the address book group's height. A group
	 * height of 0 means it has not been measured yet, and then no cap is applied. Example: 27
	 * letters at density 2.0 ask for 972 px, and an 800 px group caps this at 800.
	 */
	private void updateLetterBar() {
		String[] strings = new String[sectionLetters.size()];
		sectionLetters.toArray(strings);
		letterListView.setString(strings);
		
		int addressBookGroupHeight = addressBookGroup.getHeight();
		float oneLetterHeight = 18 * Define.density;
		int proposedLetterListHeight = (int) (strings.length * oneLetterHeight);
		int actualLetterListHeight = addressBookGroupHeight == 0 ? proposedLetterListHeight
				: (proposedLetterListHeight > addressBookGroupHeight ? addressBookGroupHeight
						: proposedLetterListHeight);
		letterListView.getLayoutParams().height = actualLetterListHeight;
		letterListView.setOnTouchingLetterChangedListener(this);
		sectionsReady = true;
		// Loading can finish while a search is showing. In that case the bar stays hidden until
		// the search text is cleared.
		if (!letterBarHidden) {
			letterListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Walks the sorted contacts and records one header per run of equal first letters. Each header
	 * takes a slot in the flat list, so its position is the contact index plus the headers already
	 * placed. Example: contacts A, A, B give headers at 0 ("A") and 3 ("B"), and contacts at 1, 2
	 * and 4. This relies on contacts being sorted first.
	 */
	private void buildSections() {
		String lastLetter = "";
		for (int i = 0; i < contacts.size(); i++) {
			String firstLetter = FirstLetterUtil.getFirstLetter(
					ChineseConverUtil.t2s(StringUtil
							.removeEmptyCharString(contacts.get(i).getName())))
					.substring(0, 1).toUpperCase();
			// Any first character that is not a letter, such as a digit, is grouped under "#".
			if (!Character.isLetter(firstLetter.charAt(0))) {
				firstLetter = "#";
			}
			if (!firstLetter.equals(lastLetter)) {
				sectionLetterByPosition.put(sectionLetters.size() + i,
						firstLetter);
				sectionPositions.add(sectionLetters.size() + i);
				sectionLetters.add(firstLetter);
				lastLetter = firstLetter;
			}
		}
	}

	/**
	 * Maps a flat list position back to an index in contacts by subtracting the headers at or
	 * before it. Example with headers at 0 and 3: position 4 takes base 3, "B" is the second
	 * section, so 4 - 2 = 2. Needs at least one section.
	 */
	private int getContactIndex(int position) {
		int sectionIndex = 0;
		int base = 0;
		// Positions past the last header belong to the last section. Otherwise the header just
		// before the position is found.
		if (position <= sectionPositions.get(sectionPositions.size() - 1)) {
			for (int i = 0; i < sectionPositions.size() - 1; i++) {
				if (sectionPositions.get(i) < position
						&& position < sectionPositions.get(i + 1)) {
					base = sectionPositions.get(i);
					break;
				} else
					continue;
			}
		} else
			base = sectionPositions.get(sectionPositions.size() - 1);
		String letter = sectionLetterByPosition.get(base);
		if (!TextUtils.isEmpty(letter)) {
			sectionIndex = sectionLetters.indexOf(letter) + 1;
			return position - sectionIndex;
		} else {
			return sectionIndex;
		}
	}

	/** 邀请项选择事件 */
	private SearchUserItemView.SelectContactsCallback itemSelectListener = new SearchUserItemView.SelectContactsCallback() {

		// Tapping toggles the contact in the selection. contains and remove match by equals on
		// ContactInfo.
		@Override
		public void onSelectContacts(ContactInfo contactInfo, boolean isChecked) {
			if (selectedContacts.contains(contactInfo)) {
				selectedContacts.remove(contactInfo);
			} else {
				selectedContacts.add(contactInfo);
			}
			updateSelectedCount();
		}
	};

	final void updateSelectedCount() {
		if (selectedContacts.size() > 0) {
			selectCountText.setText(String.valueOf(selectedContacts.size()));
			selectCountText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the count's layout space when nothing is selected.
			selectCountText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void scrollToSection(String letter) {
		// An unknown letter falls back to the first section.
		int index = sectionLetters.indexOf(letter);
		index = index < 0 ? 0 : index;
		int sectionIndex = sectionPositions.get(index);
		listView.setSelection(sectionIndex + 1);
	}
	
	private boolean isContactSelected(ContactInfo contactInfo) {
		return selectedContacts.contains(contactInfo);
	}

	public void sendInvitation() {
		// A topic is required in mode 16; mode 17 sends news text.
		if (mode == 16 && topic == null) {
			UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
			return;
		}
		// Nothing is sent when no contact is selected. Numbers are joined with ";", and contacts
		// without a number are skipped.
		if (selectedContacts.size() > 0) {
			StringBuilder phoneStr = new StringBuilder();
			for (int i = 0; i < selectedContacts.size(); i++) {
				if (!TextUtils.isEmpty(selectedContacts.get(i).getPhoneNumber())) {
					if (phoneStr.length() > 0) {
						phoneStr.append(";");
					}
					phoneStr.append(selectedContacts.get(i).getPhoneNumber());
				}
			}
			if (mode == 16) {
				ToolUtil.sendSms(this, phoneStr.toString(),
						buildInviteText(topic, true));
			} else if (mode == 17) {
				ToolUtil.sendSms(this, phoneStr.toString(), buildNewsInviteText());
			}
		}
	}

	/**
	 * Fills share_topic_copy_text_base with the title (empty when null), the topic id and, when
	 * hasUrl is set, the share link.
	 */
	private String buildInviteText(LZTopic topic, boolean hasUrl) {
		String name = topic.getTitle() == null ? "" : topic.getTitle();
		String url = hasUrl ? StringUtil.getTopicShareUrl(topic) : "";
		return String.format(getResources().getString(
				R.string.share_topic_copy_text_base), name,
				String.valueOf(topic.getId()), url);
	}
	
	/**
	 * Returns null unless mode is 17, news is set and a current user exists. The news text is cut
	 * to at most 30 characters before "... " and the share link, so a 50-character text keeps its
	 * first 30.
	 */
	private String buildNewsInviteText() {
		String sms = null;
		if (news != null && mode == 17) {
			LZUser user = UserManager.getInstance().getCurrentUser();
			if (user != null) {
				String title = "你的朋友" + user.getNickName() + "从二次元为你发来一条短信！";
				String newsText = news.getText();
				String content = newsText.substring(0, Math.min(30, newsText.length())) + "... "
						
				+ String.format("http://www.app.example/posts/%s/share",
						String.valueOf(news.getId()));
				sms = title + content;
			}
		}
		return sms;
	}

	/**
	 * Sorts contacts in the background by getAllFirstLeeter of each name after
	 * removeEmptyCharString and t2s. Sections, the letter bar and adapter are built and updated
	 * afterwards on the main thread.
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			Collections.sort(contacts, new Comparator<ContactInfo>() {
				@Override
				public int compare(ContactInfo first, ContactInfo second) {
					String name0 = ChineseConverUtil.t2s(StringUtil
							.removeEmptyCharString(first.getName()));
					String name1 = ChineseConverUtil.t2s(StringUtil
							.removeEmptyCharString(second.getName()));
					return FirstLetterUtil.getAllFirstLeeter(name0)
							.compareTo(FirstLetterUtil.getAllFirstLeeter(name1));
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Built on the main thread, where the adapter reads the sections.
			buildSections();
			updateLetterBar();
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Matches names against the search text in the background. matchedContacts is reused and
	 * cleared on each run, so results are copied into searchResults on the main thread.
	 */
	class SearchContactsTask extends AsyncTask<String, Void, List<ContactInfo>> {

		protected void onPreExecute() {
			super.onPreExecute();
			searching = true;
		};
		
		@Override
		protected List<ContactInfo> doInBackground(String... strings) {
			matchedContacts.clear();
			String searchStr = strings[0];
			for (int i = 0; i < contacts.size(); i++) {
				String name = contacts.get(i).getName();
				// A contact matches on a plain substring of its name. When StringUtil.isLetter
				// accepts the query, it can also match on a substring of the name's initials.
				if (name.contains(searchStr)
						|| matchesPinyin(name, searchStr)) {
					matchedContacts.add(contacts.get(i));
				}
			}
			return matchedContacts;
		}

		private boolean matchesPinyin(String name, String searchStr) {
			return StringUtil.isLetter(searchStr)
					&& FirstLetterUtil.getAllFirstLeeter(
							ChineseConverUtil.t2s(name)).contains(searchStr);
		}

		@Override
		protected void onPostExecute(List<ContactInfo> result) {
			showSearchResults(result);
		}

		protected void showSearchResults(List<ContactInfo> result) {
			searchResults.clear();
			searchResults.addAll(result);
			// Clearing the flag here lets the next text change start a new search.
			searching = false;
			searchAdapter.notifyDataSetChanged();
			if (pendingSearch != null) {
				String next = pendingSearch;
				pendingSearch = null;
				new SearchContactsTask().execute(next);
			}
			super.onPostExecute(result);
		}
	}
}
