/*
 * Lists a topic's members in a pinned-section list, with core members before ordinary ones.
 * Depending on the entry mode, it lets the owner manage them, picks several members to receive a
 * group-chat share, or picks one member to return to the caller. onCreate reads the mode, topic
 * and share data from the intent. loadData then requests both lists at once, and refreshIfLoaded
 * rebuilds listItems only after both callbacks have set their loaded flag. A search keyword swaps
 * in MemberAdapter over searchResults, and pull-up pages whichever list is showing by its saved
 * next cursor.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.data.UserData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.CiyuanMemberManagementPopHelper;
import com.melrerex.manager.IMManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.GetItemTypeable;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.user.UserItemView;
import com.melrerex.util.ListUtil;
import com.melrerex.util.SetViewUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchView;
import com.melrerex.view.SearchViewGroup;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.widget.popup.PopupMemberManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberManagementActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Colour taken from the topic in onCreate; it tints the title bar, the theme and the
     * add-member row.
     */
    private int topicColor;

    PullToRefreshPinnedSectionListView pullToRefreshListView;
    ListView listView;
    private SearchViewGroup searchViewGroup;
    SearchView searchView;

    /**
     * Rows for SectionAdapter, rebuilt from scratch by buildItems. Header and entry placeholders
     * sit here mixed with LZUser objects, which the list can hold because LZUser is a
     * GetItemTypeable.
     */
    List<GetItemTypeable> listItems = new ArrayList<GetItemTypeable>();
    /**
     * True from searchMembers until searchCallback answers; a further search page that arrives
     * meanwhile is discarded by searchMoreCallback.
     */
    boolean searching = false;
    /**
     * Chooses which list pull-up pages and which page, searchData or memberData, updateRefreshMode
     * reads.
     */
    boolean searchMode = false;
    /**
     * Keyword of the current search, reused by onPullUpToLoadMore to request further pages of the
     * same query.
     */
    String searchKeyword = "";
    /**
     * Users ticked in modes 101 and 102, matched by id rather than by object identity; mode 102
     * keeps at most one.
     */
    List<LZUser> selectedUsers = new ArrayList<LZUser>();

    /**
     * Fixed-type placeholders made once in initItems and reinserted by every buildItems: type 0 is
     * the core header, 2 the ordinary header, 4 the add-member entry.
     */
    private GetItemTypeable coreHeaderItem;
    private GetItemTypeable normalHeaderItem;
    private GetItemTypeable addMemberItem;

    /**
     * Created on the first right-button tap by an owner in mode 100, then reused.
     */
    CiyuanMemberManagementPopHelper popHelper;
    // 记录入口。type 100，普通进入成员管理； type 101，进入群聊选择群成员； type 102，进入点名选择成员
    int pageType = 100;
    // 当前用户是否为话题管理员
    private boolean isOwner = false;
    /**
     * The topic's manager, kept so it can be put back at index 0 when a returned core list lacks
     * them; stays null when the topic has no manager.
     */
    private LZUser topicManager;
    LZTopic topic;
    // 群聊分享时需要的参数
    private LZGroupChatData groupChatData;

    /**
     * Core members, item type 1, replaced wholesale by coreMembersCallback and setCoreMembers.
     */
    List<LZUser> coreMembers;
    /**
     * Last ordinary-member page received; its next cursor drives loadMoreMembers and
     * updateRefreshMode.
     */
    UserData memberData;
    /**
     * Ordinary members, item type 3, grown page by page; buildItems strips out anyone who is also
     * in coreMembers.
     */
    List<LZUser> normalMembers;
    UserData cachedMemberData;
    SectionAdapter sectionAdapter;

    /**
     * Current search results and the last search page, read by MemberAdapter and
     * loadMoreSearchMembers.
     */
    List<LZUser> searchResults;
    UserData searchData;
    MemberAdapter memberAdapter;

    /**
     * Set by the core and ordinary callbacks even on error, so refreshIfLoaded can tell when both
     * requests have answered; loadData clears them.
     */
    boolean coreLoaded = false;
    boolean normalLoaded = false;
    private LZProgressDialog progressDialog;

    /**
     * Handles the first page of ordinary members. On error the previous list stays and the flag is
     * still set, so the list can be built from whatever core data arrived.
     */
    private UserManager.UserListCallback normalMembersCallback = new UserManager.UserListCallback() {
        @Override
        public void onSuccess(boolean hasError, UserData data) {
            // Each of the two list callbacks hides the dialog, so it closes as soon as either
            // request answers.
            showProgressDialog(progressDialog, false);
            normalLoaded = true;

            if (!hasError) {
                memberData = data;
                normalMembers = data.getUserList();
                setItemTypes(normalMembers, 3);
                //去掉当前用户在普通群员列表中的显示情况。
                removeCurrentUser(normalMembers);
            }
            refreshIfLoaded();
        }
    };

    /**
     * Appends a further page of ordinary members. The spinner is stopped and the listener
     * re-registered before the error check, so the list settles even when the request failed.
     */
    private UserManager.UserListCallback loadMoreCallback = new UserManager.UserListCallback() {
        @Override
        public void onSuccess(boolean hasError, UserData data) {
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.setOnRefreshListener(MemberManagementActivity.this);

            if (hasError) {
                UIHelper.ToastErrorMessage(ErCiYuanApp.getInstance(), "跟新数据失败");
            } else {

                memberData = data;
                List<LZUser> users = data.getUserList();
                setItemTypes(users, 3);
                //去掉当前用户在普通群员列表中的显示情况。
                removeCurrentUser(users);

                // Appends to the list from the first page. buildItems then drops any newly arrived
                // user who is also core and lays out every row again.
                normalMembers.addAll(users);
                buildItems();
                sectionAdapter.notifyDataSetChanged();

                // Reads the new page's cursor; a cursor of "0" turns pull-up off.
                updateRefreshMode();
            }
        }
    };

    /**
     * In modes 101 and 102, drops the signed-in user from the list, so the pickers never offer
     * them; in mode 100 the list is left as it is. The uid is read fresh on each call, -1 when
     * none is stored. The iterator's remove lets entries be deleted during the walk.
     */
    private void removeCurrentUser(List<LZUser> lzUsers) {
        if (lzUsers == null || lzUsers.size() == 0) {
            return;
        }

        //去掉当前用户在普通群员列表中的显示情况。
        switch (pageType) {
            case 101:
            case 102:
                long currentId = AppSettings.getLong("uid", -1L);
                Iterator<LZUser> iterator = lzUsers.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getId() == currentId) {
                        iterator.remove();
                    }
                }
                break;
        }
    }

    /**
     * The server's list starts with the topic manager, so they head the core section.
     */
    private UserManager.UserListCallback coreMembersCallback = new UserManager.UserListCallback() {
        // Replaces the core list on success and, like the ordinary callback, sets its flag either
        // way before trying refreshIfLoaded.
        @Override
        public void onSuccess(boolean hasError, UserData data) {
            showProgressDialog(progressDialog, false);
            coreLoaded = true;

            if (!hasError) {
                coreMembers = data.getUserList();
                setItemTypes(coreMembers, 1);
            }
            refreshIfLoaded();
        }
    };

    /**
     * Click on the owner's add-member row: opens member selection with the current core members
     * under request code 10, which onActivityResult handles.
     */
    private View.OnClickListener addMemberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GroupChatApi.openMemberSelect(MemberManagementActivity.this, topic, coreMembers, 10);
        }
    };

    /** The member-management actions, by the labels of the popup's bars. */
    private static final String FIRST_BAR_TEXT_ADD = "添加管理员";
    /**
     * onFirstBarClick and onSecondBarClick compare with ==, so the argument must be the very
     * String instance, which an interned literal with the same text is.
     */
    private static final String FIRST_BAR_TEXT_REMOVE = "删除管理员";
    private static final String FIRST_BAR_TEXT_KICK = "移除成员";
    private static final String SECOND_BAR_GROUP_ANNOUNCE = "群公告";
    private static final String SECOND_BAR_GROUP_INTRODUCE = "群介绍";

    /**
     * Handlers for the owner's management popup. Each opens another screen under a request code
     * that onActivityResult handles: 10 for sorting, 12 for tag editing and for removing core
     * members, 13 for removing ordinary members.
     */
    private PopupMemberManagement.MemberManagementCallback popupCallback = new PopupMemberManagement.MemberManagementCallback() {

        @Override
        public void onInviteMember() {
            GroupChatApi.startInviteContactActivity(MemberManagementActivity.this, topic);
        }

        @Override
        public void onCoreMemberSort() {
            // The manager is left out of the list to sort; when the sorted list comes back one
            // shorter, case 10 puts them back first.
            ActivityLauncher.startToSortTopicMemberActivityWithResult(MemberManagementActivity.this, topic,
                    getCoreMembersExcludingOwner(), 10);
        }

        @Override
        public void onEditMemberTag() {
            ActivityLauncher.startToCoreMemberEditOrRemoveActivityWithResult(MemberManagementActivity.this,
                    getCoreMembersExcludingOwner(), topic, 1, 12);
        }

        @Override
        public void onRemoveCoreMember() {
            onFirstBarClick(FIRST_BAR_TEXT_REMOVE);
        }

        @Override
        public void onRemoveNormalMember() {
            onFirstBarClick(FIRST_BAR_TEXT_KICK);
        }

        // Maps a bar label to a member-selection screen. Adding (11) gets all core members,
        // removing core members (12) gets them without the manager, and removing members (13) gets
        // the ordinary list.
        public void onFirstBarClick(String firstKeyword) {
            if (firstKeyword == FIRST_BAR_TEXT_ADD) {// 进入增加管理员页面

                GroupChatApi.openMemberSelect(MemberManagementActivity.this, topic, coreMembers, 11);

            } else if (firstKeyword == FIRST_BAR_TEXT_REMOVE) {// 进入删除管理员页面

                GroupChatApi.openMemberSelect(MemberManagementActivity.this, topic, getCoreMembersExcludingOwner(), 12);

            } else if (firstKeyword == FIRST_BAR_TEXT_KICK) {// 进入群员剔除页面
                // Keeps the selection screen from being handed null when the ordinary list failed
                // to load.
                if (normalMembers == null) {
                    normalMembers = new ArrayList<LZUser>();
                }
                GroupChatApi.openMemberSelect(MemberManagementActivity.this, topic, normalMembers, 13);
            }
        }

        public void onSecondBarClick(String secondKeyword) {
            if (secondKeyword == SECOND_BAR_GROUP_ANNOUNCE) {
                // 群公告
                GroupChatApi.openTopicAnnouncement(MemberManagementActivity.this, topic, isOwner);
            } else if (secondKeyword == SECOND_BAR_GROUP_INTRODUCE) {
                // 群介绍
                GroupChatApi.openTopicIntroduction(MemberManagementActivity.this, topic, isOwner);
            }
        }

        // Applies the new stick state to the in-memory topic at once, then asks the server; the
        // topic is written locally only when the callback reports Boolean true.
        public void onStickChanged(boolean topShow) {
            topic.setIsStick(topShow);
            // 置顶协议回掉
            TopicManager.getInstance().setTopicStick(topic, new LZListener() {
                @Override
                public void callback(Object object) {
                    if (object != null && object instanceof Boolean) {
                        if ((Boolean) object) {
                            // 成功后需要写入本地
                            TopicManager.getInstance().saveTopic(topic);
                        }
                    }
                }
            });
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a type extra the default 100, ordinary management, stays.
        if (getIntent().hasExtra("type")) {
            pageType = getIntent().getIntExtra("type", 100);
        }
        if (getIntent().hasExtra("groupChatData")) {
			groupChatData = (LZGroupChatData)getIntent().getSerializableExtra("groupChatData");
		}
        // A topic extra is required: it is dereferenced straight away, and every request below
        // uses its id. Without a manager, isOwner stays false and topicManager null, so no owner
        // menu or add-member row appears.
        topic = (LZTopic) getIntent().getSerializableExtra("topic");
        // 只有管理员账号才有体制管理员按钮
        if (topic.getManager() != null) {
            topicManager = topic.getManager();
            // Ownership compares the stored uid, -1 when none is stored, with the manager's id.
            if (AppSettings.getLong("uid", -1L) == topic.getManager().getId()) {
                isOwner = true;
            } else {
				isOwner = false;
			}
        }

        topicColor = TopicColorUtil.getTopicColor(topic);

        // The layout must be set before init, because initViews looks up its views.
        setContentView(R.layout.member_management_view);

        init();
    }

    /**
     * Order matters: the placeholders must exist before any buildItems, and the views and adapters
     * before loadData's callbacks touch them.
     */
    private void init() {
        initItems();
        initViews();
        loadData();
    }

    /**
     * The placeholders ignore setItemType, so their types stay fixed; only LZUser rows carry a
     * type that can change.
     */
    private void initItems() {
        coreHeaderItem = new GetItemTypeable() {

            @Override
            public int getItemType() {
                return 0;
            }

            @Override
            public void setItemType(int itemType) {
                // A header or entry row keeps its fixed type.
            }
        };

        normalHeaderItem = new GetItemTypeable() {

            @Override
            public int getItemType() {
                return 2;
            }

            @Override
            public void setItemType(int itemType) {
                // A header or entry row keeps its fixed type.
            }
        };

        addMemberItem = new GetItemTypeable() {

            @Override
            public int getItemType() {
                return 4;
            }

            @Override
            public void setItemType(int itemType) {
                // A header or entry row keeps its fixed type.
            }
        };
    }


    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    /**
     * Handles the first page of a search. On success results are stamped type 3 and the current
     * user is removed in picker modes. refreshIfLoaded then closes the dialog and sets pull-up
     * from searchData, provided both member lists have loaded.
     */
    private UserManager.UserListCallback searchCallback = new UserManager.UserListCallback() {
        @Override
        public void onSuccess(boolean hasError, UserData data) {
            searching = false;

            // On error searchResults keeps what the previous search returned.
            if (hasError) {
                UIHelper.ToastErrorMessage(ErCiYuanApp.getInstance(), "搜索失败, 请重试");
                showProgressDialog(progressDialog, false);
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setOnRefreshListener(MemberManagementActivity.this);
            } else {
                searchData = data;
                searchResults = data.getUserList();
                setItemTypes(searchResults, 3);

                // 去掉当前用户在普通群员列表中的显示情况。
                removeCurrentUser(searchResults);
                memberAdapter.notifyDataSetChanged();

                refreshIfLoaded();
            }
        }
    };

    /**
     * Appends another page of search results to searchResults and rebuilds.
     */
    private UserManager.UserListCallback searchMoreCallback = new UserManager.UserListCallback() {
        @Override
        public void onSuccess(boolean hasError, UserData data) {
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.setOnRefreshListener(MemberManagementActivity.this);

            // A new search started after this page was requested; dropping the page keeps the old
            // keyword's results out of the new ones.
            if (searching) {
                return;
            }

            if (hasError) {
                UIHelper.ToastErrorMessage(ErCiYuanApp.getInstance(), "搜索失败, 请重试");
            } else {

                searchData = data;
                List<LZUser> users = data.getUserList();
                setItemTypes(users, 3);

                // 去掉当前用户在普通群员列表中的显示情况。
                removeCurrentUser(users);

                searchResults.addAll(users);
                buildItems();
                memberAdapter.notifyDataSetChanged();

                updateRefreshMode();
            }
        }
    };

    /**
     * In mode 100, each member row's chat button opens a one-to-one chat with that user.
     */
    private UserItemView.ChatListener userChatListener = new UserItemView.ChatListener() {
        @Override
        public void onChat(LZUser user) {
            ActivityLauncher.startToIMActivity(MemberManagementActivity.this, user);
        }
    };

    /**
     * Toggles a user's selection by id. Tapping a selected user deselects them in any mode;
     * otherwise mode 101 adds them and mode 102 replaces the selection. For example, tapping A
     * then B in mode 102 leaves only B. Mode 100 never selects anyone.
     */
    private UserItemView.SelectListener userSelectListener = new UserItemView.SelectListener() {
        @Override
        public void onSelect(LZUser user) {
            boolean found = false;
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (selectedUsers.get(i).getId() == user.getId()) {
                    found = true;
                    selectedUsers.remove(i);
                    break;
                }
            }

            if (found) {
            } else {
                switch (pageType) {
                    case 101:
                        selectedUsers.add(user);
                        break;
                    case 102:
                        if (selectedUsers == null) {
                            selectedUsers = new ArrayList<LZUser>();
                        } else {
                            selectedUsers.clear();
                        }
                        selectedUsers.add(user);
                        break;
                }
            }

            // Both adapters are notified because the same user may be in the search list and the
            // section list.
            memberAdapter.notifyDataSetChanged();
            sectionAdapter.notifyDataSetChanged();
        }
    };

    private void initViews() {
        progressDialog = new LZProgressDialog(this);

        pullToRefreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.member_listview);
        pullToRefreshListView.setOnRefreshListener(this);
        // Pull-from-end is the only pull mode this class ever turns on; updateRefreshMode disables
        // it when there is no page or no further page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView = pullToRefreshListView.getRefreshableView();
        SetViewUtil.setListViewBottomDivider(this, listView);

        searchViewGroup = (SearchViewGroup) this.findViewById(R.id.search_view_group);
        searchView = (SearchView) searchViewGroup.findViewById(R.id.search_bar_view);
        searchView.setHintText("搜索成员");
        searchView.setNeedCancleChange(0);
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void startSearch() {
            }

            @Override
            public void stopSearch() {
                doSearch("");
            }

            @Override
            public void doSearch(final String content) {
                // An empty box only leaves search mode and shows the sections again. The member
                // list is not reloaded.
                if (content == null || content.length() == 0) {//如果用户输入为空，就不刷新
                    searchMode = false;
                    listView.setAdapter(sectionAdapter);
                    updateRefreshMode();
                    return;
                }

                // Runs on the list's message queue; the mode flag, keyword and adapter change
                // together inside the runnable before the request is sent.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchMode = true;
                        searchKeyword = content;
                        // The previous search's results stay visible until searchCallback replaces
                        // them.
                        listView.setAdapter(memberAdapter);
                        memberAdapter.notifyDataSetChanged();
                        // 开启进度条
                        showProgressDialog(progressDialog, true);
                        // 发起搜索
                        searchMembers(content);
                    }
                });
            }
        });

        setTitleBarMode(0);
        titleBar.setLeftButtonDrawable(R.drawable.white_close_icon);
        titleBar.setTitleTextColor(getResources().getColor(R.color.white));
        titleBar.setRightButtonTextColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundColor(topicColor);

        //根据不同入口处理
        switch (pageType) {
            case 102:
                setTitleText("选择用户");
                break;
            case 101:
                setTitleText("选择成员");
                break;
            case 100:
                // In mode 100 owners get the menu button and others an add-style button;
                // onRightButtonClick tells them apart by isOwner.
                if (isOwner) {
                    setTitleText("成员管理");
                    titleBar.setRightButtonDrawable(R.drawable.white_vertical_three_dot);
                    titleBar.showRightButton();
                } else {
                    setTitleText("次元成员");
                    titleBar.setRightButtonDrawable(R.drawable.member_management_add_icon);
                    titleBar.showRightButton();
                }
                break;
        }

        setThemeColor(topicColor);
        sectionAdapter = new SectionAdapter();
        memberAdapter = new MemberAdapter();
        // sectionAdapter is set on the list here. memberAdapter replaces it while searching.
        listView.setAdapter(sectionAdapter);
    }

    /**
     * Both first pages, cursor "0", are requested together; the flags are cleared here so
     * refreshIfLoaded waits for both answers.
     */
    private void loadData() {
        showProgressDialog(progressDialog, true);
        coreLoaded = false;
        normalLoaded = false;
        TopicManager.getInstance().getTopicCoreMembers(topic.getId() + "", "0", coreMembersCallback);
        TopicManager.getInstance().getTopicMembers(topic.getId() + "", "0", normalMembersCallback);
    }

    /**
     * Continues from the cursor of the last ordinary page, so memberData must already be set;
     * updateRefreshMode disables pull-up while it is null.
     */
    private void loadMoreMembers() {
        TopicManager.getInstance().getTopicMembers(topic.getId() + "", memberData.getNextCursor(), loadMoreCallback);
    }

    /**
     * Marks a search as in progress so that late load-more pages are discarded.
     */
    private void searchMembers(String keyword) {
        searching = true;
        TopicManager.getInstance().searchTopicMembers(topic.getId() + "", keyword, "0", searchCallback);
    }

    private void loadMoreSearchMembers(String keyword) {
        TopicManager.getInstance().searchTopicMembers(topic.getId() + "", keyword, this.searchData.getNextCursor(), searchMoreCallback);
    }

    /**
     * Rebuilds the section list only once both first requests have answered, whichever comes last.
     * Search results also pass through here, so a search that finishes before both lists load
     * leaves the dialog to the list callbacks.
     */
    final void refreshIfLoaded() {
        if (coreLoaded && normalLoaded) {
            showProgressDialog(progressDialog, false);
            buildItems();
            sectionAdapter.notifyDataSetChanged();
            updateRefreshMode();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Pages whichever list is on screen, each with its own cursor and callback.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        if (searchMode) {
            loadMoreSearchMembers(searchKeyword);
        } else {
            loadMoreMembers();
        }
    }

    /**
     * Lays the rows out in a fixed order: core header and core members, then the add-member entry
     * for an owner in mode 100, then the ordinary header and members. A header appears only when
     * its section has members. For example, 2 core and 3 ordinary members, one of them also core,
     * for an owner in mode 100 give types 0, 1, 1, 4, 2, 3, 3: seven rows.
     */
    private void buildItems() {
        listItems.clear();//这样也可以防止重复添加。
        if (coreMembers != null && coreMembers.size() > 0) {
            listItems.add(coreHeaderItem);
            // Types are stamped again because lists set through setCoreMembers come from other
            // screens with whatever type they carried.
            setItemTypes(coreMembers, 1);
            listItems.addAll(coreMembers);
        }

        // 点击添加
        if (isOwner) {
            if (pageType == 100) {
                listItems.add(addMemberItem);
            }
        }

        if (normalMembers != null) {
            // 去除核心成员
            removeCoreMembers(normalMembers);

            if (normalMembers.size() > 0) {
                listItems.add(normalHeaderItem);
                setItemTypes(normalMembers, 3);
                listItems.addAll(normalMembers);
            }
        }
    }

    /**
     * 从一个用户的list中剔除另一个list中存在的用户
     */
    private void removeCoreMembers(List<LZUser> lzUsers) {
        // If either list is empty there is nothing to do. Otherwise every ordinary member whose id
        // matches a core member's id is removed in place, so someone in both lists shows only
        // under core.
        if (lzUsers == null || lzUsers.size() == 0 || coreMembers == null || coreMembers.size() == 0) {
            return;
        }

        // Makes one pass over lzUsers per core member; the iterator's remove keeps each pass valid
        // while deleting.
        for (int i = 0; i < coreMembers.size(); i++) {
            Iterator<LZUser> iterator = lzUsers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == coreMembers.get(i).getId()) {
                    iterator.remove();
                }
            }
        }
    }

    //更新列表刷新模式
    final void updateRefreshMode() {
        // A null page means nothing has loaded for that mode, so pull-up is disabled; a next
        // cursor of "0" is treated as the last page.
        if (pullToRefreshListView == null) {
            return;
        }
        if (searchMode) {
            if (searchData == null) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                return;
            } else if (searchData.getNextCursor().equals("0")) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            if (memberData == null) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                return;
            } else if (memberData.getNextCursor().equals("0")) {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }
    }

    /*
     * 从列表中获取除管理员以外的核心群员
     */
    final List<LZUser> getCoreMembersExcludingOwner() {
        // Returns a new list, so screens given it cannot reorder coreMembers itself; the manager
        // is matched by id. coreMembers and the topic's manager must both be non-null.
        List<LZUser> members = new ArrayList<LZUser>();
        for (int i = 0; i < coreMembers.size(); i++) {
            if (coreMembers.get(i).getId() != topic.getManager().getId()) {
                members.add(coreMembers.get(i));
            }
        }
        return members;
    }

    /**
     * Adapter for search mode: one user row per searchResults entry, with no headers and nothing
     * pinned. Rows are bound like SectionAdapter's user rows: select circles in modes 101 and 102,
     * the chat button in mode 100.
     */
    class MemberAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private MemberAdapter() {
        }

        @Override
        public int getCount() {
            // searchResults is null before the first successful search, so the list starts empty.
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
        public boolean isItemViewTypePinned(int viewType) {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled view is reused as is, since this adapter only ever makes UserItemView
            // rows.
            if (v == null) {
                v = new UserItemView(MemberManagementActivity.this, true);
            }
            ((UserItemView) v).setUser(searchResults.get(position), topic);
            switch (pageType) {
                case 101:
                case 102:
                    boolean isSelected = isSelected(searchResults.get(position));
                    ((UserItemView) v).setSelectListener(userSelectListener);
                    ((UserItemView) v).setCircleImageviewVisibility(View.VISIBLE);
                    ((UserItemView) v).setCircleImageSelected(isSelected);
                    break;
                case 100:
                    ((UserItemView) v).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
                    ((UserItemView) v).setChatListener(userChatListener);
                    break;
            }
            return v;
        }
    }

    /**
     * Matches by id, the same rule onSelect uses to toggle.
     */
    private boolean isSelected(LZUser lzUser) {
        boolean result = false;
        for (int i = 0; i < selectedUsers.size(); i++) {
            if (selectedUsers.get(i).getId() == lzUser.getId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Adapter for the sectioned list. Each row's view type is its item's type: 0 and 2 are pinned
     * headers, 1 and 3 are user rows, 4 is the add-member entry.
     */
    class SectionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        private SectionAdapter() {
        }

        @Override
        public int getCount() {
            return listItems == null ? 0 : listItems.size();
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
            // Five types, 0 to 4, so a convertView always matches the row's type and the casts in
            // getView hold.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            GetItemTypeable item = listItems.get(position);
            return item.getItemType();
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0 || viewType == 2;
        }

        /**
         * The add-member entry gets its listener and colour once here; getView binds nothing
         * further for type 4.
         */
        private View createView(int viewType) {
            View v = null;
            switch (viewType) {
                case 0:
                    v = new SectionHeadView(MemberManagementActivity.this);
                    break;
                case 1:
                    v = new UserItemView(MemberManagementActivity.this, true);
                    break;
                case 2:
                    v = new SectionHeadView(MemberManagementActivity.this);
                    break;
                case 3:
                    v = new UserItemView(MemberManagementActivity.this, true);
                    break;
                case 4:
                    v = new MemberManagementAddMemberView(MemberManagementActivity.this);
                    v.setOnClickListener(addMemberClickListener);
                    ((MemberManagementAddMemberView) v).setBackgroundColor(topicColor);
                    break;
            }
            return v;
        }

        /**
         * In picker modes the select circle reflects selectedUsers; in mode 100 the row shows the
         * chat button.
         */
        private void bindUserItem(View v, int position) {
            ((UserItemView) v).setUser((LZUser) listItems.get(position), topic);
            switch (pageType) {
                case 101:
                case 102:
                    boolean isSelected = isSelected((LZUser) listItems.get(position));
                    ((UserItemView) v).setSelectListener(userSelectListener);
                    ((UserItemView) v).setCircleImageviewVisibility(View.VISIBLE);
                    ((UserItemView) v).setCircleImageSelected(isSelected);
                    break;
                case 100:
                    ((UserItemView) v).setChatToImageViewVisibilityAndCheckIsMe(View.VISIBLE);
                    ((UserItemView) v).setChatListener(userChatListener);
                    break;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            View v = null;
            if (convertView == null) {
                v = createView(viewType);
            } else {
                v = convertView;
            }
            switch (viewType) {
                case 0:
                    ((SectionHeadView) v).setHeadIndex((CharSequence) "核心成员");
                    break;
                case 1:
                    bindUserItem(v, position);
                    break;
                case 2:
                    ((SectionHeadView) v).setHeadIndex((CharSequence) "普通成员");
                    break;
                case 3:
                    bindUserItem(v, position);
                    break;
            }
            return v;
        }

    }

    /**
     * In mode 100, an owner gets the popup, built once, and anyone else is sent to the topic
     * introduction as a non-owner.
     */
    @Override
    public void onRightButtonClick() {// 右上角按钮：成员管理、向所选用户分享群聊、返回所选用户。
        switch (pageType) {
            case 100:
                if (isOwner) {
                    if (popHelper == null) {
                        popHelper = new CiyuanMemberManagementPopHelper(this);
                        popHelper.setMemberManagementCallback(popupCallback);
                    }
                    // 点开popup
                    popHelper.show(isOwner);
                } else {
                    GroupChatApi.openTopicIntroduction(MemberManagementActivity.this, topic, false);
                }
                break;
            case 101: {// 向所选用户发送群聊分享消息。
                boolean shared;
                // Sharing needs at least one selected user and group-chat data from the intent;
                // otherwise the screen just closes without a toast.
                if (selectedUsers != null && selectedUsers.size() > 0 && groupChatData != null) {
                    shared = false;
                    // A JSONException leaves shared false, though messages already saved and sent
                    // to earlier users stay sent.
                    try {
                        LZMessage lzMessage;
                        // The link carries the group id and is the same for every recipient.
                        String groupChatLink = String.format(
                                "erciyuan://?action=view_group_chat_detail&group_id=%1$s",
                                String.valueOf(groupChatData.getId()));
                        for (int i = 0; i < selectedUsers.size(); i++) {
                            LZUser chatUser = selectedUsers.get(i);
                            JSONObject json = new JSONObject();
                            json.put(
                                    "resource_thumb",
                                    groupChatData.getCoverUrl() == null ? "" : groupChatData.getCoverUrl());
                            json.put("resource_title", groupChatData.getName());
                            json.put("resource_link", groupChatLink);
                            json.put("resource_content", "");
                            json.put("resource_type", "1");
                            if (topic != null && !TextUtils.isEmpty(topic.getColor())) {
                                json.put("color", topic.getColor());
                            }
                            lzMessage = new LZMessage();
                            // Each message goes to one user, is stamped in whole seconds and
                            // marked read, and is saved to the database before IMManager sends it.
                            lzMessage.setContentType(4);
                            lzMessage.setContentBody(json.toString());
                            lzMessage.setMessageType(0);
                            lzMessage.setTime(System.currentTimeMillis() / 1000);
                            lzMessage.setReaded(true);
                            lzMessage.setTo(chatUser.getId());
                            lzMessage.setChatUserId(chatUser.getId());

                            // 存入数据库
                            DatabaseControl.saveMessage(lzMessage, chatUser, false);

                            // 传给引擎
                            IMManager.getInstance().sendMessage(lzMessage, null);
                        }
                        shared = true;
                    } catch (JSONException e) {
                    }
                } else {
                    shared = false;
                }
                // Called whether or not the share went out; only a successful share shows the
                // toast and sends the receiverMessage broadcast.
                ErCiYuanApp.getInstance().onShareFinished();
                if (shared) {
                    UIHelper.ToastGoodMessage(R.string.toast_share_success);
                    Intent intent_broadcast = new Intent();
                    intent_broadcast.setAction("receiverMessage");
                    ErCiYuanApp.getInstance().sendBroadcast(intent_broadcast);
                }
                finish();
                break;
            }
            case 102:// 返回所选用户
                // An empty selection sets no result, so the caller receives the default
                // RESULT_CANCELED.
                if (selectedUsers != null && selectedUsers.size() > 0) {
                    Intent data = new Intent();
                    data.putExtra("users", (Serializable) selectedUsers);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
        }
    }

    /**
     * Handles only RESULT_OK results; each branch compares the returned list's size with
     * coreMembers to decide whether to apply it.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10: {
                    if (data.hasExtra("coreMemberList")) {
                        List<LZUser> newMembers = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                        // Applied when the picker returned more members than are shown now, or
                        // when the sort screen returned the list without the manager.
                        if (coreMembers == null || newMembers.size() > coreMembers.size())
                            setCoreMembers(newMembers);
                        else if (newMembers.size() == coreMembers.size() - 1) {
                            // For example, with the manager and three others shown, the sort
                            // screen returns the three others. Since 3 equals 4 - 1, the manager
                            // goes back to index 0 and four members are set.
                            if (topicManager != null) {
                                newMembers.add(0, topicManager);
                            }
                            setCoreMembers(newMembers);
                        }
                    }
                }
                break;
                case 11: {
                    if (data.hasExtra("coreMemberList")) {
                        List<LZUser> coreMember = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                        // A shorter list means core members were dropped. For example, with five
                        // shown and three returned, four remain once the manager is prepended. The
                        // one user missing, found with contains and so with LZUser's equals, loses
                        // their title and moves to the top of the ordinary list.
                        if (coreMember.size() < coreMembers.size()) {
                            if (topicManager != null) {
                                coreMember.add(0, topicManager);
                            }
                            // 将被删除的人添加至普通成员。
                            List<LZUser> removeUser = new ArrayList<LZUser>();
                            for (int i = 0; i < coreMembers.size(); i++) {
                                if (!coreMember.contains(coreMembers.get(i))) {
                                    // 将话题头衔去掉
                                    coreMembers.get(i).setTopicTitle("");
                                    removeUser.add(coreMembers.get(i));
                                }
                            }
                            if (normalMembers != null) {
                                normalMembers.addAll(0, removeUser);
                            }
                            setCoreMembers(coreMember);
                        }
                    }
                }
                break;
                case 12: {// 删除管理员
                    if (data.hasExtra("coreMemberList")) {
                        List<LZUser> coreMember = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                        // Accepted only when exactly one core member is gone, since the returned
                        // list lacks the manager.
                        if (coreMember.size() == coreMembers.size() - 1) {
                            if (topicManager != null) {
                                coreMember.add(0, topicManager);
                            }
                            setCoreMembers(coreMember);
                        }
                    }
                }
                break;
                case 13: {
                    if (data.hasExtra("coreMemberList")) {
                        List<LZUser> coreMember = (List<LZUser>) data.getSerializableExtra("coreMemberList");
                        // Same rule as case 12: applied only when the list is one shorter, with
                        // the manager put back first.
                        if (coreMember.size() == coreMembers.size() - 1) {
                            if (topicManager != null) {
                                coreMember.add(0, topicManager);
                            }
                            setCoreMembers(coreMember);
                        }
                    }
                }
                break;
                case 14: {// 从各列表中移除被剔除的用户
                    if (data.hasExtra("removedUsers")) {
                        // Each removed user is taken out of the ordinary, search and core lists
                        // before both adapters redraw.
                        List<LZUser> removeusers = (List<LZUser>) data.getSerializableExtra("removedUsers");
                        for (int i = 0; i < removeusers.size(); i++) {
                            if (normalMembers != null) {
                                ListUtil.removeUserFromList(removeusers.get(i), normalMembers);
                            }
                            if (searchResults != null) {
                                ListUtil.removeUserFromList(removeusers.get(i), searchResults);
                            }
                            if (coreMembers != null) {
                                ListUtil.removeUserFromList(removeusers.get(i), coreMembers);
                            }
                        }

                        buildItems();
                        sectionAdapter.notifyDataSetChanged();
                        memberAdapter.notifyDataSetChanged();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the core list and rebuilds. Ordinary members who are now core drop out in
     * buildItems, but users who left the core list return to the ordinary section only if the
     * caller added them there, as case 11 does.
     */
    private void setCoreMembers(List<LZUser> newMembers) {
        this.coreMembers = newMembers;
        buildItems();
        sectionAdapter.notifyDataSetChanged();
        updateRefreshMode();
    }

    /**
     * Stamps every user in the list with a row type, 1 for core and 3 for ordinary, which
     * SectionAdapter reads as the view type.
     */
    private void setItemTypes(List<LZUser> users, int itemType) {
        for (int i = 0; i < users.size(); i++)
            users.get(i).setItemType(itemType);
    }

}
