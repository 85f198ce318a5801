/*
 * Renders one comment row and handles every tap on it. setComment binds the author, time, like
 * state and content text, or clears the row and removes its listeners when the comment, news or
 * author is missing. A row tap checks login, then picks a popup by ownership: the user's own
 * comment offers delete, a comment on the user's own news offers delete and reply, and any other
 * comment offers report and reply. Reply checks account binding, notifies the caller's finish
 * callback and opens the page's comment box; delete reports back through DeleteCommentCallback and
 * a successful report shows a toast.
 */
package com.melrerex.erciyuan.News.view;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.helper.DeleteOrCommentPopupHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.interfaces.BaseResponseJsonCallBack;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.IsFollowTopicListener;
import com.melrerex.view.LinkMovementMethodOverride;
import com.melrerex.view.RoundedImageView;
import com.melrerex.base.view.SelectedOrUnSelectedImageview;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.login.LoginUserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItemView extends LinearLayout {

    private Context context;


    public CommentItemView(Context context) {
        super(context);
        this.context=context;
        // Inflating against this with attachToRoot false gives the row LinearLayout-compatible
        // params without attaching it; addView then attaches it with full width and wrapped
        // height.
        this.addView(LayoutInflater.from(context).inflate(R.layout.comment_two_point_zero_item_view, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
        init();
    }



    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        this.addView(LayoutInflater.from(context).inflate(R.layout.comment_two_point_zero_item_view, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
        init();
    }
    /**
     * Chooses which comment box comment() looks up: "topic" selects R.id.commentBox, any other
     * value R.id.video_commentBox.
     */
    private String flagStr = "topic";
    private LZComment comment;

    private void init(){

        initViews();
    }

    private RoundedImageView avatorRoundedImageView;
    private TextView usernameTextView;
    private TextView tagTextView;
    private TextView timeTextView;
    private TextView contentTextView;

    private RelativeLayout like_layout;
    private SelectedOrUnSelectedImageview like_iv;
    private TextView like_counts_tv;
    private void initViews(){
        avatorRoundedImageView=(RoundedImageView)findViewById(R.id.riv_avator);
        usernameTextView=(TextView)findViewById(R.id.tv_username);
        tagTextView=(TextView)findViewById(R.id.tv_tag);
        timeTextView=(TextView)findViewById(R.id.tv_time);
        contentTextView=(TextView)findViewById(R.id.tv_content);

        like_layout=(RelativeLayout)findViewById(R.id.like_area);
        like_iv=(SelectedOrUnSelectedImageview)findViewById(R.id.comment_iv_like);
        // The like icon switches between these two drawables by its selected state, with selection
        // tinting turned off.
        like_iv.setNormalPictureResId(R.drawable.ic_like_num_nor_v2);
        like_iv.setSelectedPictureResId(R.drawable.ic_like_num_sel_v2);
        like_iv.setHasSelectColor(false);
        like_counts_tv=(TextView)findViewById(R.id.tv_comment_like_count);


    }

    private LZNews news;
    /**
     * Each call replaces the stored comment, news, flag and both callbacks, even when the data is
     * incomplete, so a recycled row drops the previous comment's data and listeners.
     */
    public void setComment(final LZComment comment, LZNews news, String  flagStr,CommentBoxView.CommentFinishCallback callback
            ,  DeleteCommentCallback deleteCommentCallback){
        this.comment=comment;
        this.news=news;
        this.flagStr=flagStr;
        this.commentFinishCallback = callback;
        this.deleteCommentCallback = deleteCommentCallback;
        // All three must be present to bind; otherwise the else branch blanks the texts, removes
        // every click listener and shows the default avatar.
        if(this.comment!=null && news !=null && this.comment.getUser()!=null){

            avatorRoundedImageView.setShowCertificationIcon(comment.getUser().isCertificate(),15);
            usernameTextView.setText(TextUtils.isEmpty(comment.getUser().getNickName()) ? "" : comment.getUser().getNickName());
            tagTextView.setVisibility(INVISIBLE);

            like_iv.setSelectedAndRefresh(comment.isLike());
		    Log.d("adfasdfasfaf","like"+comment.isLike());
            like_counts_tv.setText(String.valueOf(comment.getLikeCount()));

            // A plain comment gets @-mention, topic-invite and URL spans over its own text; a
            // reply is built by createCommentText, which prefixes the replied-to user's nickname.
            if(comment.getReplyComment()==null) {
                SpannableStringBuilder builderRelplyComment = new SpannableStringBuilder(comment.getContent());
                StringUtil.createAtPeopleSpan(comment.getContent(), builderRelplyComment, context, false, null);
                ToolUtil.checkInviteTopic(comment.getContent(), builderRelplyComment, context, context.getResources().getColor(R.color.ciyuan_blue), false, null);
                ToolUtil.checkAndSetUrl(comment.getContent(), builderRelplyComment, context, false, null);
                // Both branches set the same movement method and touch listener, so the spans in
                // either kind of text react to taps.
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
                contentTextView.setText(builderRelplyComment);
            }
            else {
                contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                contentTextView.setOnTouchListener(new LinkMovementMethodOverride());
                contentTextView.setText(createCommentText(comment));

            }
            timeTextView.setText( DateUtil.timeDistanceStringForSpeCialYear(comment.getCreatedAt()));

            // The content text and the row share one listener, so tapping either one opens the
            // same popup.
            contentTextView.setOnClickListener(commentClickListener);
            setOnClickListener(commentClickListener);


            avatorRoundedImageView.setOnClickListener(openUserCardClickListener);
            // The same default drawable is passed for all three placeholder slots of the avatar
            // load.
            ImageCacheManager.getInstance().getImage(comment.getUser().getAvatarUrl(),
                    avatorRoundedImageView, R.drawable.default_146px_light,
                    R.drawable.default_146px_light, R.drawable.default_146px_light);

            // The like handler closes over the comment parameter, not the field. It updates the
            // local model and icon at once without waiting for the server call, whose callback is
            // null.
            like_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A visitor is sent to login and the tap does nothing else.
                    if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                        return;
                    }

                    if (comment == null) {
                        UIHelper.ToastBadMessage(R.string.toast_empty_card);
                    } else {
                        // Toggles the stored state: a liked comment with 5 likes becomes unliked
                        // with 4, and an unliked one with 5 becomes liked with 6; the label then
                        // shows the new count.
                        if (comment.isLike()) {
                            NewsManager.getInstance().unlikeComment(comment.getId(), null);
                            int count = comment.getLikeCount();
                            count--;
                            comment.setLike(false);
                            comment.setLikeCount(count);
                            like_iv.setSelectedWithAnima(false);

                        } else {
                            NewsManager.getInstance().likeComment(comment.getId(), (BaseResponseJsonCallBack<JSONObject>) null);
                            int count = comment.getLikeCount();
                            count++;
                            comment.setLike(true);
                            comment.setLikeCount(count);
                            like_iv.setSelectedWithAnima(true);

                        }
                        like_counts_tv.setText(String.valueOf(comment.getLikeCount()));
                    }
                }
            });

        }else{
            usernameTextView.setText("");
            tagTextView.setVisibility(View.INVISIBLE);
            timeTextView.setText("");
            contentTextView.setText("");
            like_counts_tv.setText("");
            like_layout.setOnClickListener(null);
            this.contentTextView.setOnClickListener(null);
            this.setOnClickListener(null);
            avatorRoundedImageView.setOnClickListener(null);
            ImageCacheManager.getInstance().getImage(null,
                    avatorRoundedImageView, R.drawable.default_146px_light,
                    R.drawable.default_146px_light, R.drawable.default_146px_light);

        }
    }
    /**
     * Opens the author's info card, and does nothing if the stored comment or its author is null.
     */
    private View.OnClickListener openUserCardClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(comment!=null&& comment.getUser()!=null){
                InfoCardManager.openUserCard(context,comment.getUser().getId());
            }


        }
    };
    /**
     * Row tap: login is checked first, and with no finish callback set the tap is ignored, so
     * reply and delete are not offered without one.
     */
    private View.OnClickListener commentClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 未登录，提示登录
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            if(commentFinishCallback==null){
                return;
            }
            commentItemClickOperation(commentFinishCallback);
        }
    };

    /**
     *
     * 评论点赞
     */
    private View.OnClickListener commentLikedClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 构建评论显示内容
     *
     * @param comment
     * @return
     */
    private SpannableStringBuilder createCommentText(
            LZComment comment) {

        // The replied-to author's nickname and this comment's text are filled into the
        // comment_format resource; the spans below rely on that format putting a full-width colon
        // after the nickname.
        String commentAllContent = String.format(getResources().getString(
                R.string.comment_format), comment.getReplyComment().getUser()
                .getNickName(), comment.getContent());

        int colonIndex = commentAllContent.indexOf("：");
        int blueColor = getResources().getColor(R.color.ciyuan_blue);
        int greyColor = getResources()
                .getColor(R.color.list_item_desc_color);
        
        SpannableStringBuilder builder = new SpannableStringBuilder(commentAllContent);

        // Blue covers index 2 up to the first full-width colon, and grey covers the colon to the
        // end; in a 12-character text with the colon at index 7, characters 2 to 6 are blue and 7
        // to 11 grey.
        builder.setSpan(new ForegroundColorSpan(blueColor), 2, colonIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(greyColor), colonIndex,
                commentAllContent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // A tap on the nickname span is forwarded as a click on the whole row, so it leads to the
        // same popup as tapping the row.
        View.OnClickListener replayUserClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                CommentItemView.this.performClick();

            }
        };

        builder.setSpan(new Clickable(replayUserClickListener), 2, colonIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The mention, invite and URL spans scan the full formatted text, so their offsets line up
        // with the builder.
        StringUtil.createAtPeopleSpan(commentAllContent, builder,context, false,null);
        ToolUtil.checkInviteTopic(commentAllContent, builder, context, context.getResources().getColor(R.color.ciyuan_blue), false,null);
        ToolUtil.checkAndSetUrl(commentAllContent, builder, context, false,null);
        return builder;

    }
    /**
     * A clickable span that forwards to a View listener and draws without the default underline.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }

        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);

        }
    }

    private DeleteCommentCallback deleteCommentCallback;
    /**
     * 评论操作
     * @param commentFinishCallback   评论回调
     */
    private void commentItemClickOperation(final CommentBoxView.CommentFinishCallback commentFinishCallback) {
        // A missing access token is treated as signed out: stored sign-in info is cleared and the
        // login screen opens instead of a popup.
        String accessToken = AppSettings.loadStringPreferenceByKey("access_token", null);
        boolean hostFlag = false;
        if (accessToken == null) {
            AppSettings.clearUserSigninInfo();
            ActivityLauncher.startToLoginAndRegisterActivity(context, true,-1, false);
        } else {
            // 判断删除或被回复的评论是否属于自己,以便最终确定是否显示回复选项
            if (comment.getUser().getId() ==
                    (AppSettings.loadLongPreferenceByKey("uid", -1))) {
                showHostCommentPopup(commentFinishCallback, "要删除自己的评论么?", false);

            } else {
                // 判断回复目标是否属于自己
                hostFlag = news.getUser().getId()
                        == (AppSettings.loadLongPreferenceByKey("uid",
                        -1));
                if (hostFlag) {

                    showHostCommentPopup(commentFinishCallback, "删别人的评论很伤人品哦...",true);

                } else {
                    showCommonCommentPopup(commentFinishCallback);
                }
            }

        }
    }
    /**
     * 显示房主评论弹出框，包括删除和回复
     */
    private void showHostCommentPopup(final CommentBoxView.CommentFinishCallback commentFinishCallback,
                                      final String content, boolean replyFlag) {
        // The cast requires this view's context to be an Activity; the other popup and the binding
        // check make the same cast.
        DeleteOrCommentPopupHelper popupHelper = new DeleteOrCommentPopupHelper((Activity) context);



        // Delete first asks for confirmation with the given prompt, and only a confirmed delete
        // calls the server.
        popupHelper.setCallback(new DeleteOrCommentPopupHelper.DeleteCallback() {

            @Override
            public void onDeleteOrReport(boolean isReport) {
                AlertDialogHelper dialogHelper = new AlertDialogHelper(context,
                        "次元社", content, 0,
                        new AlertDialogHelper.DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                CommentManager.getInstance().deleteComment(comment.getId(),new BaseResponseJsonCallBack<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        boolean result=false;
                                        try {
                                            // Success requires a "result" key holding true; a
                                            // missing key, false or a non-boolean value (logged)
                                            // counts as failure, and the callback is told either
                                            // way.
                                            if (response.has("result") && response.getBoolean("result")) {
                                                result=true;
                                            }

                                        } catch (JSONException e) {

                                            Logger.getInstance().error(e);
                                        }
                                        if(deleteCommentCallback!=null){
                                            deleteCommentCallback.onDelete(result,comment);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });

                dialogHelper.setPositiveText("删除");
                dialogHelper.show();

            }

            @Override
            public void onReply() {
                replyComment(commentFinishCallback, comment);
            }
        });
        // replyFlag is false for the user's own comment and true for a comment on the user's own
        // news.
        popupHelper.showDeletePopup(false, replyFlag);
    }
    /**
     * 显示普通用户评论框，包括回复和举报
     *
     * @param commentFinishCallback
     */
    private void showCommonCommentPopup
    (final CommentBoxView.CommentFinishCallback commentFinishCallback) {
        DeleteOrCommentPopupHelper popupHelper = new DeleteOrCommentPopupHelper((Activity) context);
        popupHelper.setCallback(new DeleteOrCommentPopupHelper.DeleteCallback() {

            @Override
            public void onDeleteOrReport(boolean isReport) {
                AlertDialogHelper dialogHelper = new AlertDialogHelper(context,
                        "次元社", "确定举报吗?", 0,
                        new AlertDialogHelper.DialogCallback() {

                            @Override
                            public void onPositiveClick() {

                                // A successful report shows a toast; a failure stays silent.
                                CommentManager.getInstance().reportComment(comment.getId(),new BaseResponseJsonCallBack<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        boolean result=false;
                                        try {
                                            if (response.has("result") && response.getBoolean("result")) {
                                                result=true;
                                            }

                                        } catch (JSONException e) {

                                            Logger.getInstance().error(e);
                                        }
                                        if(result){
                                            UIHelper.ToastGoodMessage("举报成功！");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });


                dialogHelper.setPositiveText("举报");
                dialogHelper.show();

            }

            @Override
            public void onReply() {
                replyComment(commentFinishCallback, comment);

            }
        });

        popupHelper.showDeletePopup(true, true);
    }
    /**
     * 回复评论
     */
    public void replyComment() {
        // Public entry point for replying from outside the row; it does nothing until a non-null
        // comment and finish callback have been stored.
        if(commentFinishCallback==null||comment==null){

            return;
        }
        replyComment(commentFinishCallback,comment);

    }
    private void replyComment(final CommentBoxView.CommentFinishCallback commentFinishCallback, final LZComment comment) {
        // Replying goes through an account binding check. Only a bound account notifies the
        // callback with the target comment and then opens the comment box; an unbound one gets no
        // further action here.
        LoginUserUtils.isUserBinding((Activity)context,
                new LoginUserUtils.IsQualificationsCallback() {
                    @Override
                    public void Response(boolean isBind) {

                        if (isBind) {
                            commentFinishCallback.onComment(comment);
                            comment(commentFinishCallback);
                        }
                    }
                });

    }
    /**
     * 评论
     *
     * @Title: comment
     * @return void 返回类型
     */
    private void comment(CommentBoxView.CommentFinishCallback commentFinishCallback) {
        CommentBoxView commentBox;
        // The box is looked up from the root view, so it must sit in the same window as this row;
        // if it is not found, nothing happens.
        if (this.flagStr.equals("topic")) {
            commentBox = (CommentBoxView) this.getRootView()
                    .findViewById(R.id.commentBox);
        } else {
            commentBox = (CommentBoxView) this.getRootView()
                    .findViewById(R.id.video_commentBox);
        }


        // 显示评论框

        if (commentBox != null) {
            // The box is reset, shown, given the finish callback and the keyboard, then pointed at
            // this comment as the reply target, with -1 as its first argument, before focus moves
            // to its text field.
            commentBox.initView(false, null);
            commentBox.setVisibility(View.VISIBLE);
            commentBox.setCallback(commentFinishCallback);
            commentBox.showSoftInput();

            // 设置回复评论
            commentBox.setCommentData(-1, comment.getId(), comment);
            commentBox.edittextViewFoucs();

        }

    }
    /**
     * Receives the outcome of a confirmed delete together with the comment it targeted.
     */
    public interface DeleteCommentCallback {
        public void onDelete(boolean result,LZComment comment);
    }
    public DeleteCommentCallback getDeleteCommentCallback() {
        return deleteCommentCallback;
    }

    public void setDeleteCommentCallback(
            DeleteCommentCallback deleteCommentCallback) {
        this.deleteCommentCallback = deleteCommentCallback;
    }

    /**
     * Set only through setComment; while it is null, row taps and the public replyComment do
     * nothing.
     */
    private CommentBoxView.CommentFinishCallback commentFinishCallback;
    private IsFollowTopicListener isFollowTopicListener;

    public IsFollowTopicListener getIsFollowTopicListener() {
        return isFollowTopicListener;
    }

    public void setIsFollowTopicListener(IsFollowTopicListener isFollowTopicListener) {
        this.isFollowTopicListener = isFollowTopicListener;
    }

}
