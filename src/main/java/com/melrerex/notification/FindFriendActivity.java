/*
 * Shows two friend lists, selected by tabs: Sina Weibo friends fetched page by page through
 * ShareSDK, and contacts read from the phone. Each list is checked against the server so that
 * people already registered appear apart from people to invite. For Sina, checkIsAuthorize or the
 * operation button calls getSinaFriendList, whose onComplete turns the SDK maps into LZWeibo
 * objects on the UI thread. It then calls findUserByWeiboId, and getUserByWeiboCallback removes
 * matched friends from the invite list. For contacts, getContacts sends all numbers to
 * UserManager, and getUserByPhoneCallback moves matched contacts into the registered list. Three
 * adapters share these lists through currentSelect, and search copies matches into separate lists
 * that SearchAdapter reads.
 */
package com.melrerex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.helper.CiyuanInviteFriendShareHelper;
import com.melrerex.base.notification.InvitationUserItemView;
import com.melrerex.model.ContactInfo;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.bean.LZWeibo;
import com.melrerex.base.bean.LZWeiboData;
import com.melrerex.util.ContactUtil;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.base.view.SelectTagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: FindFriendActivity
 * @Description: 添加好友界面的activity
 */
public class FindFriendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, SelectTagView.TagSelectCallback {

    /**
     * 已加入次元的条目类型
     */
    private static final int ALREADY_CIYUAN_TYPE = 0;

    /**
     * 分组标题的pinned section
     */
    private static final int SECTION_TYPE = 2;

    /**
     * 邀请好友被邀请的类型
     */
    private static final int INVITATION_TYPE = 1;

    /**
     * 当前选中的标签
     */
    private int currentSelect = SELECT_SINA;

    /**
     * 新浪好友标识
     */
    private static final int SELECT_SINA = 3;

    /**
     * 手机通迅录标识
     */
    private static final int SELECT_PHONE = 4;

    /**
     * 显示新浪登陆提示
     */
    private static final int SHOW_TIPS = 10;

    /**
     * 隐藏新浪登陆提示
     */
    private static final int HIDE_TIPS = 11;

    /**
     * 已加入次元的好友的list
     */
    private List<LZUser> alreadyInCiyuanUsersForWeibo = new ArrayList<LZUser>();

    /**
     * 已加入次元的 通讯录朋友
     */
    private List<LZUser> alreadyInCiyuanUsersForPhone = new ArrayList<LZUser>();

    /**
     * 当前视图
     */
    private View findFriendView;

    /**
     * 未授权按钮
     */
    private TextView operationTextView;

    /**
     * 新浪好友列表的adapter
     */
    private SinaFriendAdapter sinaFriendAdapter;

    /**
     * 电话联系人Adapter
     */
    private PhoneAdapter phoneAdapter;

    /**
     * 搜索结果的adapter
     */
    private SearchAdapter searchAdapter;

    /**
     * 好友列表的listview
     */
    private ListView findFriendListView;

    /**
     * 可以滑动加载的listview
     */
    private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;

    /**
     * 新浪微博api的list和多余数据
     */
    private LZWeiboData lzWeiboData;

    /**
     * 是否正在等待新浪回调
     */
    private boolean isGettingWeiboCallback = false;

    /**
     * 微博是否验证
     */
    private boolean isValid = false;

    /**
     * 是否已经取到过新浪好友
     */
    private boolean alreadyCompleteForWeibo = false;


    /**
     * 搜索view
     */
    private SearchView searchView;

    /**
     * 没有搜索到结果时
     */
    private TextView noResultTipTextView;

    /**
     * 手机联系人
     */
    private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

