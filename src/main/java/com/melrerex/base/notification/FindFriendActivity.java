/*
 * Finds friends from two sources, the user's Sina Weibo follows and the phone's contacts, and
 * splits each into users the app's server already knows and people to invite. currentSelect
 * records the active tab; it decides which adapter the list shows and what checkIsAuthorize loads.
 * The Weibo path runs getSinaFriendList, whose SDK callback stores a page in lzWeiboData, and then
 * findUserByWeiboId asks UserManager which ids are registered. Those ids are moved out of the
 * invite list. Contacts take a matching route through getContacts and a phone-number lookup. While
 * searching, a third adapter shows a flat, filtered copy of the current tab's two lists.
 */
package com.melrerex.base.notification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.ContactInfo;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.LZWeibo;
import com.melrerex.base.bean.LZWeiboData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.helper.CiyuanInviteFriendShareHelper;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.ContactUtil;
import com.melrerex.view.PinnedSectionListView.PinnedSectionListAdapter;
import com.melrerex.base.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SearchView.OnSearchListener;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.base.view.SelectTagView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.erciyuan.User.manager.UserManager.UserListCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 查找好友
 */
public class FindFriendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, SelectTagView.TagSelectCallback {

	/**
	 * View type codes returned by the adapters; they must stay within 0..2 because every adapter
	 * reports getViewTypeCount() == 3, and Android requires getItemViewType to return a value
	 * below that count.
	 */
	private final static int ALREADY_CIYUAN_TYPE = 0;// 已经在次元里面的类型
	private final static int INVITATION_TYPE = 1;// 邀请的
	private final static int SECTION_TYPE = 2;// section类型

	/**
	 * Values of currentSelect. They differ from the 0/1 indexes that onSelect receives, which
	 * onSelect maps onto these.
	 */
	private final static int SELECT_SINA = 3;// 条目：新浪微博
	private final static int SELECT_PHONE = 4;// 条目：手机通讯录

	/**
	 * Message codes handled by disPlayHandler, so that SDK callbacks can change views through the
	 * main-thread handler.
	 */
	private final static int SHOW_TIPS = 10;
	private final static int HIDE_TIPS = 11;

	private View findFriendView;
	private ImageView iconImageView;
	private LinearLayout tipsLinearLayout;
	private TextView tipsTextView;
	private TextView operationTextView;

	private SelectTagView selectTagView;

