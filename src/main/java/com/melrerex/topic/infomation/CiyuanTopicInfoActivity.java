/*
 * Shows the detail page for one topic: a blurred cover background, the cover image, name, follower
 * and post counts, manager, description, attribute, first category, privacy, creation time and up
 * to six newest followers, plus controls to follow, invite and edit. onCreate reads the optional
 * "topic", "tid" and "isNeedReloadMoreDetail" extras, then either binds a passed topic at once or
 * asks TopicManager for it by id, and topicResponseListener stores the reply in the shared topic
 * field and rebinds the views. Every handler and bind step reads that single topic field, which
 * clearMemory can set to null, so most of them check it first. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, either marks the page for a reload in onResume or closes
 * it when a broadcast names the topic on screen. initViews must run before bindTopicData or
 * fetchTopic, because it looks up the views and creates the progress dialog they use.
 */
package com.melrerex.topic.infomation;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.api.router.ActionRouter;
import com.melrerex.api.image.ImageLoader;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.manager.BaseManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.search.PopCategoryItemView;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.util.DateUtil;
import com.melrerex.util.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.FollowTopicBar;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;

import java.util.List;

/**
 * Activity for one topic's info page; the topic field is the single source for everything drawn
 * and for every click handler.
 */
public class CiyuanTopicInfoActivity extends BaseActivity {
    /**
     * Created and registered in onCreate; set back to null in onDestroy so unregistering happens
     * at most once.
     */
    private TopicInfoReceiver receiver;
    /**
     * Id passed to TopicManager.fetchTopicInfo; it comes from the "tid" extra, from a passed topic
     * when a reload is requested, or from a matching refresh broadcast, and stays 0 if none of
     * these apply.
     */
    private long              topicId                 = 0;                              //话题id
    /**
     * Stays 0 unless a tint manager exists; when set, it pushes the title bar down and is added to
     * the header height.
     */
    private float             statusBarHeight         = 0;
    /**
     * Created in initViews, so fetchTopic must not run before initViews or the dialog passed to
     * showProgressDialog is null.
     */
    private LZProgressDialog  progressDialog;
    private RelativeLayout    topicInfoLayout;                                          //话题详情信息
    private ImageView         coverImage;                                               //本页面背景图
    private TextView          topicNameText;                                            //话题名称
    private RoundedImageView  avatarImage;                                              //话题封面
    private TextView          followerCountText;                                        //关注者数
    private TextView          postCountText;                                            //发帖数
    private FollowTopicBar    followTopicBar;
    private LinearLayout      attributeLayout;                                          //属性分类栏
    private RoundedImageView  attributeImage;                                           //话题属性图
    private LinearLayout      descriptionLayout;                                        //话题描述
    private TextView          descriptionText;
    private LinearLayout      manageLayout;                                             //话题管理栏
    private RoundedImageView  managerAvatarImage;                                       //话题管理员头像
    private TextView          managerNameText;                                          //话题管理员昵称
    private TextView          managerRuleText;                                          //话题管理规则按钮
    private LinearLayout      categoryLayout;                                           //话题分类栏
    private LinearLayout      categoryGroupLayout;                                      //话题分类文字布局
    private TextView          privateText;                                              //话题是否公开
    private TextView          topicIdText;                                              //话题ID
    private LinearLayout      memberLayout;                                             //新加入成员布局
    private HorizontalScrollView memberScroll;                                          //新加入成员头像布局
    private LinearLayout      avatarContainer;                                          //头像容器
    private TextView          createTimeText;                                           //话题创建时间
    private LinearLayout      createTimeLayout;                                         //话题创建时间布局
    private View              createTimeDivider;                                        //创建时间分隔线
    private View              manageDivider;                                            //管理分割线
    private View              attributeDivider;                                         //属性分割线
    private View              descriptionDivider;                                       //话题描述分割线
    /**
     * Null until it is passed in the intent or the fetch callback delivers it; clearMemory resets
     * it to null, so asynchronous callbacks check it again before use.
     */
    private LZTopic           topic;
    private TextView          unFollowTopicText;                                        //不再关注按钮
    private LinearLayout      invitePeopleLayout;                                       //邀请关注布局
    private ImageView         editImage;                                                //编辑按钮
    private ImageView         backImage;                                                //返回按钮
    /**
     * Only read when a topic object was passed; it then triggers a network fetch after the passed
     * data is shown.
     */
    private boolean           needReloadMoreDetail    = false;                          //是否重新加载
    /**
     * Set by the receiver when a refresh broadcast matches this topic and consumed by the next
     * onResume, so the reload waits until the page is visible.
     */
    private boolean           needRefresh             = false;                          //是否刷新CiyuanTopicInfoActivity

