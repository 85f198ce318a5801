/*
 * Shows one post with its comments in a pull-to-refresh list. Row 0 of the list is the post detail
 * view and every later row is one comment. onCreate reads the post id, an optional target comment
 * id and a bottom-scroll flag from the intent, then init wires the views and starts the post load
 * and the first comment page in parallel. The callbacks record their progress in four boolean
 * flags, and finishLoadingIfReady runs statistics and the list refresh once all four are true.
 * When a target comment is given, comment pages are chained through commentPageCallback until that
 * comment appears or the cursor runs out; then the list scrolls to it and opens a reply.
 */
package com.melrerex.erciyuan.News.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.base.view.RefreshLoadingGroupView;
import com.melrerex.base.view.ScheduleClickListener;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.melrerex.base.weakHandler.WeakHandler;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.News.bean.EventRefreshinfo;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.erciyuan.News.view.CommentBoxView;
import com.melrerex.erciyuan.News.view.CommentItemView;
import com.melrerex.erciyuan.News.view.NewsDetailView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.login.LoginTipsHelper;
import com.melrerex.erciyuan.User.manager.MeasurementEventManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own pull listener, but only the pull-up side does anything, through
 * loadMoreComments.
 */
public class NewsDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Page size for the target-comment search and for pull-up loading; the first page request
	 * passes its own literal 20.
	 */
	private static final int DEFAULT_COMMENT_COUNT_ON_CREATE = 20;

	private LZNews news;
	private LZTopic topic;

	/**
	 * Stays 0 when the intent carries no "pid" extra.
	 */
	private long newsId = 0;
	/**
	 * -1 means there is no target comment. scrollToTargetComment resets it to -1 after scrolling,
	 * so later pages do not retarget.
	 */
	private long commentId = -1;
	/**
	 * Read once by scrollToInputPosition, which clears it after the first scroll.
	 */
	private boolean needToBottom;
	/**
	 * Adapter row of the target comment, or -1. getView consumes it once to arm the delayed reply.
	 */
	private int scrollPosition = -1;
	/**
	 * The list the adapter reads for rows 1..n. It is null until the first comment response and
	 * stays null after a failed one, except for error code 30001.
	 */
	private List<LZComment> comments;

	private CommentData commentData;

	private NewsDetailView detailView;

	private RefreshLoadingGroupView loadingView;

	private PullToRefreshListView refreshListView;
	private ListView listView;

	private ImageView backButton;
	private TextView titleView;

	private View replyView;

	private CommentAdapter adapter;

	private ImageView shareButton;
	private CiyuanNewsSharePopupHelper sharePopupHelper;
	private LoginReceiver loginReceiver;
	private LZProgressDialog progressDialog;

	private int accentColor = Color.parseColor("#24c7fc");
	/**
	 * These four flags gate finishLoadingIfReady. noTargetComment is true when there is nothing to
	 * search for, and is set back to true when a search ends.
	 */
	private boolean newsLoaded = false;
	private boolean commentsLoaded = false;
	private boolean topicLoaded = false;
	private boolean noTargetComment = true;

	private CommentBoxView commentBox;

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void reLoadAfterMemory() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar is styled before setContentView inflates the layout.
		ErCiYuanApp.getInstance().clearStatusBarTint(this);
		ErCiYuanApp.getInstance().setLightStatusBar(this,true);
		setContentView(R.layout.new_detail_activity);
		// Paired with the unregister in onDestroy, so CloseActivty stops receiving events once the
		// activity is gone.
		EventBus.getDefault().register(this);
		if (getIntent() != null) {
			if (getIntent().hasExtra("pid")) {
				newsId = getIntent().getLongExtra("pid", -1);
			}
			if (getIntent().hasExtra("commentId")) {
				commentId = getIntent().getLongExtra("commentId", -1);
				// A false value makes the first comment response start the paged search for this
				// comment.
				noTargetComment = false;
			}
			needToBottom = getIntent().getBooleanExtra("isNeedToBottom", false);
		}
		// Runs after the intent is read, so setupCommentBox and loadData already see the right
		// newsId.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (detailView != null) {
			// The field is nulled after release, so callbacks that check detailView skip their
			// updates from then on.
			detailView.clearMemory(true);
			detailView = null;
		}

		// Matches registerLoginReceiver, which init always calls.
		unregisterReceiver(loginReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ToolUtil.visitorUmengEventStatistics(this, "new_user_view_post_detail");
		ToolUtil.visitorDailyStatistics(this);
	}

	/**
	 * The order matters. bindViews creates refreshListView and loadingView, which later steps use.
	 * setupCommentBox must come before setClickListeners, which attaches to
	 * commentBox.likedImageView. setupDetailView must come before loadData, which calls
	 * detailView.loadDataThenShow.
	 */
	private void init() {
		bindViews();
		setupCommentBox();
		setupDetailView();
		setClickListeners();
		setupListView();
		loadData();
		prefetchComments();
		registerLoginReceiver();
	}

	// The response of this request is not used here.
	private void prefetchComments() {
		CommentManager.getInstance().requestHottest(newsId, new BaseResponseCallBack<CommentData>(getCallbackPool()) {
			@Override
			public void onResponse(CommentData commentData) {
				handleComments(commentData);
			}

			@Override
			public void onErrorResponse(ErrorData error) {
			}

			public void handleComments(CommentData commentData) {
			}
		});
	}

	/**
	 * Delivered on the main thread. It is ignored entirely when the activity was started with an
	 * "isNews" extra.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN )
	public void CloseActivty(EventRefreshinfo eventRefreshinfo) {
		if (getIntent().getStringExtra("isNews")!=null){
			return;
		}
		// The activity finishes only when the event message equals this exact string.
		if (eventRefreshinfo.getMessage().equals("关闭当前页面")) {
			finish();
		}
	}

	private void bindViews() {
		clearStatusBarTint();
		shareButton = (ImageView) findViewById(R.id.topic_detail_share);
		progressDialog = new LZProgressDialog(this);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		loadingView = (RefreshLoadingGroupView) findViewById(R.id.running_girl_view);
		// Started here and stopped by each call to finishLoadingIfReady.
		loadingView.start();
		refreshListView = (PullToRefreshListView) findViewById(R.id.news_detail_listview);
		// Starts in pull-from-start mode. updateRefreshMode later switches to pull-from-end or
		// disables pulling, depending on the comment cursor.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(this);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The like toggle is optimistic. The request is sent with a null callback, and the local
		// flag, count and icon change at once whatever the server answers.
		commentBox.likedImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When loginIfVistor returns true, the click stops here.
				if (TopicAndNewsPrivacyUtil.loginIfVistor(NewsDetailActivity.this)) {
					return;
				}
				// Likes are ignored until the post has loaded.
				if (news == null) {
					return;
				}
				if (news.isLike()) {
					NewsManager.getInstance().unlikePost(news.getId(), (BaseResponseJsonCallBack) null);
					// Clamps at zero, so a count of 0 stays 0 instead of becoming -1.
					int likeCount = news.getLikeCount() - 1 < 0 ? 0 : news.getLikeCount() - 1;
					news.setLike(false);
					news.setLikeCount(likeCount);
					detailView.changeHostLike();
					commentBox.likedImageView.setSelectedWithAnima(false);
				} else {
					NewsManager.getInstance().likePost(news.getId(), (BaseResponseJsonCallBack) null);
					int likeCount1 = news.getLikeCount() + 1;
					news.setLike(true);
					news.setLikeCount(likeCount1);
					detailView.changeHostLike();
					commentBox.likedImageView.setSelectedWithAnima(true);
				}
				// The new like state is posted to EventBus subscribers and also sent through
				// BroadCastUtil.
				NewsState state = new NewsState(news.getId());
				state.setLikeCount(news.getLikeCount());
				state.setHasLiked(news.isLike());
				EventBus.getDefault().post(new NewsStateHolder(state));
				BroadCastUtil.refreshTopicLikeCount(NewsDetailActivity.this ,state);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup helper is built lazily on the first click and then reused, so its two
				// callbacks are registered only once.
				if (sharePopupHelper == null) {
					sharePopupHelper = new CiyuanNewsSharePopupHelper(NewsDetailActivity.this);
					sharePopupHelper.setPending(true);
					sharePopupHelper.setStickCallback(new NewsManager.StickCallback() {
						@Override
						public void onStickResult(boolean stick, boolean success, String desc) {
							// A stick result changes local state only when the request succeeded
							// and the post is loaded.
							if (news == null || !success) {
								return;
							}

							news.setSticky(stick);
							BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(NewsDetailActivity.this);
							UIHelper.ToastGoodMessage(stick ? R.string.toast_stick_success : R.string.toast_unstick_success);
						}

						@Override
						public void onError(ErrorData error) {
							// Shows the tip text for the first error in the list.
							UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
						}
					});

					sharePopupHelper.setAnnounceCallback(new NewsManager.StickCallback() {

						@Override
						public void onStickResult(boolean success, boolean requestSuccess, String desc) {
							if (requestSuccess) {
								UIHelper.ToastGoodMessage(R.string.toast_announce_success);
							} else {
								UIHelper.ToastBadMessage(R.string.toast_announce_failed);
							}
							BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(NewsDetailActivity.this);
						}

						@Override
						public void onError(ErrorData error) {
							UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
						}
					});
				}
				// Before the post loads, a click only creates the helper and opens no popup.
				if (news != null) {
					MeasurementEventManager.INSTANCE.reportPostShare(news.getId());
					sharePopupHelper.openNewsSharePopup(news);
				}
			}
		});

		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The topic of the loaded post is used first; the separately fetched topic is used
				// only while news is null.
				if (news != null) {
					if (news.getTopic() != null) {
						// Topic id 53057 never opens the topic page, here or in the fallback
						// branch below.
						if (news.getTopic().getId() == 53057L) {
							return;
						}
						ActivityLauncher.startToCiyuanTopicDetailActivity(NewsDetailActivity.this, news.getTopic().getId(), false);
					}
				} else if (topic != null) {
					if (topic.getId() == 53057L) {
						return;
					}
					ActivityLauncher.startToCiyuanTopicDetailActivity(NewsDetailActivity.this, topic.getId(), false);
				}
			}
		});
	}

	/**
	 * Listens for the "user_login" broadcast; onDestroy unregisters it.
	 */
	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("user_login");
		loginReceiver = new LoginReceiver();
		registerReceiver(loginReceiver,filter);
	}

	private void setupCommentBox() {
		commentBox = (CommentBoxView) findViewById(R.id.commentBox);
		// The like button is found in the activity layout and stored on the comment box, which is
		// why setClickListeners must run after this method.
		commentBox.likedImageView = (SelectedOrUnSelectedImageview) findViewById(R.id.topic_detail_selectlike);
		commentBox.likedImageView.setNormalPictureResId(R.drawable.commentbox_unlike);
		commentBox.likedImageView.setSelectedPictureResId(R.drawable.ic_like_num_sel_v2);
		commentBox.likedImageView.setHasSelectColor(false);
		commentBox.initView(true, NewsDetailActivity.this);
		// newsId is already read from the intent at this point, so the box targets this post.
		commentBox.setCommentData(newsId,-1,null);
		commentBox.setCallback(new CommentBoxView.CommentFinishCallback() {

			@Override
			public void onComment(LZComment comment) {

			}

			@Override
			public void finish(LZComment comment) {
				if (refreshListView == null) {
					return;
				}

				if (comment != null
						&& comments != null
						&& detailView != null
						&& adapter != null) {
					// The empty-state notice on the detail view is hidden once at least one
					// comment exists.
					if (detailView.getNoticeView() != null) {
						detailView.getNoticeView().setVisibility(View.GONE);
					}
					comments.add(comment);
					adapter.notifyDataSetChanged();
				}
			}
		});
		commentBox.setAtPeopleListener(new CommentBoxView.AtPeopleListener() {
			@Override
			public void onAtPeople() {
				if (news==null){
					UIHelper.ToastBadMessage(R.string.toast_empty_card);
					return;
				}
				if (news.getTopic()==null){
					UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
					return;

				}
				// Request code 10 is the one onActivityResult matches to insert the picked names.
				ActivityLauncher.startToMemberManagementActivityWithResult(
						NewsDetailActivity.this, news.getTopic(), 102, 10);
			}
		});
	}

	private void setupDetailView() {
		// The same detailView instance is returned for adapter row 0 every time.
		detailView = new NewsDetailView(this);
		detailView.setGetNewsCallback(new NewsDetailView.GetNewsCallback() {
			@Override
			public void onGetNewsStart() {
			}

			@Override
			public void onGetNewsComplete(LZNews news) {
				// This can fire more than once, because a successful schedule operation calls
				// loadDataThenShow again.
				newsLoaded = true;
				showOrDimissDialogInBase(progressDialog, false);
				NewsDetailActivity.this.news = news;
				// Builds a new CommentAdapter and scroll listener that replace the ones from init.
				// The adapter reads the activity's fields, so no comment data is lost.
				setupListView();

				if (commentBox.likedImageView != null) {
					// Brings the like icon in line with the server state of the loaded post.
					commentBox.likedImageView.setSelectedAndRefresh(news.isLike());
				}

				// A topic request is made only when the news has a topic. Without one, topicLoaded
				// is set at once.
				if (news.getTopic() != null) {
					TopicManager.getInstance().getTopicById(news.getTopic().getId(), new TopicManager.TopicCallback() {
						@Override
						public void onResponse(LZTopic topic) {
							Log.d("==w", "onResponse: response: LZTopic: " + topic);
							// topicLoaded is set on both success and error, so a failed topic
							// request does not block finishLoadingIfReady.
							topicLoaded = true;
							if (topic != null) {
								NewsDetailActivity.this.topic = topic;
								if (detailView != null) {
									detailView.updateTopic(topic);
								}
							} else {
								NewsDetailActivity.this.topic = null;
								UIHelper.ToastBadMessage(R.string.toast_fetch_ciyo_zero);
							}
							finishLoadingIfReady();
							// Only this success path calls scrollToInputPosition, so the requested
							// bottom scroll waits for a topic response.
							scrollToInputPosition();
						}

						@Override
						public void onErrorResponse(ErrorData error) {
							topicLoaded = true;
							finishLoadingIfReady();
							UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
						}
					});
				} else {
					topicLoaded = true;
				}
				// Also runs while a topic request is still pending; the flag check inside waits
				// for topicLoaded.
				finishLoadingIfReady();
			}

			@Override
			public void onGetNewsFail(ErrorData error) {
				showOrDimissDialogInBase(progressDialog, false);
				UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
			}
		});

		detailView.setScheduleOperationCallback(new ScheduleClickListener.ScheduleOperationCallback() {

			@Override
			public void onOperationStart(final int operationType) {
				// The dialog stays up after a successful operation and is hidden by
				// onGetNewsComplete when the reload finishes.
				showOrDimissDialogInBase(progressDialog, true);
			}

			@Override
			public void onOperationResponse(int operationType, boolean success, ErrorData error) {
				if (success) {
					if (detailView != null) {
						// On success the whole post is reloaded rather than patched locally.
						detailView.loadDataThenShow(newsId);
					}
				} else {
					showOrDimissDialogInBase(progressDialog, false);
					if (error == null) {
						UIHelper.ToastBadMessage(R.string.toast_action_failed);
					} else {
						UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
					}
				}
			}

		});

		detailView.setIsFollowTopicListener(new IsFollowTopicListener() {
			@Override
			public boolean isFollow() {
				// Reports false until the topic has loaded.
				if (topic != null) {
					return topic.isFollowed();
				}
				return false;
			}
		});
	}

	private void setupListView() {
		listView = refreshListView.getRefreshableView();
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		// Doubling the friction makes flings travel a shorter distance.
		listView.setFriction(ViewConfiguration.getScrollFriction() * 2);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			            @Override
			            public void onScrollStateChanged(AbsListView view, int scrollState) {
			                // A fling leaves yan text mode if it is on and hides the keyboard, so
			                // the input does not cover the scrolling list.
			                if (scrollState == SCROLL_STATE_FLING) {
                                if (commentBox != null &&commentBox.isYanTextMode()){
                                    commentBox.clickYanTextImageView();
                                }
                                hideKeyBoardInBse(commentBox);
			                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			                    // 滚动停止，加载可见Item的图片资源
			                    updateImageLoading();
			                }
			            }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void loadData() {
		// The post request and the first comment page run in parallel and can finish in either
		// order, which is why the loaded flags exist.
		detailView.loadDataThenShow(newsId);
		// Requests the first page from cursor "0" with 20 comments.
		CommentManager.getInstance().requestTimelineAsync(newsId, String.valueOf(0), "", 20, new BaseResponseCallBack<CommentData>(getCallbackPool()) {
			@Override
			public void onResponse(CommentData model) {
				handleComments(model);
			}

			public void handleComments(CommentData commentData) {
				if (refreshListView == null) {
					return;
				}
				// Set before the null check, so an empty response still counts as loaded.
				commentsLoaded = true;
				if (commentData != null) {
					NewsDetailActivity.this.commentData = commentData;
					comments = NewsDetailActivity.this.commentData.getComments();
					if (comments != null && comments.size() != 0) {
						if (detailView != null && detailView.getNoticeView() != null) {
							detailView.getNoticeView().setVisibility(View.GONE);
						}
					}
					if (!noTargetComment) {
						// Starts the search even when the target is already on this page;
						// loadNextCommentPage then ends it at once and scrolls.
						loadNextCommentPage();
					}
				} else {
					// Without comment data the search is abandoned, so noTargetComment cannot
					// block the finish check.
					noTargetComment = true;
					NewsDetailActivity.this.commentData = null;
					comments = null;
					UIHelper.ToastBadMessage(R.string.toast_fetch_comment_zero);
				}
				finishLoadingIfReady();
				updateRefreshMode();
			}

			@Override
			public void onErrorResponse(ErrorData error) {
				if (refreshListView == null) {
					return;
				}
				commentsLoaded = true;
				noTargetComment = true;
				commentData = null;
				comments = null;
				UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
				finishLoadingIfReady();
				// For error code 30001 the list becomes an empty list instead of null, so comments
				// posted from the box are still shown. Paging is also turned off.
				if (error.getErrors().get(0).getCode() == 30001) {
					comments = new ArrayList<LZComment>();
					refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				Logger.getInstance().error(error);
			}

		});

	}

	/**
	 * Called when scrolling goes idle and after loading finishes; the detail view decides which
	 * pictures to load or release.
	 */
	private void updateImageLoading() {
		if (detailView != null) {
			detailView.loadOrReleasePictureWhenScroll();
		}
	}

	/**
	 * One step of the target search. For example, with the target on page 3: page 1 does not
	 * contain it, so page 2 is requested. The callback appends page 2 and calls back here, page 3
	 * is requested, and the next call finds the target and takes the else branch. If the post has
	 * not loaded yet, or the cursor is null, the search ends at once.
	 */
	private void loadNextCommentPage() {
		if (isTargetCommentLoaded() == false && news != null
				&& commentData != null
				&& commentData.getNextCursor() != null) {
			CommentManager.getInstance().requestTimelineAsync(news.getId(), commentData.getNextCursor(), "", DEFAULT_COMMENT_COUNT_ON_CREATE, commentPageCallback);
		} else {
			// Ending the search releases the finish check before scrolling to the target.
			noTargetComment = true;
			finishLoadingIfReady();
			scrollToTargetComment();
		}
	}

	/**
	 * Shared by the target search and pull-up loading. It continues the search only while
	 * noTargetComment is false.
	 */
	private BaseResponseCallBack<CommentData> commentPageCallback = new BaseResponseCallBack<CommentData>(getCallbackPool()) {
		@Override
		public void onResponse(CommentData model) {
			handleComments(model);
		}

		public void handleComments(CommentData commentData) {
			if (refreshListView == null) {
				return;
			}
			if (commentData != null) {
				// New pages are merged into the existing commentData, advancing its cursor for the
				// next request.
				NewsDetailActivity.this.commentData.setNextCursor(commentData
						.getNextCursor());
				NewsDetailActivity.this.commentData.addComments(commentData.getComments());
				adapter.notifyDataSetChanged();
				// Ends the pull-up indicator; updateRefreshMode then decides whether more pages
				// can be pulled.
				refreshListView.onRefreshComplete();

				updateRefreshMode();
			} else {
				refreshListView.onRefreshComplete();
			}

			if (noTargetComment == false) {
				loadNextCommentPage();
			}
		}

		@Override
		public void onErrorResponse(ErrorData error) {
			if (refreshListView == null) {
				return;
			}
			refreshListView.onRefreshComplete();
			// A failed page during a search ends the search so loading can finish. No scroll to
			// the target happens in that case.
			if (noTargetComment == false) {
				noTargetComment = true;
				finishLoadingIfReady();
			}
			Logger.getInstance().error(error);
		}

	};

	/*
	 * Scrolls to the comment with commentId and marks its row for the delayed reply.
	 */
	private boolean scrollToTargetComment() {
		if(hasTargetComment()) {
			for (int i = 0; i < comments.size(); i ++) {
				if (comments.get(i).getId() == commentId) {
					// The adapter row is the list index plus one, because row 0 is the detail
					// view; a comment at index 4 is row 5.
					scrollPosition = i + 1;
					// setSelection gets one more than the adapter row, so for row 5 it selects 6.
					final int position = scrollPosition + 1;
					// The notify makes getView see scrollPosition and arm the delayed reply on
					// that row.
					adapter.notifyDataSetChanged();
					// Posting defers the selection until after the current message, by which time
					// the notify has been queued.
					listView.post(new Runnable() {
						
						@Override
						public void run() {
							listView.setSelection(position);
							commentId = -1;
						}
					});
					return true;
				}
			}
			return false;
		} 
		return false;
	}

	private boolean hasTargetComment() {
		// Both a target id and a loaded comment list are needed before any search by id.
		return commentId != -1 && comments != null;
	}

	/*
	 * 目标评论已经在第一个加载界面中
	 */
	private boolean isTargetCommentLoaded() {
		// A linear scan of the comments loaded so far, matching by id.
		if (hasTargetComment()) {
			for (int i = 0; i < comments.size(); i ++) {
				if (comments.get(i).getId() == commentId) {
					return true;
				}
			}
			return false;
		} 
		return false;
	}

	private void finishLoadingIfReady() {
		loadingView.stop();
		// The loading view always stops, but the refresh, statistics and image work wait for all
		// four flags. topicLoaded becomes true from the topic request callbacks, or at once for news
		// without a topic.
		// noTargetComment stays false while a target comment search is running.
		if (commentsLoaded && newsLoaded && topicLoaded&& noTargetComment) {
			// The statistics are wrapped in a try, so an exception is only printed and the list
			// refresh below still runs.
			try {
				if (news!=null){
					//查看帖子数统计
					HashMap<String,String> map = new HashMap<>();
					map.put("status_id",String.valueOf(news.getId()));
					// Counts one view for this post id. It can repeat if the flags are all true
					// again after a reload.
					MobclickAgent.onEventValue(this, "view_post_accumulate",map, 1);
				}

			    if (topic != null) {
                    // Records a visit to the topic, using its id as a string.
                    TopicManager.getInstance().visitTopic(String.valueOf(topic.getId()));
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			refreshListView.onRefreshComplete();
			// Nothing in this class sets it back to false.
			setIgnoreSizeChange(true);
			adapter.notifyDataSetChanged();
			// runOnUiThread runs at once when already on the UI thread; otherwise it posts to that
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateImageLoading();
				}
			});
		}
	}

	/**
	 * With fewer than 7 comments it jumps to the last row; for 3 comments getCount is 4, so row 3
	 * is selected. Otherwise it smooth-scrolls to row 7. The flag is cleared, so this happens at
	 * most once.
	 */
	private void scrollToInputPosition() {
		if (needToBottom && refreshListView != null && comments != null) {
			if (comments.size() < 7) {
				refreshListView.getRefreshableView().setSelection(adapter.getCount() -1);
			} else {
				refreshListView.getRefreshableView().smoothScrollToPosition(7);
			}
			needToBottom = false;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
		loadMoreComments();
	}

	private void loadMoreComments() {
		// Pull-up is ignored until the post has loaded. The mode is only set to pull-from-end when
		// commentData exists, so its cursor is available here.
		if (newsLoaded == false) {
			return;
		}

		CommentManager.getInstance().requestTimelineAsync(newsId, commentData.getNextCursor(), "", DEFAULT_COMMENT_COUNT_ON_CREATE, commentPageCallback);
	}

	private void clearStatusBarTint() {
		if (getTintManager() != null) {
			getTintManager().setStatusBarTintColor(0x00000000);
		}
	}

	private void updateRefreshMode() {
		// Without comment data, pulling is turned off entirely.
		if (commentData == null) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			return;
		}

		// A missing next cursor or one of "0" means there are no more pages, so pull-up is
		// disabled. Any other cursor enables loading from the end.
		if (commentData.getNextCursor() == null || commentData.getNextCursor().equals("0")) {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	/**
	 * Passed through to the list; a no-op before bindViews has run.
	 */
	public void setIgnoreSizeChange(boolean value) {
		if (refreshListView != null) {
			refreshListView.setIgnoreSizeChange(value);
		}
	}

	/**
	 * Row 0 is always the detail view, and rows 1..n map to comments.get(position - 1). The count
	 * is the list size plus one, so the post still shows when there are no comments.
	 */
	private class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (comments != null) {
				return comments.size() + 1;
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; getView reads the comments field directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;	// DetailView and CommentItemView
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			int type = getItemViewType(position);
			// With two view types a recycled view always has the same type as the row. Row 0
			// reuses the single detailView.
			if (view == null) {
				view = createItemView(type);
			}
			switch (type) {
			// Nothing is bound here, because detailView fills itself through loadDataThenShow.
			case 0:
				break;
			case 1:
				((CommentItemView) view).setComment(comments.get(position - 1), news, "topic", new CommentBoxView.CommentFinishCallback() {

					@Override
					public void onComment(LZComment comment) {
					}

					@Override
					public void finish(LZComment comment) {
						if (refreshListView == null) {
							return;
						}

						comments.add(comment);
						if (detailView.getNoticeView() != null) {
							detailView.getNoticeView().setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						commentBox.clearData();
						commentBox.setCommentData(newsId,-1,null);
					}
				},new CommentItemView.DeleteCommentCallback() {
					@Override
					public void onDelete(boolean success, LZComment comment) {
						if (refreshListView == null) {
							return;
						}
						if (success) {
							// Removes by object. The empty notice comes back when the last comment
							// is deleted.
							comments.remove(comment);
							if (comments.size() == 0) {
								if (detailView.getNoticeView() != null) {
									detailView.getNoticeView().setVisibility(View.VISIBLE);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				});

				((CommentItemView)view).setIsFollowTopicListener(new IsFollowTopicListener() {
					@Override
					public boolean isFollow() {
						if (topic != null) {
							return topic.isFollowed();
						}
						return false;
					}
				});
				break;
			default:
				break;
			}

			// When the target row is bound, its view is kept and a message 500 ms later opens the
			// reply. Resetting scrollPosition keeps this to one time.
			if (scrollPosition != -1 && scrollPosition == position) {
				replyView = view;
				replyHandler.sendEmptyMessageDelayed(0, 500);
				scrollPosition = -1;
			}

			return view;
		}

		/**
		 * Type 0 returns the shared detail view; any other type gets a new comment row.
		 */
		private View createItemView(int type) {
			View view = null;
			if (type == 0) {
				view = detailView;
			} else {
				view = new CommentItemView(NewsDetailActivity.this);
			}
			return view;
		}


	}

	/**
	 * When yan text mode is on, it is toggled once. The result is whether the mode is still on
	 * after that click.
	 */
	public boolean handleBackPress() {
		if (commentBox!=null){
			if (commentBox.isYanTextMode()) {
				commentBox.clickYanTextImageView();
			}
			return commentBox.isYanTextMode();
		}
		return false;
	}

	/**
	 * Each message opens a reply on the stored row view, provided it is a comment row; the message
	 * code is not read.
	 */
	private WeakHandler replyHandler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (replyView != null && replyView instanceof CommentItemView) {
				((CommentItemView) replyView).replyComment();
			}
			return true;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 matches the member picker launched from the comment box.
		if (resultCode == RESULT_OK
				&& requestCode == 10 && data != null) {
			if (data.hasExtra("users") && commentBox != null && commentBox.getCommentEdittext() != null) {
				// Builds one "@nickname " entry per picked user, so users A and B give "@A @B ".
				List<LZUser> users = (List<LZUser>) data.getSerializableExtra("users");
				StringBuilder builder=new StringBuilder();
				for (int i = 0; i < users.size(); i++) {
					builder.append("@" + users.get(i).getNickName()+" ");
				}
				String text=commentBox.getCommentEdittext().getText().toString();
				//如果最后一个字符为@则去除
				if (text.length()>0) {
					// A trailing "@" typed by the user is dropped, so "hi @" plus "@A " becomes
					// "hi @A " instead of "hi @@A ".
					if (text.lastIndexOf("@") == text.length() - 1) {
						text=text.substring(0,text.length()-1);
					}
				}
				commentBox.getCommentEdittext().setText(text+builder.toString());
				int  position=commentBox.getCommentEdittext().getText().toString().length();
				// Puts the cursor after the inserted names.
				commentBox.getCommentEdittext().setSelection(position);
			}

		}
	}


	/**
	 * On "user_login" it dismisses the login tips popup, unless loginIfVistor returns true for the
	 * context.
	 */
	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("user_login")) {
				// login success
				if(TopicAndNewsPrivacyUtil.loginIfVistor(context)){
					return;
				}
				if (LoginTipsHelper.popupLoginTips != null) {
					LoginTipsHelper.popupLoginTips.dismiss();
				}
			}
		}
	}

}
