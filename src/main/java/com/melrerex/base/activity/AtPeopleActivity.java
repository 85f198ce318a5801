/*
 * Lets the user pick people from their follow list, loads that list page by page and shows it as
 * an alphabetical, sectioned list with a letter index bar and a search mode. refresh() asks for
 * the first page, and each callback keeps calling loadMore() until the cursor reads "0". Only then
 * does SetIndexAndSortListTask sort atUsers and build the section lists that AtPeopleAdapter and
 * the index bar read. Picks from the main list or from search go through onAtPeople into
 * atedPeople, which drives the avatar strip and the count. The title-bar button returns the picks
 * to the caller, and in the default case stores them as the next "recent" list.
 */
package com.melrerex.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.AtUserDataSource;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.utils.ChineseConverUtil;
import com.melrerex.base.utils.FirstLetterUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.MyLetterListView;
import com.melrerex.base.view.PeopleAvatarView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.base.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the pull-to-refresh listener, the letter-bar listener and the callback for both kinds
 * of user rows, so every list event comes back to this activity.
 */
public class AtPeopleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        MyLetterListView.OnTouchingLetterChangedListener, SearchUserItemView.AtPeopleCallback,
        SearchUserItemView.SearchUserCallback {

    /**
     * A "type" extra with this value makes getAtRules keep everyone the user follows, not only
     * mutual follows; initViews has no title case for it, so the title is left as it is.
     */
    public static final int GET_AT_PEOPLE = 1001;

    /**
     * 从@好友进入
     */
    public static final int FROM_AT_FRIEND_TYPE = 21;

    /**
     * 从邀请好友进入
     */
    public static final int FROM_INVITE_FRIEND_TYPE = 20;

    /**
     * 分享帖子到次元时发起聊天
     */
    public static final int FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE = 22;

    /**
     * 分享话题到次元时发起聊天
     */
    public static final int FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE = 23;

    /**
     * Handles the first page and replaces atUsers with it; refresh() passes it to getFollowees.
     */
    private BaseResponseCallBack<UserData> callback;
    /**
     * Handles every later page and appends to atUsers without clearing it; loadMore() passes it to
     * getFollowees.
     */
    private BaseResponseCallBack<UserData> loadMoreCallback;

    private View atPeopleWholeView;
    private View searchViewWithBackground;
    private MyLetterListView myLetterListView;
    private PullToRefreshPinnedSectionListView pullToRefreshListView;
    private ListView atPeopleListView;
    private SearchUserAdapter searchUserAdapter;
    private LinearLayout atPeopleAvatarLinearLayout;
    private HorizontalScrollView avatarHorizontalScrollView;
    private UserData userData;
    private SearchView searchView;
    private ListView searshListview;
    private LinearLayout noSearchTipsLinearLayout;

    /**
     * Full list behind the main adapter: recent users first, then the filtered followees, sorted
     * in place once all pages have arrived.
     */
    private List<LZUser> atUsers = new ArrayList<>(); // 联系人需要@的人
    /**
     * Section labels in display order; its size is the number of header rows in the adapter.
     */
    private List<String> indexList = new ArrayList<>();// 用于刷新索引栏
    /**
     * Maps an adapter position to the label of the header shown there; getItemViewType treats any
     * key as a header row.
     */
    private HashMap<Integer, String> indexAndPositionMap = new HashMap<>();// 用于固定标题
    /**
     * Adapter positions of rows that hide their divider, namely the row just above each header.
     */
    private List<Integer> noDividerPositionList = new ArrayList<>();// 不显示分割线的位置
    /**
     * Adapter positions of every header, in ascending order; getUserRealPosition and the letter
     * bar both depend on that order.
     */
    private List<Integer> positionOfIndexList = new ArrayList<>();
    /**
     * Current selection, kept in the order picked; entries are matched by getId(), not by equals.
     */
    private List<LZUser> atedPeople = new ArrayList<>();
    /**
     * Recent users from the disk cache, at most three; compared with contains(), so it relies on
     * LZUser.equals.
     */
    private List<LZUser> lastAtedList = new ArrayList<>();// 最近@过的人
    /**
     * Results of the current search; cleared on every new query and when search stops.
     */
    private List<LZUser> searchList = new ArrayList<>();

    private LZProgressDialog progressDialog;
    private TextView selectCountTextView;
    private AtPeopleAdapter atPeopleAdapter;

    private boolean isLoadAllData = false;// 是否把服务端的内容全加载到内存（执行次元酱添加的唯一判断标准）
    private boolean isHasCiyuanjiang = false;// 是否已执行了次元酱的增加任务
    private CloseActivityBroadcastReceiver closeActivityBroadcastReceiver;

    /**
     * View type ids must be 0 and 1, since getViewTypeCount returns 2 and ListView expects types
     * from 0 up to count minus one.
     */
    private final static int NORMAL_ITEM = 0;
    private final static int SECTION_ITEM = 1;
    private int currentFromType = FROM_AT_FRIEND_TYPE; // 默认是从@好友
    /**
     * Left at Integer.MAX_VALUE, the size check in onAtPeople never trips, so the selection has no
     * limit unless the caller passes "upperLimit".
     */
    private int upperLimitAtPeople = Integer.MAX_VALUE;

    private LZNews shareInCiyuaNews;
    private LZTopic shareInCiyuanTopic;


    /**
     * Reads the launch extras before init(), because initViews picks the title and the avatar
     * strip's visibility from currentFromType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        atPeopleWholeView = LayoutInflater.from(this).inflate(R.layout.at_people, null);

        // 获得是从哪里传过来的
        if (getIntent().hasExtra("type")) {
            currentFromType = getIntent().getIntExtra("type", FROM_AT_FRIEND_TYPE);
        }

        if(getIntent().hasExtra("upperLimit")){
            upperLimitAtPeople = getIntent().getIntExtra("upperLimit", Integer.MAX_VALUE);
        }

        if (getIntent().hasExtra("shareInCiyuaNews")) {
            shareInCiyuaNews = (LZNews) getIntent().getSerializableExtra("shareInCiyuaNews");
        }

        if (getIntent().hasExtra("shareInCiyuanTopic")) {
            shareInCiyuanTopic = (LZTopic) getIntent().getSerializableExtra("shareInCiyuanTopic");
        }

        closeActivityBroadcastReceiver = new CloseActivityBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast of this action closes the screen; the receiver stays registered until
        // onDestroy.
        intentFilter.addAction("closeRecentChatAndAtPeopleAction");
        registerReceiver(closeActivityBroadcastReceiver, intentFilter);

        // Must come before init(), because initViews looks up its views with findViewById on this
        // content view.
        setContentView(atPeopleWholeView);
        init();

    }

    private void init() {
        initViews();
        initData();
    }

    /**
     * Builds both callbacks before refreshing starts, since refresh() and loadMore() hand them to
     * getFollowees.
     */
    private void initData() {

        // 当前用户id
        long currentUserId = AppSettings.loadLongPreferenceByKey("uid", -1);

        // A null response counts as the end of the data: the flag is set, the spinner is hidden
        // and pulling is enabled again.
        callback = new BaseResponseCallBack<UserData>(getCallbackPool()) {

            @Override
            public void onResponse(UserData response) {
                if (response == null) {
                    isLoadAllData = true;
                    changeListViewModeAndIfNotCompleteThenGetMore();
                    showOrDismissDialog(false);
                    pullToRefreshListView.onRefreshComplete();
                    return;
                }

                // A next cursor of "0" marks the last page; any other value means
                // changeListViewModeAndIfNotCompleteThenGetMore will fetch more.
                if (response.getNextCursor().equals("0")) {
                    isLoadAllData = true;
                } else {
                    isLoadAllData = false;
                }
                // A refresh starts from an empty list. The reset also clears the index lists and
                // the fixed-user flag, so both are rebuilt from this response.
                atUsers.clear();
                reSetAllOperationList();

                userData = response;

                for (int i = 0; i < response.getUserList().size(); i++) {
                    LZUser user = response.getUserList().get(i);
                    // The same rule filters every page, and the flag records whether the server
                    // list already holds the user with the fixed nickname.
                    if (getAtRules(user)) {// 按@规则筛选
                        atUsers.add(user);
                        if (user.getNickName().equals("次元酱")) {
                            isHasCiyuanjiang = true;
                        }
                    }
                }

                // 添加最近@的人
                atUsers.addAll(0, getLastAtPeople());

                // Sorting and indexing wait until every page is in, because header positions are
                // counted over the whole of atUsers; until then the adapter reports zero rows.
                if (isLoadAllData) {

                    if (!isHasCiyuanjiang) {
                        addCiyuanjiang();
                    }

                    // 设置字母表索引
                    SetIndexAndSortListTask setIndexAndSortListTask = new SetIndexAndSortListTask();
                    setIndexAndSortListTask.execute(true);
                }

                changeListViewModeAndIfNotCompleteThenGetMore();

            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                showOrDismissDialog(false);
                pullToRefreshListView.onRefreshComplete();

            }
        };

        // Runs for each later page; on null or error it sets the mode back to PULL_FROM_START, so
        // pulling down can refresh again.
        loadMoreCallback = new BaseResponseCallBack<UserData>(getCallbackPool()) {

            @Override
            public void onResponse(UserData response) {

                if (response == null) {
                    isLoadAllData = true;
                    showOrDismissDialog(false);
                    pullToRefreshListView.onRefreshComplete();
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    return;
                }

                if (response.getNextCursor().equals("0")) {
                    isLoadAllData = true;
                } else {
                    isLoadAllData = false;
                }

                // The reset clears isHasCiyuanjiang, yet atUsers still holds earlier pages that
                // may already contain that user, so the flag is saved and put back.
                boolean hadCiyuanjiang = isHasCiyuanjiang;
                reSetAllOperationList();
                isHasCiyuanjiang = hadCiyuanjiang;
                userData = response;

                for (int i = 0; i < response.getUserList().size(); i++) {
                    LZUser user = response.getUserList().get(i);
                    if (getAtRules(user)) {
                        atUsers.add(user);
                        if (user.getNickName().equals("次元酱")) {
                            isHasCiyuanjiang = true;
                        }
                    }
                }

                if (isLoadAllData) {

                    if (!isHasCiyuanjiang) {
                        addCiyuanjiang();
                    }

                    // 设置字母表索引
                    SetIndexAndSortListTask setIndexAndSortListTask = new SetIndexAndSortListTask();
                    // false picks sortAtPeopleListForLoadMore, which orders atUsers the same way
                    // as the refresh sort.
                    setIndexAndSortListTask.execute(false);
                }

                changeListViewModeAndIfNotCompleteThenGetMore();

            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                showOrDismissDialog(false);
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            }
        };

        // Puts the list into its refreshing state once the callbacks exist; the requests
        // themselves go through refresh() and loadMore().
        pullToRefreshListView.setRefreshing();

    }

    /**
     * @人的规则
     */

    private boolean getAtRules(@NonNull LZUser user) {

        // For example, a user you follow who does not follow you back passes under GET_AT_PEOPLE
        // but fails under every other type, which needs isFollowed and isFollowMe both true. A
        // null nickname always fails.
        switch (currentFromType) {
            case GET_AT_PEOPLE:
                return user.isFollowed() && user.getNickName() != null;
            default:
                return user.isFollowed() && user.isFollowMe() && (user.getNickName() != null);
        }
    }

    // 添加次元酱
    private void addCiyuanjiang() {
        // Guard against adding the fixed user twice when both the flag and the caller's check run.
        if (isHasCiyuanjiang) {
            return;
        }
        LZUser user = new LZUser();
        user.setAvatarUrl("http://img.host.example/upload/ScR7fokmv0GIlEkUB8wwSyP__2E0TulFZlPnATOlFcc");
        user.setFavouritesCount(0);
        user.setFollowersCount(233333);
        user.setFollowMe(false);
        user.setNickName("次元酱");
        // Appended at the end; the sort that follows moves it to its letter section.
        atUsers.add(user);
        isHasCiyuanjiang = true;
    }

    // 展示索引栏
    private void setIndexListData() {

        // The letter bar takes an array, so the labels are copied into one of the same length.
        String[] indexData = new String[indexList.size()];
        indexList.toArray(indexData);

        myLetterListView.setString(indexData);
        // Makes the bar 18 dp tall per label; for example, 27 labels at density 3 give 18 × 27 × 3
        // = 1458 px.
        myLetterListView.getLayoutParams().height = (int) (18 * indexData.length * Define.DENSITY);
        myLetterListView.setOnTouchingLetterChangedListener(this);
        myLetterListView.setVisibility(View.VISIBLE);

    }

    // 创建索引列表
    private void createIndexList() {
        // Starting from an empty label means the first user always opens a section.
        String lastIndex = "";
        for (int i = 0; i < atUsers.size(); i++) {
            String name = atUsers.get(i).getNickName();
            String TcharSet = ChineseConverUtil.t2s(name);
            // Names are converted by ChineseConverUtil.t2s and then trimmed of empty characters
            // before the first letter is taken, the same steps the comparators use, so sections
            // match the sort order.
            name = StringUtil.removeEmptyCharString(TcharSet);
            String firstLetter = FirstLetterUtil.getFirstLetter(name);
            // Assumes getFirstLetter returns at least one character, since substring(0, 1) throws
            // on an empty string.
            firstLetter = firstLetter.substring(0, 1).toUpperCase();

            if (!Character.isLetter(firstLetter.charAt(0))) {
                firstLetter = "#";
            }

            // 如果含那些人，索引标签设置为最近@过的人
            if (hasUserInLastAtedList(atUsers.get(i))) {
                firstLetter = "最近@过的人";
            }

            // Each header's adapter position is the number of headers so far plus users so far.
            // For users Ann, Amy, Bob: A gets 0 + 0 = 0 and B gets 1 + 2 = 3, so the rows read A,
            // Ann, Amy, B, Bob, and rows -1 and 2 lose their divider.
            if (!firstLetter.equals(lastIndex)) {
                indexAndPositionMap.put(indexList.size() + i, firstLetter);
                positionOfIndexList.add(indexList.size() + i);
                noDividerPositionList.add(indexList.size() + i - 1);
                indexList.add(firstLetter);
                lastIndex = firstLetter;
            }
        }
    }

    // 刷新列表，排序atUsers
    private void sortAtPeopleListForRefreh() {

        // The resulting order is: recently @ed users first, then the rest. Within each part, names
        // starting with a letter come first and names whose first character is not a letter come
        // last. Each group is ordered only by its first letter.
        Collections.sort(atUsers, new Comparator<LZUser>() {

            // The first key splits recent users from the rest. Ties are then broken only by the
            // first letter, so users with the same letter compare equal, and Collections.sort,
            // being stable, keeps their existing order.
            @Override
            public int compare(LZUser lhs, LZUser rhs) {
                if (hasUserInLastAtedList(lhs) != hasUserInLastAtedList(rhs)) {
                    return hasUserInLastAtedList(lhs) ? -1 : 1;
                }

                String NameOne = lhs.getNickName();
                String NameTwo = rhs.getNickName();

                String lhsStrToS = ChineseConverUtil.t2s(NameOne);
                String rhsStrToS = ChineseConverUtil.t2s(NameTwo);

                lhsStrToS = StringUtil.removeEmptyCharString(lhsStrToS);
                rhsStrToS = StringUtil.removeEmptyCharString(rhsStrToS);

                String firstLetterOne = FirstLetterUtil.getFirstLetter(lhsStrToS);
                String firstLetterTwo = FirstLetterUtil.getFirstLetter(rhsStrToS);

                // Only the first character counts, uppercased, so "b" and "B" fall in the same
                // group.
                firstLetterOne = firstLetterOne.substring(0, 1).toUpperCase();
                firstLetterTwo = firstLetterTwo.substring(0, 1).toUpperCase();

                // Whenever either first character is not a letter this block decides the result.
                // Two non-letters compare by character. If the letters come back as "B" and "3",
                // lhs returns -1 and sorts first, sending non-letter names to the end.
                if (!(Character.isLetter(firstLetterOne.charAt(0)) && Character.isLetter(firstLetterTwo.charAt(0)))) {
                    if (!Character.isLetter(firstLetterOne.charAt(0)) && !Character.isLetter(firstLetterTwo.charAt(0))) {
                        return firstLetterOne.compareTo(firstLetterTwo);
                    } else {
                        if (!Character.isLetter(firstLetterOne.charAt(0))) {
                            return 1;
                        }
                        if (!Character.isLetter(firstLetterTwo.charAt(0))) {
                            return -1;
                        }
                    }
                }

                // 抽取最近@好友的那些人，归为一类
                if (hasUserInLastAtedList(lhs) || hasUserInLastAtedList(rhs)) {
                    if (hasUserInLastAtedList(lhs) && hasUserInLastAtedList(rhs)) {
                        return firstLetterOne.compareTo(firstLetterTwo);
                    } else {
                        if (hasUserInLastAtedList(lhs)) {
                            return -1;
                        }
                        if (hasUserInLastAtedList(rhs)) {
                            return 1;
                        }
                    }
                }

                return firstLetterOne.compareTo(firstLetterTwo);
            }
        });

    }

    // 加载更多，排序atUsers
    private void sortAtPeopleListForLoadMore() {
        // Uses the same ordering as sortAtPeopleListForRefreh; the task's flag chooses which one
        // runs.
        Collections.sort(atUsers, new Comparator<LZUser>() {

            @Override
            public int compare(LZUser lhs, LZUser rhs) {
                if (hasUserInLastAtedList(lhs) != hasUserInLastAtedList(rhs)) {
                    return hasUserInLastAtedList(lhs) ? -1 : 1;
                }

                String NameOne = lhs.getNickName();
                String NameTwo = rhs.getNickName();

                String lhsStrToS = ChineseConverUtil.t2s(NameOne);
                String rhsStrToS = ChineseConverUtil.t2s(NameTwo);

                lhsStrToS = StringUtil.removeEmptyCharString(lhsStrToS);
                rhsStrToS = StringUtil.removeEmptyCharString(rhsStrToS);

                String firstLetterOne = FirstLetterUtil.getFirstLetter(lhsStrToS);
                String firstLetterTwo = FirstLetterUtil.getFirstLetter(rhsStrToS);

                firstLetterOne = firstLetterOne.substring(0, 1).toUpperCase();
                firstLetterTwo = firstLetterTwo.substring(0, 1).toUpperCase();

                if (!(Character.isLetter(firstLetterOne.charAt(0)) && Character.isLetter(firstLetterTwo.charAt(0)))) {
                    if (!Character.isLetter(firstLetterOne.charAt(0)) && !Character.isLetter(firstLetterTwo.charAt(0))) {
                        return firstLetterOne.compareTo(firstLetterTwo);
                    } else {
                        if (!Character.isLetter(firstLetterOne.charAt(0))) {
                            return 1;
                        }
                        if (!Character.isLetter(firstLetterTwo.charAt(0))) {
                            return -1;
                        }
                    }
                }

                // 抽取最近@好友的那些人，归为一类
                if (hasUserInLastAtedList(lhs) || hasUserInLastAtedList(rhs)) {
                    if (hasUserInLastAtedList(lhs) && hasUserInLastAtedList(rhs)) {
                        return firstLetterOne.compareTo(firstLetterTwo);
                    } else {
                        if (hasUserInLastAtedList(lhs)) {
                            return -1;
                        }
                        if (hasUserInLastAtedList(rhs)) {
                            return 1;
                        }
                    }
                }

                return firstLetterOne.compareTo(firstLetterTwo);
            }
        });
    }

    /**
     * Reads the recent list from disk only for the @-friend type. For other types it returns
     * lastAtedList unchanged, which starts out empty.
     */
    private List<LZUser> getLastAtPeople() {
        if (currentFromType == FROM_AT_FRIEND_TYPE) {
            AtUserDataSource atUserDataSource = AtUserDataSource.getInstance();
            atUserDataSource.loadCacheFromDisk();
            if (atUserDataSource.getUserData() != null) {
                lastAtedList = atUserDataSource.getUserData().getUserList();
                // Keeps only the first three; subList gives a view over the cached list rather
                // than a new one.
                if (lastAtedList.size() > 3) {
                    lastAtedList = lastAtedList.subList(0, 3);
                }
            }
        }
        return lastAtedList;
    }

    private boolean hasUserInLastAtedList(LZUser user) {
        // contains() uses LZUser.equals, so this is true only for objects equal to those in the
        // cached list.
        return lastAtedList.contains(user);
    }

    /**
     * Also clears the fixed-user flag, so callers that want to keep it must save and restore it.
     */
    private void reSetAllOperationList() {
        indexAndPositionMap.clear();
        positionOfIndexList.clear();
        noDividerPositionList.clear();
        indexList.clear();
        isHasCiyuanjiang = false;
    }

    // 动态设置字母列表顶部距离。值得注意的是get出来的对象是RelativeLayout.LayoutParams
    private void setMyletterTopMargin() {
        // Space left for the letter bar is the screen height minus two 50 dp bars (each rounded)
        // and the search header's measured height.
        int screenHeightPix = UIHelper.getScreenHeightPix(this) - (int) (50 * Define.DENSITY + 0.5f)
                - (int) (50 * Define.DENSITY + 0.5f) - measureSearchBarHeight();
        // Uses the same 18 dp per label as setIndexListData, so the centring matches the bar's
        // real height.
        int myletterListViewHeight = (int) (18 * Define.DENSITY * indexList.size());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myLetterListView.getLayoutParams();
        params.topMargin = measureSearchBarHeight();
        // When the bar fits it is centred. For example, 980 px free and a 972 px bar give (980 −
        // 972) / 2 = 4 px; otherwise the margin stays at the search header's height.
        if ((screenHeightPix - myletterListViewHeight) > 0) {
            params.topMargin = (int) ((screenHeightPix - myletterListViewHeight) / 2);
        } else {
            myLetterListView.setLayoutParams(params);
        }
    }

    private int measureSearchBarHeight() {
        // UNSPECIFIED specs let the header report the height it wants even before it has been laid
        // out.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        searchViewWithBackground.measure(widthSpec, heightSpec);
        return searchViewWithBackground.getMeasuredHeight();
    }

    private void initViews() {
        progressDialog = new LZProgressDialog(this);
        // Not cancelable, so the only way to hide it is showOrDismissDialog(false), which the
        // callbacks and the task call.
        progressDialog.setCancelable(false);
        selectCountTextView = (TextView) findViewById(R.id.tv_select_count);
        myLetterListView = (MyLetterListView) findViewById(R.id.myletterlist);
        atPeopleAvatarLinearLayout = (LinearLayout) findViewById(R.id.ll_at_people_avatar);
        searshListview = (ListView) findViewById(R.id.lv_searshlistview);
        avatarHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.sv_avatar);
        noSearchTipsLinearLayout = (LinearLayout) findViewById(R.id.ll_no_search_tips);
        setTitleMode(0);
        titleBar.setRightButtonText("完成");

        // 根据type设置不同的标题文字
        switch (currentFromType) {
            case FROM_AT_FRIEND_TYPE:
                setTitle("@好友");
                break;
            case FROM_INVITE_FRIEND_TYPE:
                setTitle("请选择要邀请的好友");
                break;
            case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE:
                setTitle("互相关注的人");
                // The share types hide the avatar strip; stopSearch checks the same two types so
                // it does not show the strip again.
                avatarHorizontalScrollView.setVisibility(View.GONE);
                break;
            case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE:
                setTitle("互相关注的人");
                avatarHorizontalScrollView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Hidden until the task fills it through setIndexListData.
        myLetterListView.setVisibility(View.INVISIBLE);
        pullToRefreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_at_people);
        pullToRefreshListView.setOnRefreshListener(this);
        atPeopleListView = pullToRefreshListView.getRefreshableView();
        searchUserAdapter = new SearchUserAdapter();
        searshListview.setAdapter(searchUserAdapter);

        searchViewWithBackground = LayoutInflater.from(this).inflate(R.layout.search_view_with_background, null);
        searchView = (SearchView) searchViewWithBackground.findViewById(R.id.search_bar_view);
        searchView.setNeedCancleChange(5);
        searchView.setTheSearchTextCenter();
        searchView.setHintText("把名字填在这里搜搜看");
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void stopSearch() {
                titleBar.setVisibility(View.VISIBLE);
                searshListview.setVisibility(View.GONE);
                noSearchTipsLinearLayout.setVisibility(View.INVISIBLE);
                myLetterListView.setVisibility(View.VISIBLE);
                if ((currentFromType != FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE) &&
                        (currentFromType != FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE)) {
                    avatarHorizontalScrollView.setVisibility(View.VISIBLE);
                }
                searchList.clear();
                searshListview.setBackgroundColor(getResources().getColor(R.color.translucent_black));
                searchUserAdapter.notifyDataSetChanged();
            }

            @Override
            public void startSearch() {
                titleBar.setVisibility(View.GONE);
                myLetterListView.setVisibility(View.GONE);
                avatarHorizontalScrollView.setVisibility(View.GONE);

                // 搜索框已经添加到上头了，所以要随便更改搜索列表和无提示列表的顶部边距。否则都会是0
                int topMargin = searchViewWithBackground.getHeight();
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) searshListview.getLayoutParams();
                layoutParams1.topMargin = topMargin;
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) noSearchTipsLinearLayout.getLayoutParams();
                layoutParams2.topMargin = topMargin;
                searshListview.setVisibility(View.VISIBLE);
            }

            @Override
            public void doSearch(String searchContent) {
                searchList.clear();
                // An empty query leaves no results, so setSearchViewByContent shows the no-result
                // tip on the translucent background.
                if (TextUtils.isEmpty(searchContent)) {
                    searchUserAdapter.notifyDataSetChanged();
                    // 更改ListView的样式
                    setSearchViewByContent();
                } else {
                    for (int i = 0; i < atUsers.size(); i++) {
                        // Case-insensitive substring match on the nickname. Entries found in the
                        // recent list are skipped, so the copies added from the cache are not
                        // listed again.
                        if (atUsers.get(i).getNickName().toUpperCase().contains(searchContent.toUpperCase()) && !hasUserInLastAtedList(atUsers.get(i))) {
                            searchList.add(atUsers.get(i));
                        }
                    }
                    setSearchViewByContent();
                    searchUserAdapter.notifyDataSetChanged();
                }
            }
        });
        // Added before setAdapter; older Android versions accept header views only before an
        // adapter is set. This header also shifts ListView positions one above adapter positions.
        atPeopleListView.addHeaderView(searchViewWithBackground);
        // Only pulling down is allowed at first; the callbacks switch between this mode and
        // DISABLED.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        atPeopleAdapter = new AtPeopleAdapter();
        atPeopleListView.setAdapter(atPeopleAdapter);

    }

    /**
     * 根据搜索得到的列表结果设置ListView 的背景颜色
     */
    private void setSearchViewByContent() {
        // Translucent background and the tip when nothing matches, white background when there are
        // results.
        if (searchList.size() == 0) {
            searshListview.setBackgroundColor(getResources().getColor(R.color.translucent_black));
            noSearchTipsLinearLayout.setVisibility(View.VISIBLE);
        } else {
            searshListview.setBackgroundColor(getResources().getColor(R.color.white));
            noSearchTipsLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every entry with the same id is removed first. So deselecting drops the user, and selecting
     * again moves the user to the end of atedPeople. Matching is by id, because a row and a search
     * result may hold different objects for the same person.
     */
    @Override
    public void onAtPeople(LZUser user, boolean isSelected) {
        Iterator<LZUser> it = atedPeople.iterator();
        while (it.hasNext()) {
            LZUser u = it.next();
            if (u.getId() == user.getId()) {
                it.remove();
            }
        }

        if (isSelected) {
            boolean isExist = false;
            for (int i = 0; i < atedPeople.size(); i++) {
                if (atedPeople.get(i).getId() == user.getId()) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                // Checked after the removal above. For example, with upperLimit 20 and 20 already
                // picked, a new user gives 21 > 20 and shows a dialog, while re-picking one of the
                // 20 gives 20 > 20, which is false, so that user is added again.
                if (atedPeople.size()+1 > upperLimitAtPeople) {
                    String tips;
                    switch (currentFromType) {
                        case FROM_INVITE_FRIEND_TYPE:
                            tips = "一次只能邀请20个好友哦~";
                            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this, getResources().getString(R.string
                                    .app_name), tips,
                                    2, null);
                            alertDialogHelper.setNegativeText("好");
                            alertDialogHelper.show();
                            break;

                        default:
                            tips = "选择人数超过上限";
                            AlertDialogHelper alertDialogHelper2 = new AlertDialogHelper(this, getResources().getString(R.string
                                    .app_name), tips,
                                    2, null);
                            alertDialogHelper2.setNegativeText("好");
                            alertDialogHelper2.show();
                            break;
                    }
                } else {
                    atedPeople.add(user);
                }

            }
        }
        // Rebuilds the strip and redraws the list, so check states in the rows follow atedPeople.
        refreshAtPeopleAvatarAndTitleBarRightText();
        atPeopleAdapter.notifyDataSetChanged();
    }

    /**
     * 在标题栏上刷新已选@人数数量
     */
    private void setTitleBarRightButtonSelectCount() {
        // The count shows only while at least one person is picked.
        if (atedPeople != null && atedPeople.size() > 0) {
            selectCountTextView.setText(String.valueOf(atedPeople.size()));
            selectCountTextView.setVisibility(View.VISIBLE);
        } else {
            selectCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新已选的头像列表和已选人数
     */
    public void refreshAtPeopleAvatarAndTitleBarRightText() {
        // Rebuilds every avatar from atedPeople, so the strip always matches the selection order.
        atPeopleAvatarLinearLayout.removeAllViews();
        for (int i = 0; i < atedPeople.size(); i++) {
            PeopleAvatarView peopleAvatarView = new PeopleAvatarView(this);
            peopleAvatarView.setUserForAtPeople(atedPeople.get(i));
            atPeopleAvatarLinearLayout.addView(peopleAvatarView);
        }
        // Delayed by 50 ms so the scroll runs after the new avatars are laid out, which keeps the
        // newest pick in view.
        atPeopleAvatarLinearLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                avatarHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);

        setTitleBarRightButtonSelectCount();

    }

    /**
     * Drives the paging loop. Each response lands here, and while the cursor is not "0" pulling is
     * disabled and the next page is requested at once; the last page turns pull-down back on.
     */
    private void changeListViewModeAndIfNotCompleteThenGetMore() {
        if (userData == null) { // 数据可能不存在
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }

        if (userData.getNextCursor().equals("0")) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {// 如果没有全部拉取下来，那加载更多
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            loadMore();
        }
    }

    /**
     * doInBackground only stores the flag, and all the work runs in onPostExecute, in order: sort,
     * then build the index from the sorted list, then size the bar and refresh the adapter.
     */
    private class SetIndexAndSortListTask extends AsyncTask<Boolean, Void, Void> {

        private boolean isForRefresh;

        @Override
        protected Void doInBackground(Boolean... args) {
            // A true value comes from the first-page callback and selects the refresh sort.
            isForRefresh = args[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Sorting and index building run on the UI thread, where the adapter and search read
            // these lists.
            if (isForRefresh) {
                sortAtPeopleListForRefreh();
            } else {
                sortAtPeopleListForLoadMore();
            }
            // Must run after the sort, since header positions are counted from the sorted order of
            // atUsers.
            createIndexList();
            setMyletterTopMargin();
            setIndexListData();
            pullToRefreshListView.onRefreshComplete();
            atPeopleAdapter.notifyDataSetChanged();
            showOrDismissDialog(false);
        }

    }

    /**
     * Interleaves header rows with users from atUsers, and marks the headers as pinned for the
     * pinned-section list.
     */
    private class AtPeopleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until the last page has arrived and the index exists. With 3 users
            // in 2 sections it reports 3 + 2 = 5.
            if (userData != null && userData.getNextCursor().equals("0") && positionOfIndexList.size() != 0) {
                return atUsers.size() + indexList.size();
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
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position that is a key in indexAndPositionMap is a header; every other position
            // is a user.
            return indexAndPositionMap.containsKey(position) ? SECTION_ITEM : NORMAL_ITEM;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == SECTION_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View returnView = convertView;

            switch (getItemViewType(position)) {
                case NORMAL_ITEM:
                    if (convertView == null) {
                        convertView = new SearchUserItemView(AtPeopleActivity.this);
                    }
                    // Turns the adapter position into an index in atUsers by taking away the
                    // headers above it.
                    int realPosition = getUserRealPosition(position);
                    boolean isAtedPeople = false;
                    // Compared by id, the same as onAtPeople, to decide the check state of the
                    // row.
                    for (int i = 0; i < atedPeople.size(); i++) {
                        if (atedPeople.get(i).getId() == atUsers.get(realPosition).getId()) {
                            isAtedPeople = true;
                        }
                    }
                    ((SearchUserItemView) convertView).setUserForAtPeople(atUsers.get(realPosition), isAtedPeople, AtPeopleActivity.this);
                    // Total rows as counted by getCount once loading is done; its last position
                    // hides the divider as well.
                    int listViewCountForRefresh = atUsers.size() + indexList.size();// 当所有信息都正常加载完成时显示的条数
                    if (noDividerPositionList.contains(position) || position == listViewCountForRefresh - 1) {// 如果该item需要隐藏分割线
                        // 设置最后一条分割线不可见
                        ((SearchUserItemView) convertView).setDividerVisible(View.INVISIBLE);
                    } else {
                        ((SearchUserItemView) convertView).setDividerVisible(View.VISIBLE);
                    }
                    returnView = convertView;
                    break;
                case SECTION_ITEM:
                    if (convertView == null) {
                        convertView = new SectionHeadView(AtPeopleActivity.this);
                    }
                    ((SectionHeadView) convertView).setHeadIndex(indexAndPositionMap.get(position));
                    returnView = convertView;
                    break;
                default:
                    break;
            }
            return returnView;
        }

        // 根据position取出在数组中的实际位置
        private int getUserRealPosition(int position) {
            int indexPos = 0;
            // Finds the nearest header above the position. Past the last header that is the last
            // one; otherwise the pair of headers that surrounds the position gives it.
            if (position > positionOfIndexList.get(positionOfIndexList.size() - 1)) {
                indexPos = positionOfIndexList.get(positionOfIndexList.size() - 1);
            } else {
                for (int i = 0; i < positionOfIndexList.size() - 1; i++) {
                    if (positionOfIndexList.get(i) < position && position < positionOfIndexList.get(i + 1)) {
                        indexPos = positionOfIndexList.get(i);
                        break;
                    }
                }
            }

            // The number of headers up to and including this one is the label's index plus one.
            // With headers at 0 and 3, position 4 maps to B, and 4 − 2 = 2, which is Bob; position
            // 2 maps to A, and 2 − 1 = 1, which is Amy.
            String currentIndexMarkForListview = indexAndPositionMap.get(indexPos);
            // Falls back to the first user when no label is found for the header position.
            if (TextUtils.isEmpty(currentIndexMarkForListview)) {
                return 0;
            } else {
                int sectionViewCount = indexList.indexOf(currentIndexMarkForListview) + 1;
                int realPosition = position - sectionViewCount;
                Log.i("realPosition", "realPosition:" + realPosition + "--sectionViewCount:" + sectionViewCount + "--position:" + position + "----currentIndexMarkForListview:" +
                        currentIndexMarkForListview);
                return realPosition;
            }
        }

    }

    @Override
    public void onTitleRightClick() {
        // With nothing picked the screen closes without calling setResult, so the caller gets the
        // default canceled result.
        if (atedPeople == null || atedPeople.size() == 0) {
            this.finish();
            return;
        }
        switch (currentFromType) {
            case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE:
            case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE:
                // The share types return the picks under "users" and do not touch the recent
                // cache.
                if (atedPeople != null && atedPeople.size() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("users", (Serializable) atedPeople);
                    setResult(Activity.RESULT_OK, intent);
                    this.finish();
                } else
                    return;
                break;
            default:
                // The default path stores the picks as the recent list that getLastAtPeople reads
                // next time, then returns them under "atedPeople".
                AtUserDataSource atUserDataSource = AtUserDataSource.getInstance();
                UserData userData = new UserData();
                userData.setUserList(atedPeople);
                atUserDataSource.setUserData(userData);
                atUserDataSource.saveCacheToDisk();
                Intent intent = new Intent();
                intent.putExtra("atedPeople", (Serializable) atedPeople);
                setResult(Activity.RESULT_OK, intent);
                this.finish();
                break;
        }
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // An unknown label falls back to the first section.
        int index = indexList.indexOf(letter);
        if (index < 0) {
            index = 0;
        }
        int position = positionOfIndexList.get(index);
        // Adds one because the search header takes ListView position 0 ahead of the adapter rows.
        atPeopleListView.setSelection(position + 1);
    }

    /**
     * Backs the separate search list, showing searchList one row per user.
     */
    private class SearchUserAdapter extends BaseAdapter {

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
            if (convertView == null) {
                convertView = new SearchUserItemView(AtPeopleActivity.this);
            }
            ((SearchUserItemView) convertView).setUserForSearchInAtPeople(searchList.get(position), AtPeopleActivity.this);
            return convertView;
        }

    }

    @Override
    public void onSearchSelect(LZUser user) {
        // 移除所有的此人
        // onAtPeople removes every copy by id first, so a re-selected user moves to the end of the
        // avatar strip instead of appearing twice, and the selection upper limit applies.
        onAtPeople(user, true);
        // Leaves search mode after the pick, which also clears the results.
        searchView.stopSearch();
    }

    private void refresh() {
        // 当前用户id
        long currentUserId = AppSettings.loadLongPreferenceByKey("uid", -1);
        // Cursor "0" asks for the first page, 500 users at a time, and the dialog stays up until a
        // callback or the task hides it.
        UserManager.getInstance().getFollowees(currentUserId, "0", 500, callback);
        showOrDismissDialog(true);
    }

    private void loadMore() {
        // 当前用户id
        long currentUserId = AppSettings.loadLongPreferenceByKey("uid", -1);
        // Needs userData from an earlier page for its cursor; the list modes set here are only
        // PULL_FROM_START and DISABLED, so paging starts from the callbacks.
        UserManager.getInstance().getFollowees(currentUserId, userData.getNextCursor(), 500, loadMoreCallback);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private class CloseActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the single action registered in onCreate.
            if (intent.getAction().equals("closeRecentChatAndAtPeopleAction")) {
                AtPeopleActivity.this.finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set to null after unregistering so a later pass does not unregister the same receiver
        // again.
        if (closeActivityBroadcastReceiver != null) {
            unregisterReceiver(closeActivityBroadcastReceiver);
            closeActivityBroadcastReceiver = null;
        }
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void showOrDismissDialog(boolean isShow) {
        // Checks isShowing first, so repeated show or dismiss calls from several callbacks make no
        // change.
        if (isShow) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
