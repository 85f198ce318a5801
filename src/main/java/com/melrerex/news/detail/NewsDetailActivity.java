/*
 * Shows one post with its comment list below it, a title bar, a like/comment/share tool bar and a
 * comment box. On creation the post id, an optional target comment id and a scroll-to-bottom flag
 * are read from the Intent, then the post and its first 20 comments are requested at the same
 * time, and the post's topic is fetched once the post arrives. Each response sets its own loaded
 * flag and calls tryShowContent, which finishes the refresh, records visit statistics and applies
 * the scroll request only once post, comments and topic have all answered and, when a target
 * comment was given, once paging has reached it. The adapter puts the post view at position 0 and
 * one comment at each later position, and pulling up from the end loads more comments by cursor.
 * Likes change the local post at once and are sent out through EventBus and a broadcast, while
 * posted and deleted comments only change the local list.
 */
package com.melrerex.news.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melrerex.api.action.ActionRouter;
import com.melrerex.api.handler.MainHandler;
import com.melrerex.api.interfaces.callback.ActionCallback;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.log.Logger;
import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.CiyuanNewsSharePopupHelper;
import com.melrerex.manager.AdClickManager;
import com.melrerex.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.model.busevents.RefreshNewsStaetEvent;
import com.melrerex.news.CommentItemView;
import com.melrerex.news.commentbox.CommentBoxView;
import com.melrerex.news.timeline.NewsVotingItemView;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshBase.Mode;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.topic.FollowCheck;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.view.ScheduleClickListener;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 详情
 */