    /**
     * Registers for refresh and close broadcasts, reads the launch extras, then either shows a
     * passed topic at once or loads it by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {    //创建本页面
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_info_view);
        // The receiver is registered before any fetch starts, so a broadcast sent while the first
        // load is in flight is still seen; it only acts once topic is non-null.
        receiver = new TopicInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshTopicInfoAction");
        intentFilter.addAction("closeActivityForQuiteTopicAction");
        registerReceiver(receiver, intentFilter);          //注册广播接收器

        // Each extra is optional; a missing "tid" leaves topicId at 0 and a missing "topic" leaves
        // topic null.
        if (getIntent().hasExtra("topic")) {
            topic = (LZTopic) getIntent().getSerializableExtra("topic");
        }
        if (getIntent().hasExtra("tid")) {
            topicId = getIntent().getLongExtra("tid", 0);
        }
        if (getIntent().hasExtra("isNeedReloadMoreDetail")) {
            needReloadMoreDetail = getIntent().getBooleanExtra("isNeedReloadMoreDetail", false);
        }
        // With a passed topic the page draws immediately; on reload its own id replaces any "tid"
        // extra, so the fetch always targets the topic being shown.
        if (topic != null) { //已传入话题对象,直接显示
            bindTopic();
            if (needReloadMoreDetail) {
                topicId = topic.getId();
                fetchTopic();
            }
        } else { //只有话题id,需从网络加载
            // Without a topic only the views are set up; the page stays empty until
            // topicResponseListener binds the fetched data, and with no "tid" either the request
            // uses id 0.
            initViews();
            fetchTopic();
        }
    }

    /**
     * Runs a deferred reload requested by a refresh broadcast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // The flag is cleared before fetching, so one broadcast causes one reload even if
            // onResume runs again while the request is pending.
            needRefresh = false;
            if (topic != null) {
                fetchTopic();
            }
        }
    }

    /**
     * Unregisters the receiver that onCreate registered; the null check and reset keep a second
     * call from unregistering twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Shows a topic that is already in memory: finds the views, then fills them.
     */
    private void bindTopic() {
        initViews();
        bindTopicData();
    }

    /**
     * The progress dialog opened here is closed by both branches of topicResponseListener, on
     * success and on error.
     */
    private void fetchTopic() {
        showProgressDialog(progressDialog, true);
        TopicManager.getInstance().fetchTopicInfo(topicId, topicResponseListener);
    }