	/**
	 * Starts on the Sina tab, matching the adapter that initViews installs first.
	 */
	private int currentSelect = SELECT_SINA;
	private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
	private ListView findFriendListView;
	private SinaFriendAdapter sinaFriendAdapter;
	private PhoneAdapter phoneAdapter;
	private SearchAdapter searchAdapter;
	private SearchView searchView;
	private TextView noResultTipTextView;
	/**
	 * Holds the Weibo cursors and the invitee list; getWeibos() stays null until the first page
	 * arrives, and SinaFriendAdapter reports zero rows until then.
	 */
	private LZWeiboData lzWeiboData;
	/**
	 * Grows with each Weibo lookup response and is cleared only when a first page (cursor 0)
	 * replaces the Weibo list.
	 */
	private List<LZUser> alreadyInCiyuanUsersForWeibo = new ArrayList<LZUser>();// 通过微博找到的用户
	private List<LZUser> alreadyInCiyuanUsersForPhone = new ArrayList<LZUser>();// 从手机获取的用户
	/**
	 * True from the moment listFriend is called until one of the SDK callbacks fires; onResume
	 * reads it.
	 */
	private boolean isGettingWeiboCallback = false;// 是否正在调用微博
	private boolean isValid = false;// 微博授权是否有效
	/**
	 * Set on the first completed Weibo response; after that, onSelect switches back to the Sina
	 * tab without reloading.
	 */
	private boolean alreadyCompleteForWeibo = false;// 是否已经完成从微博拉取数据
	/**
	 * Replaced on each getContacts call; contacts that match a registered user are removed, so
	 * only invitees remain.
	 */
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();// 手机通讯录
	/**
	 * Mixed lists of LZUser plus ContactInfo or LZWeibo; SearchAdapter uses instanceof to tell the
	 * row kinds apart.
	 */
	private List<Object> searchListForPhone = new ArrayList<Object>();// 手机上搜索的内容
	private List<Object> searchListForWeibo = new ArrayList<Object>();// 微博上搜索的内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is kept so onTitleRightClick can anchor the share popup to it.
		findFriendView = LayoutInflater.from(this).inflate(R.layout.find_friend, null);
		setContentView(findFriendView);
		init();
	}

	/**
	 * checkIsAuthorize must come after initViews, because it touches tipsLinearLayout and the
	 * pull-to-refresh list.
	 */
	private void init() {
		initData();
		initViews();
		checkIsAuthorize();
	}

	private void initData() {
		lzWeiboData = new LZWeiboData();
	}

	/**
	 * Created during activity construction on the main thread, so messages sent from SDK callback
	 * threads change views on the UI thread. SHOW_TIPS shows the authorization tip and stops the
	 * spinner, while HIDE_TIPS hides the tip and starts the spinner.
	 */
	private Handler disPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_TIPS:
					tipsLinearLayout.setVisibility(View.VISIBLE);
					pullToRefreshPinnedSectionListView.onRefreshComplete();
					break;
				case HIDE_TIPS:
					tipsLinearLayout.setVisibility(View.GONE);
					pullToRefreshPinnedSectionListView.setRefreshing();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 如果当前是微博，并且正在等待微博授权，进来之后就关闭提示信息
		if (currentSelect == SELECT_SINA && isGettingWeiboCallback) {
			// The spinner started here stops either through SHOW_TIPS on error or cancel, or once
			// the user lookup that follows a completed response ends.
			disPlayHandler.sendEmptyMessage(HIDE_TIPS);
		}
	}

	private void initViews() {
		noResultTipTextView = (TextView) findViewById(R.id.tv_no_result_tip);
		iconImageView = (ImageView) findViewById(R.id.iv_icon);
		selectTagView = (SelectTagView) findViewById(R.id.select_tag_view);
		tipsTextView = (TextView) findViewById(R.id.tv_tips);
		operationTextView = (TextView) findViewById(R.id.tv_operation);
		tipsLinearLayout = (LinearLayout) findViewById(R.id.ll_tips);

		searchView = (SearchView) findViewById(R.id.search_bar_view);
		searchView.setHintText("把名字写在这里搜搜看");
		searchView.setNeedCancleChange(5);
		searchView.setOnSearchListener(new OnSearchListener() {

			// Leaving search restores the title bar and the tabs, and puts back the adapter for
			// whichever tab was active.
			@Override
			public void stopSearch() {
				titleBar.setVisibility(View.VISIBLE);
				selectTagView.setVisibility(View.VISIBLE);
				noResultTipTextView.setVisibility(View.GONE);
				switch (currentSelect) {
					case SELECT_SINA:
						findFriendListView.setAdapter(sinaFriendAdapter);
						break;
					case SELECT_PHONE:
						findFriendListView.setAdapter(phoneAdapter);
						break;
				}
			}

			@Override
			public void startSearch() {
				findFriendListView.setAdapter(searchAdapter);
				titleBar.setVisibility(View.GONE);
				selectTagView.setVisibility(View.GONE);

			}

			@Override
			public void doSearch(String terms) {
				// Matching is a case-insensitive substring test made by upper-casing both sides;
				// for example, "an" matches the nickname "Anna". An empty term matches everything,
				// because contains("") is true. Registered users are added before invitees, so
				// they come first in the results.
				switch (currentSelect) {
					case SELECT_SINA:
						searchListForWeibo.clear();
						for (int i = 0; i < alreadyInCiyuanUsersForWeibo.size(); i++) {
							if (alreadyInCiyuanUsersForWeibo.get(i).getNickName().toUpperCase().contains(terms.toUpperCase()))
								searchListForWeibo.add(alreadyInCiyuanUsersForWeibo.get(i));

						}
						if (lzWeiboData.getWeibos() != null) {
							for (int i = 0; i < lzWeiboData.getWeibos().size(); i++) {
								if (lzWeiboData.getWeibos().get(i).getName().toUpperCase().contains(terms.toUpperCase())) {
									searchListForWeibo.add(lzWeiboData.getWeibos().get(i));
								}
							}
						}
						// The no-result tip appears only once Weibo data has loaded; an empty
						// result before any page keeps it hidden.
						if (lzWeiboData.getWeibos() != null && searchListForWeibo.size() == 0)
							noResultTipTextView.setVisibility(View.VISIBLE);
						else
							noResultTipTextView.setVisibility(View.GONE);
						searchAdapter.notifyDataSetChanged();
						break;
					case SELECT_PHONE:
						searchListForPhone.clear();
						for (int i = 0; i < alreadyInCiyuanUsersForPhone.size(); i++) {
							// Phone search matches the contact name copied onto each registered
							// user by getUserByPhoneCallback, not the user's nickname.
							if (alreadyInCiyuanUsersForPhone.get(i).getContactName().toUpperCase().contains(terms.toUpperCase()))
								searchListForPhone.add(alreadyInCiyuanUsersForPhone.get(i));

						}
						for (int i = 0; i < contactInfos.size(); i++) {
							if (contactInfos.get(i).getName().toUpperCase().contains(terms.toUpperCase()))
								searchListForPhone.add(contactInfos.get(i));

						}
						// Here the tip is gated on contact reading being allowed, the same
						// preference checkIsAuthorize uses.
						if (AppSettings.loadBooleanPreferenceByKey("isAllowReadContact", false) && searchListForPhone.size() == 0) {
							noResultTipTextView.setVisibility(View.VISIBLE);
						} else
							noResultTipTextView.setVisibility(View.GONE);
						searchAdapter.notifyDataSetChanged();
						break;
				}
			}
		});
		setTitleMode(0);
		setTitle("添加好友 ");
		titleBar.setRightButtonText("邀请好友");
		// lastActivityName is read from BaseActivity; the left button keeps its default text when
		// it is empty.
		if (!TextUtils.isEmpty(lastActivityName))
			titleBar.setLeftButtonText(lastActivityName);
		selectTagView.setLeftTagText("新浪微博");
		selectTagView.setRightTagText("手机通讯录");
		selectTagView.setTagSelectCallback(this);

		pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
		// BOTH applies only until the first load; changListViewMode or the phone callbacks later
		// narrow it to PULL_FROM_END or DISABLED.
		pullToRefreshPinnedSectionListView.setMode(Mode.BOTH);
		pullToRefreshPinnedSectionListView.setOnRefreshListener(this);

		findFriendListView = pullToRefreshPinnedSectionListView.getRefreshableView();
		sinaFriendAdapter = new SinaFriendAdapter();
		phoneAdapter = new PhoneAdapter();
		searchAdapter = new SearchAdapter();
		findFriendListView.setAdapter(sinaFriendAdapter);

		// On the Sina tab this requests the first page directly, at cursor 0. On the phone tab it
		// stores consent in the preference and reruns checkIsAuthorize, which now loads the
		// contacts.
		operationTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (currentSelect) {
					case SELECT_SINA:
						getSinaFriendList(0);
						break;
					case SELECT_PHONE:
						AppSettings.saveBooleanPreferenceByKey("isAllowReadContact", true);
						checkIsAuthorize();
						break;
				}

			}
		});
	}

	// 获得新浪微博好友列表
	private void getSinaFriendList(final int nextCursor) {
		Log.i("weibo", "getSinaFriendList");
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		// Dev info must be set before getPlatform so that the returned Sina platform uses these
		// parameters.
		HashMap<String, Object> sinaShareParams = ToolUtil.getSinaShareParams();
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sinaShareParams);
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// Errors and cancels reset the pending flag and show the tip again through the
				// handler, since this callback does not run on the UI thread.
				isGettingWeiboCallback = false;
				Log.i("weibo", "onError" + t.toString());
				disPlayHandler.sendEmptyMessage(SHOW_TIPS);
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				isGettingWeiboCallback = false;// 获取到微博的回调
				alreadyCompleteForWeibo = true;
				// 2：获取好友列表的操作
				if (action == 2) {
					// Each key is optional; a missing key leaves the previous value in
					// lzWeiboData, so a response without "users" rebuilds the list from the last
					// stored users.
					if (res.containsKey("previous_cursor")) {
						lzWeiboData.setPreviousCursor((Integer) res.get("previous_cursor"));// 上一页的cursor
					}
					if (res.containsKey("total_number")) {
						lzWeiboData.setTotalNumber((Integer) res.get("total_number"));// 关注数目
					}
					if (res.containsKey("users")) {
						lzWeiboData.setUsersHashMaps((List) res.get("users"));
					}
					if (res.containsKey("next_cursor")) {
						lzWeiboData.setNextCursor((Integer) res.get("next_cursor"));// 下一页cursor
					}

					// A user map that lacks a key leaves that LZWeibo field unset, including
					// idstr, which the lookups later read.
					List<LZWeibo> lzWeibos = new ArrayList<LZWeibo>();
					for (int i = 0; i < lzWeiboData.getUsersHashMaps().size(); i++) {
						HashMap<String, String> userMap = (HashMap<String, String>) lzWeiboData.getUsersHashMaps().get(i);
						LZWeibo lzWeibo = new LZWeibo();
						if (userMap.containsKey("name")) {
							lzWeibo.setName(userMap.get("name"));// 名字
						}
						if (userMap.containsKey("gender")) {
							lzWeibo.setGender(userMap.get("gender"));// 性别
						}
						if (userMap.containsKey("idstr")) {
							lzWeibo.setIdstr(userMap.get("idstr"));// idstr
						}
						if (userMap.containsKey("profile_image_url")) {
							lzWeibo.setAvatarImageUrl(userMap.get("profile_image_url"));// 微博头像url
						}
						lzWeibos.add(lzWeibo);
					}

					// 加载更多时，不用全部重来，追加到集合
					// The SDK answers on its own thread, so the lists the adapter reads and the
					// views change on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For example, a first page of 30 replaces the list; a later page
							// appends its entries, so two pages give up to 60 rows before
							// registered users are filtered out.
							if (lzWeiboData.getWeibos() == null || nextCursor == 0) {
								alreadyInCiyuanUsersForWeibo.clear();
								lzWeiboData.setWeibos(lzWeibos);
							} else {
								lzWeiboData.getWeibos().addAll(lzWeibos);
							}
							// Only unregistered ids remain in the list after earlier lookups, so
							// this query resends the previous invitees plus the new page.
							findUserByWeiboId();

							Log.i("weibo", String.valueOf(lzWeiboData.getWeibos().size()));
						}
					});
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				isGettingWeiboCallback = false;
				disPlayHandler.sendEmptyMessage(SHOW_TIPS);
			}
		});
		// Set before the request starts, so that an onResume arriving while the request is pending
		// hides the tip.
		isGettingWeiboCallback = true;
		platform.listFriend(30, nextCursor, null);
	}

	// 通过微博ID找次元的用户
	private void findUserByWeiboId() {
		Log.i("weibo", "findUserByWeiboId");
		StringBuilder weiboString = new StringBuilder();
		for (int i = 0; i < lzWeiboData.getWeibos().size(); i++) {
			weiboString.append(lzWeiboData.getWeibos().get(i).getIdstr() + ",");
		}
		Log.i("weibo", "findUserByWeiboId");
		// 没有微博好友时不去查询
		if (weiboString.length() == 0) {
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			changListViewMode();
			return;
		}
		// weiboString's length is at least 1 here, so substring(0, length - 1) stays in range.
		UserManager.getInstance().findUsersByWeibo(weiboString.substring(0, weiboString.length() - 1), getUserByWeiboCallback);
	}

	/**
	 * Appends the returned users, then drops each Weibo entry whose idstr equals a registered
	 * user's weiboId. Removal goes through the iterator so the list can shrink while it is walked.
	 * The refresh is ended and the pull mode updated on every outcome.
	 */
	private UserListCallback getUserByWeiboCallback = new UserListCallback() {

		@Override
		public void onResponse(List<LZUser> users) {
			Log.i("weibo", "onResponse");
			alreadyInCiyuanUsersForWeibo.addAll(users);
			Iterator<LZWeibo> iter = lzWeiboData.getWeibos().iterator();
			while (iter.hasNext()) {
				LZWeibo lzWeibo = iter.next();
				for (int i = 0; i < alreadyInCiyuanUsersForWeibo.size(); i++) {
					if (lzWeibo.getIdstr().equals(alreadyInCiyuanUsersForWeibo.get(i).getWeiboId())) {
						iter.remove();
						break;
					}
				}
			}
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			changListViewMode();
			sinaFriendAdapter.notifyDataSetChanged();
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			// On failure the Weibo rows still show, unfiltered, and the pull mode still follows
			// the stored next cursor.
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			changListViewMode();
			sinaFriendAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Contacts are read synchronously on the calling thread. Their numbers are joined with commas,
	 * as in findUserByWeiboId, and an empty address book skips the lookup and disables pulling.
	 */
	private void getContacts() {
		pullToRefreshPinnedSectionListView.setRefreshing();
		contactInfos = ContactUtil.getPhone(this);

		if (contactInfos.size() > 0) {
			StringBuilder phones = new StringBuilder();
			for (int i = 0; i < contactInfos.size(); i++) {
				phones.append(contactInfos.get(i).getPhoneNumber() + ",");
			}
			UserManager.getInstance().findUsersByPhone(phones.substring(0, phones.length() - 1), getUserByPhoneCallback);
		} else {
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
		}
	}

	/**
	 * Replaces the registered list instead of appending, because contacts load in one go. Each
	 * match copies the contact's name onto the user and removes that contact from the invite list.
	 * Pulling is disabled afterwards because contacts have no further pages.
	 */
	private UserListCallback getUserByPhoneCallback = new UserListCallback() {

		@Override
		public void onResponse(List<LZUser> users) {
			alreadyInCiyuanUsersForPhone = users;
			Iterator<ContactInfo> iter = contactInfos.iterator();
			while (iter.hasNext()) {
				ContactInfo contactInfo = iter.next();
				for (int i = 0; i < alreadyInCiyuanUsersForPhone.size(); i++) {
					if (alreadyInCiyuanUsersForPhone.get(i).getPhone().equals(contactInfo.getPhoneNumber())) {
						alreadyInCiyuanUsersForPhone.get(i).setContactName(contactInfo.getName());
						iter.remove();
						break;
					}
				}
			}
			pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			phoneAdapter.notifyDataSetChanged();
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			phoneAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Decides per tab whether to show the explanation tip or to load data. On Sina, a valid stored
	 * authorization hides the tip, starts the spinner and loads the first page. On the phone tab,
	 * the isAllowReadContact preference set by the operation button gates the load.
	 */
	private void checkIsAuthorize() {
		switch (currentSelect) {
			case SELECT_SINA:
				ShareSDK.initSDK(this);
				isValid = ShareSDK.getPlatform(SinaWeibo.NAME).isValid();
				if (!isValid) {
					tipsLinearLayout.setVisibility(View.VISIBLE);
				} else {
					tipsLinearLayout.setVisibility(View.GONE);
					pullToRefreshPinnedSectionListView.setRefreshing();
					getSinaFriendList(0);
				}
				break;
			case SELECT_PHONE:
				// 是否允许读取通讯录
				if (AppSettings.loadBooleanPreferenceByKey("isAllowReadContact", false)) {
					tipsLinearLayout.setVisibility(View.GONE);
					getContacts();
				} else {
					tipsLinearLayout.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	@Override
	protected void clearMemory() {

	}

	@Override
	protected void reLoadAfterMemory() {

	}

	/**
	 * 显示邀请好友的分享弹窗
	 */
	@Override
	public void onTitleRightClick() {
		// The popup is anchored to the inflated root view kept in onCreate.
		CiyuanInviteFriendShareHelper shareHelper = new CiyuanInviteFriendShareHelper(this);
		shareHelper.showSharePopup(findFriendView);
	}

	/**
	 * Rows are laid out as a "joined" header, the registered users, an "invite" header and then
	 * the Weibo invitees; with no registered users there is only the invite header followed by the
	 * invitees. For example, 3 users and 10 invitees give 15 rows: header 0, users 1 to 3, header
	 * 4, invitees 5 to 14.
	 */
	private class SinaFriendAdapter extends BaseAdapter implements PinnedSectionListAdapter {

		@Override
		public int getCount() {
			if (lzWeiboData != null && lzWeiboData.getWeibos() != null) {
				int sectionCount = 2;
				if (alreadyInCiyuanUsersForWeibo.size() == 0) {
					sectionCount = 1;
				} else {
					sectionCount = 2;
				}
				return alreadyInCiyuanUsersForWeibo.size() + lzWeiboData.getWeibos().size() + sectionCount;
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows are built in getView straight from the activity's lists, so no item or id is
			// needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// 初始界面时
			if (alreadyInCiyuanUsersForWeibo.size() == 0) {
				if (position == 0) {
					return SECTION_TYPE;
				} else {
					return INVITATION_TYPE;
				}
			} else {
				// alreadyAddCount is the position of the second header, one past the last
				// registered user.
				int alreadyAddCount = alreadyInCiyuanUsersForWeibo.size() + 1;
				if (position == 0) {
					return SECTION_TYPE;// 头部
				} else if (position > 0 && position < alreadyAddCount) {
					return ALREADY_CIYUAN_TYPE;// 正常
				} else if (position == alreadyAddCount) {
					return SECTION_TYPE;// 邀请
				} else if (position > alreadyAddCount) {
					return INVITATION_TYPE;// 邀请的人
				}
				// Only a negative position would reach this return.
				return SECTION_TYPE;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
				// position - 1 skips the single header above the registered users.
				case ALREADY_CIYUAN_TYPE:
					if (convertView == null) {
						convertView = new SearchUserItemView(FindFriendActivity.this);
					}
					((SearchUserItemView) convertView).setUser(alreadyInCiyuanUsersForWeibo.get(position - 1));
					break;
				case INVITATION_TYPE:
					if (convertView == null) {
						convertView = new InvitationUserItemView(FindFriendActivity.this);
					}

					// count is the number of header rows above the invitees; with 3 registered
					// users, position 5 maps to 5 - 3 - 2 = 0, the first invitee.
					int count = 1;// 只有一个section
					if (alreadyInCiyuanUsersForWeibo.size() != 0) {
						count = 2;
					}
					((InvitationUserItemView) convertView).setInviteWeibo(lzWeiboData.getWeibos().get(position - alreadyInCiyuanUsersForWeibo.size() - count));
					break;
				case SECTION_TYPE:
					if (convertView == null) {
						convertView = new SectionHeadView(FindFriendActivity.this);
					}

					// With no registered users, position 0 is the only header, so the default
					// title is not reached for valid positions.
					String headTitle = "section";
					if (alreadyInCiyuanUsersForWeibo.size() == 0) {
						if (position == 0)
							headTitle = "邀请加入次元";
					} else {
						// Position 0 gets "已加入次元" here, and the second header gets "邀请加入次元".
						// Any other section row keeps the default title.
						if (position == alreadyInCiyuanUsersForWeibo.size() + 1)
							headTitle = "邀请加入次元";
						if (position == 0)
							headTitle = "已加入次元";
					}
					((SectionHeadView) convertView).setHeadIndex(headTitle);
					break;
			}
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Header rows are pinned at the top of the list while their section scrolls.
			if (viewType == SECTION_TYPE) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Pull-down does nothing; once data loads, the mode is PULL_FROM_END or DISABLED, so this can
	 * only fire before that.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		// Loading more continues from the cursor saved with the last page and appends to the weibo
		// list. Only the Sina tab loads pages; on the phone tab the pull just ends.
		if (currentSelect != SELECT_SINA) {
			pullToRefreshPinnedSectionListView.onRefreshComplete();
			return;
		}
		getSinaFriendList(lzWeiboData.getNextCursor());
	}

	/**
	 * Same row layout as the Sina adapter, except that the second header is counted only when both
	 * lists are non-empty. For example, 2 registered users and no contacts give 3 rows; 0
	 * registered users and 5 contacts give 6.
	 */
	private class PhoneAdapter extends BaseAdapter implements PinnedSectionListAdapter {

		@Override
		public int getCount() {
			if (contactInfos != null) {
				if (contactInfos.size() != 0 || alreadyInCiyuanUsersForPhone.size() >= 1) {
					int sectionCount = 1;
					if (alreadyInCiyuanUsersForPhone.size() != 0 && contactInfos.size() != 0) {
						sectionCount = 2;
					}
					return alreadyInCiyuanUsersForPhone.size() + contactInfos.size() + sectionCount;
				} else {
					// Both lists empty gives 0 rows, so not even a header shows.
					return 0;
				}
			} else {
				return 0;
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
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// 初始界面时
			if (alreadyInCiyuanUsersForPhone.size() == 0) {
				if (position == 0) {
					return SECTION_TYPE;
				} else {
					return INVITATION_TYPE;
				}
			} else {
				int alreadyAddCount = alreadyInCiyuanUsersForPhone.size() + 1;
				if (position == 0) {
					return SECTION_TYPE;// 头部
				} else if (position > 0 && position < alreadyAddCount) {
					return ALREADY_CIYUAN_TYPE;// 正常
				} else if (position == alreadyAddCount) {
					return SECTION_TYPE;// 邀请
				} else if (position > alreadyAddCount) {
					return INVITATION_TYPE;// 邀请的人
				}
				return SECTION_TYPE;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
				// The contact-flavoured setter is used here, so the row shows the contact name
				// that getUserByPhoneCallback copied onto the user.
				case ALREADY_CIYUAN_TYPE:
					if (convertView == null) {
						convertView = new SearchUserItemView(FindFriendActivity.this);
					}
					((SearchUserItemView) convertView).setAlreadyInCiyuanForContact(alreadyInCiyuanUsersForPhone.get(position - 1));
					break;
				case INVITATION_TYPE:
					if (convertView == null) {
						convertView = new InvitationUserItemView(FindFriendActivity.this);
					}

					// Same offset rule as the Sina adapter: the number of header rows before the
					// invitee contacts.
					int count = 1;// 只有一个section
					if (alreadyInCiyuanUsersForPhone.size() != 0) {
						count = 2;
					}

					((InvitationUserItemView) convertView).setInviteContact(contactInfos.get(position - alreadyInCiyuanUsersForPhone.size() - count));
					break;
				case SECTION_TYPE:
					if (convertView == null) {
						convertView = new SectionHeadView(FindFriendActivity.this);
					}

					String headTitle = "section";
					if (alreadyInCiyuanUsersForPhone.size() == 0) {
						if (position == 0)
							headTitle = "邀请加入次元";
					} else {
						if (position == alreadyInCiyuanUsersForPhone.size() + 1)
							headTitle = "邀请加入次元";
						if (position == 0)
							headTitle = "已加入次元";
					}
					((SectionHeadView) convertView).setHeadIndex(headTitle);
					break;
			}
			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			if (viewType == SECTION_TYPE) {
				return true;
			}
			return false;
		}
	}

	/**
	 * A flat list with no header rows. Each row's type comes from instanceof LZUser, and
	 * currentSelect is read on every call to choose between the Weibo and phone result lists.
	 */
	private class SearchAdapter extends BaseAdapter implements PinnedSectionListAdapter {

		@Override
		public int getCount() {
			int count = 0;
			switch (currentSelect) {
				case SELECT_SINA:
					count = searchListForWeibo.size();
					break;
				case SELECT_PHONE:
					count = searchListForPhone.size();
					break;
			}
			return count;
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
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// A currentSelect outside the two tabs falls through as ALREADY_CIYUAN_TYPE.
			int type = ALREADY_CIYUAN_TYPE;
			switch (currentSelect) {
				case SELECT_SINA:
					if (searchListForWeibo.get(position) instanceof LZUser) {
						type = ALREADY_CIYUAN_TYPE;
					} else {
						type = INVITATION_TYPE;
					}
					break;
				case SELECT_PHONE:
					if (searchListForPhone.get(position) instanceof LZUser) {
						type = ALREADY_CIYUAN_TYPE;
					} else {
						type = INVITATION_TYPE;
					}
					break;
			}
			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (currentSelect) {
				case SELECT_SINA:
					switch (type) {
						case ALREADY_CIYUAN_TYPE:
							if (convertView == null) {
								convertView = new SearchUserItemView(FindFriendActivity.this);
							}
							((SearchUserItemView) convertView).setUser((LZUser) searchListForWeibo.get(position));
							break;
						case INVITATION_TYPE:
							if (convertView == null) {
								convertView = new InvitationUserItemView(FindFriendActivity.this);
							}
							((InvitationUserItemView) convertView).setInviteWeibo((LZWeibo) searchListForWeibo.get(position));
							break;
					}
					break;
				case SELECT_PHONE:
					switch (type) {
						case ALREADY_CIYUAN_TYPE:
							if (convertView == null) {
								convertView = new SearchUserItemView(FindFriendActivity.this);
							}

							((SearchUserItemView) convertView).setAlreadyInCiyuanForContact((LZUser) searchListForPhone.get(position));
							break;
						case INVITATION_TYPE:
							if (convertView == null) {
								convertView = new InvitationUserItemView(FindFriendActivity.this);
							}
							((InvitationUserItemView) convertView).setInviteContact((ContactInfo) searchListForPhone.get(position));
							break;
					}
					break;
			}

			return convertView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// There are no header rows here, so nothing is pinned.
			return false;
		}
	}

	@Override
	public void onSelect(int selectIndex) {
		switch (selectIndex) {
			case 0:
				iconImageView.setImageResource(R.drawable.sina_icon);
				tipsTextView.setText(getResources().getString(R.string.get_sina_friend_tips));
				operationTextView.setText(getResources().getString(R.string.get_sina_operation));
				currentSelect = SELECT_SINA;

				findFriendListView.setAdapter(sinaFriendAdapter);
				if (!alreadyCompleteForWeibo) {
					checkIsAuthorize();
				} else {
					ShareSDK.initSDK(this);
					isValid = ShareSDK.getPlatform(SinaWeibo.NAME).isValid();
					if (!isValid) {
						tipsLinearLayout.setVisibility(View.VISIBLE);
					} else {
						tipsLinearLayout.setVisibility(View.GONE);
					}
					changListViewMode();
				}
				break;
			case 1:
				iconImageView.setImageResource(R.drawable.friend_cata_pic);

				// Colors two phrases inside the tip text, found by indexOf; the span lengths 2 and
				// 4 equal the lengths of the searched phrases.
				int color = getResources().getColor(R.color.topic_tag_bg);
				SpannableString spannableString = new SpannableString(getResources().getString(R.string.get_friend_tips));
				int indexEr = getResources().getString(R.string.get_friend_tips).indexOf("次元");
				spannableString.setSpan(new ForegroundColorSpan(color), indexEr, indexEr + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				int indexQuestion = getResources().getString(R.string.get_friend_tips).indexOf("任何资料");
				spannableString.setSpan(new ForegroundColorSpan(color), indexQuestion, indexQuestion + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				tipsTextView.setText(spannableString);
				operationTextView.setText(getResources().getString(R.string.get_friend_operation));
				currentSelect = SELECT_PHONE;
				findFriendListView.setAdapter(phoneAdapter);
				checkIsAuthorize();
				break;
		}
	}

	/**
	 * A next cursor of 0 means no further pages, so pulling is disabled; otherwise only
	 * pull-from-end is allowed, which triggers onPullUpToLoadMore.
	 */
	private void changListViewMode() {
		if (lzWeiboData.getNextCursor() == 0) {
			pullToRefreshPinnedSectionListView.setMode(Mode.DISABLED);
		} else {
			pullToRefreshPinnedSectionListView.setMode(Mode.PULL_FROM_END);
		}
	}
}
