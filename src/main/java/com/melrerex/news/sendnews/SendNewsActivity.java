/*
 * Runs the compose screen that posts into one topic, in one of five kinds picked by the createType
 * intent extra: text with pictures, vote, link, event or video. The send button runs the check
 * method for that kind, which toasts and stops on the first invalid field; link and video posts
 * first wait for the link view's load listener. A valid post goes through uploadPicturesThenPost,
 * which uploads the chosen pictures and parses the returned JSON into an annotation, then
 * postByType calls the matching NewsManager request; video posts skip the upload and send
 * directly. Upload progress, errors and cancelling go through two Handlers that drive one shared
 * progress dialog and show tips. On success the topic is refreshed, a "refresh_topic_data"
 * broadcast is sent and the screen finishes; onActivityResult brings back picked pictures, an
 * event place and @-mentioned friends.
 */
package com.melrerex.news.sendnews;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;
import com.melrerex.api.action.ActionRouter;
import com.melrerex.api.interfaces.callback.ResponseCallback;
import com.melrerex.log.Logger;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZAnnotation;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.model.PictureUploadData;
import com.melrerex.util.CheckIsRepeatUtil;
import com.melrerex.util.CompressAndUploadPictureManager;
import com.melrerex.util.DateUtil;
import com.melrerex.util.GsonUtil;
import com.melrerex.util.TopicColorUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SendNewsActivity贴子发表
 *
 */
public class SendNewsActivity extends BaseActivity {
    /**
     * Holds the main description area; it is hidden only for the event type (4), whose title and
     * text come from scheduleItemView instead.
     */
    private LinearLayout contentGroup;
    private SendNewsLinkItemView linkItemView;
    private SendNewsVotingItemView votingItemView;
    private SendNewsScheduleItemView scheduleItemView;
    /**
     * Source of the chosen local picture paths; each upload re-reads its list, so picture changes
     * made up to the moment of sending are included.
     */
    private SendNewsPictureItemView pictureItemView;
    private SendNewsScheduleSelectTimeView scheduleSelectTimeView;
    /**
     * Emoji and @ group; it writes into whichever EditText was last given to setCommentEditText:
     * first the main content field, later any event field the user touches.
     */
    private SendNewsYanTextGroupView yanTextGroupView;
    private EditText contentEditText;
    private ImageView atFriendView;
    /**
     * Topic from the "topic" intent extra; it may be null, and in that case each check method
     * stops with an empty-topic toast before any request is made.
     */
    private LZTopic topic;
    /**
     * 文本变化前的长度，用于判断是否新输入了"@"
     */
    private int lastTextLength = 0;
    /**
     * Refilled from pictureItemView before each repeat check and upload, and passed to
     * CheckIsRepeatUtil.updateSendNewsRepeat after a successful news, link or video post.
     */
    private ArrayList<String> pictureUrls = new ArrayList<String>();
    /**
     * SendNewsActivity贴子发表类型,图文默认为1,投票类型为2,链接类型为3
     */
    private int createType = 1;
    /**
     * One dialog shared by every post path: showProgressDialog makes it non-cancellable, while
     * uploadPicturesThenPost adds a message and the cancel listener for picture uploads.
     */
    private LZProgressDialog progressDialog;

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and initViews because findViews switches on it; a missing
        // extra falls back to type 1, text with pictures.
        createType = getIntent().getIntExtra("createType", 1);
        topic = (LZTopic) getIntent().getSerializableExtra("topic");

