/*
 * Shows a post's comments in a full-screen window pinned to the bottom, with a comment box and
 * pull-up paging. onCreate reads the post id "pid" from the intent. loadNews then fetches the
 * post, and only after it arrives does loadComments fetch the first page of 20. Later pages start
 * from the cursor kept in commentData. The adapter, the comment box callback and each row's reply
 * and delete callbacks all share the comments list: they add or remove entries and then refresh
 * the list. Picking people to mention opens another activity, and onActivityResult merges its
 * result into the comment text.
 */
package com.melrerex.erciyuan.Video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.logger.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshListView;
import com.melrerex.util.ThumbnailUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.News.listener.CommentCallback;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.news.CommentBoxView;
import com.melrerex.news.CommentItemView;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentsActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Rows shown by CommentAdapter. It is null until the first page loads, and the adapter then
     * reports zero rows.
     */
    private List<LZComment> comments;
    private RelativeLayout spaceView;
    private ImageView closeButton;
    private TextView commentCountView;
    private ListView listView;
    private CommentAdapter commentAdapter;
    private PullToRefreshListView refreshListView;
    private CommentBoxView commentBox;
    private TextView noCommentsNotice;

    private LZNews news;
    /**
     * Post id from the intent extra "pid", or 0 when the extra is absent. Every request in this
     * class uses it.
     */
    private long pid = 0;

    /**
     * Last page response. Its next cursor drives paging, and null disables pull-up loading.
     */
    private CommentData commentData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_bottom_activitydialog);
        pid = this.getIntent().getLongExtra("pid", 0);
        // -1 is MATCH_PARENT for both sides, so the window fills the screen and is anchored at the
        // bottom.
        getWindow().setLayout(-1, -1);
        getWindow().setGravity(Gravity.BOTTOM);
        // The views must exist before the comment box and the network callbacks touch them.
        initViews();
        initCommentBox();
        loadNews();
    }


    private void initViews() {
        spaceView = (RelativeLayout) findViewById(R.id.space);
        // Tapping the empty area outside the panel closes it, the same as the close button.
        spaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        closeButton = (ImageView) findViewById(R.id.video_comments_lv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commentCountView = (TextView) findViewById(R.id.comment_counts);
        refreshListView = (PullToRefreshListView) findViewById(R.id.video_dialog__listview);
        // Only pulling from the list end is enabled, which triggers onPullUpToLoadMore; pull-down
        // is never offered.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        noCommentsNotice = ((TextView) findViewById(R.id.no_comments_notice));

    }

    private void initCommentBox() {
        commentBox = (CommentBoxView) findViewById(R.id.video_commentBox);
        // Binds the box to this post. The same values are set again when a reply in CommentAdapter
        // resets the box.
        commentBox.setCommentData(pid, -1, null);
        commentBox.setCallback(new CommentBoxView.CommentFinishCallback() {
            @Override
            public void finish(LZComment comment) {
                // A new comment is appended only after the first page has built the list and
                // adapter. Before that it is not added to the rows.
                if (refreshListView == null) return;
                if (comment != null && comments != null && commentAdapter != null) {
                    noCommentsNotice.setVisibility(View.GONE);
                    comments.add(comment);
                    commentAdapter.notifyDataSetChanged();
                }
            }

            public void onComment(LZComment comment) {

            }
        });
        commentBox.setAtPeopleListener(new CommentBoxView.AtPeopleListener() {
            @Override
            public void onAtPeople() {
                // Mentions need the loaded post and its topic. Without either, a toast is shown
                // and nothing opens.
                if (null == news) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_card);
                    return;
                }
                if (null == news.getTopic()) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
                    return;
                }
                // Request code 10 is the one onActivityResult checks before taking the chosen
                // users.
                ActivityLauncher.startToMemberManagementActivityWithResult(VideoCommentsActivity.this, news.getTopic(), 102, 10);
            }
        });
    }

    private void loadNews() {
        // Every row needs the post, so comments load only after it has arrived. On error only a
        // log entry is made and comments never load.
        NewsManager.getInstance().getPost(pid, new BaseResponseCallBack<LZNews>() {
            @Override
            public void onResponse(LZNews response) {
                if (null != response) {
                    LZNews newNews = ThumbnailUtil.setNewThumbnailUrl(response);
                    news = newNews;
                    // The counter shows the post's own comment count, not the number of rows
                    // loaded.
                    commentCountView.setText(String.valueOf(newNews.getCommentsCount()));
                    loadComments();
                }

            }

            @Override
            public void onErrorResponse(ErrorData error) {
                Logger.getInstance().error(error);
            }

        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void loadComments() {
        // The first page starts at cursor "0" and holds 20 comments.
        CommentManager.getInstance().requestTimeline(pid, String.valueOf(0), "", 20,
                new CommentCallback() {
                    @Override
                    public void onCommentSuccess(CommentData commentData) {
                        if (null == refreshListView) return;
                        if (null != commentData) {
                            VideoCommentsActivity.this.commentData = commentData;
                            VideoCommentsActivity.this.comments = commentData.getComments();
                            // The notice is hidden only for a non-empty page; an empty page leaves
                            // it as the layout set it.
                            if (null != comments && comments.size() != 0) {
                                noCommentsNotice.setVisibility(View.GONE);
                            }
                            // A fresh adapter is built on each first load, so later notify calls
                            // go to the one attached to the list.
                            commentAdapter = new CommentAdapter();
                            listView.setAdapter(commentAdapter);
                        } else {
                            VideoCommentsActivity.this.commentData = null;
                            VideoCommentsActivity.this.comments = null;
                            UIHelper.ToastBadMessage(R.string.toast_fetch_comment_zero);
                        }

                        if (commentAdapter != null) {
                            commentAdapter.notifyDataSetChanged();
                        }
                        updateLoadMode();
                    }

                    @Override
                    public void onCommentError(ErrorData error) {
                        if (null == refreshListView) return;
                        commentData = null;
                        comments = null;
                        // Only the first error in the response is shown and checked.
                        UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
                        // For code 30001 the rows become an empty list and paging stops. Other
                        // errors leave comments null, which also shows zero rows.
                        if (error.getErrors().get(0).getCode() == 30001) {
                            comments = new ArrayList<>();
                            if (commentAdapter != null) {
                                commentAdapter.notifyDataSetChanged();
                            }
                            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        Logger.getInstance().error(error);
                    }
                });
    }

    /**
     * For example, a page whose next cursor is "0" disables pull-up. Any other cursor, such as
     * "57", keeps PULL_FROM_END, so the next pull fetches from it.
     */
    private void updateLoadMode() {
        if (commentData == null) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            return;
        }
        if (commentData.getNextCursor().equals("0")) {
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }


    /**
     * accept call back from @人
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the picker started with request code 10 is handled.
        if (resultCode == RESULT_OK
                && requestCode == 10) {
            if (null != data && data.hasExtra("users")
                    && null != commentBox
                    && null != commentBox.getCommentEdittext()) {
                // For example, the text "hi @" with users A and B becomes "hi @A @B ". A trailing
                // "@" typed to open the picker is dropped so it is not doubled.
                List<LZUser> users = (List<LZUser>) data.getSerializableExtra("users");
                StringBuilder atStr = new StringBuilder();
                for (int i = 0; i < users.size(); i++) {
                    atStr.append("@" + users.get(i).getNickName() + " ");
                }
                String originText = commentBox.getCommentEdittext().getText().toString();
                // if last input text is char '@',clear it, this os for situation: click '@' button to get into member management activtivy.
                boolean isClickAt = false;
                if (originText.length() > 0) {
                    // True only when the text ends with "@"; an "@" earlier in the text does not
                    // count.
                    isClickAt = originText.lastIndexOf("@") == originText.length() - 1;
                }
                if (isClickAt) {
                    originText = originText.substring(0, originText.length() - 1);
                }
                commentBox.getCommentEdittext().setText(originText + atStr.toString());
                // The cursor moves to the end so typing continues after the inserted names.
                commentBox.getCommentEdittext().setSelection(commentBox.getCommentEdittext().getText().toString().length());
            }
        }
    }

    /**
     * Left empty because the list mode never allows pulling from the start.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

    }

    @Override
    public void onPullUpToLoadMore(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Continues from the cursor stored by the previous page. Without commentData there is no
        // cursor yet, so the pull just closes.
        if (commentData == null) {
            refreshListView.onRefreshComplete();
            return;
        }
        CommentManager.getInstance().requestTimeline(pid, commentData.getNextCursor(), "", 20,
                new CommentCallback() {
                    @Override
                    public void onCommentSuccess(CommentData commentData) {
                        if (null == refreshListView) return;
                        if (null != commentData) {
                            // Keeps the existing commentData object, moving its cursor and
                            // appending the new comments, so the next pull continues from this
                            // page.
                            VideoCommentsActivity.this.commentData.setNextCursor(commentData.getNextCursor());
                            VideoCommentsActivity.this.commentData.addComments(commentData.getComments());
                            commentAdapter.notifyDataSetChanged();
                            // The pull indicator is closed on every path, including null and
                            // failed responses; otherwise the list would stay in its refreshing
                            // state.
                            refreshListView.onRefreshComplete();
                            updateLoadMode();
                        } else {
                            refreshListView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onCommentError(ErrorData error) {
                        if (null == refreshListView) return;
                        refreshListView.onRefreshComplete();
                        Logger.getInstance().error(error);
                    }
                });
    }

    /**
     * Rows are read straight from the comments field by position. getItem and getItemId return
     * placeholders, and nothing here relies on them.
     */
    public class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled row is reused and rebound below, so each row's data and callbacks are
                // replaced every time it is shown.
                view = new CommentItemView(VideoCommentsActivity.this);
            }
            // Captured so the delete callback removes this row's comment even after the view is
            // reused for another position.
            final LZComment rowComment = comments.get(i);
            ((CommentItemView) view).setUpData(rowComment,
                    news,
                    new CommentBoxView.CommentFinishCallback() {
                        @Override
                        public void finish(LZComment comment) {
                            if (refreshListView == null) return;
                            noCommentsNotice.setVisibility(View.GONE);
                            comments.add(comment);
                            commentAdapter.notifyDataSetChanged();
                            // After a reply is added, the box is cleared and rebound with the same
                            // values as in initCommentBox.
                            commentBox.clearData();
                            commentBox.setCommentData(pid,
                                    -1,
                                    null);
                        }

                        public void onComment(LZComment comment) {
                        }
                    });
            ((CommentItemView) view).setCallback(
                    new CommentItemView.DeleteCommentCallback() {
                        @Override
                        public void onDelete(boolean deleteSuccess) {
                            LZComment comment = rowComment;
                            if (refreshListView == null) return;
                            if (deleteSuccess) {
                                // Removes the comment by object; when the last one goes, the empty
                                // notice shows again.
                                comments.remove(comment);
                                if (comments.size() == 0) {
                                    noCommentsNotice.setVisibility(View.VISIBLE);
                                }
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
            return view;
        }
    }
}
