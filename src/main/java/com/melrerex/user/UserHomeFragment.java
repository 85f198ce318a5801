/*
 * Shows a user profile as one pull-to-refresh list: a topic row, a tab row that switches between
 * the user's posts and image comments, then the rows of the chosen tab. The "mode" argument picks
 * either the signed-in user, whose id comes from preferences, or another user passed as a
 * serialized LZUser. A pull-down refresh clears two completion flags and asks for the first page
 * of news and of image comments. Each successful response then loads the user info and the
 * followed topics, and those callbacks set the flags. Only when both flags are set does the
 * adapter report rows and the refresh spinner stop. For the signed-in user, two broadcast
 * receivers reload the user info whenever a topic or user follow changes.
 */
package com.melrerex.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.erciyuan.base.TopicFocusChangedReceiver;
import com.melrerex.erciyuan.base.UserFocusChangedReceiver;
import com.melrerex.logger.Logger;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.NewsForwardItemView;
import com.melrerex.news.NewsItemFooterView;
import com.melrerex.news.NewsItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.DateUtil;
import com.melrerex.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's refresh listener and as the callback target for the topic view and the
 * user-info view, so their completions drive the refresh cycle below.
 */
public class UserHomeFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, TitleBarView.OnTitleBarItemClickListener,
		UserFollowTopicView.UserFollowTopicCallback, CiyuanUserInfoView.CiyuanUserInfoCompleteCallback,
		CiyuanUserInfoView.CiyuanFinishCallback {
	private Context context;
	private NewsAdapter newsAdapter;
	private View userView;
	private PullToRefreshListView pullToRefreshListView;
	private UserFollowTopicView userFollowTopicView;
	private ListView userNewsListView;
	private NewsData newsData;
	private CommentData commentData;
	private List<LZNews> newsList = new ArrayList<LZNews>();
	private CiyuanUserInfoView userInfoView;
	private PostOrCommentTabView postOrCommentTabView;
	/**
	 * Both flags must be true before getCount returns anything above 0; refresh clears them and
	 * the two completion callbacks set them.
	 */
	private boolean isCiyuanUserInfoComplete = false;
	private boolean isFollowTopicComplete = false;
	private List<LZComment> comments = new ArrayList<LZComment>();
	private ImageView goToTopImageView;
	/**
	 * Chooses which list the adapter reads and which manager loadMore calls; the tab callback
	 * updates it.
	 */
	private int currentSelectIndex = PostOrCommentTabView.SELECT_MY_POST_INDEX;
	private UserFocusChangedReceiver userFocusChangedReceiver;
	private TopicFocusChangedReceiver topicFocusChangedReceiver;
	private boolean isMe = false;
	private FinishCallback finishCallback;
	private long userId;
	/**
	 * ListView requires each view type to be below getViewTypeCount (5); these fixed types share
	 * that range with the LZNews item types.
	 */
	private static final int USER_FOLLOW_TOPIC_TYPE = 2;//话题；
	private static final int POST_OR_COMMENT_TAB_TYPE = 3;//切换按钮；
	private static final int COMMENT_IMAGE_TYPE = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		userView = inflater.inflate(R.layout.user_home_fragment_view, null);
		// Only the signed-in user's own profile registers the follow receivers and may hide the
		// go-to-top button.
		if (this.getArguments().getInt("mode") == UserMode.CURRENT.mode) {
			isMe = true;
		}
		initView();
		// Fields outlive the view, so if onCreateView runs again on this instance the null check
		// stops the receivers from being registered a second time.
		if (isMe && topicFocusChangedReceiver == null) {
			registerFocusReceiver();
		}
		// Must run after initView, because the adapter and the refresh call need
		// pullToRefreshListView.
		initData();
		return userView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receivers exist only when they were registered for the own profile, so each is
		// unregistered only when it is non-null.
		if (topicFocusChangedReceiver != null) {
			getActivity().unregisterReceiver(topicFocusChangedReceiver);
		}
		if (userFocusChangedReceiver != null) {
			getActivity().unregisterReceiver(userFocusChangedReceiver);
		}
	}

	private void initView() {
		pullToRefreshListView = (PullToRefreshListView) userView
				.findViewById(R.id.user_news_listview);
		// Starts with pull-down only; changeListViewMode turns on pull-up once a next-page cursor
		// is known.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(this);
		userNewsListView = pullToRefreshListView.getRefreshableView();
		goToTopImageView = (ImageView) userView
				.findViewById(R.id.iv_go_to_top);
		userInfoView = new CiyuanUserInfoView(context);
		userFollowTopicView = new UserFollowTopicView(context);
		goToTopImageView.setVisibility(ImageView.GONE);
		goToTopImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inner list positions count header views, so 1 lands on the row after the first
				// header, not on that header.
				userNewsListView.setSelection(1);
			}
		});
		userNewsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts headers and the two fixed rows, so the button shows only
				// after scrolling past position 1.
				if (firstVisibleItem > 1 && canVisibleGoToImageView()) {
					goToTopImageView.setVisibility(ImageView.VISIBLE);
				} else {
					goToTopImageView.setVisibility(ImageView.GONE);
				}
			}

		});
		postOrCommentTabView = new PostOrCommentTabView(context,
				new PostOrCommentTabView.TabSelectCallback() {

					@Override
					public void onTabSelect(int index) {
						// Changing the index changes what getCount and getView read, so the list
						// is redrawn and pull-up is recomputed from that tab's cursor.
						currentSelectIndex = index;
						newsAdapter.notifyDataSetChanged();
						changeListViewMode();
					}
				});
		userInfoView.setCallback(this);
		userInfoView.setFinishCallback(this);
		userFollowTopicView.setCallback(this);
		// Sets userId here so it is known before the first refresh request;
		// initUserInfoAndFollowTopic sets it again on each refresh.
		Bundle bundle = this.getArguments();
		if (bundle != null && bundle.containsKey("mode")) {
			if (bundle.getInt("mode") == UserMode.CURRENT.mode) {
				// Falls back to -1 when no "uid" preference is stored.
				userId = AppSettings.loadLongPreferenceByKey(
						"uid", -1L);
			} else if (bundle.getInt("mode") == UserMode.OTHER.mode) {
				postOrCommentTabView.setOtherPeopleTab();
				LZUser user = (LZUser) bundle.getSerializable("user");
				userId = user.getId();
			}
		}
	}

	private boolean canVisibleGoToImageView() {
		// Hidden only on the own profile inside a LycheeActivity; every other case may show the
		// button.
		return !isMe || !(context instanceof LycheeActivity);
	}

	/**
	 * Both refresh response callbacks call this, so one refresh that gets both responses loads the
	 * user info and topics twice.
	 */
	private void initUserInfoAndFollowTopic() {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("mode")) {
			if (bundle.getInt("mode") == UserMode.CURRENT.mode) {
				userId = AppSettings.loadLongPreferenceByKey(
						"uid", -1L);
				// For the own profile the info is fetched; for another user the passed LZUser is
				// given to the view instead. In both cases the followed topics are fetched by id.
				userInfoView.loadUserInfo();
				userFollowTopicView.getFollowTopicList(userId);
			} else if (bundle.getInt("mode") == UserMode.OTHER.mode) {
				LZUser user = (LZUser) bundle.getSerializable("user");
				userId = user.getId();
				userInfoView.setUser(user);
				userFollowTopicView.getFollowTopicList(userId);
			}
		}
	}

	/**
	 * Both receivers react the same way, by reloading the header user info, one on
	 * "topic_focus_change" and one on "user_focus_change".
	 */
	private void registerFocusReceiver() {

		IntentFilter topicIntentFilter = new IntentFilter();
		topicIntentFilter.addAction("topic_focus_change");
		topicFocusChangedReceiver = new TopicFocusChangedReceiver(
				new TopicFocusChangedReceiver.TopicFoucsChangedCallback() {

					@Override
					public void focusChanged(Intent intent) {
						userInfoView.loadUserInfo();
					}
				});

		IntentFilter userIntentFilter = new IntentFilter();
		userIntentFilter.addAction("user_focus_change");
		userFocusChangedReceiver = new UserFocusChangedReceiver(
				new UserFocusChangedReceiver.UserFocusChangedCallback() {

					@Override
					public void focusChanged(Intent intent) {
						userInfoView.loadUserInfo();
					}
				});
		getActivity()
				.registerReceiver(topicFocusChangedReceiver, topicIntentFilter);
		getActivity()
				.registerReceiver(userFocusChangedReceiver, userIntentFilter);
	}

	private void initData() {
		newsAdapter = new NewsAdapter();
		pullToRefreshListView.setAdapter(newsAdapter);
		// Puts the list into its refreshing state at creation; reloadInfomation uses the same call
		// to reload.
		pullToRefreshListView.setRefreshing();
	}

	/**
	 * Row layout: position 0 is the followed-topic view, 1 is the tab view, and positions from 2
	 * map to index position - 2 of the active list. For example, with 3 news and both flags set,
	 * getCount returns 5 and positions 2..4 read newsList 0..2.
	 */
	class NewsAdapter extends BaseAdapter {

		@Override
		public synchronized int getCount() {
			int count = 0;
			switch (currentSelectIndex) {
			case PostOrCommentTabView.SELECT_MY_POST_INDEX:
				if (isCiyuanUserInfoComplete && isFollowTopicComplete
						&& newsList != null) {
					count = newsList.size() + 2;
				}
				break;
			case PostOrCommentTabView.SELECT_COMMENT_IMAGE:
				if (isCiyuanUserInfoComplete && isFollowTopicComplete
						&& comments != null) {
					count = comments.size() + 2;
				}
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
		public int getItemViewType(int position) {
			int itemType = 0;
			// Positions 0 and 1 have fixed types whichever tab is active; only later rows depend
			// on the tab.
			if (position == 0) {
				itemType = USER_FOLLOW_TOPIC_TYPE;
			} else if (position == 1) {
				itemType = POST_OR_COMMENT_TAB_TYPE;
			} else {
				switch (currentSelectIndex) {
				case PostOrCommentTabView.SELECT_MY_POST_INDEX: {
					LZNews news = newsList.get(position - 2);
					// A news item with no reposted news is drawn as an original post; one with a
					// repost uses the forward layout.
					if (news.getRepostedNews() == null) {
						itemType = LZNews.NewsItemType.ORIGINAL.type;
					} else {
						itemType = LZNews.NewsItemType.FORWARD.type;
					}
					break;
				}
				case PostOrCommentTabView.SELECT_COMMENT_IMAGE:
					itemType = COMMENT_IMAGE_TYPE;
					break;
				default:
					break;
				}

			}
			return itemType;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			switch (currentSelectIndex) {
			case PostOrCommentTabView.SELECT_MY_POST_INDEX: {
				final int itemType = getItemViewType(position);
				ViewHolder holder;
				// Any convertView that is not a NewsItemView is replaced with a new view. For
				// positions 0 and 1 that new view is one of the shared fixed views, and its holder
				// stays empty.
				if (convertView == null || !(convertView instanceof NewsItemView)) {
					holder = new ViewHolder();
					convertView = createViewWithItemType(itemType);
					if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
						holder.newsItemView = (NewsItemView) convertView;
					} else if (itemType == LZNews.NewsItemType.FORWARD.type) {
						holder.newsForwardItemView = (NewsForwardItemView) convertView;
					}
					convertView.setTag(holder);
				}

				// Reads the holder from the tag both for a view made just now and for a recycled
				// one.
				holder = (ViewHolder) convertView.getTag();

				if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
					// The delete and like callbacks keep the position from bind time and turn it
					// into a list index by subtracting 2.
					holder.newsItemView.setUpData(newsList.get(position - 2),
							new NewsItemFooterView.DeleteNewsCallback() {

								@Override
								public void onDelete(boolean issuccess) {
									if (issuccess) {
										// Removes the item from the list and redraws, which also
										// shifts the positions of every later row.
										newsList.remove(position - 2);
										newsAdapter.notifyDataSetChanged();
									}
								}
							}, new NewsItemFooterView.LikeNewsCallback() {
								@Override
								public void onLike(boolean isLike, int likeCount) {
									likeCallback(isLike, position - 2,
											likeCount);
								}
							}, false, true);
				} else if (itemType == LZNews.NewsItemType.FORWARD.type) {
					holder.newsForwardItemView.setUpData(
							newsList.get(position - 2), new NewsItemFooterView.DeleteNewsCallback() {

								@Override
								public void onDelete(boolean issuccess) {
									if (issuccess) {
										newsList.remove(position - 2);
										newsAdapter.notifyDataSetChanged();
									}
								}
							}, new NewsItemFooterView.LikeNewsCallback() {
								@Override
								public void onLike(boolean isLike, int likeCount) {
									likeCallback(isLike, position - 2,
											likeCount);
								}
							}, false);

				}
				break;
			}
			case PostOrCommentTabView.SELECT_COMMENT_IMAGE:
				int itemTypeCommentImage = getItemViewType(position);
				// Here a non-null convertView is reused without a type check, because ListView
				// only hands back a scrap view of the same view type.
				if (convertView == null) {
					convertView = createViewWithItemType(itemTypeCommentImage);
				}
				// Only comment rows need binding; positions 0 and 1 are the shared views, which
				// are already set up.
				switch (itemTypeCommentImage) {
				case COMMENT_IMAGE_TYPE:
					((CommentImageItemView) convertView).setComment(comments
							.get(position - 2));
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}

			return convertView;
		}

		/**
		 * Changes only the model, with no notifyDataSetChanged, so the new like state shows when
		 * the row is next bound.
		 */
		private void likeCallback(boolean isLike, int position, int likeCount) {
			newsList.get(position).setLike(isLike);
			newsList.get(position).setLikeCount(likeCount);
		}

		/**
		 * Rows 0 and 1 always get the same two view instances; only news and comment rows get new
		 * views.
		 */
		private View createViewWithItemType(int itemType) {
			View view = null;
			switch (currentSelectIndex) {
			case PostOrCommentTabView.SELECT_MY_POST_INDEX:
				if (itemType == LZNews.NewsItemType.ORIGINAL.type) {
					view = new NewsItemView(context);
				} else if (itemType == LZNews.NewsItemType.FORWARD.type) {
					view = new NewsForwardItemView(context);
				} else if (itemType == USER_FOLLOW_TOPIC_TYPE) {
					view = userFollowTopicView;
				} else if (itemType == POST_OR_COMMENT_TAB_TYPE) {
					view = postOrCommentTabView;
				}
				break;
			case PostOrCommentTabView.SELECT_COMMENT_IMAGE:
				if (itemType == USER_FOLLOW_TOPIC_TYPE) {
					view = userFollowTopicView;
				} else if (itemType == POST_OR_COMMENT_TAB_TYPE) {
					view = postOrCommentTabView;
				} else if (itemType == COMMENT_IMAGE_TYPE) {
					view = new CommentImageItemView(context);
				}
				break;
			default:
				break;
			}
			return view;
		}

	}

	class ViewHolder {
		NewsItemView newsItemView;
		NewsForwardItemView newsForwardItemView;
	}

	/**
	 * Makes getCount return 0 until both the user-info and topic callbacks finish again.
	 */
	private void reSetCompleteFlag() {
		isCiyuanUserInfoComplete = false;
		isFollowTopicComplete = false;
	}

	public void reloadInfomation() {
		if (pullToRefreshListView != null) {
			pullToRefreshListView.setRefreshing();
		}

	}

	private void refresh() {
		reSetCompleteFlag();
		// Cursor "0" asks for the first page of each list; both requests run on every refresh,
		// whichever tab is active.
		NewsManager.getInstance().getUserNews(userId, String.valueOf(0),
				NewsData.DEFAULT_PAGE_COUNT, refreshCallback);
		CommentManager.getInstance().getCommentImage(userId, "0",
				refreshCommentImageCallback);
	}

	/**
	 * Fetches the next page of the selected tab only. A refresh must first have set that tab's
	 * data.
	 */
	private void loadMore() {
		// Any index other than the posts tab loads image comments.
		if (currentSelectIndex == PostOrCommentTabView.SELECT_MY_POST_INDEX) {
			NewsManager.getInstance().getUserNews(userId,
					newsData.getNextCursor(), NewsData.DEFAULT_PAGE_COUNT,
					loadMoreNewsCallback);
		} else {
			CommentManager.getInstance().getCommentImage(userId,
					commentData.getNextCursor(), loadMoreCommentImageCallback);
		}
	}

	/**
	 * A next cursor of "0" means no further page, so only pull-down stays on; any other cursor
	 * allows pull-up too. If the tab's data is still null, the mode stays as it is.
	 */
	private void changeListViewMode() {
		switch (currentSelectIndex) {
		case PostOrCommentTabView.SELECT_MY_POST_INDEX:
			if (newsData != null) {
				if (newsData.getNextCursor().equals("0")) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			break;
		case PostOrCommentTabView.SELECT_COMMENT_IMAGE:
			if (commentData != null) {
				if (commentData.getNextCursor().equals("0")) {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A successful response does not stop the spinner; that happens in
	 * checkIsAllCompleteAndOperation once both flags are set.
	 */
	private NewsManager.GetNewsListCallback refreshCallback = new NewsManager.GetNewsListCallback() {

		@Override
		public void onResponse(NewsData data) {
			if (data != null) {
				newsData = data;
				newsList = data.getNewsList();
				initUserInfoAndFollowTopic();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			// Errors stop the spinner here, since the completion path will not run for this
			// response.
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);

		}
	};

	private CommentManager.CommentImageCallback refreshCommentImageCallback = new CommentManager.CommentImageCallback() {

		@Override
		public void onResponse(CommentData data) {
			commentData = data;
			comments = data.getComments();
			initUserInfoAndFollowTopic();

		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);

		}
	};

	private NewsManager.GetNewsListCallback loadMoreNewsCallback = new NewsManager.GetNewsListCallback() {

		@Override
		public void onResponse(NewsData data) {
			// Load-more stops the spinner at once, appends the page to the stored data, redraws,
			// and recomputes the mode from the new cursor.
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				newsData.setNextCursor(data.getNextCursor());
				newsData.addNewsList(data.getNewsList());
				newsAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);

		}
	};

	private CommentManager.CommentImageCallback loadMoreCommentImageCallback = new CommentManager.CommentImageCallback() {

		@Override
		public void onResponse(CommentData data) {
			pullToRefreshListView.onRefreshComplete();
			if (data != null) {
				commentData.setNextCursor(data.getNextCursor());
				commentData.addComments(data.getComments());
				newsAdapter.notifyDataSetChanged();
				changeListViewMode();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			pullToRefreshListView.onRefreshComplete();
			Logger.getInstance().error(error);

		}
	};

	/**
	 * Called by both completion callbacks; only the second call, with both flags set, redraws,
	 * stops the spinner and stamps the refresh time.
	 */
	private synchronized void checkIsAllCompleteAndOperation() {
		if (isCiyuanUserInfoComplete && isFollowTopicComplete) {
			pullToRefreshListView.onRefreshComplete();
			newsAdapter.notifyDataSetChanged();
			// Passes seconds, not milliseconds; for example 1,700,000,000,000 ms becomes
			// 1,700,000,000.
			updateRefreshTime(System.currentTimeMillis() / 1000);
			changeListViewMode();
		}
	}

	private void updateRefreshTime(long lastUpdateTime) {
		// A non-positive time changes neither the label nor the saved "news" preference.
		if (lastUpdateTime > 0) {
			pullToRefreshListView.getLoadingLayoutProxy(true, false)
					.setLastUpdatedLabel(
							DateUtil.timestampToStr(lastUpdateTime,
									"yyyy-MM-dd HH:mm"));
			AppSettings.saveLongPreferenceByKey(
					"news", lastUpdateTime);
		}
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
	 * Scrolls to the top only when the posts list has rows to show.
	 */
	public void onRollToTop() {
		if (isCiyuanUserInfoComplete && isFollowTopicComplete && newsList != null
				&& newsList.size() > 0) {
			userNewsListView.setSelection(0);
		}
	}

	@Override
	public void onTitleBarItemClick(int position) {
	}

	/**
	 * Drops the references to views, the adapter and two callbacks. No refresh, scroll or adapter
	 * call may run on this fragment after it.
	 */
	public void clear() {
		Toast.makeText(context, "clearuserView", Toast.LENGTH_SHORT).show();
		ViewParent vp = (ViewParent) userView.getRootView();
		vp.clearChildFocus(userNewsListView);
		ListView listView = pullToRefreshListView.getRefreshableView();
		userNewsListView = null;
		userFollowTopicView = null;
		userInfoView = null;
		context = null;
		userView = null;
		pullToRefreshListView = null;
		newsAdapter = null;
		refreshCallback = null;
		loadMoreNewsCallback = null;
	}

	/**
	 * Synchronized so that getCount and checkIsAllCompleteAndOperation read the flags under the
	 * same lock.
	 */
	public synchronized void setCiyuanUserInfoComplete(
			boolean isCiyuanUserInfoComplete) {
		this.isCiyuanUserInfoComplete = isCiyuanUserInfoComplete;
	}

	public synchronized void setFollowTopicComplete(
			boolean isFollowTopicComplete) {
		this.isFollowTopicComplete = isFollowTopicComplete;
	}

	/**
	 * The int value is what callers store under the "mode" argument key.
	 */
	public enum UserMode {
		CURRENT(0), // 当前用户，即自己的

		OTHER(1);// 他人的
		public int mode;

		UserMode(int mode) {
			this.mode = mode;
		}
	}

	@Override
	public void onUserInfoComplete(boolean isSuccess) {
		// Skips everything once the fragment is detached, since getResources and the views below
		// need an attached fragment.
		if (this.isAdded()) {
			setCiyuanUserInfoComplete(true);
			// The list is expected to hold one header already. The first completion adds
			// userInfoView and makes the count 2, so later completions do not add it again.
			if (userNewsListView.getHeaderViewsCount() == 1) {
				userNewsListView.addHeaderView(userInfoView, null, false);
			}
			if (isSuccess && userInfoView.getUser() != null) {
				// For a topic count of 12, content is the base text plus "(共 12个)". Both spans
				// cover only the part after topicTextBase, so only the count is recoloured and
				// shrunk to 0.92.
				String topicTextBase = "TA入驻的次元   ";
				String content = topicTextBase
						+ String.format("(共 %s个)", String.valueOf(userInfoView.getUser()
								.getTopicsCount()));
				int highlightTextColor = getResources().getColor(
						R.color.hot_topic_hint_color);
				SpannableString ssb = new SpannableString(content);
				ssb.setSpan(new ForegroundColorSpan(highlightTextColor),
						topicTextBase.length(), content.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new RelativeSizeSpan(0.92f),
						topicTextBase.length(), content.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				userFollowTopicView.setfollowTopicTextView(ssb);
				postOrCommentTabView.setUserPostCountAndImageCommentCount(userInfoView
						.getUser());
			}
			checkIsAllCompleteAndOperation();
		}
	}

	@Override
	public void onGetUserFollowTopicComplete(boolean isSuccess) {
		// Sets the flag even when the load failed, so a failed topic load still lets the refresh
		// finish.
		setFollowTopicComplete(true);
		checkIsAllCompleteAndOperation();
	}

	@Override
	public void onFinish() {
		// Passes the info view's finish on to the host, if one has been set.
		if (finishCallback != null) {
			finishCallback.onFinished();
		}
	}

	public FinishCallback getFinishCallback() {
		return finishCallback;
	}

	public void setFinishCallback(FinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}

	public interface FinishCallback {
		void onFinished();
	}
}