        setContentView(R.layout.send_news_two_point_zero_view);
        initViews();
    }

    private void initViews() {
        findViews();
    }

    private void findViews() {
        linkItemView = (SendNewsLinkItemView) findViewById(R.id.link_item_view);
        votingItemView = (SendNewsVotingItemView) findViewById(R.id.voting_item_view);
        scheduleItemView = (SendNewsScheduleItemView) findViewById(R.id.schedule_item_view);
        pictureItemView = (SendNewsPictureItemView) findViewById(R.id.picture_item_view);
        scheduleSelectTimeView = (SendNewsScheduleSelectTimeView) findViewById(R.id.send_news_schedule_select_time_view);
        yanTextGroupView = (SendNewsYanTextGroupView) findViewById(R.id.send_news_yan_text_group);
        // The at-friend button sits inside the emoji group view, so it is looked up through that
        // view rather than through the activity layout.
        atFriendView = (ImageView) yanTextGroupView.findViewById(R.id.iv_at_friend);
        contentGroup = (LinearLayout) findViewById(R.id.ll_content_group);
        contentEditText = (EditText) findViewById(R.id.et_content_describe);

        // Built once here; showProgressDialog creates a new one only if this field is null.
        progressDialog = new LZProgressDialog(this);
        progressDialog.setMode(101);

        titleBar.setRightButtonText("发布");
        setTitleBarMode(0);
        // A createType outside 1 to 5 sets no title and leaves every optional view in its layout
        // default, and onSendClick then does nothing.
        switch (createType) {
            case 1:
                setTitleText("发布帖子");
                initPictureView();
                break;
            case 2:
                setTitleText("发布投票");
                votingItemView.setVisibility(View.VISIBLE);
                votingItemView.setAddVotingTextViewTextColor(TopicColorUtil.getTopicColor(topic));
                initPictureView();
                break;
            case 3:
                setTitleText("发布链接");
                linkItemView.setVisibility(View.VISIBLE);
                linkItemView.setLinkType(0);
                linkItemView.pasteClipboardLink();
                initPictureView();
                break;
            case 4:
                setTitleText("发布活动");
                contentGroup.setVisibility(View.GONE);
                scheduleItemView.setVisibility(View.VISIBLE);
                // Touching one of the event's EditText fields retargets the emoji group to that
                // field through yanTextTouchListener.
                scheduleItemView.setChangeYanTextTargetTouchListener(yanTextTouchListener);
                scheduleSelectTimeView.setVisibility(View.VISIBLE);
                initPictureView();
                break;
            case 5:
                setTitleText("发布视频");
                // The video type shows the link view in mode 1 and never calls initPictureView, so
                // video posts carry no pictures.
                linkItemView.setVisibility(View.VISIBLE);
                linkItemView.setLinkType(1);
                linkItemView.refreshVideoCover();
                break;
        }

        LinearLayout.LayoutParams lytePms = (LinearLayout.LayoutParams) contentEditText.getLayoutParams();
        // Height is 14 percent of the screen height, truncated; e.g. a 1920 px tall screen gives
        // 1920 * 0.14 = 268.8, set as 268 px.
        lytePms.height = (int) (UIHelper.getScreenHeightPix(this) * 0.14f);
        contentEditText.setLayoutParams(lytePms);
        yanTextGroupView.setCommentEditText(contentEditText);
        contentEditText.addTextChangedListener(contentTextWatcher);

        // The button opens the friend picker even in a private topic; only the typed "@" path in
        // contentTextWatcher checks topic privacy.
        atFriendView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 14 is the request code whose result is handled in onActivityResult
                ActionRouter.startSelectAtFriends(SendNewsActivity.this, topic, 102, 14);
            }
        });
    }

    private void initPictureView() {
        // Default color string, kept whenever the topic color cannot be used.
        String colorText = "24c7fc";
        try {
            // parseColor serves only as a test: it throws for a string that is not a valid color,
            // and a null topic throws here as well, so both cases keep the default.
            Color.parseColor("#" + topic.getColor());
            colorText = topic.getColor();
        } catch (Exception e) {
            colorText = "24c7fc";
        }
        pictureItemView.setTopicColor(colorText);
        pictureItemView.setVisibility(View.VISIBLE);
        pictureItemView.refreshPictures();
    }

    @Override
    public void onBackClick() {
        hideKeyBoardInBse(titleBar);
        super.onBackClick();
    }

    @Override
    public void onSendClick() {
        // Types 3 and 5 both start with prepareLinkPost; linkItemCallback later chooses
        // checkAndPostLink or checkAndPostVideo by createType.
        switch (createType) {
            case 1:
                checkAndPostNews();
                break;
            case 2:
                checkAndPostVoting();
                break;
            case 3:
                prepareLinkPost();
                break;
            case 4:
                checkAndPostSchedule();
                break;
            case 5:
                prepareLinkPost();
                break;
        }
    }

    private void prepareLinkPost() {
        // The dialog stays up until the link view calls onLinkLoaded; only then are the link
        // fields validated and posted.
        showProgressDialog();
        linkItemView.setLoadListener(linkItemCallback);
    }

    private SendNewsLinkItemView.LinkLoadListener linkItemCallback = new SendNewsLinkItemView.LinkLoadListener() {

        @Override
        public void onLinkLoaded() {
            // Closed before validating because a failing check only toasts and returns, while a
            // passing check opens the dialog again through showProgressDialog.
            dismissProgressDialog();
            switch (createType) {
                case 3:
                    checkAndPostLink();
                    break;
                case 5:
                    checkAndPostVideo();
            }
        }
    };

    private void checkAndPostNews() {
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            return;
        }
        // Trimmed, so text made only of spaces counts as empty and is rejected with
        // no_content_tip; a post of pictures alone is rejected here too.
        String content = contentEditText.getText().toString().trim();
        hideKeyBoardInBse(titleBar);
        if (TextUtils.isEmpty(content)) {
            UIHelper.ToastBadMessage(R.string.no_content_tip, 0, 100);
            return;
        }
        if (TextUtils.isEmpty(content) && pictureUrls.size() == 0) {
            UIHelper.ToastBadMessage(R.string.no_content_tip, 0, 100);
            return;
        }
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.no_content_tip, 0, 100);
            return;
        }
        // Reloaded here so the repeat check sees the current selection; uploadPicturesThenPost
        // reloads it again just before uploading.
        pictureUrls.clear();
        pictureUrls.addAll(pictureItemView.getPictureListWithoutAddPictureUrl());
        // Asks CheckIsRepeatUtil whether this picture list and text repeat a post; the success
        // handlers pass the same pair to updateSendNewsRepeat.
        boolean isRepeat = CheckIsRepeatUtil.checkNewsIsRepeat(pictureUrls, content);
        if (isRepeat) {
            UIHelper.ToastBadMessage(R.string.content_repeat, 0, 100);
            return;
        }
        showProgressDialog();
        uploadPicturesThenPost();
    }

    private void checkAndPostVoting() {
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            return;
        }
        String votingTitle = votingItemView.getVotingTitle();
        // Not trimmed, unlike the text in the news and link checks, so a description made only of
        // spaces passes the empty check below.
        String content = contentEditText.getText().toString();

        if (TextUtils.isEmpty(votingTitle)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_voting_title);
            return;
        }
        // Limits in this method: title up to 20 characters, at least two options, each option up
        // to 15 characters; e.g. a 21-character title or a 16-character option is rejected.
        if (votingTitle.length() > 20) {
            UIHelper.ToastBadMessage(R.string.toast_voting_title_max_char_count);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_desc);
            return;
        }

        ArrayList<String> optionArray = votingItemView.getAllOptions();
        if (optionArray.size() < 2) {
            UIHelper.ToastBadMessage(R.string.toast_empty_voting_item);
            return;
        }
        // Every option is checked, and the first one over 15 characters stops the send.
        for (int i = 0; i < optionArray.size(); i++) {
            if (optionArray.get(i).length() > 15) {
                UIHelper.ToastBadMessage(R.string.toast_voting_item_max_char_count);
                return;
            }
        }
        // Keyboard hidden and dialog shown only after all checks pass, so a failed check leaves
        // the user editing with no dialog on screen.
        hideKeyBoardInBse(titleBar);
        showProgressDialog();
        uploadPicturesThenPost();
    }

    private void checkAndPostLink() {
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            return;
        }
        String content = contentEditText.getText().toString().trim();
        // The link is trimmed but the title is tested as returned; content, link and title must
        // all be non-empty.
        String link = linkItemView.getLink().trim();
        String linkTitle = linkItemView.getLinkTitle();
        if (TextUtils.isEmpty(content)) {
            UIHelper.ToastBadMessage(R.string.toast_please_input_content, 0, 100);
            return;
        }
        if (TextUtils.isEmpty(link)) {
            UIHelper.ToastBadMessage(R.string.toast_please_input_link, 0, 100);
            return;
        }
        if (TextUtils.isEmpty(linkTitle)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_link_title);
            return;
        }
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.no_topic_tip, 0, 100);
            return;
        }
        hideKeyBoardInBse(titleBar);
        showProgressDialog();
        uploadPicturesThenPost();
    }

    private void checkAndPostSchedule() {
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            return;
        }
        String theme = scheduleItemView.getScheduleTitle();
        String remark = scheduleItemView.getScheduleContent();
        Date startDate = scheduleSelectTimeView.getScheduleStartDate();
        Date endDate = scheduleSelectTimeView.getScheduleEndDate();
        if (TextUtils.isEmpty(theme)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_theme);
            return;
        }
        // Event limits: theme up to 20 characters, a non-empty description, and both start and end
        // times chosen.
        if (theme.length() > 20) {
            UIHelper.ToastBadMessage(R.string.toast_theme_max_char_count);
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            UIHelper.ToastBadMessage(R.string.toast_empty_desc);
            return;
        }
        if (startDate == null || endDate == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_time);
            return;
        }
        // Times in milliseconds: the start may not be earlier than now or later than the end, so
        // an equal start and end passes; e.g. with now at 1000, a start of 900 fails and start
        // 1500 with end 1500 passes.
        long curTimeValue = new Date().getTime();
        long beginTimeValue = startDate.getTime();
        long endTimeValue = endDate.getTime();
        if (beginTimeValue < curTimeValue) {
            UIHelper.ToastBadMessage(R.string.time_check_tips);
            return;
        }
        if (beginTimeValue > endTimeValue) {
            UIHelper.ToastBadMessage(R.string.time_check_tips);
            return;
        }


        hideKeyBoardInBse(titleBar);
        showProgressDialog();
        uploadPicturesThenPost();
    }

    private void checkAndPostVideo() {
        if (null == topic) {
            UIHelper.ToastBadMessage(R.string.toast_empty_topic);
            return;
        }
        // Final so the success callback can pass it to updateSendNewsRepeat.
        final String content = contentEditText.getText().toString().trim();
        String link = linkItemView.getLink().trim();
        String videoCover = linkItemView.getVideoCoverUrl();
        int videoWidth = linkItemView.getVideoCoverWidth();
        int videoHeight = linkItemView.getVideoCoverHeight();
        if (TextUtils.isEmpty(content)) {
            UIHelper.ToastBadMessage(R.string.toast_please_input_content, 0, 100);
            return;
        }
        if (TextUtils.isEmpty(link)) {
            UIHelper.ToastBadMessage(R.string.toast_please_input_link, 0, 100);
            return;
        }
        // Tested before the empty-cover case so a cover still loading is reported as loading
        // rather than as an unsupported link.
        if (linkItemView.isLoadingCover()) {
            UIHelper.ToastBadMessage(R.string.getting_video_cover, 0, 100);
            return;
        }
        // After loading has finished, an empty cover URL makes the link count as not supported.
        if (TextUtils.isEmpty(videoCover)) {
            UIHelper.ToastBadMessage(R.string.not_support_link);
            return;
        }


        hideKeyBoardInBse(titleBar);
        showProgressDialog();
        // Video posts skip picture upload: the annotation holds only the cover URL, width and
        // height, and is sent straight away with type "video" and the link.
        LZAnnotation annotation = new LZAnnotation();
        annotation.setVideoCover(videoCover);
        annotation.setVideoCoverWidth(videoWidth);
        annotation.setVideoCoverHeight(videoHeight);
        String annotationJson = new Gson().toJson(annotation);
        NewsManager.getInstance().sendNews("video", -1, topic.getId(), "", content, "", link, null, annotationJson, null, new ResponseCallback<LZNews>(getCallbackPool()) {
            @Override
            public void onResponse(LZNews news) {
                // Every success step sits behind this topic check; the topic was already non-null
                // when the request was sent.
                if (null != topic) {
                    TopicManager.getInstance().refreshTopic(topic);
                    UIHelper.ToastGoodMessage(R.string.toast_post_success);
                    dismissProgressDialog();
                    // News, link and video successes also notify the app and record the post for
                    // the repeat check; voting and event successes skip these two steps.
                    ErCiYuanApp.getInstance().onNewsPosted();
                    CheckIsRepeatUtil.updateSendNewsRepeat(pictureUrls, content);
                    Intent intent = new Intent();
                    intent.setAction("refresh_topic_data");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(ErrorData data) {
                Logger.getInstance().logError(data);
                Bundle bundle = new Bundle();
                // Only the first error's tips are shown; the message keeps what 0, so tipsHandler
                // shows it as an alert dialog rather than a toast.
                bundle.putString("tips", ErrorCodeTable.getErrorTips((LZError) data.getErrors().get(0)));
                Message msg = Message.obtain();
                msg.setData(bundle);
                tipsHandler.sendMessage(msg);
                // The tip is queued before the dialog closes, and the alert appears when
                // tipsHandler handles the message.
                dismissProgressDialog();
            }
        });
    }

    private void postNews(LZAnnotation annotation) {
        // Sent untrimmed, while checkAndPostNews validated the trimmed text.
        final String content = contentEditText.getText().toString();

        // -1 is sent when topic is null.
        final long finalTargetTopicId = null == topic ? -1 : topic.getId();
        // First uploaded photo URL used as the image, or null when no pictures were uploaded or
        // the upload JSON did not parse.
        final String imageUrl = getFirstPhotoUrl(annotation);

        // null when nothing was uploaded, otherwise the upload annotation serialised again with
        // GsonUtil.
        String annotationJson = annotationToJson(annotation);

        // The analytics event "post" is logged for news and link posts only.
        MobclickAgent.onEvent(this, "post");
        NewsManager.getInstance().sendNews(null, -1, finalTargetTopicId, "", content, imageUrl, "", null, annotationJson, null, new ResponseCallback<LZNews>(getCallbackPool()) {
            @Override
            public void onResponse(LZNews news) {
                if (null != topic) {
                    TopicManager.getInstance().refreshTopic(topic);
                    UIHelper.ToastGoodMessage(R.string.toast_post_success);
                    dismissProgressDialog();
                    ErCiYuanApp.getInstance().onNewsPosted();
                    CheckIsRepeatUtil.updateSendNewsRepeat(pictureUrls, content);
                    Intent intent = new Intent();
                    intent.setAction("refresh_topic_data");
                    sendBroadcast(intent);
                    finish();

                }
            }

            @Override
            public void onErrorResponse(ErrorData data) {
                Logger.getInstance().logError(data);
                Bundle bundle = new Bundle();
                bundle.putString("tips", ErrorCodeTable.getErrorTips((LZError) data.getErrors().get(0)));
                Message msg = Message.obtain();
                msg.setData(bundle);
                tipsHandler.sendMessage(msg);
                dismissProgressDialog();
            }
        });


    }

    private void postVoting(LZAnnotation annotation) {
        final String votingTitle = votingItemView.getVotingTitle();
        final String content = contentEditText.getText().toString();
        final ArrayList<String> optionArray = votingItemView.getAllOptions();
        final String imageUrl = getFirstPhotoUrl(annotation);
        String annotationJson = annotationToJson(annotation);

        // topic.getId() is called directly because checkAndPostVoting already stopped on a null
        // topic.
        NewsManager.getInstance().sendVoting(topic.getId(), votingTitle, content, imageUrl, optionArray, annotationJson, new ResponseCallback<LZNews>(getCallbackPool()) {
            @Override
            public void onResponse(LZNews news) {
                // Voting success refreshes the topic, toasts, broadcasts and finishes, with no
                // onNewsPosted call and no repeat record.
                if (null != topic) {
                    TopicManager.getInstance().refreshTopic(topic);
                    UIHelper.ToastGoodMessage(R.string.toast_post_success);
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("refresh_topic_data");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(ErrorData data) {
                Logger.getInstance().logError(data);
                Bundle bundle = new Bundle();
                bundle.putString("tips", ErrorCodeTable.getErrorTips((LZError) data.getErrors().get(0)));
                Message msg = Message.obtain();
                msg.setData(bundle);
                tipsHandler.sendMessage(msg);
                dismissProgressDialog();
            }
        });
    }

    private void postLink(LZAnnotation annotation) {
        final String content = contentEditText.getText().toString();
        final long finalTargetTopicId = null == topic ? -1 : topic.getId();
        final String imageUrl = getFirstPhotoUrl(annotation);

        String annotationJson = annotationToJson(annotation);
        MobclickAgent.onEvent(this, "post");
        // The link data travels inside the annotation JSON, so it is merged in whether or not
        // pictures were uploaded.
        String annotationLinkJson = "";
        // annotationToJson returns null when no pictures were uploaded, and TextUtils.isEmpty
        // treats null as empty, so a new annotation holding only the link and title is built.
        if (TextUtils.isEmpty(annotationJson)) {
            LZAnnotation annotationLink = new LZAnnotation();
            annotationLink.setResourceLink(linkItemView.getLink().trim());
            annotationLink.setResourceTitle(linkItemView.getLinkTitle());
            annotationLinkJson = new Gson().toJson(annotationLink);
        } else {
            Gson gson = new Gson();
            // With pictures, the upload annotation is parsed back so its photo data is kept, and
            // the link URL and title are added to it.
            LZAnnotation annotationLink = gson.fromJson(annotationJson, LZAnnotation.class);
            annotationLink.setResourceLink(linkItemView.getLink().trim());
            annotationLink.setResourceTitle(linkItemView.getLinkTitle());
            annotationLinkJson = gson.toJson(annotationLink);
        }

        // Sent with type "resource"; the link goes only inside the annotation here, while the
        // video post passes it as its own argument.
        NewsManager.getInstance().sendNews("resource", -1, finalTargetTopicId, "", content, imageUrl, "", null, annotationLinkJson, null, new ResponseCallback<LZNews>(getCallbackPool()) {
            @Override
            public void onResponse(LZNews news) {
                if (null != topic) {
                    TopicManager.getInstance().refreshTopic(topic);
                    UIHelper.ToastGoodMessage(R.string.toast_post_success);
                    dismissProgressDialog();
                    ErCiYuanApp.getInstance().onNewsPosted();
                    CheckIsRepeatUtil.updateSendNewsRepeat(pictureUrls, content);
                    Intent intent = new Intent();
                    intent.setAction("refresh_topic_data");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(ErrorData data) {
                Logger.getInstance().logError(data);
                Bundle bundle = new Bundle();
                bundle.putString("tips", ErrorCodeTable.getErrorTips((LZError) data.getErrors().get(0)));
                Message msg = Message.obtain();
                msg.setData(bundle);
                tipsHandler.sendMessage(msg);
                dismissProgressDialog();
            }
        });
    }

    private void postSchedule(LZAnnotation annotation) {
        final String theme = scheduleItemView.getScheduleTitle();
        final String remark = scheduleItemView.getScheduleContent();
        Date startDate = scheduleSelectTimeView.getScheduleStartDate();
        Date endDate = scheduleSelectTimeView.getScheduleEndDate();
        // The place comes from onActivityResult request 13, which sets it or clears it on
        // "resetLocation".
        PoiInfo poiInfo = scheduleItemView.getLocationInfo();
        // DateUtil formats both dates; checkAndPostSchedule already made sure neither is null.
        String beginTime = DateUtil.getScheduleTimeByDate(startDate);
        String endTime = DateUtil.getScheduleTimeByDate(endDate);
        // Without a chosen place, or with a place that has no location, coordinates 0 and 0 and an
        // empty address and name are sent.
        double longitude = 0;
        double latitude = 0;
        String address = "";
        String name = "";
        if (null != poiInfo && null != poiInfo.location) {
            longitude = poiInfo.location.longitude;
            latitude = poiInfo.location.latitude;
            address = poiInfo.address;
            name = poiInfo.name;
        }
        final String imageUrl = getFirstPhotoUrl(annotation);
        String annotationJson = annotationToJson(annotation);
        NewsManager.getInstance().sendSchedule(topic.getId(), theme, remark, imageUrl, annotationJson, beginTime, endTime, longitude, latitude, address, name, new ResponseCallback<LZNews>(getCallbackPool()) {
            @Override
            public void onResponse(LZNews lzNews) {
                if (null != topic) {
                    TopicManager.getInstance().refreshTopic(topic);
                    UIHelper.ToastGoodMessage(R.string.toast_post_success);
                    dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.setAction("refresh_topic_data");
                    sendBroadcast(intent);
                    finish();
                }
            }

            @Override
            public void onErrorResponse(ErrorData data) {
                Logger.getInstance().logError(data);
                Bundle bundle = new Bundle();
                bundle.putString("tips", ErrorCodeTable.getErrorTips((LZError) data.getErrors().get(0)));
                Message msg = Message.obtain();
                msg.setData(bundle);
                tipsHandler.sendMessage(msg);
                dismissProgressDialog();
            }
        });
    }

    private void uploadPicturesThenPost() {
        CompressAndUploadPictureManager progress;
        // Reloaded from the picture view so the upload uses the selection as it is when sending.
        pictureUrls.clear();
        pictureUrls.addAll(pictureItemView.getPictureListWithoutAddPictureUrl());
        // With no pictures the post goes out at once with a null annotation; otherwise it waits
        // for uploadCallback.onSuccess.
        if (pictureUrls.size() > 0) {
            progressDialog.setMessage("发送中…");
            // During upload the dialog starts non-cancellable; onCompressDone turns cancelling on,
            // and a cancel runs cancelListener.
            progressDialog.setCancel(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(cancelListener);
            // Original-quality upload follows the picture view's setting, and is false when that
            // view is null.
            progress = CompressAndUploadPictureManager.INSTANCE.setUploadHihgQuality(pictureItemView != null ? pictureItemView.getIsUploadOriginalPicture() : false);
            // The manager is reached through INSTANCE, so the paths and the callback are set right
            // before each startUpload.
            progress.setUploadPhotoPath(pictureUrls).setUploadPictureManagerCallback(uploadCallback).startUpload();
        } else {
            postByType(null);
        }
    }

    private void postByType(LZAnnotation annotation) {
        // There is no case for video (5) or unknown types; video posts go out directly from
        // checkAndPostVideo and never reach here.
        switch (createType) {
            case 1: {
                postNews(annotation);
                break;
            }
            case 2: {
                postVoting(annotation);
                break;
            }
            case 3: {
                postLink(annotation);
                break;
            }
            case 4: {
                postSchedule(annotation);
                break;
            }
        }
    }

    private CompressAndUploadPictureManager.UploadPictureManagerCallback uploadCallback = new CompressAndUploadPictureManager.UploadPictureManagerCallback() {

        @Override
        public void onSuccess(List<PictureUploadData> uploadList, @Nullable List<PictureUploadData> compressList, String uploadJson) {
            LZAnnotation annotation = null;
            try {
                // If the JSON cannot be parsed, the error is only printed and annotation stays
                // null, so the post is sent without image data.
                annotation = GsonUtil.INSTANCE.toObject(uploadJson, LZAnnotation.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            postByType(annotation);
        }

        @Override
        public void onFail(ErrorData data) {

            // Tips are shown only when the failure carries at least one error; the message's what
            // is 0, so it appears as an alert.
            if (data != null && data.getErrors() != null && data.getErrors().size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putString("tips", ErrorCodeTable.getErrorTips((LZError) data.getErrors().get(0)));
                Message msg = Message.obtain();
                msg.setData(bundle);
                tipsHandler.sendMessage(msg);
            }
            // Reuses the cancel path with a null dialog: it queues the "正在取消" toast, cancels the
            // upload and closes the dialog, and the composer stays open.
            cancelListener.onCancel(null);

        }

        @Override
        public void onProgress(float progress) {
            // Progress is passed through progressHandler, whose looper is the main thread on which
            // the activity's fields were created, so the dialog is updated there.
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putFloat("progress", progress);
            msg.setData(bundle);
            progressHandler.sendMessage(msg);
        }

        @Override
        public void onCompressDone() {
            if (progressDialog != null) {
                // Reverses the setCancel(false) made in uploadPicturesThenPost once compression
                // has ended.
                progressDialog.setCancel(true);
            }
        }
    };

    private String getFirstPhotoUrl(LZAnnotation annotation) {
        // Returns the first entry of getMultiPhotos, or null for a null annotation, a null list or
        // an empty list.
        return annotation != null && annotation.getMultiPhotos() != null && annotation.getMultiPhotos().size() >= 1 ?
                (String) annotation.getMultiPhotos().get(0) : null;
    }

    private String annotationToJson(LZAnnotation annotation) {
        // Null in gives null out; postLink relies on that null to tell that no pictures were
        // uploaded.
        return annotation == null ? null : GsonUtil.INSTANCE.toString(annotation);
    }

    private void showProgressDialog() {
        if (null == progressDialog) {
            progressDialog = new LZProgressDialog(this);
        }
        // Resets to non-cancellable with no cancel listener, so a dialog reused after an upload
        // does not keep the upload's cancel handling.
        progressDialog.setCancel(false);
        progressDialog.setOnCancelListener(null);
        // Calling this while the dialog is showing only resets the cancel settings and does not
        // show it a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog is null or already hidden, so both success and error paths
        // can call it without checks.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private TextWatcher contentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {


            // Length before the edit; afterTextChanged compares against it to tell typing apart
            // from deleting.
            lastTextLength = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {


            // A newly typed trailing "@" opens the friend picker, except in private topics
            if (lastTextLength <= s.toString().length()) {
                // E.g. "hi" becoming "hi@": 2 ≤ 3 and the last "@" is at index 2 = 3 - 1, so the
                // picker opens; deleting "hi@x" back to "hi@" fails 4 ≤ 3 and does not.
                if (s.toString().lastIndexOf("@") == s.toString().length() - 1) {
                    // A null topic counts as not private, so the picker still opens.
                    if (!(topic != null && topic.isPrivate())) {
                        ActionRouter.startSelectAtFriends(SendNewsActivity.this, topic, 102, 14);
                    }

                }
            }

        }
    };

    private View.OnTouchListener yanTextTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof EditText) {
                // Emoji and returned mentions then go into the touched field; returning false lets
                // the EditText handle the touch as usual.
                yanTextGroupView.setCommentEditText((EditText) v);
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 20002 replaces the picture list with the final selection, while 20001 appends
                // newly picked paths to the list.
                case 20002:
                    if (data != null) {
                        if (data.hasExtra("finalSelectPictures") && pictureItemView != null) {
                            pictureItemView.setPictureList(data.getStringArrayListExtra("finalSelectPictures"));
                            pictureItemView.refreshPictures();
                        }
                    }
                    break;
                case 20001:
                    if (data != null) {
                        if (data.hasExtra("alreadySelectPicturePaths") && pictureItemView != null) {
                            pictureItemView.appendPictures(data.getStringArrayListExtra("alreadySelectPicturePaths"));
                            pictureItemView.refreshPictures();
                        }
                    }
                    break;
                case 13:
                    if (null != data) {
                        // A returned place replaces the event location; a "resetLocation" extra
                        // clears it, and postSchedule then sends coordinates 0 and 0.
                        if (data.hasExtra("poiInfo")) {
                            PoiInfo info = data.getParcelableExtra("poiInfo");
                            scheduleItemView.setLocationInfo(info);
                        } else if (data.hasExtra("resetLocation")) {
                            scheduleItemView.setLocationInfo(null);
                        }
                    }
                    break;
                case 14: {
                    // Mentions go into the emoji group's current target field, which may be an
                    // event field rather than the main content.
                    if (data != null && data.hasExtra("users") && null != yanTextGroupView && null != yanTextGroupView.getCommentEdittext()) {
                        List<LZUser> users = (List<LZUser>) data.getSerializableExtra("users");
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < users.size(); i++) {
                            // Each user adds "@", the nickname and a space; e.g. the text "hi @"
                            // with users A and B becomes "hi @A @B ".
                            builder.append("@" + users.get(i).getNickName() + " ");
                        }
                        String text = yanTextGroupView.getCommentEdittext().getText().toString();
                        // Drop the trailing "@" that opened the picker before appending the mentions
                        if (text.length() > 0 && text.lastIndexOf("@") == text.length() - 1) {
                            text = text.substring(0, text.length() - 1);
                        }
                        yanTextGroupView.getCommentEdittext().setText(text + builder.toString());
                        // Cursor moved to the end so typing continues after the inserted mentions.
                        yanTextGroupView.getCommentEdittext().setSelection(yanTextGroupView.getCommentEdittext().getText().toString().length());
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the emoji panel if it is open
        if (keyCode == KeyEvent.KEYCODE_BACK && yanTextGroupView.isEmojiShowing()) {
            yanTextGroupView.hideEmojiPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide reference to this screen on destroy; the cast fixes the parameter
        // type that null is passed as.
        ErCiYuanApp.getInstance().setSendNewsActivity((SendNewsActivity) null);
    }


    private Handler tipsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 90001 comes only from cancelListener and shows a toast; error tips use a fresh
            // Message with what 0 and appear as an alert titled with the app name.
            switch (msg.what) {
                case 90001:
                    if (null != msg.getData() && msg.getData().containsKey("tips")) {
                        UIHelper.ToastBadMessage(msg.getData().getString("tips"));
                    }
                    break;
                default:
                    if (null != msg.getData() && msg.getData().containsKey("tips")) {
                        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(SendNewsActivity.this,
                                getResources().getString(R.string.app_name),
                                msg.getData().getString("tips"), 1, null);
                        alertDialogHelper.setConfirmButtonText("好的");
                        alertDialogHelper.show();
                    }
                    break;
            }
        }
    };

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg.getData() && msg.getData().containsKey("progress")) {
                float progress = msg.getData().getFloat("progress");
                // Float progress is truncated for the dialog, e.g. 42.9 is shown as 42.
                progressDialog.setProgress((int) progress);
            }

        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            Bundle bundle = new Bundle();
            String tips = "正在取消";
            bundle.putString("tips", tips);
            Message msg = Message.obtain();
            msg.setData(bundle);
            // 90001 sends this tip to the toast branch of tipsHandler instead of the alert branch.
            msg.what = 90001;
            tipsHandler.sendMessage(msg);
            // The upload is cancelled before the dialog closes; the dialog argument is never read,
            // so onFail can pass null.
            CompressAndUploadPictureManager.INSTANCE.cancelUpload();
            dismissProgressDialog();
        }
    };

}