    /**
     * 用来显示界面的handler
     */
    private Handler disPlayHandler = new Handler() {

        // Runs on the looper of the thread that built the activity, so SDK callbacks can change
        // views by sending SHOW_TIPS or HIDE_TIPS here instead of touching them directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 显示提示
                case SHOW_TIPS:
                    // The prompt comes back so the user can tap the operation button to retry, and
                    // onRefreshComplete stops the spinner that checkIsAuthorize or HIDE_TIPS
                    // started.
                    tipsLinearLayout.setVisibility(View.VISIBLE);
                    pullToRefreshPinnedSectionListView.onRefreshComplete();
                    break;
                // 取消提示
                case HIDE_TIPS:
                    tipsLinearLayout.setVisibility(View.GONE);
                    // Sent only from onResume while a Sina request is pending, so the spinner
                    // stays up until a callback sends SHOW_TIPS or the friend list arrives.
                    pullToRefreshPinnedSectionListView.setRefreshing();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 提示的左侧icon
     */
    private ImageView iconImageView;

    /**
     * 切换新浪微博和通讯录的标签view
     */
    private SelectTagView selectTagView;

    /**
     * 提示文字
     */
    private TextView tipsTextView;

    /**
     * 提示的linearlayout
     */
    private LinearLayout tipsLinearLayout;

    /**
     *  电话联系人搜索集合
     */
    private List<Object> searchListForPhone = new ArrayList<Object>();

    /**
     *  微博好友搜索集合
     */
    private List<Object> searchListForWeibo = new ArrayList<Object>();

    /**
     * 根据手机号获取已加入次元用户的回调
     */
    private UserManager.UserCallback getUserByPhoneCallback = new UserManager.UserCallback() {
        @Override
        public void onResponse(List<LZUser> phoneUserList) {
            // Replaces the list reference, so PhoneAdapter and doSearch see the server's users
            // from now on. Each contact is then matched to the first user whose phone string
            // equals its number exactly. That user gets the contact's name, and the contact is
            // removed. Example: contacts A and B, and the server returns one user with B's number:
            // the user is named B, contactInfos keeps only A, and PhoneAdapter shows 1 + 1 + 2 = 4
            // rows.
            FindFriendActivity.this.alreadyInCiyuanUsersForPhone = phoneUserList;
            Iterator<ContactInfo> contactInfosIterator = contactInfos.iterator();
            while(contactInfosIterator.hasNext()) {
                ContactInfo contactInfo = contactInfosIterator.next();
                for (int i = 0; i < alreadyInCiyuanUsersForPhone.size(); i++) {
                    if (alreadyInCiyuanUsersForPhone.get(i).getPhone().equals(contactInfo.getPhoneNumber())){
                        alreadyInCiyuanUsersForPhone.get(i).setContactName(contactInfo.getName());
                        // Removing through the iterator keeps the loop over contactInfos valid,
                        // and the break stops after the first match so a contact is removed at
                        // most once.
                        contactInfosIterator.remove();
                        break;
                    }
                }
            }
            // The contact list has no pages, so pulls are turned off once the server answers, on
            // success and on error alike.
            pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            phoneAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // On error the registered list keeps its previous contents, so the contacts read in
            // getContacts all stay in the invite section.
            pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            phoneAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 根据微博id获取已加入次元用户的回调
     */
    private UserManager.UserCallback getUserByWeiboCallback = new UserManager.UserCallback() {
        @Override
        public void onResponse(List<LZUser> users) {
            Log.i("weibo", "onResponse");
            // Appends rather than replaces: the list is cleared only when cursor 0 is loaded, so
            // registered users from every page add up. Each loaded friend whose idstr equals any
            // accumulated user's weiboId is then removed, so it shows only under the registered
            // header.
            alreadyInCiyuanUsersForWeibo.addAll(users);
            Iterator<LZWeibo> lzWeiboIterator = lzWeiboData.getWeibos().iterator();
            while (lzWeiboIterator.hasNext()) {
                LZWeibo lzWeibo = lzWeiboIterator.next();
                for (int i = 0; i < alreadyInCiyuanUsersForWeibo.size(); i++) {
                    if (lzWeibo.getIdstr().equals(alreadyInCiyuanUsersForWeibo.get(i).getWeiboId())) {
                        lzWeiboIterator.remove();
                        break;
                    }
                }
            }
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            // Pull-up is enabled or disabled according to the next cursor stored from the last
            // page.
            changListViewMode();
            sinaFriendAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // On error the weibo list is left unfiltered, so friends who are already registered
            // stay in the invite section.
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changListViewMode();
            sinaFriendAdapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inflated root is kept in findFriendView because onRightButtonClick anchors the
        // invite popup to it.
        super.onCreate(savedInstanceState);
        findFriendView = LayoutInflater.from(this).inflate(R.layout.find_friend, null);
        setContentView(findFriendView);
        init();
        // Registered after init and paired with the unregister in onDestroy; Android throws
        // IllegalArgumentException when a receiver that was never registered is unregistered, so
        // the two must stay matched.
        registerReceiver(inviteFriendDoneReceiver, new IntentFilter("inviteFriendDone"));
    }

    /** The fifth invitation (AppSettingValueUtil.inviteFriendCountOperation) completes the invite mission. */
    private BroadcastReceiver inviteFriendDoneReceiver = new BroadcastReceiver() {
        // Reacts to any broadcast with the action "inviteFriendDone" by finishing the
        // "invite_friend" task; the intent's extras are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            TopicManager.getInstance().finishTask("invite_friend");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(inviteFriendDoneReceiver);
    }

    /**
     * @Title: init
     * @Description: 初始化
     */
    private void init() {
        // initViews must run before checkIsAuthorize, which sets the tips layout and the pull list
        // that it finds.
        initData();
        initViews();
        checkIsAuthorize();
    }

    /**
     * @Title: initData
     * @Description: 初始化数据
     */
    private void initData() {
        // SinaFriendAdapter reports zero rows while this object has no weibo list, and
        // getSinaFriendList fills it on the first completed page.
        lzWeiboData = new LZWeiboData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the activity comes back to the foreground while a Sina friend request still waits for
        // its callback, the prompt is hidden and the spinner shown. onComplete, onError and
        // onCancel each clear the flag.
        if (currentSelect == SELECT_SINA && isGettingWeiboCallback) {
            disPlayHandler.sendEmptyMessage(HIDE_TIPS);
        }
    }

    /**
     * @Title: initViews
     * @Description: 初始化views
     */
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
        // startSearch puts searchAdapter on the shared ListView and hides the title and tabs;
        // stopSearch puts back the adapter of the current tab and shows them again.
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void stopSearch() {
                titleBar.setVisibility(View.VISIBLE);
                selectTagView.setVisibility(View.VISIBLE);
                noResultTipTextView.setVisibility(View.GONE);
                // Only the adapter of the current tab comes back, so search results never stay on
                // screen after the search ends.
                switch (currentSelect) {
                    case SELECT_SINA:
                        findFriendListView.setAdapter(sinaFriendAdapter);
                        break;
                    case SELECT_PHONE:
                        findFriendListView.setAdapter(phoneAdapter);
                        break;
                    default:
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
            public void doSearch(String searchText) {
                // Matching ignores case by upper-casing both sides and checking for a substring.
                // Example: text "ab" matches nickname "xAbc" because "XABC" contains "AB".
                // Registered users are added before invite candidates, so they come first in the
                // results.
                switch (currentSelect) {
                    case SELECT_SINA:
                        searchListForWeibo.clear();
                        for(int i = 0; i < alreadyInCiyuanUsersForWeibo.size(); i++) {
                            if (alreadyInCiyuanUsersForWeibo.get(i).getNickName().toUpperCase().contains(searchText.toUpperCase())) {
                                searchListForWeibo.add(alreadyInCiyuanUsersForWeibo.get(i));
                            }
                        }
                        if (lzWeiboData.getWeibos() != null) {
                            for(int i = 0; i < lzWeiboData.getWeibos().size(); i++) {
                                if (lzWeiboData.getWeibos().get(i).getName().toUpperCase().contains(searchText.toUpperCase())) {
                                    searchListForWeibo.add(lzWeiboData.getWeibos().get(i));
                                }
                            }
                        }
                        // The no-result tip appears only once a friend list has been loaded and
                        // nothing matched; before any load it stays hidden even for an empty
                        // result.
                        if (lzWeiboData.getWeibos() != null && searchListForWeibo.size() == 0) {
                            noResultTipTextView.setVisibility(View.VISIBLE);
                        } else {
                            noResultTipTextView.setVisibility(View.GONE);
                        }
                        searchAdapter.notifyDataSetChanged();
                        break;
                    case SELECT_PHONE:
                        searchListForPhone.clear();
                        for(int i = 0; i < alreadyInCiyuanUsersForPhone.size(); i++) {
                            // Phone users are matched by the contact name copied in
                            // getUserByPhoneCallback, not by their nickname.
                            if (alreadyInCiyuanUsersForPhone.get(i).getContactName().toUpperCase().contains(searchText.toUpperCase())) {
                                searchListForPhone.add(alreadyInCiyuanUsersForPhone.get(i));
                            }
                        }
                        for(int i = 0; i < contactInfos.size(); i++) {
                            if (contactInfos.get(i).getName().toUpperCase().contains(searchText.toUpperCase())) {
                                searchListForPhone.add(contactInfos.get(i));
                            }
                        }
                        // The tip follows the persisted contact permission flag, so before the
                        // user allows reading contacts an empty result shows no tip.
                        if (AppSettings.getBoolean("isAllowReadContact", false) && searchListForPhone.size() == 0) {
                            noResultTipTextView.setVisibility(View.VISIBLE);
                        } else {
                            noResultTipTextView.setVisibility(View.GONE);
                        }
                        searchAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
        setTitleMode(0);
        setTitle("添加好友 ");
        // The right button opens the invite popup through onRightButtonClick.
        titleBar.setRightButtonText("邀请好友");
        if (!TextUtils.isEmpty(lastActivityName)) {
            titleBar.setLeftButtonText(lastActivityName);
        }
        selectTagView.setLeftTagText("新浪微博");
        selectTagView.setRightTagText("手机通讯录");
        // onSelect maps position 0 to the Sina tab and 1 to the contacts tab, matching the left
        // and right texts set here.
        selectTagView.setTagSelectCallback(this);
        pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_find_friend);
        // Starts with both pull directions enabled; changListViewMode and the phone callbacks
        // later narrow this to pull-from-end or disabled.
        pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshPinnedSectionListView.setOnRefreshListener(this);
        // All three adapters take turns on this one inner ListView, so any adapter swap replaces
        // the whole visible list.
        findFriendListView = pullToRefreshPinnedSectionListView.getRefreshableView();
        sinaFriendAdapter = new SinaFriendAdapter();
        phoneAdapter = new PhoneAdapter();
        searchAdapter = new SearchAdapter();
        // The first adapter matches the default currentSelect of SELECT_SINA.
        findFriendListView.setAdapter(sinaFriendAdapter);
        operationTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the Sina tab a tap starts a fresh fetch from cursor 0. On the contacts tab it
                // saves the permission flag in AppSettings and reruns checkIsAuthorize, which then
                // reaches getContacts. The flag persists, so later visits load contacts without
                // asking.
                switch (currentSelect) {
                    case SELECT_SINA:
                        getSinaFriendList(0);
                        break;
                    case SELECT_PHONE:
                        AppSettings.putBoolean("isAllowReadContact", true);
                        checkIsAuthorize();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * @Title: getSinaFriendList
     * @Description: 获取新浪微博好友列表
     */
    private void getSinaFriendList(final int cursor) {
        // Initializes the SDK with the app key and the developer info from ToolUtil, attaches a
        // new listener, marks the request pending and asks for one page of friends starting at
        // cursor.
        Log.i("weibo", "getSinaFriendList");
        ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
        HashMap<String, Object> hashMap = ToolUtil.getSinaShareParams();
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, hashMap);
        Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // The pending flag is cleared in every callback so onResume stops showing the
                // spinner, and the prompt returns through the handler.
                isGettingWeiboCallback = false;
                Log.i("weibo", "onError" + throwable.toString());
                disPlayHandler.sendEmptyMessage(SHOW_TIPS);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                isGettingWeiboCallback = false;
                alreadyCompleteForWeibo = true;
                // Only friend-list answers are parsed; for any other action the flags above are
                // still updated but nothing is shown.
                if (action == Platform.ACTION_GETTING_FRIEND_LIST) {
                    // Each key is copied only when present, so a missing key keeps the value from
                    // the previous page. Example: an answer without "next_cursor" leaves the old
                    // next cursor in place for the next pull-up.
                    if (hashMap.containsKey("previous_cursor")) {
                        lzWeiboData.setPreviousCursor((Integer) hashMap.get("previous_cursor"));
                    }
                    if (hashMap.containsKey("total_number")) {
                        lzWeiboData.setTotalNumber((Integer) hashMap.get("total_number"));
                    }
                    if (hashMap.containsKey("users")) {
                        lzWeiboData.setUsersHashMaps((List<HashMap<String, String>>) hashMap.get("users"));
                    }
                    if (hashMap.containsKey("next_cursor")) {
                        lzWeiboData.setNextCursor((Integer) hashMap.get("next_cursor"));
                    }
                    // Each user map becomes one LZWeibo, and any field whose key is absent stays
                    // unset.
                    List<LZWeibo> lzWeiboList = new ArrayList<LZWeibo>();
                    for (int i = 0; i < lzWeiboData.getUsersHashMaps().size(); i++) {
                        HashMap<String, String> usersHashMap = lzWeiboData.getUsersHashMaps().get(i);
                        LZWeibo lzWeibo = new LZWeibo();
                        if (usersHashMap.containsKey("name")) {
                            lzWeibo.setName(usersHashMap.get("name"));
                        }
                        if (usersHashMap.containsKey("gender")) {
                            lzWeibo.setGender(usersHashMap.get("gender"));
                        }
                        if (usersHashMap.containsKey("idstr")) {
                            lzWeibo.setIdstr(usersHashMap.get("idstr"));
                        }
                        if (usersHashMap.containsKey("profile_image_url")) {
                            lzWeibo.setAvatarImageUrl(usersHashMap.get("profile_image_url"));
                        }
                        lzWeiboList.add(lzWeibo);
                    }
                    // The first page sets the list; later pages append to it, so the invite list
                    // grows as the user loads more. The SDK answers on its own thread, so the lists
                    // the adapter reads and the views change on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null == lzWeiboData.getWeibos() || cursor == 0) {
                                // Clearing before findUserByWeiboId stops a reload from cursor 0
                                // from duplicating the users that getUserByWeiboCallback appends
                                // with addAll.
                                alreadyInCiyuanUsersForWeibo.clear();
                                lzWeiboData.setWeibos(lzWeiboList);
                            } else {
                                lzWeiboData.getWeibos().addAll(lzWeiboList);
                            }
                            // The lookup sends every friend loaded so far, not only the new page,
                            // so earlier friends are checked again.
                            findUserByWeiboId();
                            Log.i("weibo", String.valueOf(lzWeiboData.getWeibos().size()));
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A cancelled request is handled like an error: the prompt comes back so the user
                // can start again.
                isGettingWeiboCallback = false;
                disPlayHandler.sendEmptyMessage(SHOW_TIPS);
            }
        });
        // Set before listFriend so that onResume, if it runs while the request is pending, sees
        // it; each listener callback resets it.
        isGettingWeiboCallback = true;
        // Asks for 30 friends per page starting at cursor; 0 means the first page. If an answer
        // carried next_cursor 30, a pull-up would pass 30 here for the next page.
        sinaPlatform.listFriend(30, cursor, null);
    }

    /**
     * @Title: findUserByWeiboId
     * @Description: 根据微博id找到注册过的用户
     */
    private void findUserByWeiboId() {
        // Joins the idstr of every loaded friend with commas and cuts the trailing comma. Example:
        // ids "11" and "22" give "11,22," and the request sends "11,22".
        Log.i("weibo", "findUserByWeiboId");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lzWeiboData.getWeibos().size(); i++) {
            builder.append(lzWeiboData.getWeibos().get(i).getIdstr() + ",");
        }
        Log.i("weibo", "findUserByWeiboId");
        // 没有微博好友时不请求服务器
        if (builder.length() == 0) {
            // With no friends the refresh is still ended and the list redrawn, so the spinner does
            // not stay up when no server request is sent.
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changListViewMode();
            sinaFriendAdapter.notifyDataSetChanged();
            return;
        }
        UserManager.getInstance().getUsersByWeiboIds(builder.substring(0, builder.length() - 1), getUserByWeiboCallback);
    }

    /**
     * @Title: getContacts
     * @Description: 获取手机联系人信息
     */
    private void getContacts() {
        // Contacts are read on the calling thread before any request is sent, and contactInfos is
        // replaced as a whole. Numbers are joined with commas, minus the trailing one. With no
        // contacts, no request is made and pulls are turned off.
        pullToRefreshPinnedSectionListView.setRefreshing();
        contactInfos = ContactUtil.getPhone(this);
        if (contactInfos.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < contactInfos.size(); i++) {
                builder.append(contactInfos.get(i).getPhoneNumber() + ",");
            }
            UserManager.getInstance().getUsersByPhones(builder.substring(0, builder.length() - 1), getUserByPhoneCallback);
        } else {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * @Title: checkIsAuthorize
     * @Description: 检查是否授权
     */
    private void checkIsAuthorize() {
        // The Sina branch checks whether the platform is already authorized. If not, the prompt
        // stays up and waits for the operation button; if so, the first page loads at once. The
        // contacts branch reads the persisted permission flag instead.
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

                if (AppSettings.getBoolean("isAllowReadContact", false)) {
                    tipsLinearLayout.setVisibility(View.GONE);
                    getContacts();
                } else {
                    tipsLinearLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @ClassName: SinaFriendAdapter
     * @Description: 新浪好友的adapter
     */
    private class SinaFriendAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * Row layout: a header, then the registered users, then a second header only when there
         * are registered users, then the invite candidates. Example: 2 registered and 3 to invite
         * give 2 + 3 + 2 = 7 rows; with no registered users, 3 to invite give 4 rows.
         */
        @Override
        public int getCount() {
            if (lzWeiboData == null || lzWeiboData.getWeibos() == null) {
                return 0;
            } else {
                int sectionCount = alreadyInCiyuanUsersForWeibo.size() == 0 ? 1 : 2;
                return alreadyInCiyuanUsersForWeibo.size() + lzWeiboData.getWeibos().size() + sectionCount;
            }
        }

        /**
         * Row data is looked up by position inside getView, so getItem and getItemId carry no
         * data.
         */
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
            // ListView needs every value from getItemViewType to lie between 0 and this count; the
            // three type constants 0, 1 and 2 fit.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // With n registered users, row 0 and row n + 1 are headers, rows 1 to n are registered
            // users and later rows are invites. With n = 0, every row after 0 is an invite.
            // Example: n = 2 gives header, user, user, header, invite and so on.
            int type = SECTION_TYPE;
            if (alreadyInCiyuanUsersForWeibo.size() == 0) {
                if (position == 0) {
                    type = SECTION_TYPE;
                } else {
                    type = INVITATION_TYPE;
                }
            } else {
                int sectionITem = alreadyInCiyuanUsersForWeibo.size() + 1;
                if (position == 0) {
                    type = SECTION_TYPE;
                } else if (position > 0 && position < sectionITem) {
                    type = ALREADY_CIYUAN_TYPE;
                } else if (position == sectionITem) {
                    type = SECTION_TYPE;
                } else if (position > sectionITem) {
                    type = INVITATION_TYPE;
                }
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The type decides which row view is created or reused. Because the list recycles by
            // type, a convertView passed in is always of the class the cast expects.
            int type = getItemViewType(position);
            View view = convertView;
            switch (type) {
                case ALREADY_CIYUAN_TYPE:
                    if (convertView == null) {
                        view = new SearchUserItemView(FindFriendActivity.this);
                    } else {
                        view = convertView;
                    }
                    ((SearchUserItemView) view).setUser(alreadyInCiyuanUsersForWeibo.get(position - 1));
                    break;
                case INVITATION_TYPE:
                    if (convertView == null) {
                        view = new InvitationUserItemView(FindFriendActivity.this);
                    } else {
                        view = convertView;
                    }
                    // Invite rows are offset by the registered users and the headers before them.
                    // Example: 2 registered, row 5 gives 5 - 2 - 2 = 1, the second loaded friend.
                    int sectionITem = alreadyInCiyuanUsersForWeibo.size() == 0 ? 1 : 2;
                    ((InvitationUserItemView) view).setInviteWeibo(lzWeiboData.getWeibos().get(position - alreadyInCiyuanUsersForWeibo.size() - sectionITem));
                    break;
                case SECTION_TYPE:
                    if (convertView == null) {
                        view = new SectionHeadView(FindFriendActivity.this);
                    } else {
                        view = convertView;

                    }
                    // getItemViewType marks only row 0 and row n + 1 as headers, and both receive
                    // a real title below, so the "section" default is not shown.
                    String title = "section";
                    if (alreadyInCiyuanUsersForWeibo.size() == 0) {
                        if (position == 0) {
                            title = "邀请加入次元";
                        }
                    } else {
                        int inviteSectionPosition = alreadyInCiyuanUsersForWeibo.size() + 1;
                        if (position == inviteSectionPosition) {
                            title = "邀请加入次元";
                        }
                        if (position == 0) {
                            title = "已加入次元";
                        }
                    }
                    ((SectionHeadView) view).setHeadIndex(title);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Headers are pinned, so the current section title sticks to the top while its rows
            // scroll.
            if (viewType == SECTION_TYPE) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * @ClassName: PhoneAdapter
     * @Description: 手机通讯录的adapter
     */
    private class PhoneAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            // Unlike SinaFriendAdapter, the second header appears only when both lists have
            // entries, and nothing at all is shown when both are empty. Example: 2 registered and
            // no contacts give 2 + 0 + 1 = 3 rows, so the invite header at row 3 is never reached.
            if (contactInfos == null || (contactInfos.size() == 0 && alreadyInCiyuanUsersForPhone.size() < 1)) {
                return 0;
            } else {
                int sectionCount = 1;
                if (alreadyInCiyuanUsersForPhone.size() != 0 && contactInfos.size() != 0) {
                    sectionCount++;
                }
                return alreadyInCiyuanUsersForPhone.size() + contactInfos.size() + sectionCount;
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
            // Same layout rule as SinaFriendAdapter: with n registered users, rows 0 and n + 1 are
            // headers; getCount decides whether row n + 1 exists.
            int type = SECTION_TYPE;
            if (alreadyInCiyuanUsersForPhone.size() == 0) {
                if (position == 0) {
                    type = SECTION_TYPE;
                } else {
                    type = INVITATION_TYPE;
                }
            } else {
                int sectionITem = alreadyInCiyuanUsersForPhone.size() + 1;
                if (position == 0) {
                    type = SECTION_TYPE;
                } else if (position > 0 && position < sectionITem) {
                    type = ALREADY_CIYUAN_TYPE;
                } else if (position == sectionITem) {
                    type = SECTION_TYPE;
                } else if (position > sectionITem) {
                    type = INVITATION_TYPE;
                }
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            switch (type) {
                case ALREADY_CIYUAN_TYPE:
                    if (convertView == null) {
                        view = new SearchUserItemView(FindFriendActivity.this);
                    } else {
                        view = convertView;
                    }
                    ((SearchUserItemView) view).setAlreadyInCiyuanForContact(alreadyInCiyuanUsersForPhone.get(position - 1));
                    break;
                case INVITATION_TYPE:
                    if (convertView == null) {
                        view = new InvitationUserItemView(FindFriendActivity.this);
                    } else {
                        view = convertView;
                    }
                    // Example: 1 registered user and row 3 give 3 - 1 - 2 = 0, the first contact
                    // left after matching.
                    int sectionITem = alreadyInCiyuanUsersForPhone.size() == 0 ? 1 : 2;
                    ((InvitationUserItemView) view).setInviteContact(contactInfos.get(position - alreadyInCiyuanUsersForPhone.size() - sectionITem));
                    break;
                case SECTION_TYPE:
                    if (convertView == null) {
                        view = new SectionHeadView(FindFriendActivity.this);
                    } else {
                        view = convertView;

                    }
                    String title = "section";
                    if (alreadyInCiyuanUsersForPhone.size() == 0) {
                        if (position == 0) {
                            title = "邀请加入次元";
                        }
                    } else {
                        int inviteSectionPosition = alreadyInCiyuanUsersForPhone.size() + 1;
                        if (position == inviteSectionPosition) {
                            title = "邀请加入次元";
                        }
                        if (position == 0) {
                            title = "已加入次元";
                        }
                    }
                    ((SectionHeadView) view).setHeadIndex(title);
                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            if (viewType == SECTION_TYPE) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * @ClassName: SearchAdapter
     * @Description: 搜索adapter
     */
    private class SearchAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            // The count comes from the search list of the current tab, which doSearch fills before
            // calling notifyDataSetChanged.
            int count = 0;
            switch (currentSelect) {
                case SELECT_SINA:
                    count = searchListForWeibo.size();
                    break;
                case SELECT_PHONE:
                    count = searchListForPhone.size();
                    break;
                default:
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
            // Search lists mix types: LZUser entries are registered users, and any other entry is
            // an LZWeibo or a ContactInfo to invite. The casts in getView depend on this split
            // matching how doSearch fills the lists.
            int type = 0;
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
                default:
                    break;
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            // Each tab and type pair has its own row setup, the same as in the tab's own adapter,
            // minus the headers.
            switch (currentSelect) {
                case SELECT_SINA:
                    switch (type) {
                        case ALREADY_CIYUAN_TYPE:
                            if (convertView == null) {
                                view = new SearchUserItemView(FindFriendActivity.this);
                            } else {
                                view = convertView;
                            }
                            ((SearchUserItemView) view).setUser((LZUser) searchListForWeibo.get(position));
                            break;
                        case INVITATION_TYPE:
                            if (convertView == null) {
                                view = new InvitationUserItemView(FindFriendActivity.this);
                            } else {
                                view = convertView;
                            }
                            ((InvitationUserItemView) view).setInviteWeibo((LZWeibo) searchListForWeibo.get(position));
                            break;
                        default:
                            break;
                    }

                    break;
                case SELECT_PHONE:
                    switch (type) {
                        case ALREADY_CIYUAN_TYPE:
                            if (convertView == null) {
                                view = new SearchUserItemView(FindFriendActivity.this);
                            } else {
                                view = convertView;
                            }
                            ((SearchUserItemView) view).setAlreadyInCiyuanForContact((LZUser) searchListForPhone.get(position));
                            break;
                        case INVITATION_TYPE:
                            if (convertView == null) {
                                view = new InvitationUserItemView(FindFriendActivity.this);
                            } else {
                                view = convertView;
                            }
                            ((InvitationUserItemView) view).setInviteContact((ContactInfo) searchListForPhone.get(position));
                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
            return view;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Search results have no header rows, so nothing is pinned.
            return false;
        }
    }

    @Override
    public void onRightButtonClick() {
        // A new helper is built on each tap, and its popup is anchored to the root view kept from
        // onCreate.
        CiyuanInviteFriendShareHelper ciyuanInviteFriendShareHelper = new CiyuanInviteFriendShareHelper(this);
        ciyuanInviteFriendShareHelper.showPopup(findFriendView);
    }

    /**
     * A pull-down starts no load; Sina reloads happen through checkIsAuthorize and the operation
     * button.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Loads the page after the last one received. Only the Sina tab loads pages; on the phone
        // tab the pull just ends.
        if (currentSelect != SELECT_SINA) {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            return;
        }
        // Uses the next cursor stored by the last completed page.
        getSinaFriendList(lzWeiboData.getNextCursor());
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    public void onSelect(int position) {
        switch (position) {
            // 新浪微博
            case 0:
                iconImageView.setImageResource(R.drawable.sina_icon);
                tipsTextView.setText(getResources().getString(R.string.get_sina_friend_tips));
                operationTextView.setText(getResources().getString(R.string.get_sina_operation));
                currentSelect = SELECT_SINA;
                findFriendListView.setAdapter(sinaFriendAdapter);
                // Until one Sina fetch has completed, selecting the tab runs the full check and
                // fetch. After that, the cached list is shown and only the prompt and pull mode
                // are refreshed, with no new request.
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
            // 手机通讯录
            case 1:
                iconImageView.setImageResource(R.drawable.friend_cata_pic);
                // Two phrases of the tips text are colored. Both must occur in the string
                // resource, since indexOf returns -1 when a phrase is absent and setSpan needs a
                // valid start.
                int color = getResources().getColor(R.color.topic_tag_bg);
                SpannableString spannableString = new SpannableString(getResources().getString(R.string.get_friend_tips));
                int ciyuanIndex = getResources().getString(R.string.get_friend_tips).indexOf("次元");
                // The end offsets add 2 and 4, the lengths of the two phrases searched for.
                spannableString.setSpan(new ForegroundColorSpan(color), ciyuanIndex, ciyuanIndex + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                int anythingIndex = getResources().getString(R.string.get_friend_tips).indexOf("任何资料");
                spannableString.setSpan(new ForegroundColorSpan(color), anythingIndex, anythingIndex + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tipsTextView.setText(spannableString);
                operationTextView.setText(getResources().getString(R.string.get_friend_operation));
                currentSelect = SELECT_PHONE;
                findFriendListView.setAdapter(phoneAdapter);
                // checkIsAuthorize runs on every switch to this tab, so contacts are read and
                // matched again each time once reading is allowed.
                checkIsAuthorize();
                break;
            default:
                break;
        }

    }

    /**
     * @Title: changListViewMode
     * @Description: 更改ListView的模式由于开始默认是有加载更多
     */
    private void changListViewMode() {
        // A next cursor of 0 means there are no more pages, so pulls are turned off; any other
        // value keeps pull-up loading. Example: next cursor 60 enables pull-from-end, and the next
        // pull fetches from 60.
        if (lzWeiboData.getNextCursor() == 0) {
            pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

}
