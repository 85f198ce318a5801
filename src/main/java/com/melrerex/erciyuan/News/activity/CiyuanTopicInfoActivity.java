/*
 * Shows a topic's profile page: cover, counts, manager, description, attribute, category, creation
 * time, privacy and up to six newest followers. It also lets the user follow, invite, edit or open
 * the member list. The topic either arrives serialized in the launching intent and is drawn at
 * once, or it is fetched by id through TopicManager, whose callback stores it in the shared topic
 * field and calls populateTopic. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, either marks the page for a reload on the next onResume or closes it when the shown
 * topic's id is announced. Follow and unfollow responses broadcast refreshes to other screens and
 * redraw the follow bar through updateFollowState.
 */
package com.melrerex.erciyuan.News.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BitmapUtils;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.News.manager.TopicManager;
import com.melrerex.erciyuan.News.view.FollowTopicBar;
import com.melrerex.erciyuan.News.view.PopCategoryItemView;
import com.melrerex.erciyuan.User.manager.UserManager;

import java.util.List;

/**
 * Every view field is filled by bindViews, which must run before populateTopic, loadTopic or any
 * listener touches them; both branches of onCreate call it exactly once.
 */
public class CiyuanTopicInfoActivity extends BaseActivity {
    private RoundedImageView   attributeImage, fouserAvatar, manageAvatar;
    private TextView           topicNameText, followerCountText, postCountText, desriptionText, manageNameText, manageRuleText, createTimeText, isPrivateText, unFollowText, topicIdText;
    private ImageView          editImage, backImage, coverImage;
    private RelativeLayout     topicInfoLayout;
    private LinearLayout       attributeLayout, descriptionLayout, manageLayout, categoryLayout, categoryGroupLayout, memberLayout,
                    createTimeLayout, invitePeopleLayout;
    private View               dividerAttribute, dividerDescription, dividerManage, dividerCreateTime;
    private HorizontalScrollView fouserLayout;
    private LinearLayout       fouserLL;

    private LZProgressDialog   dialog;
    private FollowTopicBar     followTopicBar;

    /**
     * needRefresh is set by the receiver and consumed in onResume; needReloadMoreDetail comes from
     * the intent and makes a passed-in topic be fetched again by id.
     */
    private boolean            needRefresh       = false, needReloadMoreDetail = false;
    /**
     * The id handed to getTopicById; it stays 0 when neither a "tid" extra nor a topic with a
     * reload request was supplied.
     */
    private long               topicId           = 0;
    /**
     * Stays 0 unless a tint manager exists; it is then used as the title bar's top margin and is
     * added to the header height.
     */
    private float              mStatusBarHeight  = 0;
    /**
     * The topic currently displayed, replaced by loads and by edit results and cleared by
     * clearMemory, which is why the callbacks check it for null before use.
     */
    private LZTopic            topic;