public class NewsDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * 主贴ID
     */
    private long postId = 0;
    /**
     * 评论ID
     */
    private long commentId = -1;
    /**
     * 详情数据
     */
    private LZNews news;
    /**
     * Topic fetched after the post arrives; it stays null when the post has no topic or the fetch
     * fails, and it drives share visibility, the title text and the follow check.
     */
    private LZTopic topic;
    /**
     * 评论数据
     */
    private CommentData commentData;
    /**
     * 评论列表
     */
    private List<LZComment> comments;
    /**
     * 数据适配器
     */
    private CommentAdapter commentAdapter;
    /**
     * 是否滚动到底部
     */
    private boolean scrollToBottom = false;
    /**
     * 高亮位置
     */
    private int highlightPosition = -1;
    /**
     * 高亮时间
     */
    private static final int HIGHLIGHT_DELAY = 500;

    /**
     * 起始页
     */
    private final int startPage = 1;
    /**
     * 总页面数
     */
    private int pageCount = 0;

    /**
     * 背景色
     */
    private int topicColor = Color.parseColor("#24c7fc");

    /**
     * 评论框
     */
    private CommentBoxView commentBox;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 动画视图
     */
    private RefreshLoadingGroupView loadingView;
    /**
     * 点赞控件
     */
    private SelectedOrUnSelectedImageview likeIcon;
    /**
     * 进度框
     */
    private LZProgressDialog progressDialog;
    /**
     * 认证图标
     */
    private ImageView certifyIcon;
    /**
     * 列表刷新视图
     */
    private PullToRefreshListView refreshListView;
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 主贴视图
     */
    private NewsDetailView detailView;
    /**
     * 标题栏控件
     */
    private RelativeLayout titleBar;
    /**
     * 下方工具条控件
     */
    private LinearLayout toolBar;
    /**
     * 喜欢布局控件
     */
    private LinearLayout likeLayout;
    /**
     * 评论布局控件
     */
    private LinearLayout commentLayout;
    /**
     * 分享布局控件
     */
    private LinearLayout shareLayout;

    /**
     * Created on the first share tap and reused afterwards, so its delete, stick and announce
     * settings are applied only once.
     */
    private CiyuanNewsSharePopupHelper sharePopupHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_detail_two_point_zero_activity_view);
        // Must run before setupViews: bindViews gives postId to the comment box and loadData
        // requests with it, so reading the Intent later would send the default 0.
        checkIntent();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, not only on creation, so coming back to this screen counts
        // again.
        ToolUtil.visitorUmengEventStatistics(this, "new_user_view_post_detail");
        // 添加游客每日统计
        ToolUtil.visitorDailyStatistics(this);
    }

    private void checkIntent() {
        // Without an Intent every field keeps its default: postId 0, no target comment and no
        // scroll to bottom.
        if (getIntent() == null)
            return;

        if (getIntent().hasExtra("pid"))
            postId = getIntent().getLongExtra("pid", -1);
        if (getIntent().hasExtra("commentId")) {
            commentId = getIntent().getLongExtra("commentId", -1);
            // A target comment holds back tryShowContent until loadNextCommentPage has paged to
            // that comment or paging stops.
            firstPageNeeded = false;
        }
        // When true, tryShowContent selects the last list item and opens the comment box with the
        // keyboard once content is shown.
        scrollToBottom = getIntent().getBooleanExtra("isNeedToBottom", false);

    }

    private void setupViews() {
        bindViews();
        loadData();
    }

    private void bindViews() {
        progressDialog = new LZProgressDialog(this);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        UIHelper.expandViewTouchDelegate(backButton, 20, 20, 20, 20);
        titleView = (TextView) findViewById(R.id.tv_title);
        certifyIcon = (ImageView) findViewById(R.id.iv_certify);
        commentBox = (CommentBoxView) findViewById(R.id.commentBox);
        likeIcon = (SelectedOrUnSelectedImageview) findViewById(R.id.iv_like_icon);
        loadingView = (RefreshLoadingGroupView) findViewById(R.id.running_girl_view);
        // Started here and stopped at the top of every tryShowContent call.
        loadingView.start();
        refreshListView = (PullToRefreshListView) findViewById(R.id.news_detail_listview);
        // Pull from the start only lasts until the first comment response, after which
        // updateRefreshMode switches to pulling from the end or disables pulling.
        refreshListView.setMode(Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(this);
        toolBar = (LinearLayout) findViewById(R.id.ll_tool_bar);
        likeLayout = (LinearLayout) findViewById(R.id.ll_like);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        listView = refreshListView.getRefreshableView();
        // 主贴view
        detailView = new NewsDetailView(this);
        // The detail view reports the loaded post through detailCallback; schedule and voting
        // actions reload the post through the callbacks set next.
        detailView.setGetNewsCallback(detailCallback);
        detailView.setScheduleOperationCallback(scheduleCallback);
        detailView.setVotingOperationCallback(votingCallback);
        detailView.setIsFollowTopicListener(followCheck);
        commentAdapter = new CommentAdapter();
        listView.setAdapter(commentAdapter);
        // Doubling the friction shortens flings, which also hide the comment box in the scroll
        // listener below.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 2.f);

        likeIcon.setNormalPictureResId(R.drawable.post_liked_icon);
        likeIcon.setSelectedPictureResId(R.drawable.post_liked_selected_icon);

        // 标题栏
        RelativeLayout.LayoutParams titleParam = (LayoutParams) titleBar.getLayoutParams();
        // Sizes follow screen height; on a 1920 px tall screen the title bar becomes 119 px (1920
        // × 0.062).
        titleParam.height = (int) (UIHelper.getScreenHeightPix(this) * 0.062f);
        titleBar.setLayoutParams(titleParam);
        // 返回键
        int backSize = (int) (UIHelper.getScreenHeightPix(this) * 0.035f);
        // Back button height is 3.5% of screen height and its left margin half of that: 1920 px
        // gives 67 px high with a 33 px margin.
        RelativeLayout.LayoutParams backParam = (LayoutParams) backButton.getLayoutParams();
        backParam.width = LayoutParams.WRAP_CONTENT;
        backParam.height = backSize;
        backParam.leftMargin = backSize / 2;
        backButton.setLayoutParams(backParam);
        // 工具栏
        int barSize = (int) (UIHelper.getScreenHeightPix(this) * 0.0699f);
        // Tool bar height is 6.99% of screen height, 134 px on a 1920 px screen.
        LinearLayout.LayoutParams toolsParam = (android.widget.LinearLayout.LayoutParams) toolBar.getLayoutParams();
        toolsParam.height = barSize;
        toolBar.setLayoutParams(toolsParam);
        // 工具栏间隔
        LinearLayout.LayoutParams dividerParam = (android.widget.LinearLayout.LayoutParams) findViewById(R.id.v_tool_divider)
                .getLayoutParams();
        // Both dividers share these params, so each is half the bar height, 67 px for a 134 px
        // bar.
        dividerParam.height = (int) (barSize * 0.5f);
        findViewById(R.id.v_tool_divider).setLayoutParams(dividerParam);
        findViewById(R.id.v_tool_divider1).setLayoutParams(dividerParam);

        // 评论框
        commentBox = (CommentBoxView) findViewById(R.id.commentBox);
        // Default reply target is the post itself, with -1 and null for no parent comment;
        // commentClickListener and commentBoxCallback return to this same target.
        commentBox.setReplyTarget(postId, -1, null);
        commentBox.setCallback(new CommentBoxView.CommentCallback() {

            @Override
            public void onCommentPosted(LZComment newComment) {
                // These checks return early before the comment list exists, so a comment posted
                // before the first comment response is not added locally.
                if (refreshListView == null)
                    return;
                if (newComment == null)
                    return;
                if (comments == null)
                    return;

                if (detailView == null)
                    return;

                if (commentAdapter == null)
                    return;

                // Appended at the end of the list, after the post view and the loaded comments.
                comments.add(newComment);

                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCommentLoaded(LZComment comment) {

            }
        });
        // Asking to mention people opens the topic member list through atPeopleListener; the
        // chosen users come back in onActivityResult.
        commentBox.setAtPeopleListener(atPeopleListener);
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A fling closes the emoticon panel, the keyboard and the comment box, and shows
                // the tool bar again through setCommentBoxVisibility.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // 如果有表情键盘,则关闭
                    if (commentBox != null && commentBox.isYanTextShown()) {
                        commentBox.toggleYanText();
                    }
                    hideKeyBoardInBse(commentBox);
                    setCommentBoxVisibility(View.GONE);

                } else if (scrollState == SCROLL_STATE_IDLE) {
                    // Footer state is re-evaluated only when scrolling settles.
                    updateFooter();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        backButton.setOnClickListener(backClickListener);
        likeIcon.setClickableControllerCallBack(likeStateCallback);
        likeLayout.setOnClickListener(likeClickListener);
        commentLayout.setOnClickListener(commentClickListener);
        shareLayout.setOnClickListener(shareClickListener);
        titleView.setOnClickListener(topicClickListener);
    }

    private void loadData() {
        requestDetail();
    }

    private void requestDetail() {
        // Post and first comment page are requested together and may answer in either order, which
        // is why tryShowContent checks separate loaded flags.
        detailView.loadNews(postId);
        // Cursor "0" asks for the first page, 20 comments per request.
        CommentManager.getInstance().fetchComments(postId, String.valueOf(0), "", 20, commentCallback);
    }

    private void loadMoreComments() {
        // Does nothing until the post has loaded; otherwise continues from the cursor saved by the
        // last comment response.
        if (newsLoaded) {
            CommentManager.getInstance().fetchComments(postId, commentData.getNextCursor(), "", 20,
                    moreCommentsCallback);
        }
    }

    private void updateFooter() {
        if (detailView != null) {
            // With pageCount at or below startPage the no-more footer is hidden and reset;
            // otherwise it is shown, and the isNoMoreVisible check avoids setting it again while
            // visible.
            if (pageCount <= startPage) {
                detailView.setNoMoreVisibleAndChangePictureContentResource(false);
                detailView.resetFooter();
            } else if (!detailView.isNoMoreVisible()) {
                detailView.setNoMoreVisibleAndChangePictureContentResource(true);
            }
        }
    }

    private void setCommentBoxVisibility(int visible) {
        // The comment box and the tool bar are shown one at a time; hiding the box also resets its
        // contents.
        commentBox.setVisibility(visible);
        if (visible == View.VISIBLE) {
            toolBar.setVisibility(View.GONE);
        } else {
            commentBox.reset();
            toolBar.setVisibility(View.VISIBLE);
        }
    }

    // 定位评论时，是否已加载到目标评论所在的页
    private boolean firstPageNeeded = true;

    /**
     * Pages forward 20 comments at a time until the target comment is in the list or there is no
     * next cursor (null or the end-of-list "0"). moreCommentsCallback calls back into this method
     * while firstPageNeeded is false, so the loop ends here, where the flag is set true and the
     * content is shown, or when a page request fails.
     */
    private void loadNextCommentPage() {
        // Example: target on the third page; the first response has 20 comments and a cursor, the
        // check passes, page two is fetched, moreCommentsCallback comes back here, and the loop
        // repeats until the comment is found.
        if (!hasCommentIdInList() && news != null && commentData != null && commentData.getNextCursor() != null
                && !commentData.getNextCursor().equals("0")) {
            CommentManager.getInstance().fetchComments(news.getId(), commentData.getNextCursor(), "", 20,
                    moreCommentsCallback);
            return;
        }

        // Restoring the flag releases tryShowContent, which can now show content if the other
        // loads are done.
        firstPageNeeded = true;
        tryShowContent();
        // Called whether or not the comment was found; with no match it changes nothing and
        // returns false.
        scrollToHighlightedComment();
    }

    private boolean scrollToHighlightedComment() {
        if (hasComments()) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getId() == commentId) {
                    // Position 0 of the adapter is the post view, so comment index i sits at
                    // adapter position i + 1; index 2 gives highlightPosition 3.
                    highlightPosition = i + 1;
                    // Selection uses one more than the adapter position, so index 2 selects 4.
                    final int scrollPosition = highlightPosition + 1;
                    commentAdapter.notifyDataSetChanged();
                    // Posted so the selection is applied after the list has handled the data
                    // change.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(scrollPosition);
                            // Clearing commentId makes hasComments false, so later calls here and
                            // to hasCommentIdInList return false.
                            commentId = -1;
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasComments() {
        // True only while a target comment id is set and the list exists; it does not check that
        // the list has entries.
        return commentId != -1 && comments != null;
    }

    private boolean hasCommentIdInList() {
        if (hasComments()) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getId() == commentId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    private void tryShowContent() {

        loadingView.stop();
        // All four conditions must hold; each callback sets its own flag and calls here, so only
        // the last one to arrive gets past this check.
        if (!commentsLoaded || !newsLoaded || !topicLoaded || !firstPageNeeded) {
            return;
        }
        // Statistics are wrapped so a failure there does not stop the list from being shown.
        try {
            if (news != null) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("status_id", String.valueOf(news.getId()));
                MobclickAgent.onEventValue(this, "view_post_accumulate", map, 1);
            }
            if (topic != null) {
                TopicManager.getInstance().addTopicVisit(String.valueOf(topic.getId()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshListView.onRefreshComplete();
        setListIgnoreSizeChange(true);
        commentAdapter.notifyDataSetChanged();

        // getCount() - 1 is the last comment, or the post view when there are no comments; the
        // flag is cleared so this happens once.
        if (scrollToBottom && refreshListView != null) {
            ((ListView) refreshListView.getRefreshableView()).setSelection(commentAdapter.getCount() - 1);
            setCommentBoxVisibility(View.VISIBLE);
            if (commentBox != null) {
                commentBox.toggleKeyboard();
            }
            scrollToBottom = false;
        }

        // Posted so the footer update runs after the current data change has been handled.
        titleBar.post(new Runnable() {
            @Override
            public void run() {
                updateFooter();
            }
        });
    }

    /**
     * 状态栏适配
     */
    private void applyTopicStatusBar() {
        // Without a tint manager the status bar keeps its current color.
        if (getTintManager() != null) {
            getTintManager().setStatusBarTintColor(topicColor);
        }
    }

    /**
     * 更换刷新模式
     */
    private void updateRefreshMode() {
        // No comment data or the end cursor "0" disables pulling; any other cursor allows pulling
        // up from the end to load more.
        if (commentData == null) {
            refreshListView.setMode(Mode.DISABLED);
        } else if (commentData.getNextCursor().equals("0")) {
            refreshListView.setMode(Mode.DISABLED);
        } else {
            refreshListView.setMode(Mode.PULL_FROM_END);
        }
    }

    /**
     * 设置列表是否忽略尺寸变化
     * 
     * @param isIgnore
     */
    public void setListIgnoreSizeChange(boolean isIgnore) {
        if (refreshListView != null) {
            refreshListView.setIgnoreSizeChange(isIgnore);
        }
    }

    /**
     * 关闭评论框的表情框
     * 
     * @return 表情框是否仍在显示
     */
    public boolean dismissCommentBox() {
        // Returns false when there is no comment box; otherwise closes the emoticon panel if open
        // and reports whether it is still shown afterwards.
        boolean shown = false;

        if (commentBox == null) {
            return shown;
        } else {
            if (commentBox.isYanTextShown()) {
                commentBox.toggleYanText();
            }
            shown = commentBox.isYanTextShown();
            return shown;
        }
    }

    /**
     * 主贴及评论列表适配器
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row for the post view; with null comments only the post view is listed.
            return (comments == null) ? 1 : comments.size() + 1;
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
            // Position 0 is the post view (type 0); every other position is a comment (type 1).
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private View createItemView(int type) {
            View view = null;
            switch (type) {
            case 0:
                // The same detailView instance is returned for type 0, so there is only one post
                // row and it keeps its state across rebinds.
                view = detailView;
                break;
            default:
                view = new CommentItemView(NewsDetailActivity.this);
                break;
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            int type = getItemViewType(position);
            // Recycled views come back by type, so a comment row only ever receives a
            // CommentItemView.
            if (convertView == null) {
                view = createItemView(type);
            } else {
                view = convertView;
            }

            switch (type) {
            case 1:
                // Adapter position minus one gives the comment index.
                int index = position - 1;

                ((CommentItemView) view).bind(comments.get(index), news, commentBoxCallback, commentItemCallback);
                ((CommentItemView) view).setIsFollowTopicListener(followCheck);
                if (comments != null) {
                    // The last comment hides its divider; every other comment shows one.
                    if (comments.size() - 1 == index) {
                        ((CommentItemView) view).setDividerVisibility(View.GONE);
                    } else {
                        ((CommentItemView) view).setDividerVisibility(View.VISIBLE);
                    }
                }
                break;
            }

            // Fires once: the view is stored, a message is sent to run after HIGHLIGHT_DELAY ms,
            // and highlightPosition is cleared so rebinding the row does not repeat it.
            if (highlightPosition != -1 && highlightPosition == position) {
                highlightedView = view;
                mainHandler.sendEmptyMessageDelayed(0, HIGHLIGHT_DELAY);
                highlightPosition = -1;
            }

            return view;
        }

    }

    /* 评论高亮 */
    private View highlightedView;
    /**
     * Message contents are ignored; any message highlights the stored view if it is a comment row.
     */
    private MainHandler mainHandler = new MainHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            if (highlightedView != null) {
                if (highlightedView instanceof CommentItemView) {
                    ((CommentItemView) highlightedView).highlight();
                }
            }

            return true;
        }
    });

    /**
     * 下拉刷新，不做处理
     * 
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * 上拉加载更多评论
     * 
     * @param refreshView
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> refreshView) {
        // Reached from pulls at the end, which updateRefreshMode enables only while a further
        // cursor exists.
        loadMoreComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10 is handled; 10 matches the value
        // atPeopleListener passes when opening the member list.
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            case 10:
                if (data != null) {
                    if (data.hasExtra("users")) {
                        if (commentBox != null && commentBox.getCommentEdittext() != null) {
                            List<LZUser> users = (List<LZUser>) data.getSerializableExtra("users");
                            StringBuilder sb = new StringBuilder();
                            String temp = "";
                            // Each chosen user becomes "@nickname "; users A and B build "@A @B ".
                            for (int i = 0; i < users.size(); i++) {
                                sb.append("@" + users.get(i).getNickName() + " ");
                            }
                            temp = commentBox.getCommentEdittext().getText().toString();
                            if (temp.length() > 0) {
                                // A trailing '@' typed before choosing is dropped so it is not
                                // doubled: "hi @" plus A and B gives "hi @A @B ".
                                if (temp.lastIndexOf("@") == (temp.length() - 1)) {
                                    temp = temp.substring(0, temp.length() - 1);
                                }
                            }
                            commentBox.getCommentEdittext().setText(temp + sb.toString());
                            // Cursor is moved to the end of the new text.
                            commentBox.getCommentEdittext().setSelection(
                                    commentBox.getCommentEdittext().getText().toString().length());
                        }
                    }

                }
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Given to every comment row; a reply posted there is appended and the box goes back to
     * replying to the post.
     */
    private CommentBoxView.CommentCallback commentBoxCallback = new CommentBoxView.CommentCallback() {

        @Override
        public void onCommentPosted(LZComment newComment) {
            if (refreshListView == null)
                return;

            comments.add(newComment);
            commentAdapter.notifyDataSetChanged();

            commentBox.reset();
            commentBox.setReplyTarget(postId, -1, null);

        }

        @Override
        public void onCommentLoaded(LZComment comment) {
            // A comment row loading a reply target shows the comment box and hides the tool bar.
            setCommentBoxVisibility(View.VISIBLE);
        }
    };

    private CommentBoxView.AtPeopleListener atPeopleListener = new CommentBoxView.AtPeopleListener() {

        @Override
        public void onAtPeople() {
            // Mentions need both the post and its topic; the member list is opened for that topic.
            if (news == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_card);
            } else if (news.getTopic() == null) {
                UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            } else {
                ActionRouter.openTopicMembers(NewsDetailActivity.this,
                        news.getTopic(), 102, 10);
            }
        }

    };

    // 是否已关注话题
    private FollowCheck followCheck = new FollowCheck() {

        @Override
        public boolean isFollowed() {
            // Reports not followed until the topic has loaded.
            if (topic != null) {
                return topic.isFollowed();
            }
            return false;
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (detailView != null) {
            // Releases the post view and drops the reference; callbacks that check detailView for
            // null skip it afterwards.
            detailView.release(true);
            detailView = null;
        }
    }

    private OnClickListener likeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Visitors are sent to log in and the like is not applied.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(NewsDetailActivity.this)) {
                return;
            }

            if (news == null)
                return;
            // Post and icon change right away; the server call is made with no callback, so its
            // outcome is not reflected here.
            if (news.isLike()) {
                // 取消赞
                NewsManager.getInstance().unlikeNews(news.getId(), (ActionCallback) null);
                // The count never goes below zero: 0 stays 0, 5 becomes 4.
                int likeCount = news.getLikeCount() - 1 < 0 ? 0 : news.getLikeCount() - 1;
                news.setLike(false);
                news.setLikeCount(likeCount);
                detailView.refreshUnlike();
                likeIcon.setSelectedWithAnima(false);
            } else {
                // 喜欢
                NewsManager.getInstance().likeNews(news.getId(), (ActionCallback) null);
                int likeCount = news.getLikeCount() + 1;
                news.setLike(true);
                news.setLikeCount(likeCount);
                detailView.refreshLike();
                likeIcon.setSelectedWithAnima(true);
            }

            // The new state goes out on the EventBus and as a broadcast so other screens showing
            // this post can update.
            NewsState newState = new NewsState(news.getId());
            newState.setLikeCount(news.getLikeCount());
            newState.setHasLiked(news.isLike());
            EventBus.getDefault().post(new RefreshNewsStaetEvent(newState));
            BroadCastUtil.refreshTopicLikeCount(NewsDetailActivity.this, newState);
        }
    };

    // 评论
    private OnClickListener commentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (TopicAndNewsPrivacyUtil.loginIfVistor(NewsDetailActivity.this)) {
                return;
            }
            // Opens the box replying to the post itself and raises the keyboard.
            setCommentBoxVisibility(View.VISIBLE);
            commentBox.setReplyTarget(postId, -1, null);
            commentBox.toggleKeyboard();
        }
    };

    /**
     * 分享
     */
    private OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (news == null)
                return;
            if (sharePopupHelper == null) {
                sharePopupHelper = new CiyuanNewsSharePopupHelper(NewsDetailActivity.this);
                sharePopupHelper.setFinishOnDelete(true);
                sharePopupHelper.setStickCallback(stickCallback);
                sharePopupHelper.setAnnounceCallback(announceCallback);
            }
            // Recorded on every tap, before the popup opens.
            AdClickManager.INSTANCE.recordShare(news.getId());
            sharePopupHelper.openNewsSharePopup(news);
        }
    };

    /**
     * 进入话题
     */
    private OnClickListener topicClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The post's own topic wins; the loaded topic is used only while the post is null.
            if (news != null) {
                if (news.getTopic() != null) {
                    ActionRouter.openTopic(NewsDetailActivity.this, news.getTopic().getId(), false);
                }
            } else if (topic != null) {
                ActionRouter.openTopic(NewsDetailActivity.this, topic.getId(), false);
            }
        }
    };

    private OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Keyboard is hidden before finishing.
            hideKeyBoardInBse(titleBar);
            finish();
        }
    };

    /*
     * 回调区
     */
    /**
     * 详情回调
     */
    private NewsDetailView.NewsCallback detailCallback = new NewsDetailView.NewsCallback() {

        @Override
        public void onError(ErrorData errorData) {
            showProgressDialog(progressDialog, false);
            // Only the first error entry is shown.
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));

        }

        @Override
        public void onNews(LZNews news) {
            // Also reached when schedule and vote actions reload the post, so colors are applied
            // again and the progress dialog they showed is hidden here.
            newsLoaded = true;
            showProgressDialog(progressDialog, false);
            NewsDetailActivity.this.news = news;
            if (news.getTopic() != null) {
                // topicLoaded stays false until topicCallback answers.
                TopicManager.getInstance().fetchTopic(news.getTopic().getId(), topicCallback);
                topicColor = news.getTopicColor();
                titleBar.setBackgroundColor(topicColor);
                applyTopicStatusBar();
                likeIcon.setSelectColor(topicColor);
                likeIcon.setSelectedAndRefresh(news.isLike());
            } else {
                // No topic to fetch, so the topic gate is opened here and the default color is
                // used.
                topicLoaded = true;
                titleBar.setBackgroundColor(getResources().getColor(R.color.ciyuan_blue));
            }
            tryShowContent();

        }
    };

    /**
     * 话题回调
     */
    private TopicManager.TopicCallback topicCallback = new TopicManager.TopicCallback() {
        @Override
        public void onResponse(LZTopic response) {
            topicLoaded = true;
            if (response != null) {
                // Share is hidden for private topics.
                if (response.isPrivate()) {
                    shareLayout.setVisibility(View.GONE);
                } else {
                    shareLayout.setVisibility(View.VISIBLE);
                }
                topic = response;

                if (response.getTitle() != null) {
                    titleView.setText(response.getTitle());
                    titleView.setTextColor(TopicColorUtil.getTopicColor(response));
                } else {
                    titleView.setText("");
                }
                if (detailView != null) {
                    detailView.updateTopic(response);
                }
                certifyIcon.setVisibility(response.isCertified() ? View.VISIBLE : View.GONE);
            } else {
                // A null response clears the topic but still opens the gate.
                topic = null;
                UIHelper.ToastBadMessage(R.string.toast_fetch_ciyo_zero);
            }
            tryShowContent();
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // Errors open the topic gate too, so a failed topic fetch does not block the post.
            topicLoaded = true;
            tryShowContent();
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    /**
     * 评论回调
     */
    private boolean newsLoaded = false;
    /**
     * Gate flags read by tryShowContent; each is set by its own response or error callback.
     */
    private boolean commentsLoaded = false;
    private boolean topicLoaded = false;
    /**
     * Handles the first comment page only; later pages go to moreCommentsCallback.
     */
    private ResponseCallback<CommentData> commentCallback = new ResponseCallback<CommentData>(getCallbackPool()) {

        @Override
        public void onResponse(CommentData response) {

            if (refreshListView == null)
                return;

            commentsLoaded = true;

            if (response != null) {
                commentData = response;
                comments = commentData.getComments();

                // With a target comment the paging loop starts here; tryShowContent below returns
                // early until it ends.
                if (!firstPageNeeded) {
                    loadNextCommentPage();
                }

            } else {

                // No data means the target cannot be found, so the gate is released.
                firstPageNeeded = true;

                commentData = null;
                comments = null;
                UIHelper.ToastBadMessage(R.string.toast_fetch_comment_zero);
            }
            commentAdapter.notifyDataSetChanged();

            tryShowContent();
            // Pull mode follows the new cursor.
            updateRefreshMode();
        }

        @Override
        public void onErrorResponse(final ErrorData errorData) {

            if (refreshListView == null)
                return;

            commentsLoaded = true;
            commentData = null;
            comments = null;
            // Releases the target-comment gate so the post can still be shown.
            firstPageNeeded = true;
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
            tryShowContent();
            // For error code 30001 the list becomes empty and pulling is disabled; this runs after
            // tryShowContent has already been called.
            if (errorData.getErrors().get(0).getCode() == 30001) {
                comments = new ArrayList<LZComment>();
                commentAdapter.notifyDataSetChanged();
                refreshListView.setMode(Mode.DISABLED);
            }
            Logger.getInstance().logError(errorData);

        }
    };

    private ResponseCallback<CommentData> moreCommentsCallback = new ResponseCallback<CommentData>(getCallbackPool()) {

        @Override
        public void onResponse(CommentData response) {

            if (refreshListView == null)
                return;

            if (response != null) {
                // The cursor is advanced before loadNextCommentPage reads it.
                commentData.setNextCursor(response.getNextCursor());
                commentData.addComments(response.getComments());

                commentAdapter.notifyDataSetChanged();

                refreshListView.onRefreshComplete();
                updateRefreshMode();

            } else {
                refreshListView.onRefreshComplete();
            }

            // While a target comment is pending, each page returns to loadNextCommentPage to
            // continue or stop.
            if (!firstPageNeeded) {
                loadNextCommentPage();
            }

        }

        @Override
        public void onErrorResponse(final ErrorData errorData) {
            if (refreshListView == null)
                return;

            refreshListView.onRefreshComplete();
            // A failed page ends the search so the screen is not left waiting.
            if (!firstPageNeeded) {
                firstPageNeeded = true;
                tryShowContent();
            }
            Logger.getInstance().logError(errorData);
        }
    };

    /**
     * 评论项回调
     */
    private CommentItemView.CommentItemCallback commentItemCallback = new CommentItemView.CommentItemCallback() {

        @Override
        public void onDeleted(boolean isDeleted, LZComment comment) {
            if (refreshListView == null)
                return;

            if (isDeleted) {
                // Removal happens only when the row reports a successful delete.
                comments.remove(comment);
                commentAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 安排回调，刷新详情
     */
    private ScheduleClickListener.ScheduleOperationCallback scheduleCallback = new ScheduleClickListener.ScheduleOperationCallback() {

        @Override
        public void onScheduleStart(int action) {
            // 显示进度框
            showProgressDialog(progressDialog, true);
        }

        @Override
        public void onScheduleResult(int action, final boolean success, ErrorData errorData) {
            if (success) {
                if (detailView != null) {
                    // A successful action reloads the post; detailCallback.onNews then hides the
                    // dialog shown in onScheduleStart.
                    detailView.loadNews(postId);
                }
            } else {
                // Failures hide the dialog here, with a generic message when no error data is
                // given.
                showProgressDialog(progressDialog, false);
                if (errorData == null) {
                    UIHelper.ToastBadMessage(R.string.toast_action_failed);
                } else {
                    UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
                }
            }
        }
    };

    /**
     * 投票回调，刷新详情
     */
    NewsVotingItemView.VotingOperationCallback votingCallback = new NewsVotingItemView.VotingOperationCallback() {

        @Override
        public void onVoteStart() {
            // 显示进度框
            showProgressDialog(progressDialog, true);
        }

        @Override
        public void onVoteResult(final boolean success, ErrorData errorData) {
            if (success) {
                if (detailView != null) {
                    // As with scheduling, the reload's onNews hides the progress dialog.
                    detailView.loadNews(postId);
                }
            } else {
                showProgressDialog(progressDialog, false);
                if (errorData == null) {
                    UIHelper.ToastBadMessage(R.string.toast_action_failed);
                } else {
                    UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
                }
            }
        }
    };

    /**
     * 点赞回调
     */
    private SelectedOrUnSelectedImageview.ClickableControllerCallBack likeStateCallback = new SelectedOrUnSelectedImageview.ClickableControllerCallBack() {

        @Override
        public void onClickableChanged(boolean isClickable) {
            // The like area's clickable state follows the icon's.
            likeLayout.setClickable(isClickable);
        }
    };

    /**
     * 置顶回调
     */
    private NewsManager.CallBack stickCallback = new NewsManager.CallBack() {

        @Override
        public void onResult(boolean isSticky, boolean success, String tips) {
            // Only a successful result with a loaded post updates the sticky flag and notifies
            // other screens.
            if (news != null && success) {
                news.setSticky(isSticky);
                BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(NewsDetailActivity.this);

                UIHelper.ToastGoodMessage(isSticky ? R.string.toast_stick_success : R.string.toast_unstick_success);
            }
        }

        @Override
        public void onError(ErrorData errorData) {
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };

    /**
     * 公告回调
     */
    private NewsManager.CallBack announceCallback = new NewsManager.CallBack() {

        @Override
        public void onResult(boolean isAnnounce, boolean success, String tips) {
            if (success) {
                UIHelper.ToastGoodMessage(R.string.toast_announce_success);
            } else {
                UIHelper.ToastBadMessage(R.string.toast_announce_failed);
            }
            // The refresh broadcast is sent whether or not the announce succeeded.
            BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(NewsDetailActivity.this);
        }

        @Override
        public void onError(ErrorData errorData) {
            UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage(errorData.getErrors().get(0)));
        }
    };
}
