/*
 * Shows a topic's members in a pull-to-refresh list and lets the topic's manager remove members.
 * Opening the screen puts the list into its refreshing state, and the first page is requested with
 * cursor "0". Each later page uses the cursor saved from the previous reply, and
 * changeListViewMode allows pulling up for more only while that cursor is not "0". The manager is
 * stripped from every page and put back once at the head of the first page. The title button
 * toggles isEditing, which the adapter hands to every row. A row's kick-out reply goes through
 * operationIsSuccessCallback, which removes the user on success and sends refresh broadcasts.
 */
package com.melrerex.topic.member;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.UserData;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.SearchUserItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopicMemberManagerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
  private PullToRefreshListView pullToRefreshListView;
  private ListView memberListView;
  private TopicMemberAdapter topicMemberAdapter;
  /**
   * Holds the member whose kick-out reply is being handled. It is set just before
   * operationIsSuccessCallback runs and is cleared after a success, failure or error reply.
   */
  private LZUser kickoutUser;
  /**
   * Backing list for the adapter. It is replaced by the user list of each first-page reply.
   */
  private List<LZUser> usersList = new ArrayList<>();
  /**
   * Holds the last first-page reply, whose cursor each load-more reply advances. loadMore and
   * changeListViewMode both read it, so a refresh reply must have arrived before either runs.
   */
  private UserData userData;
  private LZTopic topic;
  /**
   * Flipped by the title button and passed to every row through setTopicMemberManager when the row
   * is rebound.
   */
  private boolean isEditing = false;

  // topic主人的id
  private long managerId = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.topic_member_manager_view);
    topic = (LZTopic) getIntent().getSerializableExtra("topic");
    if (topic != null && topic.getManager() != null) {
      // managerId stays 0 when the intent carries no topic or the topic has no manager. Rows
      // receive it through the adapter.
      managerId = topic.getManager().getId();
    }
    init();
  }

  private void init() {
    initViews();
    initData();
  }

  private void initViews() {
    setTitleMode(0);
    titleBar.setRightButtonText("管理");
    setTitle("成员管理");
    pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_member_listview);
    // Only pull-down is allowed at first. Pull-up is switched on by changeListViewMode once a
    // reply reports a further page.
    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    pullToRefreshListView.setOnRefreshListener(this);
    memberListView = pullToRefreshListView.getRefreshableView();
  }

  private void initData() {
    topicMemberAdapter = new TopicMemberAdapter();
    memberListView.setAdapter(topicMemberAdapter);
    // The first page is requested by refresh, which runs from onPullDownToRefresh. This call
    // starts the list in its refreshing state when the screen opens.
    pullToRefreshListView.setRefreshing();
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    refresh();
  }

  @Override
  public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
    loadMore();
  }

  private void refresh() {
    // Without a topic there is nothing to query, so the spinner is stopped at once and the list
    // stays empty.
    if (topic == null) {
      pullToRefreshListView.onRefreshComplete();
      return;
    }
    // Cursor "0" asks for the first page. changeListViewMode treats the same value in a reply as
    // the end of the list.
    TopicManager.getInstance().getTopicMembers(String.valueOf(topic.getId()), "0", refreshHandle);
  }

  private UserManager.UserListCallback refreshHandle = new UserManager.UserListCallback() {

    @Override
    public void onResponse(UserData userData) {
      // When the list view is null the whole reply is skipped. Otherwise the spinner stops before
      // the null-data check, so an empty reply still ends the refresh.
      if (pullToRefreshListView != null) {
        pullToRefreshListView.onRefreshComplete();
        if (userData != null) {
          TopicMemberManagerActivity.this.userData = userData;
          usersList = userData.getUserList();
          // The manager is removed by id wherever the server listed them and then inserted at
          // index 0, so the owner appears once and first. For example, a page [A, M, B] with
          // manager M becomes [M, A, B].
          removeTopicManager(usersList, topic == null ? null : topic.getManager());
          if (topic != null && topic.getManager() != null) {
            usersList.add(0, topic.getManager());
          }
          topicMemberAdapter.notifyDataSetChanged();
          changeListViewMode();
        }
      }
    }

    @Override
    public void onErrorResponse(ErrorData errorData) {
      if (pullToRefreshListView != null) {
        pullToRefreshListView.onRefreshComplete();
        // Only the first error in the reply is shown, as a toast.
        UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) errorData.getErrors().get(0)));
      }

    }
  };

  private void loadMore() {
    // This is reachable only after a refresh reply has set userData with a non-null topic. Pull-up
    // stays disabled until changeListViewMode runs inside such a reply.
    TopicManager.getInstance().getTopicMembers(String.valueOf(topic.getId()), userData.getNextCursor(), loadMoreCallback);
  }

  private UserManager.UserListCallback loadMoreCallback = new UserManager.UserListCallback() {

    @Override
    public void onResponse(UserData userData) {
      if (pullToRefreshListView != null) {
        pullToRefreshListView.onRefreshComplete();
        if (userData != null) {
          // The reply's cursor and its users are merged into the first page's userData. The
          // manager is stripped first so they are not listed twice.
          TopicMemberManagerActivity.this.userData.setNextCursor(userData.getNextCursor());
          removeTopicManager(userData.getUserList(), topic == null ? null : topic.getManager());
          TopicMemberManagerActivity.this.userData.addUserList(userData.getUserList());
          topicMemberAdapter.notifyDataSetChanged();
          changeListViewMode();
        }
      }
    }

    @Override
    public void onErrorResponse(ErrorData errorData) {
      if (pullToRefreshListView != null) {
        pullToRefreshListView.onRefreshComplete();
        UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) errorData.getErrors().get(0)));
      }

    }
  };

  private void changeListViewMode() {
    // A cursor of "0" means no further page, so pull-up is turned off. Any other value, such as
    // "20", enables both directions so the next page can be pulled.
    if (userData.getNextCursor().equals("0")) {
      pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    } else {
      pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }
  }

  @Override
  public void onTitleRightClick() {
    // Each tap flips the flag and swaps the button label between 管理 and 取消. The adapter then
    // rebinds the visible rows with the new flag.
    if (isEditing) {
      isEditing = false;
      titleBar.setRightButtonText("管理");
    } else {
      isEditing = true;
      titleBar.setRightButtonText("取消");
    }
    if (topicMemberAdapter != null) {
      topicMemberAdapter.notifyDataSetChanged();
    }
  }

  private SearchUserItemView.KickoutMemberCallback kickoutMemberCallback = new SearchUserItemView.KickoutMemberCallback() {
    @Override
    public void onKickoutMember(final LZUser user) {
      // A kick-out is sent only when the screen has a topic, with the topic id and user id passed
      // as strings.
      if (topic != null) {
        // Each request's reply removes its own target, even when another tap came in between.
        TopicManager.getInstance().kickoutMember(String.valueOf(topic.getId()), String.valueOf(user.getId()), new TopicManager.FollowApplyCallback() {
          @Override
          public void onResponse(boolean isSuccess) {
            kickoutUser = user;
            operationIsSuccessCallback.onResponse(isSuccess);
          }

          @Override
          public void onErrorResponse(ErrorData errorData) {
            // Error replies go straight to the shared handler, which clears kickoutUser and toasts
            // the first error.
            operationIsSuccessCallback.onErrorResponse(errorData);
          }
        });
      }
    }
  };

  private TopicManager.FollowApplyCallback operationIsSuccessCallback = new TopicManager.FollowApplyCallback() {
    @Override
    public void onResponse(boolean isSuccess) {
      // Checks run in order: missing target, then missing topic, then the server's verdict. The
      // first two only show a toast and leave kickoutUser as it was.
      if (kickoutUser == null) {
        UIHelper.ToastBadMessage(R.string.toast_target_delete_empty);
      } else if (topic == null) {
        UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
      } else {
        if (isSuccess) {
          // Removal matches by LZUser.equals, not by id as removeTopicManager does.
          usersList.remove(kickoutUser);
          if (topicMemberAdapter != null) {
            topicMemberAdapter.notifyDataSetChanged();
          }
          kickoutUser = null;
          BroadCastUtil.sendBroadCastRefreshTopicInfo(TopicMemberManagerActivity.this, topic.getId());
          // 刷新关于话题的UI
          BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(TopicMemberManagerActivity.this);
        } else {
          kickoutUser = null;
          UIHelper.ToastBadMessage(R.string.toast_action_failed);
        }
      }
    }

    @Override
    public void onErrorResponse(ErrorData errorData) {
      kickoutUser = null;
      UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) errorData.getErrors().get(0)));
    }
  };

  /**
   * Removes only the first user whose id equals the manager's id. A null list or null manager
   * leaves the list untouched. Removing through the iterator avoids a
   * ConcurrentModificationException during the loop.
   */
  private void removeTopicManager(List<LZUser> usersList, LZUser manager) {
    if (manager != null && usersList != null) {
      for (Iterator<LZUser> iterator = usersList.iterator(); iterator.hasNext(); ) {
        LZUser user = iterator.next();
        if (user.getId() == manager.getId()) {
          iterator.remove();
          break;
        }
      }
    }
  }

  /**
   * Rows are rebuilt from usersList by position. getItem and getItemId return null and 0, so the
   * position is the only link between a row and its user.
   */
  private class TopicMemberAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return usersList.size();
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
        // Recycled rows are reused as SearchUserItemView. Every row, new or recycled, is rebound
        // with the current user, editing flag, manager id and the shared kick-out callback.
        convertView = new SearchUserItemView(TopicMemberManagerActivity.this);
      }
      ((SearchUserItemView) convertView).setTopicMemberManager(usersList.get(position), isEditing, managerId, kickoutMemberCallback);
      return convertView;
    }
  }

  /**
   * Both memory hooks from BaseActivity do nothing on this screen.
   */
  @Override
  protected void clearMemory() {
  }

  @Override
  protected void reLoadAfterMemory() {
  }
}