    /**
     * Looks up every view, sizes the header for the status bar and screen, and attaches all click
     * and touch handlers; it does not read topic data itself.
     */
    private void initViews() {
        topicIdText = (TextView) findViewById(R.id.tv_topic_id);
        progressDialog = new LZProgressDialog(this);
        unFollowTopicText = (TextView) findViewById(R.id.tv_un_follow_topic);
        followTopicBar = (FollowTopicBar) findViewById(R.id.follow_topic_bar);
        invitePeopleLayout = (LinearLayout) findViewById(R.id.ll_invite_people_follow_topic);
        privateText = (TextView) findViewById(R.id.tv_topic_is_private);
        createTimeText = (TextView) findViewById(R.id.tv_create_topic_time);
        createTimeDivider = (View) findViewById(R.id.v_divider_topic_create_time);
        createTimeLayout = (LinearLayout) findViewById(R.id.ll_create_topic_time);
        editImage = (ImageView) findViewById(R.id.iv_edit);
        backImage = (ImageView) findViewById(R.id.iv_back);
        topicInfoLayout = (RelativeLayout) findViewById(R.id.rl_topic_info);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        managerRuleText = (TextView) findViewById(R.id.tv_manager_rule);
        categoryGroupLayout = (LinearLayout) findViewById(R.id.ll_category_group);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_category);
        attributeDivider = (View) findViewById(R.id.v_divider_attribute);
        attributeImage = (RoundedImageView) findViewById(R.id.riv_attribute);
        memberScroll = (HorizontalScrollView) findViewById(R.id.hs_member);
        manageDivider = (View) findViewById(R.id.v_divider_manage);
        manageLayout = (LinearLayout) findViewById(R.id.ll_manage);
        topicNameText = (TextView) findViewById(R.id.tv_topic_name);
        avatarImage = (RoundedImageView) findViewById(R.id.riv_avatar);
        followerCountText = (TextView) findViewById(R.id.tv_follower_count);
        postCountText = (TextView) findViewById(R.id.tv_post_count);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        managerAvatarImage = (RoundedImageView) findViewById(R.id.riv_manager);
        managerNameText = (TextView) findViewById(R.id.tv_manage_name);
        attributeLayout = (LinearLayout) findViewById(R.id.ll_attribute);
        descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);
        descriptionDivider = (View) findViewById(R.id.v_divider_description);

        // 设置标题栏上边距
        followTopicBar.setAlpha(0.9f);
        // Only with a tint manager is the status bar made transparent and the title bar pushed
        // down by the status bar height, so the title bar does not sit under it.
        if (getTintManager() != null) {
            getTintManager().setStatusBarTintColor(getResources().getColor(R.color.transparent));
            statusBarHeight = UIHelper.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.rl_title_bar).getLayoutParams();
            params.topMargin = (int) statusBarHeight;
            findViewById(R.id.rl_title_bar).setLayoutParams(params);
        }

        // 设置封面大小以及话题信息区域高度
        float imageSize = UIHelper.getScreenWidthPix(this) / 5;
        // The cover image is a square one fifth of the screen width, for example 1080 px wide
        // gives 216 by 216.
        LinearLayout.LayoutParams imageParams = (android.widget.LinearLayout.LayoutParams) avatarImage
                .getLayoutParams();
        imageParams.width = (int) imageSize;
        imageParams.height = (int) imageSize;
        avatarImage.setLayoutParams(imageParams);

        // The header is one third of the screen height plus the status bar height, for example
        // 1920 / 3 + 75 = 715 px, so a transparent status bar does not cut into the visible area.
        int coverHeight = (int) (UIHelper.getScreenHeightPix(this) / 3 + statusBarHeight);
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) topicInfoLayout
                .getLayoutParams();
        lp.height = coverHeight;
        topicInfoLayout.setLayoutParams(lp);

        // 长按复制消息
        ToolUtil.setTextViewLongClickCopyText(descriptionText);

        // 事件绑定
        followTopicBar.setOnClickListener(new OnClickListener() { //关注话题

            @Override
            public void onClick(View v) {
                // Following starts by loading the current user, whose joined-topic count decides
                // whether a follow is allowed at all.
                UserManager.getInstance().fetchMyInfo(new UserManager.UserListener() {

                    @Override
                    public void onResponse(LZUser user) {
                        if (topic != null && user != null) {

                            // At 1000 or more joined topics only an informational dialog is shown
                            // and no follow request is sent; both dialog buttons do nothing.
                            if (user.getTopicsCount() >= 1000) {
                                AlertDialogHelper builder = new AlertDialogHelper(CiyuanTopicInfoActivity.this,
                                        getResources().getString(R.string.app_name), "大大，入驻次元不能超过1000个喔！喜新厌旧可不是好品质⊙.⊙", 2, new AlertDialogHelper.AlertDialogListener() {

                                            @Override
                                            public void onPositiveClick() {
                                            }

                                            @Override
                                            public void onNegativeClick() {
                                            }

                                        });
                                builder.setConfirmButtonText("好的");
                                builder.show();
                            } else {
                                // Above 990 followed topics a warning toast is shown, but the
                                // follow still goes ahead below.
                                if (ErCiYuanApp.getInstance().getFollowTopicCount() > 990) {
                                    UIHelper.ToastBadMessage(R.string.follow_topic_count_limit);
                                }
                                // Topics that require an application open the apply page with the
                                // fetched user instead of following directly.
                                if (topic.isApplyToFollow()) {
                                    ActionRouter.startApplyFollowTopicActivity(CiyuanTopicInfoActivity.this, topic, user);
                                } else {
                                    TopicManager.getInstance().followTopic(topic.getId(), new BaseManager.FollowResultListener() {
                                        @Override
                                        public void onResponse(boolean followed) {
                                            // Rechecks topic because clearMemory may have nulled
                                            // it while the request was running.
                                            if (topic != null) {
                                                // The refresh broadcasts go out on every response,
                                                // whether or not the follow took effect.
                                                BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicInfoActivity.this);
                                                BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicInfoActivity.this);
                                                // The flag is stored before updateFollowState, which
                                                // reads it to choose between the follow bar and the
                                                // invite row.
                                                topic.setFollowed(followed);
                                                if (followed) {
                                                    updateFollowState();
                                                    UIHelper.ToastGoodMessage(R.string.toast_join_ciyo_success);
                                                    ErCiYuanApp.getInstance().setFollowTopicChanged(true);
                                                } else {
                                                    UIHelper.ToastBadMessage(R.string.toast_join_ciyo_failed);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(ErrorData error) {
                                            if (topic != null) {
                                                UIHelper.ToastBadMessage(R.string.operation_fail);
                                            }

                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        UIHelper.ToastBadMessage(R.string.operation_fail);
                    }
                });


            }
        });
        unFollowTopicText.setOnClickListener(new OnClickListener() { //不再关注话题

            @Override
            public void onClick(View v) {
                // Unfollow sends the request for the current topic id; its result flag is stored
                // inverted below.
                TopicManager.getInstance().unfollowTopic(topic.getId(), new BaseManager.FollowResultListener() {

                    @Override
                    public void onResponse(boolean followed) {
                        if (topic != null) {
                            BroadCastUtil.sendBroadCastRefreshMyFollowFragment(CiyuanTopicInfoActivity.this);
                            BroadCastUtil.sendBroadCastRefreshCiyuanDetailActivity(CiyuanTopicInfoActivity.this);
                            // A true result marks the topic as not followed, and only then is the
                            // follow bar refreshed and the global follow-changed flag cleared.
                            topic.setFollowed(!followed);
                            if (followed) {
                                updateFollowState();
                                ErCiYuanApp.getInstance().setFollowTopicChanged(false);
                            }
                        }

                    }

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (topic != null) {
                            UIHelper.ToastBadMessage(R.string.operation_fail);
                        }

                    }
                });

            }
        });
        invitePeopleLayout.setOnClickListener(new OnClickListener() { //邀请更多人关注

            @Override
            public void onClick(View v) {
                if (topic != null) {
                    ActionRouter.startInviteFollowTopicActivity(CiyuanTopicInfoActivity.this, topic);
                }
            }
        });

        backImage.setOnClickListener(new OnClickListener() { //返回

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editImage.setOnClickListener(new OnClickListener() { //编辑次元

            @Override
            public void onClick(View v) {
                // Request code 10000 is the one onActivityResult handles to pick up the edited
                // topic.
                ActionRouter.startEditTopicActivity(CiyuanTopicInfoActivity.this, topic, 10000);
            }
        });

        managerRuleText.setOnClickListener(new OnClickListener() { //话题管理规则
            @Override
            public void onClick(View v) {
                ActionRouter.startWebViewActivity(CiyuanTopicInfoActivity.this, "https://api.app.example/topic/manager_privilege/web", false, false);
            }
        });

        manageLayout.setOnClickListener(new OnClickListener() { //话题管理栏点击

            @Override
            public void onClick(View v) {
                if (topic != null && topic.getManager() == null) {
                }
            }
        });

        memberLayout.setOnClickListener(new OnClickListener() { //新加入人员列表

            @Override
            public void onClick(View v) {
                openMemberPage();
            }
        });

        // The avatar strip and the member row share one click target, the member page, and one
        // press highlight.
        memberScroll.setOnClickListener(memberClickListener);

        attributeLayout.setOnClickListener(new OnClickListener() { //分类属性点击

			@Override
			public void onClick(View v) {
				// Each of the six known attribute values opens its attribute page with a fixed
				// route id and title; any other value does nothing on click.
				if (topic != null && !TextUtils.isEmpty(topic.getAttribute())) {
					String attribute = topic.getAttribute();
					if (attribute.equals("萌")) {
						openAttributePage("meng", "萌次元");
					} else if (attribute.equals("燃")) {
						openAttributePage("ran", "燃次元");
					} else if (attribute.equals("宅")) {
						openAttributePage("zhai", "宅次元");
					} else if (attribute.equals("傲")) {
						openAttributePage("ao", "傲次元");
					} else if (attribute.equals("贱")) {
						openAttributePage("jian", "贱次元");
					} else if (attribute.equals("腐")) {
						openAttributePage("fu", "腐次元");
					}
				}
			}
		});

        // The shared touch listener returns false, so these views still get their click events
        // after the highlight is drawn.
        memberScroll.setOnTouchListener(pressHighlightListener);
        memberLayout.setOnTouchListener(pressHighlightListener);
    }

    /**
     * Opens the topic list for one attribute; the last argument is always 0 here.
     */
    private void openAttributePage(String attributeId, String attributeName) {
        ActionRouter.startAttributeTopicActivity(this, attributeName, attributeId, 0);
    }

    // 打开成员列表
    private void openMemberPage() {
        // Without a topic there is no member list to open, so a toast is shown instead.
        if (topic == null) {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
            return;
        }
        // The stored uid defaults to -1 when absent, so with no saved user the manager check below
        // fails and the plain member list opens.
        long currentUserId = AppSettings.getLong("uid", -1L);
        // The topic's manager gets the member management page; everyone else gets the read-only
        // member list.
        if (topic.getManager() != null && topic.getManager().getId() == currentUserId) {
            ActionRouter.startTopicMemberManageActivity(this, topic);
        } else {
            ActionRouter.startTopicMemberActivity(this, topic.getId(), 4);
        }
    }

    /**
     * Fills every view from topic; it does nothing when topic is null and can run again after a
     * fetch or refresh to overwrite earlier values.
     */
    private void bindTopicData() {
        if (topic != null) {
            // The cover is loaded resized to 115 by 70 dp; when the bitmap is ready a blurred copy
            // with radius 60 becomes the page background.
            ImageLoader.getInstance().displayResizedImageWithListener(topic.getIndexUrl(), (int) (115 * Define.density), (int) (70 * Define.density), avatarImage,
                    R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover, new RequestListener<String, Bitmap>() {

                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false in both callbacks lets the image loader still apply
                            // its own placeholder or bitmap to the avatar view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            coverImage.setImageBitmap(BitmapUtils.doBlur(resource, 60, false));
                            return false;
                        }

                    });
            // Concatenating with an empty string turns the numeric count into text.
            followerCountText.setText("" + topic.getFollowersCount());
            postCountText.setText("发布:" + topic.getPostsCount());
            // A null title is shown as an empty name rather than passed on to the view.
            topicNameText.setText(topic.getTitle() == null ? "" : topic.getTitle());
            updateFollowState();

            // The manager row shows avatar and nickname only when the topic has a manager;
            // otherwise the row and its divider are hidden.
            if (topic.getManager() != null) {
                ImageLoader.getInstance().displayImage(topic.getManager().getAvatarUrl(), managerAvatarImage, R.drawable.default_146px_dark,
                        R.drawable.default_146px_dark, R.drawable.default_146px_dark);
                managerNameText.setText(topic.getManager().getNickName());
            } else {
                manageLayout.setVisibility(View.GONE);
                manageDivider.setVisibility(View.GONE);
            }

            topicIdText.setText(String.valueOf(topic.getId()));

            showDescription();

            // The attribute row's visibility follows whether an attribute is set, and a known
            // value picks its matching icon; an unknown value leaves whatever image the view
            // already had.
            if (TextUtils.isEmpty(topic.getAttribute())) {
                attributeLayout.setVisibility(View.GONE);
                attributeDivider.setVisibility(View.GONE);
            } else {
                attributeLayout.setVisibility(View.VISIBLE);
                attributeDivider.setVisibility(View.VISIBLE);
                String attribute = topic.getAttribute();
                if (attribute.equals("萌")) {
                    attributeImage.setImageResource(R.drawable.meng);
                } else if (attribute.equals("燃")) {
                    attributeImage.setImageResource(R.drawable.ran);
                } else if (attribute.equals("宅")) {
                    attributeImage.setImageResource(R.drawable.zhai);
                } else if (attribute.equals("傲")) {
                    attributeImage.setImageResource(R.drawable.ao);
                } else if (attribute.equals("贱")) {
                    attributeImage.setImageResource(R.drawable.jian);
                } else if (attribute.equals("腐")) {
                    attributeImage.setImageResource(R.drawable.fu);
                }
            }

            // 话题分类
            if (topic.getCategories() != null && topic.getCategories().size() > 0) {
                // Only the first category is shown, even when the topic lists several; the old
                // item is removed first so rebinding does not stack items.
                categoryGroupLayout.removeAllViews();
                PopCategoryItemView itemView = new PopCategoryItemView(this);
                LZTopicCategory topicCategory = null;
                if (topic.getCategories().size() > 0) {
                    // Categories arrive as plain names, so a local category object is built from
                    // the name.
                    topicCategory = createCategory((String) topic.getCategories().get(0));
                }
                itemView.bind(topicCategory, null);
                itemView.setTextViewColor(getResources().getColor(R.color.ciyuan_blue));
                itemView.setCompactLayout();
                categoryGroupLayout.addView(itemView);
            } else {
                categoryLayout.setVisibility(View.GONE);
                findViewById(R.id.v_divider_topic_category).setVisibility(View.GONE);
            }
            // The creation time is formatted as a relative time string by DateUtil.
            createTimeText.setText(DateUtil.timeDistanceStringForSpeCialYear(topic.getCreateTime()));
            // The private flag picks one of two fixed labels.
            privateText.setText(topic.isPrivate() ? "非公开" : "公开");
            // Newest followers are drawn last, after the rest of the page.
            showNewestFollowers();
        }
    }

    /**
     * Switches the bottom of the page between the follow bar and the invite row according to the
     * followed flag; the unfollow text is hidden in both states.
     */
    private void updateFollowState() {
        if (topic != null) {
            if (topic.isFollowed()) {
                followTopicBar.setVisibility(View.GONE);
                // When followed, the follow bar is hidden, so the privacy divider needs no bottom
                // margin.
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) (findViewById(R.id.v_divider_topic_is_private))
                        .getLayoutParams();
                params.bottomMargin = 0;
                unFollowTopicText.setVisibility(View.GONE);
                invitePeopleLayout.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) (findViewById(R.id.v_divider_topic_is_private))
                        .getLayoutParams();
                // When not followed, the margin leaves room for the follow bar: 40 dp rounded to
                // pixels, for example 40 * 3 + 0.5 = 120.5, stored as 120.
                params.bottomMargin = (int) (40 * Define.density + 0.5f);
                followTopicBar.setVisibility(View.VISIBLE);
                unFollowTopicText.setVisibility(View.GONE);
                invitePeopleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a display-only category from a name, with an empty description and a picture id
     * looked up from the name.
     */
    private LZTopicCategory createCategory(String topicCategoryName) {
        LZTopicCategory category = new LZTopicCategory();
        category.setName(topicCategoryName);
        category.setDescription("");
        category.setPictureId(Define.getCategoryPictureId(topicCategoryName));
        return category;
    }

    /**
     * Draws up to six newest-follower avatars inside the horizontal scroll view; it reads topic
     * without a null check, so callers must have a topic.
     */
    private void showNewestFollowers() {
        if (topic.getNewestFollowers() != null) {

            // The container is created once and kept, because the scroll view holds only one
            // child; later calls reuse it.
            if (avatarContainer == null) {
                avatarContainer = new LinearLayout(this);
                avatarContainer.setOrientation(LinearLayout.HORIZONTAL);
                avatarContainer.setGravity(Gravity.CENTER_VERTICAL);
                memberScroll.addView(avatarContainer);
            }

            // Clearing first makes a rebind replace the avatars instead of appending to them.
            avatarContainer.removeAllViews();

            List<LZUser> users = topic.getNewestFollowers();

            // At most six avatars are shown, for example ten followers gives 6 and three gives 3.
            int userCount = users.size() > 6 ? 6 : users.size();
            for (int i = 0; i < userCount; i++) {
                View recentView = LayoutInflater.from(this).inflate(R.layout.topic_detail_head_view_recend_user_item, null);
                RoundedImageView iv = (RoundedImageView) recentView.findViewById(R.id.riv_avatar);

                // The first avatar gets a narrower 34 dp slot aligned left, so the row starts
                // flush with the edge.
                if (i == 0) {
                    LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) ((RelativeLayout) recentView
                            .findViewById(R.id.rl_avatar_group)).getLayoutParams();
                    lp.width = (int) (34 * Define.density + 0.5f);

                    RelativeLayout.LayoutParams avatarParam = (android.widget.RelativeLayout.LayoutParams) iv.getLayoutParams();
                    avatarParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    iv.setLayoutParams(avatarParam);
                }

                // The badge appears on the avatar whose user id equals the manager's id.
                if (topic.getManager() != null && topic.getManager().getId() == users.get(i).getId()) {
                    ImageView isVaImageView = (ImageView) recentView.findViewById(R.id.iv_topic_manage);
                    isVaImageView.setVisibility(View.VISIBLE);
                }
                ImageLoader.getInstance().displayImage(users.get(i).getAvatarUrl(), iv, R.drawable.default_250, R.drawable.default_250, R.drawable.default_250);
                // Each avatar opens the member page and shares the row's press highlight.
                recentView.setOnClickListener(memberClickListener);
                recentView.setOnTouchListener(pressHighlightListener);
                avatarContainer.addView(recentView);
            }
        }
    }

    /**
     * Paints the member row and scroll view with the press color on touch down and back to white
     * on up or cancel, so any touched part highlights the whole row.
     */
    private OnTouchListener pressHighlightListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    memberScroll.setBackgroundColor(getResources().getColor(R.color.press_color));
                    memberLayout.setBackgroundColor(getResources().getColor(R.color.press_color));
                    break;
                case MotionEvent.ACTION_UP:
                    memberScroll.setBackgroundColor(getResources().getColor(R.color.white));
                    memberLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    memberScroll.setBackgroundColor(getResources().getColor(R.color.white));
                    memberLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    break;
            }
            // Returning false leaves the event unconsumed, so clicks still fire after the
            // highlight.
            return false;
        }
    };

    /**
     * Shared click handler for the scroll view and each avatar, opening the same page as the
     * member row.
     */
    private OnClickListener memberClickListener      = new OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                     openMemberPage();
                                                 }
                                             };

    /**
     * Reacts only to broadcasts whose "tid" equals the id of the topic on screen; a missing "tid"
     * extra or a null topic ignores the broadcast.
     */
    private class TopicInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh does not fetch here; it sets needRefresh so onResume reloads once the page
            // is visible again.
            if (intent.getAction().equals("refreshTopicInfoAction")) { //同一话题信息有更新时,在onResume中重新加载
                if (intent.hasExtra("tid")) {
                    long tid = intent.getLongExtra("tid", 0);
                    if (topic != null && topic.getId() == tid) {
                        topicId = topic.getId();
                        needRefresh = true;
                    }
                }
            } else if (intent.getAction().equals("closeActivityForQuiteTopicAction")) { //退出同一话题时关闭本页面
                if (intent.hasExtra("tid")) {
                    long tid = intent.getLongExtra("tid", 0);
                    if (topic != null && topic.getId() == tid) {
                        finish();
                    }
                }
            }

        }
    }

    /**
     * Releasing memory drops the topic, which is why handlers and callbacks check topic for null
     * before use.
     */
    @Override
    protected void clearMemory() {
        topic = null;
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * Receives the fetched topic, replaces the shared field, rebinds all views and closes the
     * progress dialog.
     */
    private TopicManager.TopicCallback topicResponseListener = new TopicManager.TopicCallback() { //话题加载回调

                                            @Override
                                            public void onResponse(LZTopic _topic) {
                                                // The whole object is replaced, so any local follow
                                                // state set earlier is overwritten by the server
                                                // copy.
                                                topic = _topic;
                                                bindTopicData();
                                                showProgressDialog(progressDialog, false);
                                            }

                                            @Override
                                            public void onErrorResponse(ErrorData error) {
                                                // The dialog is closed first, then the first error
                                                // in the list is turned into a message through
                                                // ErrorCodeTable.
                                                showProgressDialog(progressDialog, false);
                                                UIHelper.ToastBadMessage(ErrorCodeTable.getErrorMessage((LZError) error.getErrors().get(0)));
                                            }
                                        };

    /**
     * Handles the result of the edit page started with request code 10000.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //编辑话题跳转过来,会返回一个修改过的topic对象
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    if (data.hasExtra("topic")) {
                        // The edited topic replaces the field, but only the cover and description
                        // are redrawn; other views keep their earlier values until the next full
                        // bind.
                        topic = (LZTopic) data.getSerializableExtra("topic");
                        ImageLoader.getInstance().displayResizedImage(topic.getIndexUrl(), (int) (115 * Define.density), (int) (70 * Define.density), avatarImage,
                                R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
                        showDescription();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the description row and its divider when the description is null or empty; otherwise
     * shows the text with both, so it works for both showing and hiding on a rebind.
     */
    private void showDescription() {
        if (TextUtils.isEmpty(topic.getDescription())) {
            descriptionLayout.setVisibility(View.GONE);
            descriptionDivider.setVisibility(View.GONE);
        } else {
            descriptionText.setText(topic.getDescription());
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionDivider.setVisibility(View.VISIBLE);
        }
    }

}
