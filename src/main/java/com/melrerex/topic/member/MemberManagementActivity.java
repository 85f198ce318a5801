/*
 * Shows a topic's members as a pinned-section list of core members and ordinary members, in one of
 * three modes picked by the "type" extra: managing members, choosing users to invite into a group
 * chat, or choosing users to hand back to the caller. onCreate reads the extras, builds the views
 * and fires the core-member and member requests; both refresh callbacks set a flag, and the row
 * list is rebuilt only once both have answered. Paging, search and sub-screen results edit the
 * shared lists and rebuild rows or notify the adapters, while changeListviewMode keeps pull-up
 * loading tied to the active cursor.
 */
package com.melrerex.topic.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.widget.popup.PopupMemberManagement;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.IM.manager.IMManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.utils.NewsListHelper;
import com.melrerex.erciyuan.News.view.UserItemView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.helper.CiyuanMemberManagementPopHelper;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.ListUtil;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.base.view.SectionHeadView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the pull-to-refresh listener so a pull-up gesture reaches
 * onPullUpToLoadMore, which pages either the member list or the current search depending on
 * isSearchMode.
 */
public class MemberManagementActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    
    /**
     * Mode values read from the "type" intent extra; MANAGE_TYPE is kept when the extra is absent,
     * and currentType decides the title, the row binding, which users are filtered out and what
     * the right title button does.
     */
    public static final int MANAGE_TYPE = 100;//进来是管理原有圈成员
    public static final int INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE = 101;//邀请用户加入群
    public static final int SELECT_TOPIC_USERS = 102;
    
    /**
     * Row view types for the main adapter. ListView's recycler needs every value to be below
     * getViewTypeCount, which returns 5, so 0 to 4 are the only usable values; the two section
     * types, 0 and 2, are the rows isItemViewTypePinned pins.
     */
    private static final int ADD_CORE_MEMBER_TYPE = 4;
    private static final int CORE_MEMBER_SECTION_TYPE = 0;
    private static final int CORE_MEMBER_TYPE = 1;
    private static final int NORMAL_MEMBER_SECTION_TYPE = 2;
    private static final int NORMAL_MEMBER_TYPE = 3;
    
    /**
     * Request codes for the sub-screens launched from the add row and the management popup;
     * onActivityResult dispatches on them to decide how the returned list is merged.
     */
    public static final int ADD_USER_TOPIC_TITLE_REQUEST_CODE = 10;
    public static final int REMOVE_CORE_MEMEBER_REQUEST_CODE = 11;
    public static final int EDIT_CORE_MEMBER_TOPIC_TITLE_REQUEST_CODE = 12;
    public static final int SORT_CORE_MEMBER_REQUEST_CODE = 13;
    public static final int REMOVE_MEMEBER_REQUEST_CODE = 14;
    
    /**
     * Shared placeholder rows put into dataList as the two section headers and the add-core-member
     * row; each reports a fixed item type and ignores setItemType, so the same instance can be
     * added on every rebuild.
     */
    private GetItemTypeable coreMemberSection;
    private GetItemTypeable normalMemberSection;
    private GetItemTypeable addMemberViewType;
    
    private LZGroupChatData groupChatData;
    private LZTopic topic;
    private int topicColor;
    private LZProgressDialog progressDialog;
    private PullToRefreshPinnedSectionListView pullToRefreshPinnedSectionListView;
    private SearchViewGroup searchViewGroup;
    private SearchView searchView;
    private ListView memberListView;
    private CiyuanMemberManagementPopHelper memberManagementPopHelper;
    
    
    private MemberManagementAdapter adapter;
    private SearchMemberAdapter searchMemberAdapter;
    
    /**
     * Page data from the two refresh requests; the UserData fields keep the whole response so its
     * next cursor can drive paging, while the lists are what setUpDatalist turns into rows.
     */
    private List<LZUser> coreMemberList;
    private UserData coreMemberData;
    private List<LZUser> followers;
    private UserData followersData;
    private UserData searchUserData;
    private List<LZUser> searchUsers;
    
    /**
     * Flattened rows for the main adapter: section headers, tagged users and the add row, rebuilt
     * by setUpDatalist and appended to directly by member paging.
     */
    private List<GetItemTypeable> dataList = new ArrayList<GetItemTypeable>();
    
    /**
     * isSearching drops new queries while one search request is in flight; isSearchMode decides
     * which adapter is attached and which cursor changeListviewMode and onPullUpToLoadMore use.
     */
    private boolean isSearching = false;
    private boolean isSearchMode = false;
    private String query = "";
    /**
     * Users picked in the two selection modes; it starts empty, isUserSelected checks it while
     * binding rows, and its size is shown in the right title button.
     */
    private List<LZUser> selectUsers = new ArrayList<LZUser>();
    private boolean isManager = false;
    private boolean isCoreMember = false;
    /**
     * Reset by getNewData and set by the refresh callbacks on both success and error, so
     * checkIsAllRefreshOperationComplete always sees both become true after a refresh.
     */
    private boolean isGetCoreMemberComplete = false;
    private boolean isGetNormalMemberComplete = false;
    private int currentType = MANAGE_TYPE;
    /**
     * Topic manager taken from the topic; prepended again to core lists returned by sub-screens,
     * which are given the list without the manager.
     */
    private LZUser manager;

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before init because initViews already uses currentType, isManager and
        // topicColor to set up the title bar.
        if (getIntent().hasExtra("type")) {
            currentType = getIntent().getIntExtra("type", MANAGE_TYPE);
        }
        if (getIntent().hasExtra("groupChatData")) {
            groupChatData = (LZGroupChatData) getIntent().getSerializableExtra("groupChatData");
        }
        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }
        // isManager compares the stored "uid" setting, which defaults to -1 when absent, with the
        // topic manager's id; without a topic or manager it stays false.
        if (topic != null && topic.getManager() != null) {
            manager = topic.getManager();
            if (AppSettings.getLong("uid", -1L) == topic.getManager().getId()) {
                isManager = true;
            } else {
                isManager = false;
            }
        }
        // topicColor stays 0 without a topic; getNewData calls topic.getId(), so the activity
        // needs the "topic" extra to load anything.
        if (topic != null) {
            topicColor = TopicColorUtil.getTopicColor(topic);
        }
        setContentView(R.layout.member_management_view);
        init();
    }
    
    /**
     * Order matters: the placeholder rows must exist before setUpDatalist runs, and the views and
     * adapters must exist before the request callbacks call notifyDataSetChanged and
     * changeListviewMode.
     */
    private void init() {
        initSectionTypeModel();
        initViews();
        getNewData();
    }

    private void initSectionTypeModel() {
        coreMemberSection = new GetItemTypeable() {

            @Override
            public int getItemType() {
                return CORE_MEMBER_SECTION_TYPE;
            }

            @Override
            public void setItemType(int itemType) {

            }
        };
        normalMemberSection = new GetItemTypeable() {

            @Override
            public int getItemType() {
                return NORMAL_MEMBER_SECTION_TYPE;
            }

            @Override
            public void setItemType(int itemType) {
            }
        };
        // Added to dataList only when the current user is the topic manager and the screen is in
        // manage mode, between the core members and the ordinary members.
        addMemberViewType = new GetItemTypeable() {

            @Override
            public int getItemType() {
                return ADD_CORE_MEMBER_TYPE;
            }

            @Override
            public void setItemType(int itemType) {

            }
        };
    }
    
    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        pullToRefreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.member_listview);
        pullToRefreshPinnedSectionListView.setOnRefreshListener(this);
        // Pull-up starts enabled; once data arrives changeListviewMode disables it when there is
        // no data or the cursor reads "0".
        pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        memberListView = pullToRefreshPinnedSectionListView.getRefreshableView();
        NewsListHelper.initListView(this, memberListView);
        searchViewGroup = (SearchViewGroup) findViewById(R.id.search_view_group);
        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
        searchView.setHintText("搜索成员");
        searchView.setNeedCancleChange(0);
        searchView.setTheSearchTextCenter();
        // Taps on the search bar are routed to startSearch instead of the view's own click
        // handling.
        searchView.interruptOriginalClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                searchView.startSearch();
            }
        });
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void stopSearch() {
                // Leaving search puts the member adapter back and recomputes the pull mode from
                // the members' cursor rather than the search cursor.
                isSearchMode = false;
                memberListView.setAdapter(adapter);
                changeListviewMode();
            }

            @Override
            public void startSearch() {
                // Entering search attaches the search adapter, which still shows any earlier
                // search results until a new query returns.
                isSearchMode = true;
                memberListView.setAdapter(searchMemberAdapter);
                changeListviewMode();
            }

            @Override
            public void doSearch(String key) {
                // Empty keys are ignored, and a new key is dropped while a search is pending; the
                // accepted key is kept in query so load-more pages the same search.
                if (!TextUtils.isEmpty(key) && !isSearching) {
                    query = key;
                    searchUser(key);
                }
            }
        });
        setTitleMode(0);
        titleBar.setLeftButtonDrawable(R.drawable.white_close_icon);
        titleBar.setTitleTextColor(getResources().getColor(R.color.white));
        titleBar.setRightButtonTextColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundColor(topicColor);
        // In manage mode the first title setup assumes the user is not a core member;
        // checkIsAllRefreshOperationComplete redoes it once the core list is known.
        switch (currentType) {
            case MANAGE_TYPE:
                setTitleBarForManageType(isManager, false);
            break;

            case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
                setTitle("选择成员");
            break;
            
            case SELECT_TOPIC_USERS:
                setTitle("选择用户");
            break;
        }
        
        setStatusBarTintColor(topicColor);
        adapter = new MemberManagementAdapter();
        searchMemberAdapter = new SearchMemberAdapter();
        memberListView.setAdapter(adapter);
    }
    
    
    
    /**
     * Shows the progress dialog and clears both completion flags before issuing both requests with
     * cursor "0"; the two responses may arrive in either order.
     */
    private void getNewData() {
        showOrDimissDialogInBase(progressDialog, true);
        isGetCoreMemberComplete = false;
        isGetNormalMemberComplete = false;
        TopicManager.getInstance().getCoreMembers(String.valueOf(topic.getId()), "0", coreMemberRefreshUserListCallback);
        TopicManager.getInstance().getMembers(String.valueOf(topic.getId()), "0", followersRefreshUserListCallback);
    }
    
    /**
     * Managers and core members get the menu button, which onTitleRightClick turns into the
     * management popup; everyone else gets the add button, which opens the invite screen.
     */
    private void setTitleBarForManageType(boolean isManager, boolean isCoreMember) {
        if (isManager || isCoreMember) {
            setTitle("成员管理");
            titleBar.setRightButtonDrawable(R.drawable.white_vertical_three_dot);
            titleBar.setBothSizeViewRangeBigger();
        } else {
            setTitle("次元成员");
            titleBar.setRightButtonDrawable(R.drawable.member_management_add_icon);
            titleBar.setBothSizeViewRangeBigger();
        }
    }
    
    /**
     * Pages ordinary members from followersData's next cursor; changeListviewMode disables pull-up
     * when followersData is null or its cursor is "0", which the code treats as the last page.
     */
    private void loadMoreData() {
        TopicManager.getInstance().getMembers(String.valueOf(topic.getId()), followersData.getNextCursor(), followersLoadMoreUserListCallback);
    }
    
    /**
     * isSearching is cleared by searchUserListCallback on both success and error, which lets the
     * next query through.
     */
    private void searchUser(String key) {
        isSearching = true;
        TopicManager.getInstance().searchMembers(String.valueOf(topic.getId()), key, "0", searchUserListCallback);
    }
    
    /**
     * Continues the stored query from searchUserData's cursor; pull-up is disabled while
     * searchUserData is null.
     */
    private void loadMoreSearchData(String key) {
        TopicManager.getInstance().searchMembers(String.valueOf(topic.getId()), key, searchUserData.getNextCursor(), loadSearchUserListCallback);
    }
    
    /**
     * First page of ordinary members: stores the response for its cursor, strips the current user
     * in the selection modes, marks this half of the refresh done and lets the completion check
     * build rows once core members are in too.
     */
    private UserManager.UserListCallback followersRefreshUserListCallback = new UserManager.UserListCallback() {

        @Override
        public void onResponse(UserData response) {
            isGetNormalMemberComplete = true;
            followersData = response;
            if (response != null) {
                removeUsersByType(response.getUserList());
                followers = response.getUserList();
            } else {
                followers = null;
            }
            checkIsAllRefreshOperationComplete();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            isGetNormalMemberComplete = true;
            // An error clears the member data, so changeListviewMode disables pull-up and
            // setUpDatalist adds no ordinary-member section.
            followersData = null;
            followers = null;
            checkIsAllRefreshOperationComplete();
        }
    };
    
    /**
     * Next page of ordinary members: drops anyone already shown as a core member, strips the
     * current user in the selection modes and tags the rest before appending, so the adapter picks
     * the user row view for them.
     */
    private UserManager.UserListCallback followersLoadMoreUserListCallback = new UserManager.UserListCallback() {

        @Override
        public void onResponse(UserData response) {
            if (response != null) {
                removeRepeatMember(response.getUserList());
                removeUsersByType(response.getUserList());
                setUsersItemType(response.getUserList(), NORMAL_MEMBER_TYPE);
                followersData.setNextCursor(response.getNextCursor());
                followersData.addUserList(response.getUserList());
                // Appended straight to the end of dataList without a rebuild, because
                // ordinary-member rows are always the last block setUpDatalist produces.
                dataList.addAll(response.getUserList());
            }
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changeListviewMode();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) error.getErrors().get(0)));
        }
    };
    
    /**
     * Core members for the first load; setUpDatalist tags them later, so only the self-filter runs
     * here.
     */
    private UserManager.UserListCallback coreMemberRefreshUserListCallback = new UserManager.UserListCallback() {

        @Override
        public void onResponse(UserData response) {
            isGetCoreMemberComplete = true;
            coreMemberData = response;
            if (response != null) {
                removeUsersByType(response.getUserList());
                coreMemberList = response.getUserList();
            } else {
                coreMemberList = null;
            }
            checkIsAllRefreshOperationComplete();
        }

        // On error the previous core list and data are left as they were; only the completion flag
        // is set so the screen still finishes loading.
        @Override
        public void onErrorResponse(ErrorData error) {
            isGetCoreMemberComplete = true;
            checkIsAllRefreshOperationComplete();
        }
    };
    
    /**
     * Called by both refresh callbacks and acts only on the second. Example: core members answer
     * first, so only isGetCoreMemberComplete is true and nothing happens; when members answer,
     * both are true, the dialog closes, the title may change, and rows are built and shown.
     */
    private void checkIsAllRefreshOperationComplete() {
        if (isGetCoreMemberComplete && isGetNormalMemberComplete) {
            showOrDimissDialogInBase(progressDialog, false);
            // In manage mode with a non-empty core list, core membership is worked out from the
            // list and the title bar switched to the menu button if it applies.
            if (currentType == MANAGE_TYPE && (coreMemberList != null && coreMemberList.size() > 0)) {
                isCoreMember = NewsOperateUtil.isCoreMember(coreMemberList);
                setTitleBarForManageType(isManager, isCoreMember);
            }
            setUpDatalist();
            adapter.notifyDataSetChanged();
            changeListviewMode();
        }
    }
    
    /**
     * Rebuilds rows as core header, core users, optional add row, member header, members. Example:
     * managing as topic manager with core [M, A] and members [A, C, D] gives header, M, A, add
     * row, header, C, D, seven rows, after A is removed from the members.
     */
    private void setUpDatalist() {
        dataList.clear();
        if (coreMemberList != null && coreMemberList.size() > 0) {
            dataList.add(coreMemberSection);
            setUsersItemType(coreMemberList, CORE_MEMBER_TYPE);
            dataList.addAll(coreMemberList);
        }
        if (isManager && currentType == MANAGE_TYPE) {
            dataList.add(addMemberViewType);
        }
        if (followers != null) {
            // Edits followers in place, so the duplicate stays out of later rebuilds too; a
            // section header is added only when users remain after removal.
            removeRepeatMember(followers);
            if (followers.size() > 0) {
                dataList.add(normalMemberSection);
                setUsersItemType(followers, NORMAL_MEMBER_TYPE);
                dataList.addAll(followers);
            }
        }
    }
    
    /**
     * Removes from users, in place, every entry whose id equals some core member's id, checking
     * each core member against the whole list; returns at once if either list is null or empty.
     */
    private void removeRepeatMember(List<LZUser> users) {
        if (users == null || users.size() == 0) {
            return;
        }
        if (coreMemberList == null || coreMemberList.size() == 0) {
            return;
        }
        for (int i = 0; i < coreMemberList.size(); i++) {
            Iterator<LZUser> it = users.iterator();
            while (it.hasNext()) {
                if (it.next().getId() == coreMemberList.get(i).getId()) {
                    it.remove();
                }
            }
        }
    }
    
    /**
     * Uses the search cursor in search mode and the members' cursor otherwise; no data or a cursor
     * of "0" disables pull-up, any other cursor enables pulling from the end.
     */
    private void changeListviewMode() {
        if (pullToRefreshPinnedSectionListView == null) {
            return;
        }
        if (isSearchMode) {
            if (searchUserData == null) {
                pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                if (searchUserData.getNextCursor().equals("0")) {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        } else {
            if (followersData == null) {
                pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                if (followersData.getNextCursor().equals("0")) {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    pullToRefreshPinnedSectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
        }
    }
    
    /**
     * A new search replaces searchUsers outright and resets the cursor data; the current user is
     * filtered out in the selection modes before the adapter refreshes.
     */
    private UserManager.UserListCallback searchUserListCallback = new UserManager.UserListCallback() {

        @Override
        public void onResponse(UserData response) {
            isSearching = false;
            searchUserData = response;
            if (response != null) {
                removeUsersByType(response.getUserList());
                searchUsers = response.getUserList();
            } else {
                searchUsers = null;
            }
            searchMemberAdapter.notifyDataSetChanged();
            changeListviewMode();
        }

        // On error the previous search results remain listed; the flag is cleared so the user can
        // search again.
        @Override
        public void onErrorResponse(ErrorData error) {
            isSearching = false;
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) error.getErrors().get(0)));
        }
    };
    
    /**
     * Next page of the current search: only updates searchUserData's cursor and list, then stops
     * the refresh spinner and recomputes whether more pages can be pulled.
     */
    private UserManager.UserListCallback loadSearchUserListCallback = new UserManager.UserListCallback() {

        @Override
        public void onResponse(UserData response) {
            if (response != null) {
                searchUserData.setNextCursor(response.getNextCursor());
                searchUserData.addUserList(response.getUserList());
            }
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            changeListviewMode();
            searchMemberAdapter.notifyDataSetChanged();
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            pullToRefreshPinnedSectionListView.onRefreshComplete();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) error.getErrors().get(0)));
        }
    };

    /**
     * Left empty because the list only ever uses PULL_FROM_END or DISABLED, so a pull-down never
     * starts.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Uses the stored query, not the search box's current text, so the next page belongs to the
     * search already shown.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        if (isSearchMode) {
            loadMoreSearchData(query);
        } else {
            loadMoreData();
        }
    }
    
    /**
     * Shows dataList; each row's getItemType is its view type, so recycled views always match the
     * row kind, and section headers are pinned.
     */
    private class MemberManagementAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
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
            return 5;
        }
        
        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).getItemType();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused without checking its class because the ListView only
            // passes back views of the same item type.
            View view = null;
            final int viewType = getItemViewType(position);
            if (convertView == null) {
                view = createViewByItemType(viewType);
            } else {
                view = convertView;
            }
            
            switch (viewType) {
                // The add row needs no binding here; its click listener and colour are set when
                // createViewByItemType builds it.
                case CORE_MEMBER_SECTION_TYPE:
                    ((SectionHeadView) view).setHeadIndex("管理员");
                break;

                case CORE_MEMBER_TYPE:
                    setUserAndTopicForConvertView(view, position);
                break;
                
                case NORMAL_MEMBER_SECTION_TYPE:
                    ((SectionHeadView) view).setHeadIndex("普通成员");
                break;
                
                case NORMAL_MEMBER_TYPE:
                    setUserAndTopicForConvertView(view, position);
                break;
            }
            return view;
        }

        /**
         * Binds the user and topic, then per mode: manage mode shows the chat icon and wires chat;
         * the selection modes show the selection circle, whose state comes from selectUsers so
         * recycled views never keep an old selection.
         */
        private void setUserAndTopicForConvertView(View view, int position) {
            ((UserItemView) view).setUser((LZUser) dataList.get(position), topic);
            switch (currentType) {
                
                case MANAGE_TYPE:
                    ((UserItemView) view).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
                    ((UserItemView) view).setChatUserListener(chatUserListener);
                break;
                
                case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
                case SELECT_TOPIC_USERS:
                    boolean selected = isUserSelected((LZUser) dataList.get(position));
                    ((UserItemView) view).setSelectOrUnSelectUserListener(selectOrUnSelectUserListener);
                    ((UserItemView) view).setCircleImageviewVisibility(View.VISIBLE);
                    ((UserItemView) view).setCircleImageSelected(selected);
                break;
            }
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // 0 and 2 are CORE_MEMBER_SECTION_TYPE and NORMAL_MEMBER_SECTION_TYPE, the two header
            // rows.
            if (viewType == 0 || viewType == 2)
                return true;
            return false;
        }
        
        /**
         * Builds a fresh view for a type; types outside the five constants return null.
         */
        private View createViewByItemType(int viewType) {
            View result = null;
            switch (viewType) {
                
                case CORE_MEMBER_SECTION_TYPE:
                    result = new SectionHeadView(MemberManagementActivity.this);
                break;

                case CORE_MEMBER_TYPE:
                    result = new UserItemView(MemberManagementActivity.this, true);
                break;
                case NORMAL_MEMBER_SECTION_TYPE:
                    result = new SectionHeadView(MemberManagementActivity.this);
                break;
                
                case NORMAL_MEMBER_TYPE:
                    result = new UserItemView(MemberManagementActivity.this, true);
                break;
                
                case ADD_CORE_MEMBER_TYPE:
                    result = new MemberManagementAddMemberView(MemberManagementActivity.this);
                    result.setOnClickListener(addCoreMemberClickListener);
                    result.setBackgroundColor(topicColor);
                break;
            }
            return result;
        }
    }
    
    /**
     * 搜索用适配器
     */
    private class SearchMemberAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * Search adapter: a flat list of searchUsers with no headers, so nothing is pinned; rows
         * are bound the same way as the main adapter's user rows.
         */
        @Override
        public int getCount() {
            return searchUsers == null ? 0 : searchUsers.size();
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
        public boolean isItemViewTypePinned(int viewType) {
            return false;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = new UserItemView(MemberManagementActivity.this, true);
            } else {
                view = convertView;
            }
            
            ((UserItemView) view).setUser((LZUser) searchUsers.get(position), topic);
            // Same per-mode binding as the main adapter.
            switch (currentType) {
                case MANAGE_TYPE:
                    ((UserItemView) view).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
                    ((UserItemView) view).setChatUserListener(chatUserListener);
                break;
                
                case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
                case SELECT_TOPIC_USERS:
                    boolean selected = isUserSelected((LZUser) searchUsers.get(position));
                    ((UserItemView) view).setSelectOrUnSelectUserListener(selectOrUnSelectUserListener);
                    ((UserItemView) view).setCircleImageviewVisibility(View.VISIBLE);
                    ((UserItemView) view).setCircleImageSelected(selected);
                break;
            }
            
            return view;
        }
        
        
        
    }
    
    /**
     * Matches by id rather than by reference, so a user object from the search results counts as
     * selected when the same id was picked from the member list.
     */
    private boolean isUserSelected(LZUser user) {
        boolean result = false;
        for (int i = 0; i < selectUsers.size(); i++) {
            if (selectUsers.get(i).getId() == user.getId()) {
                result = true;
                break;
            }
        }
        return result;
    }


    @Override
    public void onTitleRightClick() {
        switch (currentType) {
            case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
                // Sends one share message per selected user pointing at the group chat; each
                // message is saved locally before being handed to the IM sender.
                int successNum = 0;
                if (selectUsers != null && selectUsers.size() > 0 && groupChatData != null) {
                    try {
                        // The link is built once with the group id and reused for every recipient.
                        String url = String.format("erciyuan://?action=view_group_chat_detail&group_id=%1$s", String.valueOf(groupChatData.getId()));
                        for (int i = 0; i < selectUsers.size(); i++) {
                            LZUser toUser = selectUsers.get(i);
                            JSONObject content = new JSONObject();
                            content.put("resource_thumb", (groupChatData.getCoverUrl() == null ? "" : groupChatData.getCoverUrl()));
                            content.put("resource_title", groupChatData.getName());
                            content.put("resource_link", url);
                            content.put("resource_content", "");
                            content.put("resource_type", "1");
                            if (topic != null && !TextUtils.isEmpty(topic.getColor())) {
                                content.put("color", topic.getColor());
                            }
                            LZMessage msg = new LZMessage();
                            msg.setContentType(4);
                            msg.setContentBody(content.toString());
                            msg.setMessageType(0);
                            // Time is stored in whole seconds, and the message is marked read
                            // because the current user is the sender.
                            msg.setTime(System.currentTimeMillis() / 1000);
                            msg.setReaded(true);
                            msg.setTo(toUser.getId());
                            msg.setChatUserId(toUser.getId());
                            
                            DatabaseControl.saveMessage(msg, toUser, false);
                            IMManager.getInstance().sendMessage(msg, null);
                        }
                        // only counted as sent when every message was built without error
                        successNum = 1;
                    } catch (JSONException e) {
                    }
                }
                // Runs and the screen closes whether or not anything was sent; the success toast
                // and conversation refresh only follow when successNum was set.
                ErCiYuanApp.getInstance().updateMessageState();
                if (successNum != 0) {
                    UIHelper.ToastGoodMessage(R.string.toast_share_success);
                    BroadCastUtil.refreshConversation(ErCiYuanApp.getInstance());
                }
                finish();
                
            break;
            
            case SELECT_TOPIC_USERS:
                // With no selection the activity finishes without setResult, so the caller gets
                // Android's default RESULT_CANCELED and no "users" extra.
                if (selectUsers != null && selectUsers.size() > 0) {
                    Intent intent = new  Intent();
                    intent.putExtra("users", (Serializable) selectUsers);
                    setResult(RESULT_OK, intent);
                }
                finish();
            break;

            case MANAGE_TYPE:
                if (isManager || isCoreMember) {
                    // The popup helper is created on first use and reused for later clicks.
                    if (memberManagementPopHelper == null) {
                        memberManagementPopHelper = new CiyuanMemberManagementPopHelper(this);
                        memberManagementPopHelper.setMemberManagementCallback(memberManagementCallback);
                    }
                    memberManagementPopHelper.show(isManager);
                } else {
                    ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(this, topic, false);
                }
                
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the lists untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ADD_USER_TOPIC_TITLE_REQUEST_CODE:
                if (data.hasExtra("coreMemberList")) {
                    List<LZUser> tempCoreMembers = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                    // The returned list is taken only when there was no core list yet or it grew.
                    // Example: 3 core members and 4 returned, so the new list replaces the old one
                    // and rows are rebuilt.
                    if (coreMemberList == null || tempCoreMembers.size() > coreMemberList.size()) {
                        replaceCoreMemberUsersAndRefreshData(tempCoreMembers);
                    }
                    
                }
            break;
            
            case REMOVE_CORE_MEMEBER_REQUEST_CODE:
                if (data.hasExtra("coreMemberList")) {
                    List<LZUser> tempCoreMembers = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                    // The sub-screen got the list without the manager, so the manager goes back at
                    // the head before comparing. Example: core [M, A, B, C] and returned [A, C]; 2
                    // < 4, list becomes [M, A, C], B loses its title and moves to the top of the
                    // members.
                    if (tempCoreMembers.size() < coreMemberList.size()) {
                        if (manager != null) {
                            tempCoreMembers.add(0, manager);
                        }
                        List<LZUser> removeUsers = new ArrayList<LZUser>();
                        for (int i = 0; i < coreMemberList.size(); i++) {
                            if (!tempCoreMembers.contains(coreMemberList.get(i))) {
                                coreMemberList.get(i).setTopicTitle("");
                                removeUsers.add(coreMemberList.get(i));
                            }
                        }
                        if (followers != null) {
                            followers.addAll(0, removeUsers);
                        }
                        
                        replaceCoreMemberUsersAndRefreshData(tempCoreMembers);
                    }
                    
                    
                }
            break;
            
            case EDIT_CORE_MEMBER_TOPIC_TITLE_REQUEST_CODE:
                if (data.hasExtra("coreMemberList")) {
                    List<LZUser> tempCoreMemberList = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                    
                    // The sub-screen was given the core list minus the manager, so an unchanged
                    // count comes back one shorter. Example: core [M, A, B] and returned [A', B'];
                    // 2 equals 3 - 1, so the list becomes [M, A', B'].
                    if (tempCoreMemberList.size() == coreMemberList.size() - 1) {
                        if (manager != null) {
                            tempCoreMemberList.add(0, manager);
                        }
                        replaceCoreMemberUsersAndRefreshData(tempCoreMemberList);
                        
                    }
                }
            break;
            
            case SORT_CORE_MEMBER_REQUEST_CODE:
                if (data.hasExtra("coreMemberList")) {
                    List<LZUser> tempCoreMemberList = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                    // Same size check as title editing: a reordered list without the manager is
                    // one shorter, and the manager is put back first.
                    if (tempCoreMemberList.size() == coreMemberList.size() - 1) {
                        if (manager != null) {
                            tempCoreMemberList.add(0, manager);
                        }
                        replaceCoreMemberUsersAndRefreshData(tempCoreMemberList);
                    }
                }
            break;
            
            case REMOVE_MEMEBER_REQUEST_CODE:
                // Removed users are taken out of all three lists, rows are rebuilt and both
                // adapters refreshed; the pull mode is not recomputed here.
                if (data.hasExtra("removedUsers")) {
                    List<LZUser> removeMemebers = (List<LZUser>) data.getSerializableExtra("removedUsers");
                    for (int i = 0; i < removeMemebers.size(); i++) {
                        if (followers != null) {
                            ListUtil.removeUserFromList(removeMemebers.get(i), followers);
                        }
                        if (searchUsers != null) {
                            ListUtil.removeUserFromList(removeMemebers.get(i), searchUsers);
                        }
                        if (coreMemberList != null) {
                            ListUtil.removeUserFromList(removeMemebers.get(i), coreMemberList);
                        }
                    }
                    setUpDatalist();
                    adapter.notifyDataSetChanged();
                    searchMemberAdapter.notifyDataSetChanged();
                }
            break;
        }
    }
    
    /**
     * Replaces the core list, rebuilds rows so tags and duplicate removal apply to the new list,
     * and recomputes the pull mode.
     */
    private void replaceCoreMemberUsersAndRefreshData(List<LZUser> users) {
        coreMemberList = users;
        setUpDatalist();
        adapter.notifyDataSetChanged();
        changeListviewMode();
    }
    
    /**
     * In the two selection modes removes, in place, every entry whose id equals the stored "uid",
     * so the current user is never offered as a choice; manage mode keeps the list unchanged, and
     * null or empty lists return at once.
     */
    private void removeUsersByType(List<LZUser> users) {
        if (users == null || users.size() == 0) {
            return;
        }
        switch (currentType) {
            case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
            case SELECT_TOPIC_USERS:
                long myUid = AppSettings.getLong("uid", -1L);
                Iterator<LZUser> it = users.iterator();
                while (it.hasNext()) {
                    if (it.next().getId() == myUid) {
                        it.remove();
                    }
                }
            break;
            default:
            break;
        }
    }
    
    /**
     * Copies the core list minus the entry whose id equals the topic manager's; sub-screens work
     * on this copy, which is why onActivityResult prepends the manager again.
     */
    private List<LZUser> getCoreMemberWithoutTopicManager() {
        List<LZUser> users = new ArrayList<LZUser>();
        for (int i = 0; i < coreMemberList.size(); i++) {
            if (coreMemberList.get(i).getId() != topic.getManager().getId()) {
                users.add(coreMemberList.get(i));
            }
        }
        return users;
    }
    
    /**
     * Writes the row type onto each user object, which getItemViewType reads back from dataList.
     */
    private void setUsersItemType(List<LZUser> users, int type) {
        for (int i = 0; i < users.size(); i++) {
            users.get(i).setItemType(type);
        }
    }
    
    /**
     * Type 0 opens the screen for removing core members and 1 the screen for editing their titles;
     * the type is passed on, and each has its own request code so onActivityResult merges the
     * result differently.
     */
    private void gotoCoreMemberEditOrRemoveActivity(int type) {
        switch (type) {
            case 0:
                ActivityLauncher.startToCoreMemberEditOrRemoveActivityWithResult(this, getCoreMemberWithoutTopicManager(), topic, type, REMOVE_CORE_MEMEBER_REQUEST_CODE);
            break;
            
            case 1:
                ActivityLauncher.startToCoreMemberEditOrRemoveActivityWithResult(this, getCoreMemberWithoutTopicManager(), topic, type, EDIT_CORE_MEMBER_TOPIC_TITLE_REQUEST_CODE);
            break;
        }
    }
    
    /**
     * Passes the current core list so the add screen can return an extended list, which
     * onActivityResult accepts only if it is longer.
     */
    private View.OnClickListener addCoreMemberClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            ActivityLauncher.startToAddCoreMemberActivityWithResult(MemberManagementActivity.this, topic, coreMemberList, ADD_USER_TOPIC_TITLE_REQUEST_CODE);
        }
    };
    
    /**
     * Popup actions from the management menu; each one closes the popup before launching its
     * screen.
     */
    private PopupMemberManagement.MemberManagementCallback memberManagementCallback = new PopupMemberManagement.MemberManagementCallback() {

        @Override
        public void onEditMemberTag() {
            memberManagementPopHelper.dismissPopup();
            gotoCoreMemberEditOrRemoveActivity(1);
        }

        @Override
        public void onInviteMember() {
            memberManagementPopHelper.dismissPopup();
            ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(MemberManagementActivity.this, topic);
        }

        @Override
        public void onRemoveCoreMember() {
            memberManagementPopHelper.dismissPopup();
            gotoCoreMemberEditOrRemoveActivity(0);
        }

        @Override
        public void onRemoveNormalMember() {
            memberManagementPopHelper.dismissPopup();
            // Stays null when the current user is the topic manager or the core list is empty;
            // otherwise a separate copy of the core list is passed.
            List<LZUser> tempCoreMemberList = null;
            if (!isManager && isCoreMember) {//只有当前用户是普通核心成员时才传入核心成员列表
                if (coreMemberList != null && coreMemberList.size() > 0) {
                    tempCoreMemberList = new ArrayList<LZUser>();
                    for (int i = 0; i < coreMemberList.size(); i++) {
                        tempCoreMemberList.add(coreMemberList.get(i));
                    }
                }
                
            }
            ActivityLauncher.startToRemoveNormalMemberActivityWithResult(MemberManagementActivity.this, topic, tempCoreMemberList, REMOVE_MEMEBER_REQUEST_CODE);
            
        }

        @Override
        public void onSortCoreMember() {
            memberManagementPopHelper.dismissPopup();
            // The sort screen works without the manager, whose place at the head is restored when
            // its result comes back.
            List<LZUser> coreMemberListWithoutTopicManager = getCoreMemberWithoutTopicManager();
            ActivityLauncher.startToSortTopicMemberActivityWithResult(MemberManagementActivity.this, topic, coreMemberListWithoutTopicManager, SORT_CORE_MEMBER_REQUEST_CODE);
        }

        public void onCancel() {
            memberManagementPopHelper.dismissPopup();
        }
        
    };
    
    private UserItemView.ChatUserListener chatUserListener = new UserItemView.ChatUserListener() {
        
        @Override
        public void onChat(LZUser user) {
            // A null user only shows a toast; otherwise the chat screen opens for that user.
            if (user == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_user);
            } else {
                ActivityLauncher.startToIMActivity(MemberManagementActivity.this, user);
            }
        }
    };
    
    private UserItemView.SelectOrUnSelectUserListener selectOrUnSelectUserListener = new UserItemView.SelectOrUnSelectUserListener() {
        
        @Override
        public void onSelect(boolean isSelected, LZUser user) {
            // Removing first and re-adding only when selected makes the list follow the latest
            // toggle; a re-selected user moves to the end.
            selectUsers.remove(user);
            if (isSelected) {
                selectUsers.add(user);
            }
            switch (currentType) {
                case INVITE_PEOPLE_TO_JOIN_GROUP_CHAT_TYPE:
                case SELECT_TOPIC_USERS:
                    // The right button shows the count in the two selection modes, for example two
                    // picked users read "完成(2)", and is blanked when nothing is selected.
                    if (selectUsers.size() > 0) {
                        titleBar.setRightButtonText("完成(" +String.valueOf(selectUsers.size()) +")");
                    } else {
                        titleBar.setRightButtonText("");
                    }
                   
                break;
            }
        }
    };
}
