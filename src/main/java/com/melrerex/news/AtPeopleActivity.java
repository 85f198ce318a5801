/*
 * Shows the signed-in user's followed accounts in a sectioned, letter-indexed list so that several
 * can be picked, and returns the picks to the caller. Extras choose the mode and the selection
 * cap. A refresh fetches pages of 500 from UserManager, and each callback keeps chaining loadMore
 * until the next cursor is "0". Only then are the fixed 次元酱 entry added, the list sorted and the
 * section index built, and before that point the adapter reports no rows. A search overlay filters
 * the loaded users, picks build an avatar strip, and the title's right button returns the picks.
 */
package com.melrerex.news;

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

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.base.interfaces.ResponseCallback;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView;
import com.melrerex.base.data.AtUserDataSource;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.ChineseConverUtil;
import com.melrerex.util.FirstLetterUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.MyLetterListView;
import com.melrerex.view.PinnedSectionListView;
import com.melrerex.view.SearchUserItemView;
import com.melrerex.base.view.SearchView;
import com.melrerex.base.view.SectionHeadView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 艾特好友列表
 * 
 */
public class AtPeopleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
		MyLetterListView.OnTouchingLetterChangedListener, SearchUserItemView.AtPeopleCallback,
		SearchUserItemView.SearchUserCallback {
  /** @人 */
  public static final int FROM_AT_FRIEND_TYPE = 21;
  /** 从邀请好友页面过来 */
  public static final int FROM_INVITE_FRIEND_TYPE = 20;
  /** 从分享到次元点击创建聊天进入此页面（评论创建） */
  public static final int FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE = 22;
  /** 从分享到次元点击创建聊天进入此页面（话题创建） */
  public static final int FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE = 23;
  /**
   * Type value for which getAtRules needs only that the current user follows the candidate; every
   * other type also needs the candidate to follow back.
   */
  public static final int GET_AT_PEOPLE = 1001;
  /**
   * View types for the pinned list; getViewTypeCount returns 2 to cover both.
   */
  private static final int SECTION_ITEM = 1;
  private static final int NORMAL_ITEM = 0;
  private View atPeopleWholeView;
  private ListView atPeopleListView;
  private LinearLayout atPeopleAvatarLinearLayout;
  private View searchViewWithBackground;
  private SearchView searchView;
  private HorizontalScrollView avatarHorizontalScrollView;
  private PullToRefreshPinnedSectionListView pullToRefreshListView;
  private AtPeopleAdapter atPeopleAdapter;
  private UserData userData;
  /**
   * Users shown in the main list. After a refresh the recent @ users come first, then the fetched
   * users that pass getAtRules, in fetch order until sortAtPeopleList reorders them.
   */
  private List<LZUser> atUsers = new ArrayList<LZUser>();
  private MyLetterListView myLetterListView;
  /**
   * Section labels in display order: a capital letter, "#" for names that do not start with a
   * letter, or the recent-@ label. Each label also gives one row in the right-hand index bar.
   */
  private List<String> indexList = new ArrayList<String>();
  /**
   * Maps a list row position to the label of the section header shown there. getItemViewType uses
   * the keys to tell header rows from user rows.
   */
  private HashMap<Integer, String> indexAndPositionMap = new HashMap<Integer, String>();
  /**
   * Row positions just before each header, where a user row hides its divider. The first value is
   * -1, which matches no row.
   */
  private List<Integer> noDividerPositionList = new ArrayList<Integer>();
  /**
   * Header row positions in ascending order, parallel to indexList; getUserRealPosition and the
   * index bar rely on both.
   */
  private List<Integer> positionOfIndexList = new ArrayList<Integer>();
  /**
   * Users picked so far, in pick order, holding at most one entry per id. Picks are compared by
   * getId, not by equals.
   */
  private List<LZUser> atedPeople = new ArrayList<LZUser>();
  /**
   * Up to three users from the cached last @ selection. Sorting, sectioning and search compare
   * against it with List.contains, so those checks depend on LZUser's equals.
   */
  private List<LZUser> lastAtedList = new ArrayList<LZUser>();
  private ListView searshListview;
  private LinearLayout noSearchTipsLinearLayout;
  private List<LZUser> searchList = new ArrayList<LZUser>();
  private SearchUserAdapter searchUserAdapter;
  private LZProgressDialog progressDialog;
  /**
   * True once the server reports next cursor "0" or returns null, meaning paging has finished.
   */
  private boolean isLoadAllData = false;
  /**
   * Tracks whether 次元酱 is already in atUsers, so that addCiyuanjiang adds it at most once per
   * load.
   */
  private boolean isHasCiyuanjiang = false;
  private TextView selectCountTextView;
  private int currentFromType = FROM_AT_FRIEND_TYPE;
  /**
   * Maximum number of picks; without an "upperLimit" extra it stays Integer.MAX_VALUE, which makes
   * the cap unreachable.
   */
  private int upperLimit = Integer.MAX_VALUE;
  private LZNews shareInCiyuaNews;
  private LZTopic shareInCiyuanTopic;
  private ResponseCallback<UserData> callback;
  private ResponseCallback<UserData> loadMoreCallback;
  private CloseActivityBroadcastReceiver closeActivityBroadcastReceiver;

  /**
   * Reads the optional extras before init, because initViews picks the title and the avatar
   * strip's visibility from currentFromType. The close receiver lets a
   * "closeRecentChatAndAtPeopleAction" broadcast finish this screen. setContentView must run
   * before init, because initViews looks its views up with findViewById.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    atPeopleWholeView = LayoutInflater.from(this).inflate(R.layout.at_people, null); 
    if (getIntent().hasExtra("type")) {
		currentFromType = getIntent().getIntExtra("type", FROM_AT_FRIEND_TYPE);
	}

    if (getIntent().hasExtra("upperLimit")) {
      upperLimit = getIntent().getIntExtra("upperLimit", Integer.MAX_VALUE);
    }

    if (getIntent().hasExtra("shareInCiyuaNews")) {
      shareInCiyuaNews = (LZNews) getIntent().getSerializableExtra("shareInCiyuaNews");
    }

    if (getIntent().hasExtra("shareInCiyuanTopic")) {
      shareInCiyuanTopic = (LZTopic) getIntent().getSerializableExtra("shareInCiyuanTopic");
    }

    closeActivityBroadcastReceiver = new CloseActivityBroadcastReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("closeRecentChatAndAtPeopleAction");
    registerReceiver(closeActivityBroadcastReceiver, intentFilter);

    setContentView(atPeopleWholeView);
    init();
  }

  @Override
  protected void clearMemory() {

  }

  @Override
  protected void reLoadAfterMemory() {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (closeActivityBroadcastReceiver != null) {
      this.unregisterReceiver(closeActivityBroadcastReceiver);
      closeActivityBroadcastReceiver = null;
    }
  }

  /**
   * @Description: 初始化
   */
  private void init() {
    this.initViews();
    this.initData();
  }

  /**
   * @Description: 初始化数据
   */
  private void initData() {
    AppSettings.getLong("uid", -1L);
    // Handles the first page, which uses cursor "0". atUsers and every index list are rebuilt from
    // scratch, and the recent @ users are inserted at the front. If more pages remain,
    // changeListViewModeAndIfNotCompleteThenGetMore disables pulling and requests the next page.
    // If this page is the last one, the sort and index task runs.
    callback = new ResponseCallback<UserData>(getCallbackPool()) {
        @Override
        public void onResponse(UserData userData) {
          // A null page ends paging; userData keeps the previous page, so the pull mode is set
          // from that.
          if (userData == null) {
            isLoadAllData = true;
            changeListViewModeAndIfNotCompleteThenGetMore();
            showOrDismissDialog(false);
            pullToRefreshListView.onRefreshComplete();
          } else {
            // Cursor "0" means the server has no further pages. Comparing with equals means a null
            // cursor would throw here.
            if (userData.getNextCursor().equals("0")) {
              isLoadAllData = true;
            } else {
              isLoadAllData = false;
            }

            atUsers.clear();
            reSetAllOperationList();

            AtPeopleActivity.this.userData = userData;
            for (int i = 0; i < userData.getUserList().size(); i++) {
              LZUser user = userData.getUserList().get(i);
              if (getAtRules(user)) {
                atUsers.add(user);

                if (user.getNickName().equals("次元酱")) {
                  isHasCiyuanjiang = true;
                }

              }
            }
            // Recent users go in front of the fetched users. The sort later keeps them first
            // because its comparator puts List.contains matches ahead.
            atUsers.addAll(0, getLastAtPeople());

            if (isLoadAllData) {
              if (!isHasCiyuanjiang) {
                // 次元酱 is appended only after the last page, so that every page has first been
                // checked for a user with that nickname.
                addCiyuanjiang();
              }

              new SetIndexAndSortListTask().execute();
            }

            changeListViewModeAndIfNotCompleteThenGetMore();
          }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
          showOrDismissDialog(false);
          pullToRefreshListView.onRefreshComplete();

        }
      };

    // Handles follow-up pages. Unlike the first-page callback, it appends to atUsers rather than
    // clearing it. reSetAllOperationList clears isHasCiyuanjiang, so the flag is saved before the
    // call and restored after it; otherwise 次元酱 could be added a second time at the end.
    loadMoreCallback = new ResponseCallback<UserData>(getCallbackPool()) {
        @Override
        public void onResponse(UserData userData) {
          if (userData == null) {
            isLoadAllData = true;
            showOrDismissDialog(false);
            pullToRefreshListView.onRefreshComplete();
            // After a null page or an error, pulling from the start is enabled again so that the
            // user can retry with a full refresh.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
          } else {
            if (userData.getNextCursor().equals("0")) {
              isLoadAllData = true;
            } else {
              isLoadAllData = false;
            }

            boolean hadCiyuanjiang = isHasCiyuanjiang;
            reSetAllOperationList();
            isHasCiyuanjiang = hadCiyuanjiang;

            AtPeopleActivity.this.userData = userData;
            for (int i = 0; i < userData.getUserList().size(); i++) {
              LZUser user = userData.getUserList().get(i);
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

              new SetIndexAndSortListTask().execute();
            }

            changeListViewModeAndIfNotCompleteThenGetMore();
          }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
          showOrDismissDialog(false);
          pullToRefreshListView.onRefreshComplete();
          pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
      };

    // Puts the list into its refreshing state; a pull-down calls onPullDownToRefresh, which
    // fetches from the first page.
    pullToRefreshListView.setRefreshing();
  }

  /**
   * 获取@关注人规则
   * 
   * @param user
   * @return
   */
  private boolean getAtRules(@NonNull LZUser user) {
    boolean rules;
    if (currentFromType == GET_AT_PEOPLE) {
      rules = user.isFollowed() && user.getNickName() != null;
    } else {
      rules = user.isFollowed() && user.isFollowMe() && user.getNickName() != null;
    }
    return rules;
  }

  /**
   * Builds a fixed 次元酱 entry and appends it to atUsers. It runs before sortAtPeopleList, so the
   * entry is moved into its letter section.
   */
  private void addCiyuanjiang() {
    if (!isHasCiyuanjiang) {
      LZUser user = new LZUser();
      user.setAvatarUrl("http://img.example/upload/ScR7fokmv0GIlEkUB8wwSyP__2E0TulFZlPnATOlFcc");
      user.setFavouritesCount(0);
      user.setFollowersCount(233333);
      user.setFollowMe(false);
      user.setNickName("次元酱");
      atUsers.add(user);
      isHasCiyuanjiang = true;
    }
  }

  /**
   * 设置右侧indexList数据
   */
  private void setIndexListData() {
    String[] strings = new String[indexList.size()];
    indexList.toArray(strings);
    myLetterListView.setString(strings);
    ViewGroup.LayoutParams layoutParams = myLetterListView.getLayoutParams();

    float myIndexItemHeight = 18.0F * Define.density;
    int myIndexTotalHeight = (int) (strings.length * myIndexItemHeight);

    layoutParams.height = myIndexTotalHeight;
    myLetterListView.setOnTouchingLetterChangedListener(this);
    myLetterListView.setVisibility(View.VISIBLE);
  }

  /**
   * 创建列表的索引
   */
  private void createIndexList() {
    String currentIndexMarkForListview = "";
    for (int i = 0; i < atUsers.size(); i++) {
      String trimedFormatNickName = ChineseConverUtil.t2s(StringUtil.removeEmptyCharString(atUsers.get(i).getNickName()));
      String nickNameFirstLetter = FirstLetterUtil.getFirstLetter(trimedFormatNickName).substring(
          0, 1).toUpperCase();
      // Names whose first character is not a letter share the "#" section.
      if (!Character.isLetter(nickNameFirstLetter.charAt(0))) {
        nickNameFirstLetter = "#";
      }

      // A recent user gets the recent label whatever its first letter, and the sort keeps these
      // users together so they form one section.
      if (hasUserInLastAtedList(atUsers.get(i))) {
        nickNameFirstLetter = "最近@过的人";
      }

      if (!nickNameFirstLetter.equals(currentIndexMarkForListview)) {
        indexAndPositionMap.put(indexList.size() + i, nickNameFirstLetter);
        positionOfIndexList.add(indexList.size() + i);
        noDividerPositionList.add(indexList.size() + i - 1);
        indexList.add(nickNameFirstLetter);
        currentIndexMarkForListview = nickNameFirstLetter;
      }
    }
  }

  /**
   * 下拉刷新和加载更多时的排序方法
   */
  private void sortAtPeopleList() {
    Collections.sort(atUsers, new Comparator<LZUser>() {
        @Override
        public int compare(LZUser userInfo1, LZUser userInfo2) {
          if (hasUserInLastAtedList(userInfo1) != hasUserInLastAtedList(userInfo2)) {
            return hasUserInLastAtedList(userInfo1) ? -1 : 1;
          }

          // Names are turned from traditional to simplified Chinese and stripped of empty
          // characters before FirstLetterUtil reads the first letter, matching the steps
          // createIndexList takes, so that sort order and section labels agree.
          String nickname1 = userInfo1.getNickName();
          String nickname2 = userInfo2.getNickName();
          String trimedFormatNickName1 = ChineseConverUtil.t2s(nickname1);
          String trimedFormatNickName2 = ChineseConverUtil.t2s(nickname2);
          String currentNickname1WithoutEmptyChar = StringUtil.removeEmptyCharString(trimedFormatNickName1);
          String currentNickname2WithoutEmptyChar = StringUtil.removeEmptyCharString(trimedFormatNickName2);

          String currentUserFirstLetter1 = FirstLetterUtil.getFirstLetter(currentNickname1WithoutEmptyChar).substring(
              0, 1).toUpperCase();
          String currentUserFirstLetter2 = FirstLetterUtil.getFirstLetter(currentNickname2WithoutEmptyChar).substring(
              0, 1).toUpperCase();

          boolean isLetter1 = Character.isLetter(currentUserFirstLetter1.charAt(0));
          // Users in the recent list sort first. Within each part, a name whose first letter is a
          // letter sorts before any name whose first letter is not. Names that start with a
          // non-letter are compared by that character alone.
          boolean isLetter2 = Character.isLetter(currentUserFirstLetter2.charAt(0));

          // The branches below give: two letters compare alphabetically; a letter against a
          // non-letter puts the letter first; two non-letters compare by their first character.
          if (isLetter1 && isLetter2) {
            return currentUserFirstLetter1.compareTo(currentUserFirstLetter2);
          } else {
            if (isLetter1 || isLetter2) {
              if (isLetter1) {
                return -1;
              } else if (isLetter2) {
                return 1;
              }
            } else {
              return currentUserFirstLetter1.compareTo(currentUserFirstLetter2);
            }
          }

          return currentUserFirstLetter1.compareTo(currentUserFirstLetter2);
        }
      });
  }

  /**
   * 用在排序等操作之前
   * 
   * @return 最近@过的人员信息
   */
  private List<LZUser> getLastAtPeople() {

    switch (currentFromType) {
      case FROM_AT_FRIEND_TYPE:
        AtUserDataSource atUserDataSource = AtUserDataSource.getInstance();
        atUserDataSource.loadCacheFromDisk();
        if (atUserDataSource.getUserData() != null) {
          lastAtedList = atUserDataSource.getUserData().getUserList();
          if (lastAtedList.size() > 3) {
            lastAtedList = lastAtedList.subList(0, 3);
          }
        }
        break;

      default:
        break;
    }

    return lastAtedList;
  }

  /**
   * @param user
   * @return 判断用户在不在最近@过的人中
   */
  private boolean hasUserInLastAtedList(LZUser user) {
    return lastAtedList.contains(user);
  }

  /**
   * Clears all section bookkeeping. The caller fills atUsers again before the index is rebuilt.
   */
  private void reSetAllOperationList() {

    indexAndPositionMap.clear();
    positionOfIndexList.clear();
    noDividerPositionList.clear();
    indexList.clear();
    isHasCiyuanjiang = false;
  }

  /**
   * 设置索引条距顶部的距离，使其位于listview中间
   */
  private void setMyletterTopMargin() {
    int screenHeightPix = UIHelper.getScreenHeightPix(this);
    int titleBarHeight = (int) (Define.density * 50.0F + 0.5F);
    int statusBarHeight = (int) (Define.density * 50.0F + 0.5F);
    int searchBarHeight = measureSearchBarHeight();

    int myLetterListViewHeight = screenHeightPix - titleBarHeight - statusBarHeight - searchBarHeight;

    int indexListViewHeight = (int) (18.0F * Define.density * indexList.size());

    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myLetterListView.getLayoutParams();
    layoutParams.topMargin = measureSearchBarHeight();

    if (myLetterListViewHeight - indexListViewHeight > 0) {
      layoutParams.topMargin = (myLetterListViewHeight - indexListViewHeight) / 2;
    } else {
      myLetterListView.setLayoutParams(layoutParams);
    }
  }

  /**
   * @return 返回搜索栏的高度
   */
  private int measureSearchBarHeight() {
    // Measures the header with UNSPECIFIED specs, which returns its natural height even before the
    // list has laid it out.
    int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    searchViewWithBackground.measure(width, height);

    return searchViewWithBackground.getMeasuredHeight();
  }

  /**
   * @Description: 初始化View
   */
  private void initViews() {
    progressDialog = new LZProgressDialog(this);
    progressDialog.setCancelable(false);

    selectCountTextView = (TextView) findViewById(R.id.tv_select_count);
    myLetterListView = (MyLetterListView) findViewById(R.id.myletterlist);
    atPeopleAvatarLinearLayout = (LinearLayout) findViewById(R.id.ll_at_people_avatar);
    searshListview = (ListView) findViewById(R.id.lv_searshlistview);
    avatarHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.sv_avatar);
    noSearchTipsLinearLayout = (LinearLayout) findViewById(R.id.ll_no_search_tips);

    setTitleMode(0);
    titleBar.setRightButtonText("完成");
    switch (currentFromType) {
      case FROM_INVITE_FRIEND_TYPE:
        setTitle("请选择要邀请的好友");
        break;
      case FROM_AT_FRIEND_TYPE:
        setTitle("@好友");
        break;

      case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE:
        setTitle("互相关注的人");
        // Share modes hide the strip of picked avatars; stopSearch leaves it hidden for these
        // modes as well.
        avatarHorizontalScrollView.setVisibility(View.GONE);
        break;

      case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE:
        setTitle("互相关注的人");
        avatarHorizontalScrollView.setVisibility(View.GONE);
        break;

      default:
        break;
    }

    myLetterListView.setVisibility(View.INVISIBLE);
    pullToRefreshListView = (PullToRefreshPinnedSectionListView) findViewById(R.id.lv_at_people);
    pullToRefreshListView.setOnRefreshListener(this);
    atPeopleListView = pullToRefreshListView.getRefreshableView();

    searchUserAdapter = new SearchUserAdapter();
    searshListview.setAdapter(searchUserAdapter);
    searchViewWithBackground = LayoutInflater.from(this).inflate(R.layout.search_view_with_background,
        null);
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
          if (currentFromType != FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE && currentFromType != FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE) {
            avatarHorizontalScrollView.setVisibility(View.VISIBLE);
          }
          searchList.clear();
          searshListview.setBackgroundColor(getResources().getColor(R.color.translucent_black));
          searchUserAdapter.notifyDataSetChanged();
        }

        @Override
        public void startSearch() {

          // The overlay list and the no-result tip are pushed down by the search header's current
          // height, so that the search field stays visible above them.
          titleBar.setVisibility(View.GONE);
          myLetterListView.setVisibility(View.GONE);
          avatarHorizontalScrollView.setVisibility(View.GONE);

          int height = searchViewWithBackground.getHeight();

          RelativeLayout.LayoutParams layoutParamsForListView = (RelativeLayout.LayoutParams) searshListview.getLayoutParams();
          layoutParamsForListView.topMargin = height;
          RelativeLayout.LayoutParams layoutParamsForLinearLayout = (RelativeLayout.LayoutParams) noSearchTipsLinearLayout.getLayoutParams();
          layoutParamsForLinearLayout.topMargin = height;

          searshListview.setVisibility(View.VISIBLE);
        }

        @Override
        public void doSearch(String searchContent) {
          searchList.clear();
          if (TextUtils.isEmpty(searchContent)) {
            searchUserAdapter.notifyDataSetChanged();
            setSearchViewByContent();
          } else {
            for (int i = 0; i < atUsers.size(); i++) {
              if (atUsers.get(i).getNickName().toUpperCase().contains(searchContent.toUpperCase())) {
                if (!hasUserInLastAtedList(atUsers.get(i))) {
                  searchList.add(atUsers.get(i));
                }
              }
            }

            setSearchViewByContent();
            searchUserAdapter.notifyDataSetChanged();
          }
        }
      });

    atPeopleListView.addHeaderView(searchViewWithBackground);
    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    atPeopleAdapter = new AtPeopleAdapter();
    atPeopleListView.setAdapter(atPeopleAdapter);
  }

  /**
   * @Description: 根据关键词content集合列表显示布局
   */
  private void setSearchViewByContent() {
    if (searchList.size() == 0) {
      searshListview.setBackgroundColor(getResources().getColor(R.color.translucent_black));
      noSearchTipsLinearLayout.setVisibility(View.VISIBLE);
    } else {
      searshListview.setBackgroundColor(getResources().getColor(R.color.white));
      noSearchTipsLinearLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAtPeople(LZUser atPeople, boolean isAddPeople) {

    Iterator<LZUser> iterator = atedPeople.iterator();
    while (iterator.hasNext()) {
      LZUser atPeople2 = iterator.next();
      if (atPeople2.getId() == atPeople.getId()) {
        iterator.remove();
      }
    }

    if (isAddPeople) {
      boolean isHasInAtedPeople = false;
      for (int i = 0; i < atedPeople.size(); i++) {
        if (atedPeople.get(i).getId() == atPeople.getId()) {
          isHasInAtedPeople = true;
        }
      }

      if (!isHasInAtedPeople) {
        if (atedPeople.size() + 1 > upperLimit) {
          String message = "选择人数超过上限";
          switch (currentFromType) {
            case FROM_INVITE_FRIEND_TYPE:
              message = "一次只能邀请20个好友哦~";
              break;

            default:
              break;
          }
          AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this,
              getResources().getString(R.string.app_name), message, 2, null);
          alertDialogHelper.setConfirmText("好");
          alertDialogHelper.show();
        } else {
          atedPeople.add(atPeople);
        }

      }
    }

    // Updates the avatar strip and the count, then redraws rows so that their pick marks follow
    // atedPeople.
    refreshAtPeopleAvatarAndTitleBarRightText();
    atPeopleAdapter.notifyDataSetChanged();
  }

  /**
   * @Description: 设置标题栏右侧按钮选人数量
   */
  private void setTitleBarRightButtonSelectCount() {
    if (atedPeople != null && atedPeople.size() > 0) {
      selectCountTextView.setText(String.valueOf(atedPeople.size()));
      selectCountTextView.setVisibility(View.VISIBLE);
    } else {
      selectCountTextView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * 刷新已选择的人物头像，和标题右侧数字
   */
  public void refreshAtPeopleAvatarAndTitleBarRightText() {

    atPeopleAvatarLinearLayout.removeAllViews();
    for (int i = 0; i < atedPeople.size(); i++) {
      PeopleAvatarView peopleAvatarView = new PeopleAvatarView(AtPeopleActivity.this);
      peopleAvatarView.setUserForAtPeople(atedPeople.get(i));
      atPeopleAvatarLinearLayout.addView(peopleAvatarView);
    }

    atPeopleAvatarLinearLayout.postDelayed(new Runnable() {
        @Override
        public void run() {

          avatarHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
        }
      }, 50);

    setTitleBarRightButtonSelectCount();
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    refresh();
  }

  @Override
  public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {

    loadMore();
  }

  /**
   * @Description: 如果还有更多数据，则继续获取用户数据
   */
  private void changeListViewModeAndIfNotCompleteThenGetMore() {
    if (userData == null) {
      pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    } else {
      if (userData.getNextCursor().equals("0")) {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      } else {
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadMore();
      }
    }
  }

  @Override
  public void onTouchingLetterChanged(String s) {
    atPeopleListView.setSelection(positionOfIndexList.get(indexList.indexOf(s) < 0 ? 0 : indexList.indexOf(s)) + 1);
  }

  @Override
  public void onSearchSelect(LZUser currentUser) {

    switch (currentFromType) {
      case FROM_INVITE_FRIEND_TYPE:

        break;

      case FROM_AT_FRIEND_TYPE:

        break;

      case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE:

        break;

      case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE:

        break;

      default:
        break;
    }

    // onAtPeople removes every copy by id first, so a re-selected user moves to the end without
    // appearing twice, and the selection upper limit applies.
    onAtPeople(currentUser, true);
    // stopSearch restores the normal list views after a pick made from the search results.
    searchView.stopSearch();
  }

  @Override
  public void onTitleRightClick() {
    if (atedPeople == null || atedPeople.size() == 0) {
      finish();
    } else {
      switch (currentFromType) {
        default:

          AtUserDataSource atUserDataSource = AtUserDataSource.getInstance();
          UserData atUserData = new UserData();
          atUserData.setUserList(atedPeople);
          atUserDataSource.setUserData(atUserData);
          atUserDataSource.saveCacheToDisk();

          Intent intent = new Intent();
          intent.putExtra("atedPeople", (Serializable) atedPeople);
          setResult(RESULT_OK, intent);
          finish();
          break;

        case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_POST_TYPE:

          if (atedPeople != null && atedPeople.size() != 0) {
            Intent shareInCiyuanIntent = new Intent();

            shareInCiyuanIntent.putExtra("users", (Serializable) atedPeople);
            setResult(RESULT_OK, shareInCiyuanIntent);
            finish();
          }
          break;

        case FROM_SHARE_IN_CIYUAN_CREATE_CHAT_FOR_TOPIC_TYPE:

          if (atedPeople != null && atedPeople.size() != 0) {
            Intent shareInCiyuanIntent2 = new Intent();

            shareInCiyuanIntent2.putExtra("users", (Serializable) atedPeople);
            setResult(RESULT_OK, shareInCiyuanIntent2);
            finish();
          }
          break;
      }
    }

  }

  /** 下拉刷新 */
  private void refresh() {

    long uid = AppSettings.getLong("uid", -1L);
    UserManager.getInstance().getFollowingUsers(String.valueOf(uid), "0", 500, callback);
    showOrDismissDialog(true);
  }

  /**
   * Continues from the stored cursor, so it needs a page to have arrived first; both callers run
   * it only after userData is set.
   */
  private void loadMore() {

    long uid = AppSettings.getLong("uid", -1L);
    UserManager.getInstance().getFollowingUsers(String.valueOf(uid), userData.getNextCursor(), 500, loadMoreCallback);
  }

  /**
   * Rows alternate between pinned section headers and user rows, laid out as createIndexList
   * recorded them. The adapter has atUsers.size() + indexList.size() rows.
   */
  private class AtPeopleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    @Override
    public int getCount() {

      // Reports no rows until paging has finished and the index exists, so getUserRealPosition
      // never runs on partial data.
      if (userData == null || !userData.getNextCursor().equals("0") || positionOfIndexList.size() == 0) {
        return 0;
      } else {
        return atUsers.size() + indexList.size();
      }
    }

    @Override
    public Object getItem(int arg0) {

      return null;
    }

    @Override
    public long getItemId(int arg0) {

      return 0;
    }

    @Override
    public int getItemViewType(int position) {

      return indexAndPositionMap.containsKey(position) ? SECTION_ITEM : NORMAL_ITEM;
    }

    @Override
    public int getViewTypeCount() {

      return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

      return viewType == SECTION_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      switch (getItemViewType(position)) {
        case NORMAL_ITEM:

          View searchUserItemView = convertView;
          if (searchUserItemView == null) {
            searchUserItemView = new SearchUserItemView(AtPeopleActivity.this);
          }

          boolean isAtedPeople = false;
          // Maps the row to its atUsers index and marks it picked if any pick has the same id.
          int realPosition = getUserRealPosition(position);
          for (int i = 0; i < atedPeople.size(); i++) {
            if (atedPeople.get(i).getId() == atUsers.get(realPosition).getId()) {
              isAtedPeople = true;
            }
          }

          ((SearchUserItemView) searchUserItemView).setUserForAtPeople(atUsers.get(realPosition), isAtedPeople,
              AtPeopleActivity.this);

          // Dividers are hidden on the row just above each header and on the final row.
          if (!noDividerPositionList.contains(position) && position != atUsers.size() + indexList.size() - 1) {
            ((SearchUserItemView) searchUserItemView).setDividerVisible(View.VISIBLE);
          } else {
            ((SearchUserItemView) searchUserItemView).setDividerVisible(View.INVISIBLE);
          }

          convertView = searchUserItemView;
          break;

        case SECTION_ITEM:
          View sectionView = convertView;
          if (sectionView == null) {
            sectionView = new SectionHeadView(AtPeopleActivity.this);
          }
          ((SectionHeadView) sectionView).setHeadIndex(indexAndPositionMap.get(position));
          convertView = sectionView;

          break;

        default:
          break;
      }
      return convertView;
    }

    /**
     * @Description: 根据position获取在atUsers中的真实位置
     * @param positionInListView
     * @return
     */
    private int getUserRealPosition(int positionInListView) {
      int realPosition = 0;
      int sectionPositionNeedCalculate = 0;

      if (positionInListView > positionOfIndexList.get(positionOfIndexList.size() - 1)) {
        sectionPositionNeedCalculate = positionOfIndexList.get(positionOfIndexList.size() - 1);
      } else {
        for (int i = 0; i < positionOfIndexList.size() - 1; i++) {
          if (positionOfIndexList.get(i) < positionInListView && positionInListView < positionOfIndexList.get(i + 1)) {
            sectionPositionNeedCalculate = positionOfIndexList.get(i);
            break;
          }
        }
      }

      String indexFlag = indexAndPositionMap.get(sectionPositionNeedCalculate);

      if (!TextUtils.isEmpty(indexFlag)) {
        int sectionViewCount = indexList.indexOf(indexFlag) + 1;
        realPosition = positionInListView - sectionViewCount;
        Log.i("realPosition", "realPosition:" + String.valueOf(realPosition) + "--sectionViewCount:"
            + String.valueOf(sectionViewCount) + "--position:" + String.valueOf(positionInListView)
            + "----currentIndexMarkForListview:" + indexFlag);
      }

      return realPosition;
    }

  }

  /**
   * Feeds the search overlay straight from searchList; doSearch fills that list and triggers the
   * redraw.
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

      View view = convertView;
      if (convertView == null) {
        view = new SearchUserItemView(AtPeopleActivity.this);
      }
      ((SearchUserItemView) view).setUserForSearchInAtPeople(searchList.get(position), AtPeopleActivity.this);

      return view;
    }
  }

  /**
   * Runs the sort, then the index, then the bar layout, all in that order, because createIndexList
   * needs sorted users and the margin and bar height need the finished indexList. It then ends the
   * refresh, redraws the list and hides the dialog.
   */
  private class SetIndexAndSortListTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Sorting and the index run on the UI thread, where the adapter and search read atUsers.
      super.onPostExecute(result);

      sortAtPeopleList();
      createIndexList();
      setMyletterTopMargin();
      setIndexListData();

      pullToRefreshListView.onRefreshComplete();
      atPeopleAdapter.notifyDataSetChanged();
      showOrDismissDialog(false);
    }
  }

  /**
   * Shows or hides the progress dialog only when its state differs, so repeated calls from several
   * callbacks do nothing extra.
   */
  private void showOrDismissDialog(boolean isShow) {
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

  /**
   * Finishes this screen when the close broadcast it was registered for in onCreate arrives.
   */
  private class CloseActivityBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("closeRecentChatAndAtPeopleAction")) {
        finish();
      }

    }

  }
}