    private TopicInfoReceiver  receiver          = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_info_view);

        // Registered before any topic is known; the receiver compares each broadcast's id with
        // topic and ignores it while topic is still null.
        receiver = new TopicInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshTopicInfoAction");
        filter.addAction("closeActivityForQuiteTopicAction");
        registerReceiver(receiver, filter);

        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }

        if (getIntent().hasExtra("tid")) {
            topicId = getIntent().getLongExtra("tid", 0);
        }
        if (getIntent().hasExtra("isNeedReloadMoreDetail")) {
            needReloadMoreDetail = getIntent().getBooleanExtra("isNeedReloadMoreDetail", false);
        }
        // With a serialized topic the page renders at once and only refetches when asked to;
        // without one, the views are bound empty and everything waits for the load by tid.
        if (topic != null) {
            setupViews();
            if (needReloadMoreDetail) {
                // topicId is taken from the topic itself, overriding any tid extra, because
                // loadTopic always loads by topicId.
                topicId = topic.getId();
                loadTopic();
            }
        }
        else {
            bindViews();
            loadTopic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before loading so that a later resume does not refetch again;
        // nothing is loaded when topic has been cleared.
        if (needRefresh) {
            needRefresh = false;
            if (topic != null) {
                loadTopic();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the field after unregistering keeps the receiver from being unregistered twice,
        // which Android rejects with IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    private void setupViews() {
        bindViews();
        populateTopic();
    }

    /**
     * Shows the progress dialog and then requests the topic; topicInfoCallback hides the dialog on
     * both success and error. The dialog is created in bindViews, so that must have run first.
     */
    private void loadTopic() {
        showOrDimissDialogInBase(dialog, true);
        TopicManager.getInstance().getTopicById(topicId, topicInfoCallback);
    }

    /**
     * Besides finding views, this sizes the header and avatar to the screen and attaches every
     * listener. The listeners read topic at click time, so they act on whichever topic was loaded
     * most recently.
     */
    private void bindViews() {
        topicIdText = (TextView) findViewById(R.id.tv_topic_id);
        dialog = new LZProgressDialog(CiyuanTopicInfoActivity.this);
        unFollowText = (TextView) findViewById(R.id.tv_un_follow_topic);
        followTopicBar = (FollowTopicBar) findViewById(R.id.follow_topic_bar);
        invitePeopleLayout = (LinearLayout) findViewById(R.id.ll_invite_people_follow_topic);
        isPrivateText = (TextView) findViewById(R.id.tv_topic_is_private);
        createTimeText = (TextView) findViewById(R.id.tv_create_topic_time);
        dividerCreateTime = findViewById(R.id.v_divider_topic_create_time);
        createTimeLayout = (LinearLayout) findViewById(R.id.ll_create_topic_time);
        editImage = (ImageView) findViewById(R.id.iv_edit);
        backImage = (ImageView) findViewById(R.id.iv_back);
        topicInfoLayout = (RelativeLayout) findViewById(R.id.rl_topic_info);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        manageRuleText = (TextView) findViewById(R.id.tv_manager_rule);

        categoryGroupLayout = (LinearLayout) findViewById(R.id.ll_category_group);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category);
        dividerAttribute = findViewById(R.id.v_divider_attribute);
        attributeImage = (RoundedImageView) findViewById(R.id.riv_attribute);

        fouserLayout = (HorizontalScrollView) findViewById(R.id.hs_member);
        dividerManage = findViewById(R.id.v_divider_manage);
        manageLayout = (LinearLayout) findViewById(R.id.ll_manage);
        topicNameText = (TextView) findViewById(R.id.tv_topic_name);
        fouserAvatar = (RoundedImageView) findViewById(R.id.riv_avatar);

        followerCountText = (TextView) findViewById(R.id.tv_follower_count);
        postCountText = (TextView) findViewById(R.id.tv_post_count);
        desriptionText = (TextView) findViewById(R.id.tv_description);
        manageAvatar = (RoundedImageView) findViewById(R.id.riv_manager);
        manageNameText = (TextView) findViewById(R.id.tv_manage_name);
        attributeLayout = (LinearLayout) findViewById(R.id.ll_attribute);
        descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);
        dividerDescription = findViewById(R.id.v_divider_description);

        followTopicBar.setAlpha(0.9f);

        // When the status bar is tinted, it is made transparent so the cover shows through, and
        // the title bar is pushed down by the status bar height so it does not sit under it.
        if (getTintManager() != null) {
            getTintManager().setStatusBarTintColor(getResources().getColor(R.color.transparent));
            mStatusBarHeight = UIHelper.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.rl_title_bar).getLayoutParams();
            params.topMargin = (int) mStatusBarHeight;
            findViewById(R.id.rl_title_bar).setLayoutParams(params);
        }

        // The header avatar is a square one fifth of the screen width; on a 1080-pixel-wide screen
        // it becomes 216 by 216 pixels.
        float avatarLength = UIHelper.getScreenWidthPix(this) / 5;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fouserAvatar.getLayoutParams();
        params.height = params.width = (int) avatarLength;
        fouserAvatar.setLayoutParams(params);

        // Header height is a third of the screen height plus the status bar height; for example,
        // 1920 / 3 + 72 gives 712 pixels, so the part below the transparent status bar still gets
        // a full third.
        int topicInfoHeight = (int) (UIHelper.getScreenHeightPix(this) / 3 + mStatusBarHeight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topicInfoLayout.getLayoutParams();
        layoutParams.height = topicInfoHeight;
        topicInfoLayout.setLayoutParams(layoutParams);

        ToolUtil.setTextViewLongClickCopyText(desriptionText);

        followTopicBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-in user is loaded first so that their followed-topic count can be
                // checked before any follow request is sent.
                UserManager.getInstance().loadLoginUser(new UserManager.UserCallback() {
                    @Override
                    public void onResponse(LZUser user) {
                        if (topic == null) {
                            return;
                        }
                        if (user == null) {
                            return;
                        }
                        // At 1000 or more followed topics, a dialog refuses the follow and no
                        // request is sent; its callbacks are empty because the dialog only
                        // informs.
                        if (user.getTopicsCount() >= 1000) {
                            AlertDialogHelper dialog = new AlertDialogHelper(CiyuanTopicInfoActivity.this, getResources()
                                            .getString(R.string.app_name), "大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙", 2, new AlertDialogHelper.DialogCallback() {
                                @Override
                                public void onPositiveClick() {

                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                            dialog.setNegativeText("好的");
                            dialog.show();
                        } else {
                            // Above 990 in the app-wide count only a warning toast appears, and
                            // the follow still proceeds.
                            if (ErCiYuanApp.getInstance().getFollowTopicCount() > 990) {
                                UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
                            }

                            // A topic that requires an application opens the apply screen with the
                            // topic and user instead of following directly.
                            if (topic.isApplyToFollow()) {
                                ActivityLauncher.startToApplyToFollowTopicActivity(CiyuanTopicInfoActivity.this, topic, user);
                                return;
                            }

                            TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.OperationCallback() {
                                @Override
                                public void onResponse(boolean isFollowed) {
                                    if (topic == null) {
                                        return;
                                    }
                                    // The refresh broadcasts go out on every response, including a
                                    // false one, so other screens re-read the state either way.
                                    BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicInfoActivity.this);
                                    BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicInfoActivity.this);
                                    topic.setFollowed(isFollowed);
                                    // Only a true result redraws the follow bar, shows the success
                                    // toast and increments the app-wide count; a false result only
                                    // shows the failure toast.
                                    if (isFollowed) {
                                        updateFollowState();
                                        UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
                                        ErCiYuanApp.getInstance().updateFollowTopicCount(true);
                                    }
                                    else {
                                        UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
                                    }
                                }

                                @Override
                                public void onErrorResponse(ErrorData error) {
                                    if (topic == null) {
                                        return;
                                    }
                                    UIHelper.ToastBadMessage(R.string.operation_fail);
                                }
                            });
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        UIHelper.ToastBadMessage(R.string.operation_fail);
                    }
                });
            }
        });

        unFollowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.OperationCallback() {
                    @Override
                    public void onResponse(boolean isFollowed) {
                        if (topic == null) {
                            return;
                        }
                        BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicInfoActivity.this);
                        BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicInfoActivity.this);
                        // The response flag is stored inverted: a true result marks the topic as
                        // not followed, then redraws the bar and decrements the app-wide count.
                        topic.setFollowed(!isFollowed);
                        if (isFollowed) {
                            updateFollowState();
                            ErCiYuanApp.getInstance().updateFollowTopicCount(false);
                        }
                    }
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (topic == null) {
                            return;
                        }
                        UIHelper.ToastBadMessage(R.string.operation_fail);
                    }
                });
            }
        });

        // Opens the invite screen for the current topic; it is ignored until a topic has been
        // loaded.
        invitePeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (topic == null) {
                    return;
                }
                ActivityLauncher.startToInvitePeopleJoinCiyuanActivity(CiyuanTopicInfoActivity.this, topic);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with request code 10000; onActivityResult matches the same code
                // to pick up the edited topic.
                ActivityLauncher.startToCiyuanTopicEditActivityWithResult(CiyuanTopicInfoActivity.this, topic, 10000);
            }
        });

        manageRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privilege page is a web page under the app's base request URL, shown in a
                // simple web view.
                String url = Define.REQUEST_BASEURL + "/topic/manager_privilege/web";
                ActivityLauncher.startToSimpleWebviewActivity(CiyuanTopicInfoActivity.this, url, false, false);
            }
        });
        manageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic == null || topic.getManager() == null) {
                    return;
                }
            }
        });
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberPage();
            }
        });
        // The member scroll area and the member row both lead to openMemberPage.
        fouserLayout.setOnClickListener(clickListener);
        attributeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each recognised single-character attribute maps to a lowercase key and a display
                // title for the attribute list screen; any other value does nothing.
                if (topic != null && !TextUtils.isEmpty(topic.getAttribute())) {
                    String chName = topic.getAttribute();
                    if (chName.equals("萌")) {
                        openAttributeTopics("meng", "萌次元");
                    }
                    else if (chName.equals("燃")) {
                        openAttributeTopics("ran", "燃次元");
                    }
                    else if (chName.equals("宅")) {
                        openAttributeTopics("zhai", "宅次元");
                    }
                    else if (chName.equals("傲")) {
                        openAttributeTopics("ao", "傲次元");
                    }
                    else if (chName.equals("贱")) {
                        openAttributeTopics("jian", "贱次元");
                    }
                    else if (chName.equals("腐")) {
                        openAttributeTopics("fu", "腐次元");
                    }
                }
            }
        });
        // Both views share touchListener, so pressing either one highlights both.
        fouserLayout.setOnTouchListener(touchListener);
        memberLayout.setOnTouchListener(touchListener);
    }

    private void openAttributeTopics(String attributeEName, String attributeChName) {
        ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity(this, attributeChName, attributeEName, 0);
    }

    /**
     * Chooses the member screen by role: when the stored uid equals the manager's id, the member
     * manager opens; everyone else gets the follower list for this topic's id with mode 4. A
     * missing topic only shows a toast.
     */
    private void openMemberPage() {
        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return;
        }
        // The uid comes from app preferences and defaults to -1 when none is stored.
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1);

        if (topic.getManager() != null && topic.getManager().getId() == uid) {
            ActivityLauncher.startToTopicMemberManagerActivity(CiyuanTopicInfoActivity.this, topic);
        }
        else {
            ActivityLauncher.startToListMyFollowActivity(CiyuanTopicInfoActivity.this, topic.getId(), 4);
        }
    }

    /**
     * Shared by the member scroll view and by every follower avatar built in populateFollowers.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMemberPage();
        }
    };

    /**
     * Returning false leaves the event unconsumed, so the click listeners still fire; both
     * ACTION_UP and ACTION_CANCEL restore the white background, so an aborted press does not stay
     * highlighted.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {
                                              switch (event.getAction()) {
                                                  case MotionEvent.ACTION_DOWN:
                                                      fouserLayout.setBackgroundColor(getResources().getColor(R.color.press_color));
                                                      memberLayout.setBackgroundColor(getResources().getColor(R.color.press_color));
                                                      break;
                                                  case MotionEvent.ACTION_UP:
                                                      fouserLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                                      memberLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                                      break;
                                                  case MotionEvent.ACTION_CANCEL:
                                                      fouserLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                                      memberLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                                      break;
                                              }

                                              return false;
                                          }
                                      };

    /**
     * The parameter shadows the activity's field, so the qualified this is needed to store the
     * loaded topic before populateTopic reads it.
     */
    private TopicManager.TopicCallback topicInfoCallback = new TopicManager.TopicCallback() {
        @Override
        public void onResponse(LZTopic topic) {
            CiyuanTopicInfoActivity.this.topic = topic;
            populateTopic();
            showOrDimissDialogInBase(dialog, false);
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            showOrDimissDialogInBase(dialog, false);
            // The toast text comes from the first entry of the error list, looked up in
            // ErrorCodeTable.
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
        }
    };

    /**
     * For both actions, the broadcast must carry a "tid" extra equal to the displayed topic's id;
     * anything else is ignored.
     */
    private class TopicInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refreshTopicInfoAction")) {
                if (!intent.hasExtra("tid")) {
                    return;
                }

                long tid = intent.getLongExtra("tid", 0);

                if (topic == null || topic.getId() != tid) {
                    return;
                }

                // Nothing is reloaded here; the flag makes onResume refetch once the page is
                // visible again, and topicId is reset so that the load targets the displayed
                // topic.
                topicId = topic.getId();
                needRefresh = true;
            }
            else if (intent.getAction().equals("closeActivityForQuiteTopicAction")) {
                if (!intent.hasExtra("tid")) {
                    return;
                }

                long tid = intent.getLongExtra("tid", 0);

                if (topic == null || topic.getId() != tid) {
                    return;
                }

                // Closes the page when the displayed topic is announced through the close action.
                finish();

            }
        }
    }

    /**
     * Fills every section from topic and hides a section when its data is empty. Repeated calls
     * are possible because the category group and the follower row are cleared before they are
     * refilled. Does nothing when topic is null.
     */
    private void populateTopic() {
        if (topic != null) {
            // the cover behind the topic info is a blurred copy of the topic avatar
            ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(topic.getIndexUrl(), (int) (115.0f * Define.DENSITY), (int) (70.0f * Define.DENSITY), fouserAvatar,
                            R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover, new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false lets the error drawable be shown as usual.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // The bitmap is blurred with radius 60 into the cover;
                                    // returning false lets Glide still place the unblurred image
                                    // into the avatar.
                                    Bitmap blurredBitmap = BitmapUtils.doBlur(bitmap, 60, false);
                                    coverImage.setImageBitmap(blurredBitmap);
                                    return false;
                                }
                            });

            // Appending "" turns the follower count into text.
            followerCountText.setText(topic.getFollowersCount() + "");
            postCountText.setText("发布:" + topic.getPostsCount());
            topicNameText.setText(topic.getTitle() == null ? "" : topic.getTitle());

            updateFollowState();

            // Without a manager, the manager row and its divider are hidden; otherwise the
            // manager's avatar and nickname are shown.
            if (topic.getManager() == null) {
                manageLayout.setVisibility(View.GONE);
                dividerManage.setVisibility(View.GONE);
            }
            else {
                ImageCacheManager.getInstance().getImage(topic.getManager().getAvatarUrl(), manageAvatar, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
                                R.drawable.default_146px_dark);
                manageNameText.setText(topic.getManager().getNickName());
            }

            topicIdText.setText(String.valueOf(topic.getId()));

            updateDescription();

            // An empty attribute hides the row; otherwise the row is shown with the icon matching
            // the attribute character, and an unknown character leaves the previous icon.
            if (TextUtils.isEmpty(topic.getAttribute())) {
                attributeLayout.setVisibility(View.GONE);
                dividerAttribute.setVisibility(View.GONE);
            }
            else {
                attributeLayout.setVisibility(View.VISIBLE);
                dividerAttribute.setVisibility(View.VISIBLE);
                String chName = topic.getAttribute();
                if (chName.equals("萌")) {
                    attributeImage.setImageResource(R.drawable.meng);
                }
                else if (chName.equals("燃")) {
                    attributeImage.setImageResource(R.drawable.ran);
                }
                else if (chName.equals("宅")) {
                    attributeImage.setImageResource(R.drawable.zhai);
                }
                else if (chName.equals("傲")) {
                    attributeImage.setImageResource(R.drawable.ao);
                }
                else if (chName.equals("贱")) {
                    attributeImage.setImageResource(R.drawable.jian);
                }
                else if (chName.equals("腐")) {
                    attributeImage.setImageResource(R.drawable.fu);
                }
            }

            // Only the first category is shown, wrapped into an LZTopicCategory by createCategory
            // and styled for this page.
            if (topic.getCategories() == null || topic.getCategories().size() <= 0) {
                categoryLayout.setVisibility(View.GONE);
                findViewById(R.id.v_divider_topic_category).setVisibility(View.GONE);
            }
            else {
                // Cleared first so that repeated populates do not stack category views.
                categoryGroupLayout.removeAllViews();
                PopCategoryItemView categoryView = new PopCategoryItemView(this);
                categoryView.setCategory(topic.getCategories().size() > 0 ? this.createCategory(topic.getCategories().get(0)) : null, null);
                categoryView.setTextViewColor(getResources().getColor(R.color.ciyuan_blue));
                categoryView.setCategoryLayoutForTopicInfo();
                categoryGroupLayout.addView(categoryView);
            }

            createTimeText.setText(DateUtil.timeDistanceStringForSpeCialYear(topic.getCreateTime()));
            // The privacy text is chosen from the topic's private flag.
            isPrivateText.setText(topic.isPrivate() ? "非公开" : "公开");
            populateFollowers();
        }
    }

    /**
     * A followed topic hides the follow bar, sets the bottom margin under the privacy divider to 0
     * and shows the invite row. An unfollowed topic shows the bar and sets that margin to 40 dp so
     * the bar does not cover the last row; at density 3 this gives 120.5, truncated to 120 pixels.
     * The unfollow text stays hidden in both states.
     */
    private void updateFollowState() {
        if (topic == null) {
            return;
        }

        if (topic.isFollowed()) {
            followTopicBar.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) findViewById(R.id.v_divider_topic_is_private).getLayoutParams());
            params.bottomMargin = 0;

            unFollowText.setVisibility(View.GONE);
            invitePeopleLayout.setVisibility(View.VISIBLE);
        }
        else {
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) findViewById(R.id.v_divider_topic_is_private).getLayoutParams());
            params.bottomMargin = (int) (40.0f * Define.DENSITY + 0.5f);
            followTopicBar.setVisibility(View.VISIBLE);

            unFollowText.setVisibility(View.GONE);
            invitePeopleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a category object from its name alone, with an empty description and the picture id
     * that Define resolves for that name.
     */
    private LZTopicCategory createCategory(String categoryName) {
        LZTopicCategory category = new LZTopicCategory();
        category.setName(categoryName);
        category.setDescription("");
        int pictureId = Define.getCategoryPictureIdByCategoryName(categoryName);
        category.setPictureId(pictureId);
        return category;
    }

    /**
     * A null follower list returns early and leaves any earlier avatars in place.
     */
    private void populateFollowers() {
        if (topic.getNewestFollowers() == null) {
            return;
        }

        // The horizontal container is created once and reused, because a HorizontalScrollView
        // holds a single child; later calls only empty and refill it.
        if (fouserLL == null) {
            fouserLL = new LinearLayout(this);
            fouserLL.setOrientation(LinearLayout.HORIZONTAL);
            fouserLL.setGravity(Gravity.CENTER_VERTICAL);
            fouserLayout.addView(fouserLL);
        }

        fouserLL.removeAllViews();

        List<LZUser> followers = topic.getNewestFollowers();
        // At most six avatars are shown: 10 followers give 6 avatars, and 3 followers give 3.
        int followerCount = followers.size() > 6 ? 6 : followers.size();
        View followerView;
        RoundedImageView mImageView;
        for (int i = 0; i < followerCount; i++) {
            followerView = LayoutInflater.from(this).inflate(R.layout.topic_detail_head_view_recend_user_item, null);
            mImageView = (RoundedImageView) followerView.findViewById(R.id.riv_avatar);
            // The first avatar's group is narrowed to 34 dp (68 pixels at density 2) and aligned
            // left, so the row starts flush with the edge.
            if (i == 0) {
                RelativeLayout linearLayout = (RelativeLayout) followerView.findViewById(R.id.rl_avatar_group);
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                linearLayoutParams.width = (int) (34 * Define.DENSITY + 0.5f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mImageView.setLayoutParams(params);
            }

            // A follower whose id equals the manager's id gets the manager badge.
            if (topic.getManager() != null && topic.getManager().getId() == followers.get(i).getId()) {
                ImageView manageImage = (ImageView) followerView.findViewById(R.id.iv_topic_manage);
                manageImage.setVisibility(View.VISIBLE);
            }

            ImageCacheManager.getInstance().getImage(followers.get(i).getAvatarUrl(), mImageView, R.drawable.default_250, R.drawable.default_250, R.drawable.default_250);
            // Each avatar opens the member page and shares the press highlight.
            followerView.setOnClickListener(clickListener);
            followerView.setOnTouchListener(touchListener);
            fouserLL.addView(followerView);
        }
    }

    @Override
    protected void clearMemory() {
        // Dropping the topic is why the callbacks and onResume check for null before using it.
        topic = null;
    }

    /**
     * Reads topic without a null check; its callers are populateTopic, after its own check, and
     * onActivityResult, just after assigning topic.
     */
    private void updateDescription() {
        if (TextUtils.isEmpty(topic.getDescription())) {
            descriptionLayout.setVisibility(View.GONE);
            dividerDescription.setVisibility(View.GONE);
        }
        else {
            desriptionText.setText(topic.getDescription());
            descriptionLayout.setVisibility(View.VISIBLE);
            dividerDescription.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 10000 that carries "topic" replaces the topic. Then only
        // the avatar thumbnail and the description are refreshed, and because this load has no
        // listener, the blurred cover is not regenerated.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {
                if (data.hasExtra("topic")) {
                    topic = (LZTopic) data.getSerializableExtra("topic");
                    ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(topic.getIndexUrl(), (int) (115.0f * Define.DENSITY), (int) (70.0f * Define.DENSITY), fouserAvatar,
                                    R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
                    updateDescription();
                }
            }
        }
    }
}
