/*
 * Shows one user's profile screen. The user is looked up either by id or by nickname, as the
 * intent's "type" extra chooses, and four asynchronous loads fill the views: profile, posts, image
 * comments and followed topics. In id mode all four start together. In nickname mode only the
 * profile is requested first, and its callback learns the id and then starts the other three.
 * Three completion flags, one per list load, decide when the loading indicator clears and when a
 * pull-to-refresh may reload; reload resets them before asking again. A touch listener stretches
 * the cover header while the list is pulled down at its top, a Handler shrinks it back step by
 * step after release, and the edit screen's result is fed back through the same profile callback
 * that draws the first response.
 */
package com.melrerex.user;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.data.TopicData;
import com.melrerex.db.DatabaseControl;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.CiyuanBlackListPopupHelper;
import com.melrerex.im.IMActivity;
import com.melrerex.logger.Logger;
import com.melrerex.login.CircleResultImageView;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.NewsManager;
import com.melrerex.manager.TopicManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZConversation;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.NewsPictureViewActivity;
import com.melrerex.util.BitmapUtils;
import com.melrerex.base.view.HasListenerScrollView;
import com.melrerex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity
{
    /**
     * Accepted values of the intent's "type" extra. Any other value leaves both uid and the
     * nickname unset, and init then binds the views but starts no load at all.
     */
    public final static int GET_USER_INFO_BY_USERID = 60001;
    public final static int GET_USER_INFO_BY_NIKENAME = 60002;
    /**
     * Id of the shown user, -1 until known. It is passed to the posts, image comments and topics
     * screens. It is also compared with the saved "uid" preference to decide whether the profile
     * is the viewer's own.
     */
    private long uid = -1;
    private LinearLayout constellationLinearLayout;
    private View constellationDivider;
    private LinearLayout chatLinearLayout;
    private LinearLayout communityLinearLayout;
    private TextView communityTextView;
    private LinearLayout locationLinearLayout;
    private View locationDividerView;
    private LinearLayout schoolLinearLayout;
    private View schoolDividerView;
    private LinearLayout bloodTypeLinearLayout;
    private View bloodTypeDividerView;
    private LinearLayout wholeConstellationToCommunityLayout;
    private View wholeConstellationToCommunityDivider;
    /**
     * Nickname used for the lookup in nickname mode, read from the "nikename" extra; it is not
     * used in id mode.
     */
    private String userNikeName = "";
    /**
     * This field belongs to one instance of this screen. Each onCreate sets it from its own
     * intent.
     */
    private int getUserInfoType = GET_USER_INFO_BY_USERID;
    /**
     * Divisor on the pull-down distance: a 100 px drag grows the cover by 50 px. When the cover is
     * pushed back up, the divisor is multiplied by 35, so shrinking by hand is much slower than
     * growing.
     */
    private static final int DRAG_RATIO = 2;// 拖动阻力的倍率

    private RelativeLayout topicReLinearLayout;
    private TextView imageCommentCountTextView;
    private TextView postCountTextView;
    private TextView ciyuanCountTextView;
    private ImageView coverImageView;
    private TextView honmeiTextView;
    private LinearLayout honmeiLinearLayout;
    private TextView signtrueTextView;
    private LinearLayout signtrueLinearLayout;
    private View signtrueDividerView;
    private TextView skillFirstTextView;
    private TextView skilSecondTextView;
    private TextView skillThirdTextView;
    /**
     * The three skill views in display order, filled in initViews. getUserInfoCallback fills them
     * by index from the comma-separated skills string.
     */
    private List<TextView> skillsTextViewsList = new ArrayList<TextView>();
    private LinearLayout skillsLinearLayout;
    private CircleResultImageView resultCircleResultImageView;
    private LinearLayout attributesLinearLayout;
    private View attributesDivider;
    private LinearLayout wholeAttributesSkillsLinearLayout;
    private View wholeAttributesSkillsDivider;
    private TextView schoolTextView;
    private TextView locationTextView;
    private TextView constellationTextView;
    private TextView bloodTypeTextView;
    private TextView followeesCountTextView;
    private TextView followerCountTextView;
    private ImageView sexImageView;
    private LZUser user;
    private RoundedImageView avatorImageView;
    private TextView nicknameTextView;
    private TextView followTextView;
    private ImageView followImageView;
    private LinearLayout followLinearLayout;
    private TopicData followTopicData;
    private CommentData commentData;
    private NewsData newsData;
    /**
     * The three result lists are replaced by each callback's data and indexed in step with the
     * slot view lists below.
     */
    private List<LZNews> newsList = new ArrayList<LZNews>();
    private List<LZComment> comments = new ArrayList<LZComment>();
    private List<LZTopic> topics = new ArrayList<LZTopic>();
    private TextView topicFirstTextView;
    private TextView topicSecondTextView;
    private TextView topicThirdTextView;
    private RoundedImageView postFirstRoundedImageView;
    private RoundedImageView postSecondRoundedImageView;
    private TextView postFirstTextView;
    private TextView postSecondTextView;
    private RoundedImageView imageCommentFirstImageView;
    private RoundedImageView imageCommentSecondRoundedImageView;
    private RelativeLayout wholeImageCommentRelativeLayout;
    private RelativeLayout wholePostRelativeLayout;
    private ProgressBar loadingBar;
    private ProgressBar loadingBaraboveAvatar;
    private TextView titleTextView;
    private TextView editTextView;
    private RelativeLayout coverUserInfomationRelativeLayout;
    private LinearLayout wholeSigntrueHonmeiLinearLayout;

    private HasListenerScrollView hasListenerScrollView;
    /**
     * Completion flags for the topics, posts, image comments and profile loads. Only the first
     * three are tested by checkIsAllComplete and reload. The profile flag is written but never
     * read in this class.
     */
    private boolean isFollowTopicComplete = false;
    private boolean isNewsComplete = false;
    private boolean isCommentComplete = false;
    private boolean isUserInfoComplete = false;
    /**
     * True only while the scroll view is at offset 0. The pull-down gesture grows the cover only
     * in that state.
     */
    private boolean isOnTop = true;// 滚动到顶部的标志
    /**
     * Resting height of the cover header in pixels: 195 dp scaled by the screen density, e.g. 390
     * px at density 2. Every stretch and spring-back is measured against it.
     */
    private int coverOriginY = (int)(195 * Define.DENSITY);
    private ImageView backImageView;
    private ImageView moreImageView;

    /**
     * When false, a profile response leaves the cover image, the avatar image and the avatar click
     * untouched. reload clears it so pull-to-refresh keeps the images, and onActivityResult sets
     * it again after an edit.
     */
    private boolean isNeedRefreshAvatar = true;
    /**
     * Whether the shown user is the logged-in one. When true, the toolbar is hidden, the follow
     * controls and more button are not shown, and the edit button appears once loading ends.
     */
    private boolean isMe = false;
    /**
     * Slot views indexed in step with the result lists: two post slots, two image comment slots
     * and three topic slots. Results past the slot count are never shown.
     */
    private List<RoundedImageView> postRoundedImageViewsList = new ArrayList<RoundedImageView>();
    private List<RoundedImageView> imageCommentRoundedImageViewsList = new ArrayList<RoundedImageView>();
    private List<TextView> postTextViewList = new ArrayList<TextView>();
    private List<TextView> topicTextViewsList = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_infomation_view);

        // A missing "type" extra means id mode. The same value is the fallback if the extra holds
        // something unreadable as an int.
        if (this.getIntent().hasExtra("type"))
        {
            getUserInfoType = this.getIntent().getIntExtra("type",
                    GET_USER_INFO_BY_USERID);
        }
        else
        {
            getUserInfoType = GET_USER_INFO_BY_USERID;
        }

        switch (getUserInfoType)
        {
            case GET_USER_INFO_BY_USERID:
                // uid stays -1 when the extra is missing. In nickname mode it is set once the
                // user info arrives.
                uid = this.getIntent().getLongExtra("uid", -1);
                break;
            case GET_USER_INFO_BY_NIKENAME:
                // getStringExtra returns null when the extra is absent, and that value is handed
                // to the nickname lookup as it is.
                userNikeName = this.getIntent().getStringExtra("nikename");
                break;
            default:
                break;
        }

        // initViews runs inside init before any request is sent, so every callback finds its views
        // already bound.
        init();
    }

    /**
     * Binds the views, then starts the loads for the chosen mode. An unknown type only binds the
     * views, so the indicator is never shown and no flag is ever set.
     */
    private void init()
    {
        initViews();
        switch (getUserInfoType)
        {
            case GET_USER_INFO_BY_USERID:
                // 获取用户信息
                initDataForGetInfoById();
                break;
            case GET_USER_INFO_BY_NIKENAME:
                // 获取用户信息
                initDataForGetInfoByNikeName();
                break;
            default:
                break;
        }

    }

    /**
     * 通过用户userId来获取用户信息
     */
    private void initDataForGetInfoById()
    {
        // Shows the refresh state before the four requests are sent. The indicator is cleared only
        // by checkIsAllComplete, after the posts, image comments and topics callbacks have each
        // reported success or error. Each list starts from cursor "0" with its manager's default
        // page size.
        setRefreshState(true);
        // 获取用户信息
        UserManager.getInstance().loadUserInfo(uid, getUserInfoCallback);
        // 拉取用户帖子
        NewsManager.getInstance().getUserNews(uid, String.valueOf(0),
                NewsData.DEFAULT_PAGE_COUNT, refreshCallback);
        // 拉取用户图评
        CommentManager.getInstance().getCommentImage(uid, "0",
                refreshCommentImageCallback);
        // 拉取关注的话题
        TopicManager.getInstance().getFollowedTopics(uid, "0",
                TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
    }

    /**
     * 通过昵称来获取用户信息
     */
    private void initDataForGetInfoByNikeName()
    {
        // Only the profile is requested here because the other three loads need the numeric id.
        // getUserInfoCallback starts them once the id is known.
        setRefreshState(true);
        // 获取用户信息
        UserManager.getInstance().loadUserInfo(userNikeName, getUserInfoCallback);
    }

    /**
     * The four setters write their flag while holding the activity's lock. checkIsAllComplete and
     * reload read the flags without it.
     */
    private synchronized void setNewsComplete(boolean isNewsComplete)
    {
        this.isNewsComplete = isNewsComplete;
    }

    private synchronized void setCommentComplete(boolean isCommentComplete)
    {

        this.isCommentComplete = isCommentComplete;
    }

    private synchronized void setFollowTopicComplete(boolean isFollowTopicComplete)
    {

        this.isFollowTopicComplete = isFollowTopicComplete;
    }

    private synchronized void setUserInfoComplete(boolean isUserInfoComplete)
    {

        this.isUserInfoComplete = isUserInfoComplete;
    }

    private void checkIsAllComplete()
    {
        // Every list callback, on success or on error, ends by calling this check, so the last of
        // the three to report hides the indicator. The profile is not part of the test, so in id
        // mode the indicator can clear before the profile arrives.
        if (isCommentComplete && isFollowTopicComplete && isNewsComplete)
        {
            setRefreshState(false);
        }
    }

    private void reload()
    {
        // reload is called on every pulling move event. The guard makes it a no-op while a refresh
        // is pending, so only one set of requests is in flight at a time, however long the drag
        // lasts.
        if (isCommentComplete && isFollowTopicComplete && isNewsComplete)
        {
            isCommentComplete = false;
            isFollowTopicComplete = false;
            isNewsComplete = false;
            // Keeps the cover and avatar images as they are on pull-to-refresh; only a later edit
            // result sets this flag back.
            isNeedRefreshAvatar = false;

            switch (getUserInfoType)
            {
                case GET_USER_INFO_BY_USERID:
                    // 刷新
                    initDataForGetInfoById();
                    break;
                case GET_USER_INFO_BY_NIKENAME:
                    // 获取用户信息
                    initDataForGetInfoByNikeName();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds every view, decides isMe and installs the click, scroll and touch listeners. It must
     * run before any request, since every callback writes into these views.
     */
    private void initViews()
    {
        // 通用
        moreImageView = (ImageView)this.findViewById(R.id.iv_more);
        backImageView = (ImageView)this.findViewById(R.id.iv_back);
        wholeConstellationToCommunityLayout = (LinearLayout)this
                .findViewById(R.id.ll_whole_constellation_to_community);
        wholeConstellationToCommunityDivider = this
                .findViewById(R.id.v_whole_constellation_to_community_divider);
        constellationLinearLayout = (LinearLayout)this
                .findViewById(R.id.ll_constellation);
        constellationDivider = this.findViewById(R.id.v_constellation_divider);
        bloodTypeLinearLayout = (LinearLayout)this.findViewById(R.id.ll_blood_type);
        bloodTypeDividerView = this.findViewById(R.id.v_blood_type_divider);
        locationLinearLayout = (LinearLayout)this.findViewById(R.id.ll_location);
        locationDividerView = this.findViewById(R.id.v_location_divider);
        schoolLinearLayout = (LinearLayout)this.findViewById(R.id.ll_school);
        schoolDividerView = this.findViewById(R.id.v_school_divider);
        communityLinearLayout = (LinearLayout)this.findViewById(R.id.ll_community);
        // The toolbar field is declared near the end of the class. It is hidden below for the
        // viewer's own profile and again in getUserInfoCallback once a nickname lookup reveals
        // that.
        this.wholeToolBarRelativeLayout = (RelativeLayout)this
                .findViewById(R.id.rl_whole_tool_bar);
        this.chatLinearLayout = (LinearLayout)this.findViewById(R.id.ll_chat);
        this.wholeAttributesSkillsLinearLayout = (LinearLayout)this
                .findViewById(R.id.whole_attributes_skills);
        wholeAttributesSkillsDivider = this
                .findViewById(R.id.v_whole_attributes_skills_divider);
        attributesLinearLayout = (LinearLayout)this.findViewById(R.id.ll_attributes);
        attributesDivider = this.findViewById(R.id.v_attributes_divider);
        skillsLinearLayout = (LinearLayout)this.findViewById(R.id.ll_skills);
        wholeSigntrueHonmeiLinearLayout = (LinearLayout)this
                .findViewById(R.id.ll_whole_signtrue_honmei);
        signtrueLinearLayout = (LinearLayout)this.findViewById(R.id.ll_signtrue);
        signtrueDividerView = this.findViewById(R.id.v_divider_signtrue);
        honmeiLinearLayout = (LinearLayout)this.findViewById(R.id.ll_honmei);
        wholePostRelativeLayout = (RelativeLayout)this.findViewById(R.id.rl_whole_post);
        wholeImageCommentRelativeLayout = (RelativeLayout)this
                .findViewById(R.id.rl_whole_image_comment);
        communityTextView = (TextView)this.findViewById(R.id.tv_community);
        loadingBar = (ProgressBar)this.findViewById(R.id.pb_loading);
        loadingBaraboveAvatar = (ProgressBar)this.findViewById(R.id.pb_loading2);
        followImageView = (ImageView)this.findViewById(R.id.iv_follow);
        followTextView = (TextView)this.findViewById(R.id.tv_follow);
        followLinearLayout = (LinearLayout)this.findViewById(R.id.ll_follow);
        titleTextView = (TextView)this.findViewById(R.id.tv_title);
        editTextView = (TextView)this.findViewById(R.id.tv_edit);
        nicknameTextView = (TextView)this.findViewById(R.id.tv_nickname);
        sexImageView = (ImageView)this.findViewById(R.id.iv_sex);
        avatorImageView = (RoundedImageView)this.findViewById(R.id.riv_avator);
        followerCountTextView = (TextView)this.findViewById(R.id.tv_follower_count);
        followeesCountTextView = (TextView)this.findViewById(R.id.tv_followees_count);
        constellationTextView = (TextView)this.findViewById(R.id.tv_constellation);
        bloodTypeTextView = (TextView)this.findViewById(R.id.tv_bloodType);
        locationTextView = (TextView)this.findViewById(R.id.tv_location);
        schoolTextView = (TextView)this.findViewById(R.id.tv_school);
        resultCircleResultImageView = (CircleResultImageView)this
                .findViewById(R.id.cv_result);
        signtrueTextView = (TextView)this.findViewById(R.id.tv_signtrue);
        skillFirstTextView = (TextView)this.findViewById(R.id.tv_skill_first);
        skilSecondTextView = (TextView)this.findViewById(R.id.tv_skill_second);
        skillThirdTextView = (TextView)this.findViewById(R.id.tv_skill_third);
        // The order of addition is the order in which skills are shown.
        skillsTextViewsList.add(skillFirstTextView);
        skillsTextViewsList.add(skilSecondTextView);
        skillsTextViewsList.add(skillThirdTextView);
        honmeiTextView = (TextView)this.findViewById(R.id.tv_honmei);
        coverImageView = (ImageView)this.findViewById(R.id.iv_cover);
        imageCommentCountTextView = (TextView)this
                .findViewById(R.id.tv_image_comment_count);
        ciyuanCountTextView = (TextView)this.findViewById(R.id.tv_ciyuan_count);
        postCountTextView = (TextView)this.findViewById(R.id.tv_post_count);
        topicReLinearLayout = (RelativeLayout)this.findViewById(R.id.rl_topic);
        hasListenerScrollView = (HasListenerScrollView)this
                .findViewById(R.id.sv_whole);
        coverUserInfomationRelativeLayout = (RelativeLayout)this
                .findViewById(R.id.rl_cover_user_infomation);

        // The cover starts at its resting height, so getCoverLayoutDistance starts at 0 and the
        // touch listener treats the cover as resting.
        setCoverLayoutHeight(coverOriginY);// 设置封面高度

        // In id mode this compares the intent's uid with the saved one. In nickname mode uid is
        // still -1 here, and getUserInfoCallback repeats the check once the real id is known.
        if (AppSettings.loadLongPreferenceByKey("uid", -1) == uid)
        {
            isMe = true;
            editTextView.setVisibility(View.VISIBLE);// 是自己时 显示编辑按钮
            this.wholeToolBarRelativeLayout.setVisibility(View.GONE);
        }
        else
        {
            isMe = false;
            editTextView.setVisibility(View.INVISIBLE);// 别人则不显示
        }

        // Does nothing until a user is loaded. For a blocked user the tap opens the same popup as
        // the more button, whose listener is installed by getUserInfoCallback. Otherwise it
        // follows or unfollows.
        followLinearLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (null != user)
                {
                    if (user.isBlocked())
                    {
                        // 拉黑
                        moreImageView.performClick();
                    }
                    else
                    {
                        // 关注
                        followOrUnFollowUser();
                    }
                }

            }
        });

        // getUserInfoCallback makes the chat row visible when the profile arrives. The loaded user
        // is passed to the chat screen as the "user" extra.
        chatLinearLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoActivity.this, IMActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 给scrollView设置滚动监听
        hasListenerScrollView.setScrollViewListener(new HasListenerScrollView.ScrollViewListener()
        {

            @Override
            public void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy)
            {
                Log.i("onScrollChanged", "x:" + String.valueOf(x) + "---y:"
                        + String.valueOf(y) + "----oldx:" + String.valueOf(oldx)
                        + "-----oldy:" + String.valueOf(oldy));

                // Tracks whether the list sits exactly at the top, for the pull-down gesture. It
                // also switches the title to the nickname once the offset passes the cover's
                // resting height, e.g. beyond 390 px at density 2.
                if (y == 0)
                {
                    isOnTop = true;
                }
                else
                {
                    isOnTop = false;
                }
                // At or below the resting height, or with no user loaded, the title goes back to
                // the default text, whatever setRefreshState last wrote.
                if (y > coverOriginY && null != user)
                {
                    // 封面离开视线的时候 标题栏显示用户名
                    titleTextView.setText(user.getNickName());
                }
                else
                {
                    titleTextView.setText("个人资料");
                }
            }
        });
        editTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoActivity.this, UserEditActivity.class);
                intent.putExtra("user", user);
                // The result is handled in onActivityResult.
                startActivityForResult(intent, EDIT_USER_INFOMATION);
            }
        });

        // Both list screens receive uid. In nickname mode it stays -1 until the profile has
        // arrived.
        wholePostRelativeLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoActivity.this,
                        CiyuanListUserPostActivity.class);
                intent.putExtra("userId", uid);
                startActivity(intent);
            }
        });

        wholeImageCommentRelativeLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoActivity.this,
                        CiyuanListUserImageCommentActivity.class);
                intent.putExtra("userId", uid);
                startActivity(intent);
            }
        });

        // Implements the stretchy cover. oldY is the finger position at ACTION_DOWN, refreshed
        // during moves only while the cover is near rest. beginDragY is where the current
        // pull-down began. The return value tells the scroll view whether the event was consumed.
        hasListenerScrollView.setOnTouchListener(new View.OnTouchListener()
        {
            // State that lives across all events of this listener, not per gesture; ACTION_UP
            // resets only beginDragY.
            private float oldY = 0;// 下拉用
            private float beginDragY = 0;// 下拉位移

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean isFinished = false;

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        oldY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:

                        // Clearing the start point makes the next pull-down measure from its own
                        // first move. The spring-back is then started through the Handler, which
                        // keeps stepping until the cover is within 10 px of rest.
                        beginDragY = 0;
                        // 松手后封面逐步回弹到原高度
                        autoSetCoverLayoutHeightHandler.sendEmptyMessage(0);

                        break;
                    case MotionEvent.ACTION_MOVE:

                        // A pull-down counts only at the top of the list and only while the finger
                        // is below its ACTION_DOWN point.
                        if (isOnTop && event.getY() - oldY > 0)
                        {
                            // 下拉
                            if (beginDragY == 0)
                            {
                                // The first qualifying move anchors the drag, so the cover grows
                                // smoothly from its resting height instead of jumping by the
                                // distance already moved.
                                beginDragY = event.getY();
                            }
                            float dragDistance = event.getY() - beginDragY;

                            // The height is always computed from the resting height, not from the
                            // current one. A 100 px drag from beginDragY gives coverOriginY + 50,
                            // e.g. 440 px at density 2.
                            int coverLayouptNewHeight = (int)(coverOriginY + dragDistance
                                    / DRAG_RATIO);
                            setCoverLayoutHeight(coverLayouptNewHeight);
                            // Each pulling move asks for a reload, and reload's guard lets only
                            // one through while loads are pending.
                            reload();

                            Log.i("MotionEvent", "下拉距离" + String.valueOf(dragDistance)
                                    + "代码:"
                                    + String.valueOf((int)(coverOriginY + dragDistance)));
                        }

                        // More than 10 px above rest counts as stretched. Up to that, the cover is
                        // treated as resting and oldY follows the finger, so the next move
                        // compares against the latest position.
                        if (getCoverLayoutDistance() > 10)
                        {
                            // 封面大过原来高度
                            if (event.getY() - oldY < 0)
                            {
                                // 上拉
                                float dragDistance = oldY - event.getY();
                                // dragDistance is measured from oldY, which stays fixed while the
                                // cover is stretched. The shrink per event therefore grows as the
                                // finger moves up: 140 px above oldY removes 2 px (140 / 70) on
                                // that event.
                                int coverLayouptNewHeight = (int)(coverUserInfomationRelativeLayout
                                        .getLayoutParams().height - dragDistance
                                        / (DRAG_RATIO * 35));
                                setCoverLayoutHeight(coverLayouptNewHeight);
                                // After shrinking, a later downward move in the same gesture
                                // computes its height from coverOriginY plus half the distance
                                // from this point. The cover drops close to rest rather than
                                // continuing from its current height.
                                beginDragY = event.getY();

                                Log.i("MotionEvent", "上拉");
                            }
                            // The move is consumed while the cover is stretched, so the scroll
                            // view does not scroll at the same time as the cover changes height.
                            isFinished = true;
                        }
                        else
                        {
                            oldY = event.getY();
                        }

                        break;

                    default:
                        break;
                }

                return isFinished;
            }
        });
        // The topics screen receives uid under the key "uid", while the posts and image comment
        // screens use "userId".
        topicReLinearLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoActivity.this,
                        FollowTopicActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });

        // The slot views are bound after the listeners. Nothing above reads them, and the list
        // additions below fix the slot order.
        topicFirstTextView = (TextView)this.findViewById(R.id.tv_topic_first);
        topicSecondTextView = (TextView)this.findViewById(R.id.tv_topic_second);
        topicThirdTextView = (TextView)this.findViewById(R.id.tv_topic_third);
        postFirstRoundedImageView = (RoundedImageView)this
                .findViewById(R.id.riv_post_first);
        postSecondRoundedImageView = (RoundedImageView)this
                .findViewById(R.id.riv_post_second);
        postFirstTextView = (TextView)this.findViewById(R.id.tv_post_first);
        postSecondTextView = (TextView)this.findViewById(R.id.tv_post_second);
        imageCommentFirstImageView = (RoundedImageView)this
                .findViewById(R.id.riv_image_comment_first);
        imageCommentSecondRoundedImageView = (RoundedImageView)this
                .findViewById(R.id.riv_image_comment_second);

        postRoundedImageViewsList.add(postFirstRoundedImageView);
        postRoundedImageViewsList.add(postSecondRoundedImageView);

        postTextViewList.add(postFirstTextView);
        postTextViewList.add(postSecondTextView);

        imageCommentRoundedImageViewsList.add(imageCommentFirstImageView);
        imageCommentRoundedImageViewsList.add(imageCommentSecondRoundedImageView);

        topicTextViewsList.add(topicFirstTextView);
        topicTextViewsList.add(topicSecondTextView);
        topicTextViewsList.add(topicThirdTextView);

    }

    /**
     * Toggles following for the loaded user; both callers check that user is non-null first.
     * Unfollowing goes straight to the server. Following first fetches the logged-in user so the
     * 1500 limit can be checked.
     */
    private void followOrUnFollowUser()
    {
        if (user.isFollowed())
        {
            // 取消关注
            UserManager.getInstance().unfollow(String.valueOf(user.getId()),
                    new BaseManager.OperationCallback()
                    {

                        @Override
                        public void onResponse(boolean isSuccess)
                        {
                            // On success followed becomes false. On a false response it is set
                            // back to true, and the label and icon are redrawn in either case.
                            user.setFollowed(!isSuccess);
                            followTextView.setText(getFollowString());
                            followImageView.setImageResource(getFollowResId());
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData)
                        {
                            // Shows the tip for the first error code in the response.
                            Toast.makeText(
                                    UserInfoActivity.this,
                                    ErrorCodeTable.getTipsString(errorData.getErrors()
                                            .get(0).getCode()), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
        }
        else
        {
            UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback()
            {

                @Override
                public void onResponse(LZUser loginUser)
                {
                    // At 1500 or more followed users, no follow request is sent. The dialog only
                    // informs: both of its buttons do nothing.
                    if (loginUser.getFriendCount() >= 1500)
                    {
                        AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
                                UserInfoActivity.this, "次元",
                                "大大，圈人不能超过1500个喔！快把潜水的人咔嚓掉⊙.⊙",
                                2,
                                new AlertDialogHelper.DialogCallback()
                                {
                                    @Override
                                    public void onPositiveClick()
                                    {

                                    }

                                    @Override
                                    public void onNegativeClick()
                                    {

                                    }
                                });
                        alertDialogHelper.setNegativeText("好的");
                        alertDialogHelper.show();
                    }
                    else
                    {
                        // 关注
                        UserManager.getInstance().follow(
                                String.valueOf(user.getId()), new BaseManager.OperationCallback()
                                {

                                    @Override
                                    public void onResponse(boolean isSuccess)
                                    {
                                        // The followed flag mirrors the response, true only when
                                        // the server reports success. The label and icon then use
                                        // the same precedence as the first draw.
                                        user.setFollowed(isSuccess);

                                        followTextView.setText(getFollowString());
                                        followImageView
                                                .setImageResource(getFollowResId());

                                    }

                                    @Override
                                    public void onErrorResponse(ErrorData errorData)
                                    {
                                        Toast.makeText(
                                                UserInfoActivity.this,
                                                ErrorCodeTable.getTipsString(errorData
                                                        .getErrors().get(0).getCode()),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }

                @Override
                public void onErrorResponse(ErrorData errorData)
                {
                    // A failure to fetch the logged-in user ends the attempt with the first
                    // error's tip, and no follow request is sent.
                    Toast.makeText(
                            UserInfoActivity.this,
                            ErrorCodeTable.getTipsString(errorData.getErrors()
                                    .get(0).getCode()), Toast.LENGTH_LONG)
                            .show();
                }
            });

        }
    }

    /**
     * 设置是否在刷新中
     * 
     * @param isRefreshing
     */
    private void setRefreshState(boolean isRefreshing)
    {
        // The edit button is hidden while loads run and shown again afterwards only for the
        // viewer's own profile.
        if (isRefreshing)
        {
            // 在刷新中
            titleTextView.setText("正在刷新");
            editTextView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            loadingBaraboveAvatar.setVisibility(View.VISIBLE);
        }
        else
        {
            titleTextView.setText("个人资料");
            if (isMe)
            {
                editTextView.setVisibility(View.VISIBLE);
            }
            loadingBar.setVisibility(View.INVISIBLE);
            loadingBaraboveAvatar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置封面高度
     * 
     * @param height
     */
    private void setCoverLayoutHeight(int height)
    {
        // The cover's layout params are cast to LinearLayout params, which holds only while its
        // parent is a LinearLayout. setLayoutParams makes the new height take effect.
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams)coverUserInfomationRelativeLayout
                .getLayoutParams();
        coverParams.height = height;

        coverUserInfomationRelativeLayout.setLayoutParams(coverParams);
    }

    private int getCoverLayoutDistance()
    {
        // Positive while the cover is stretched: at density 2, a 450 px cover gives 60. The touch
        // listener and the Handler both compare the result against 10.
        return coverUserInfomationRelativeLayout.getLayoutParams().height - coverOriginY;
    }

    /**
     * Each row setter toggles one row and one divider. These two are the row's own, unlike the
     * shared dividers further down.
     */
    private void setConstellationLinearLayout(int visible)
    {
        constellationLinearLayout.setVisibility(visible);
        constellationDivider.setVisibility(visible);
    }

    private void setBloodTypeLinearLayout(int visible)
    {
        bloodTypeLinearLayout.setVisibility(visible);
        bloodTypeDividerView.setVisibility(visible);
    }

    private void setLocationLinearLayout(int visible)
    {
        locationLinearLayout.setVisibility(visible);
        locationDividerView.setVisibility(visible);
    }

    private void setSchoolLinearLayout(int visible)
    {
        schoolLinearLayout.setVisibility(visible);
        schoolDividerView.setVisibility(visible);
    }

    /**
     * Toggles the school row's divider rather than a divider of its own. It runs after
     * setSchoolLinearLayout in getUserInfoCallback, so the community visibility is the one that
     * sticks.
     */
    private void setCommunityLinearLayout(int visible)
    {
        communityLinearLayout.setVisibility(visible);
        schoolDividerView.setVisibility(visible);
    }

    private void setAttributesLinearLayout(int visible)
    {
        attributesLinearLayout.setVisibility(visible);
        attributesDivider.setVisibility(visible);
    }

    /**
     * Shares attributesDivider with setAttributesLinearLayout and runs after it, so the skills
     * visibility decides whether the divider shows.
     */
    private void setSkillsLinearLayout(int visible)
    {
        skillsLinearLayout.setVisibility(visible);
        attributesDivider.setVisibility(visible);
    }

    private void setSigntrueLinearLayout(int visible)
    {
        signtrueLinearLayout.setVisibility(visible);
        signtrueDividerView.setVisibility(visible);
    }

    /**
     * Shares signtrueDividerView with setSigntrueLinearLayout and runs after it, so the honmei
     * visibility decides the divider.
     */
    private void setHonmeiLinearLayout(int visible)
    {
        honmeiLinearLayout.setVisibility(visible);
        signtrueDividerView.setVisibility(visible);
    }

    /**
     * Blocked wins over every follow state, then mutual following, then one-way following. For
     * example, a user who is blocked and followed shows the block icon, and one followed both ways
     * shows the mutual icon. getFollowString uses the same order, so the icon and the label always
     * agree.
     */
    private int getFollowResId()
    {
        int followRes;
        boolean isFollowed = user.isFollowed();
        boolean isFollowMe = user.isFollowMe();
        if (user.isBlocked())
        {
            followRes = R.drawable.focus_block_blue;
        }
        else if (isFollowMe && isFollowed)
        {
            followRes = R.drawable.po_each_other_blue;
        }
        else if (isFollowed)
        {
            followRes = R.drawable.focus_cancel_blue;
        }
        else
        {
            followRes = R.drawable.focus;
        }
        return followRes;
    }

    private String getFollowString()
    {
        String followString;

        boolean isFollowed = user.isFollowed();
        boolean isFollowMe = user.isFollowMe();
        if (user.isBlocked())
        {
            followString = "已拉黑";
        }
        else if (isFollowMe && isFollowed)
        {
            followString = "互圈";
        }
        else if (isFollowed)
        {
            followString = "已圈";
        }
        else
        {
            followString = "圈TA";
        }

        return followString;

    }

    /**
     * Topics callback: fills up to three topic titles and hides the unused slots. A null result
     * leaves the slots as they were. Success and error both set the flag before
     * checkIsAllComplete.
     */
    private TopicManager.GetTopicListCallback refreshHandle = new TopicManager.GetTopicListCallback()
    {

        @Override
        public void onResponse(TopicData topicData)
        {
            setFollowTopicComplete(true);
            if (null != topicData)
            {
                followTopicData = topicData;
                topics = topicData.getTopicList();
                // Example: two topics fill slots 0 and 1 and hide slot 2, while a fourth topic is
                // never shown.
                int followTopicCount = topics.size();

                for (int i = 0; i < topicTextViewsList.size(); i++)
                {
                    if (i < followTopicCount)
                    {
                        topicTextViewsList.get(i).setVisibility(View.VISIBLE);
                        topicTextViewsList.get(i).setText(topics.get(i).getTitle());
                    }
                    else
                    {
                        topicTextViewsList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
            checkIsAllComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            setFollowTopicComplete(true);
            checkIsAllComplete();
        }

    };

    /**
     * Posts callback: fills up to two post thumbnails. Each slot pairs an image view with a text
     * view of the same size laid over it.
     */
    private NewsManager.GetNewsListCallback refreshCallback = new NewsManager.GetNewsListCallback()
    {

        @Override
        public void onResponse(NewsData newsData)
        {
            setNewsComplete(true);
            if (null != newsData)
            {
                UserInfoActivity.this.newsData = newsData;
                newsList = newsData.getNewsList();
                int newscount = newsList.size();
                for (int i = 0; i < postRoundedImageViewsList.size(); i++)
                {
                    if (i < newscount)
                    {
                        // 屏幕宽度减去左右边距 再减去右边缩略图 再减去缩略图的边距 再2(个缩略图) (单位px)
                        int imageWidth = (int)((Define.widthPx - 88
                                * Define.DENSITY - 20 * Define.DENSITY - 55
                                * Define.DENSITY) / 2);
                        // 3:4的比例
                        // （px）
                        int imageHeight = imageWidth / 4 * 3;
                        // The width is half of the screen minus 163 dp. At 1080 px and density 3,
                        // that is (1080 - 489) / 2 = 295 px after truncation. The height divides
                        // by 4 before multiplying, so 295 gives 73 * 3 = 219 px, slightly under a
                        // true 3:4.
                        postRoundedImageViewsList.get(i).getLayoutParams().width = imageWidth;
                        postRoundedImageViewsList.get(i).getLayoutParams().height = imageHeight;

                        postTextViewList.get(i).getLayoutParams().width = imageWidth;
                        postTextViewList.get(i).getLayoutParams().height = imageHeight;
                        postRoundedImageViewsList.get(i).setVisibility(View.VISIBLE);
                        postTextViewList.get(i).setVisibility(View.VISIBLE);

                        // Posts without an image show their text in the slot. Posts with one clear
                        // the text, so a text left over from an earlier refresh does not remain.
                        if (TextUtils.isEmpty(newsList.get(i).getImageUrl()))
                        {
                            postTextViewList.get(i).setText(newsList.get(i).getText());
                        }
                        else
                        {
                            postTextViewList.get(i).setText("");
                        }

                        // The image request runs in both branches, even for an empty URL.
                        // Text-only posts therefore show one of the fallback drawables behind
                        // their text.
                        ImageCacheManager.getInstance().getImage(
                                newsList.get(i).getImageUrl(),
                                postRoundedImageViewsList.get(i), R.drawable.postal_bg,
                                R.drawable.lan, R.drawable.postal_bg);
                    }
                    else
                    {
                        postRoundedImageViewsList.get(i).setVisibility(View.INVISIBLE);
                        postTextViewList.get(i).setVisibility(View.INVISIBLE);
                    }
                }
            }
            checkIsAllComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            setNewsComplete(true);
            Logger.getInstance().error(errorData);
            checkIsAllComplete();
        }
    };

    /**
     * Image comment callback: fills up to two thumbnails and hides the unused slots. It has no
     * text overlay, unlike the post slots.
     */
    private CommentManager.CommentImageCallback refreshCommentImageCallback = new CommentManager.CommentImageCallback()
    {

        @Override
        public void onResponse(CommentData commentData)
        {
            setCommentComplete(true);
            UserInfoActivity.this.commentData = commentData;
            comments = commentData.getComments();
            int newscount = comments.size();
            for (int i = 0; i < imageCommentRoundedImageViewsList.size(); i++)
            {
                if (i < newscount)
                {
                    // 屏幕宽度减去左右边距 再减去右边缩略图 再减去缩略图的边距 再2(个缩略图) (单位px)
                    int imageWidth = (int)((Define.widthPx - 88
                            * Define.DENSITY - 20 * Define.DENSITY - 55 * Define.DENSITY) / 2);
                    // 3:4的比例 （px）
                    int imageHeight = imageWidth / 4 * 3;
                    // Uses the same width and height formula as the post slots, so both rows get
                    // thumbnails of equal size.
                    imageCommentRoundedImageViewsList.get(i).getLayoutParams().width = imageWidth;
                    imageCommentRoundedImageViewsList.get(i).getLayoutParams().height = imageHeight;
                    imageCommentRoundedImageViewsList.get(i).setVisibility(View.VISIBLE);
                    ImageCacheManager.getInstance().getImage(
                            comments.get(i).getImageUrl(),
                            imageCommentRoundedImageViewsList.get(i),
                            R.drawable.postal_bg, R.drawable.postal_bg,
                            R.drawable.postal_bg);
                }
                else
                {
                    imageCommentRoundedImageViewsList.get(i).setVisibility(
                            View.INVISIBLE);
                }
            }
            checkIsAllComplete();
        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            setCommentComplete(true);
            Logger.getInstance().error(errorData);
            checkIsAllComplete();
        }
    };

    /**
     * Handles both the first profile response and the edited user replayed from onActivityResult,
     * so everything here must hold for a second call too.
     */
    private UserManager.GetUserInfoCallback getUserInfoCallback = new UserManager.GetUserInfoCallback()
    {

        @Override
        public void onResponse(LZUser user)
        {
            // The field is stored first because the click listeners and the follow helpers read
            // the field, not this parameter.
            UserInfoActivity.this.user = user;
            chatLinearLayout.setVisibility(View.VISIBLE);
            // In nickname mode the id becomes known only here: isMe is checked again and the three
            // list loads start with that id. Because the edit result also passes through here, an
            // edit in nickname mode starts those three loads again.
            if (getUserInfoType == GET_USER_INFO_BY_NIKENAME)
            {
                uid = user.getId();
                // This only ever sets isMe to true. The value decided in initViews otherwise
                // stays.
                if (AppSettings.loadLongPreferenceByKey("uid", -1) == uid)
                {
                    isMe = true;
                    wholeToolBarRelativeLayout.setVisibility(View.GONE);
                }
                // 通过昵称获取时 取到用户后再拉取其余数据
                // 拉取用户帖子
                NewsManager.getInstance().getUserNews(user.getId(),
                        String.valueOf(0), NewsData.DEFAULT_PAGE_COUNT,
                        refreshCallback);
                // 拉取用户图评
                CommentManager.getInstance().getCommentImage(user.getId(), "0",
                        refreshCommentImageCallback);
                // 拉取关注的话题
                TopicManager.getInstance().getFollowedTopics(user.getId(),
                        "0", TopicData.DEFAULT_PAGE_COUNT, refreshHandle);
            }

            setUserInfoComplete(true);

            // Any non-null gender other than "male" shows the female icon. A null gender leaves
            // the icon as it was.
            if (null != user.getGender())
            {
                if (user.getGender().equals("male"))
                {
                    sexImageView.setImageResource(R.drawable.male_android);
                }
                else
                {
                    sexImageView.setImageResource(R.drawable.female_android);
                }
            }
            followerCountTextView.setText("圈: "
                    + String.valueOf(user.getFriendCount()));
            followeesCountTextView.setText("粉: "
                    + String.valueOf(user.getFollowersCount()));

            // The two count labels open the same list screen with different types. They read the
            // id from the loaded user, not from uid.
            followeesCountTextView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(UserInfoActivity.this,
                            ListMyFollowActivity.class);
                    intent.putExtra("userId", UserInfoActivity.this.user.getId());
                    intent.putExtra("type", ListMyFollowActivity.FOLLOW_ME_TYPE);
                    startActivity(intent);
                }
            });

            followerCountTextView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(UserInfoActivity.this,
                            ListMyFollowActivity.class);
                    intent.putExtra("userId", UserInfoActivity.this.user.getId());
                    intent.putExtra("type", ListMyFollowActivity.MY_FOLLOW_TYPE);
                    startActivity(intent);
                }
            });

            // The more button appears only for other users, but its listener is set on every
            // profile response.
            if (!isMe)
            {
                // 右上角的layout
                moreImageView.setVisibility(View.VISIBLE);
            }

            // The popup reports block changes through postBlackCallback. The follow row's tap on a
            // blocked user opens this same popup.
            moreImageView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    CiyuanBlackListPopupHelper ciyuanBlackListPopupHelper = new CiyuanBlackListPopupHelper(
                            UserInfoActivity.this);
                    ciyuanBlackListPopupHelper.setBlackCallback(postBlackCallback);
                    ciyuanBlackListPopupHelper.showSharePopup(moreImageView,
                            UserInfoActivity.this.user);

                }
            });

            nicknameTextView.setText(user.getNickName());

            // The follow controls are drawn and made visible only for other users, using the
            // shared precedence of getFollowResId and getFollowString.
            if (!isMe)
            {
                followImageView.setImageResource(getFollowResId());
                followTextView.setText(getFollowString());

                followImageView.setVisibility(View.VISIBLE);
                followTextView.setVisibility(View.VISIBLE);
            }

            // 基本信息部分
            if (TextUtils.isEmpty(user.getConstellation()))
            {
                // Each of the five basic rows follows one pattern. An empty value writes a
                // placeholder text and hides the row; otherwise the text is set and the row shown.
                constellationTextView.setText("无");
                setConstellationLinearLayout(View.GONE);
            }
            else
            {
                constellationTextView.setText(user.getConstellation());
                setConstellationLinearLayout(View.VISIBLE);
            }
            if (TextUtils.isEmpty(user.getBloodType()))
            {
                bloodTypeTextView.setText("无");
                setBloodTypeLinearLayout(View.GONE);
            }
            else
            {
                bloodTypeTextView.setText(user.getBloodType());
                setBloodTypeLinearLayout(View.VISIBLE);
            }
            // 所在地
            if (TextUtils.isEmpty(user.getLocation()))
            {
                locationTextView.setText("无");
                setLocationLinearLayout(View.GONE);
            }
            else
            {
                locationTextView.setText(user.getLocation());
                setLocationLinearLayout(View.VISIBLE);
            }
            if (TextUtils.isEmpty(user.getSchool()))
            {
                schoolTextView.setText("无");
                setSchoolLinearLayout(View.GONE);
            }
            else
            {
                schoolTextView.setText(user.getSchool());
                setSchoolLinearLayout(View.VISIBLE);
            }
            if (TextUtils.isEmpty(user.getCommunity()))
            {
                communityTextView.setText("无");
                setCommunityLinearLayout(View.GONE);
            }
            else
            {
                communityTextView.setText(user.getCommunity());
                setCommunityLinearLayout(View.VISIBLE);
            }
            // 判断whole全部显示与否
            boolean isDisplayWholeConstellationToCom = false;
            // The whole block and its divider show when at least one of the five values is
            // non-empty. With only a school set, for example, the block stays with just that row
            // visible.
            if (TextUtils.isEmpty(user.getConstellation())
                    && TextUtils.isEmpty(user.getBloodType())
                    && TextUtils.isEmpty(user.getLocation())
                    && TextUtils.isEmpty(user.getSchool())
                    && TextUtils.isEmpty(user.getCommunity()))
            {
                isDisplayWholeConstellationToCom = false;
            }
            else
            {
                isDisplayWholeConstellationToCom = true;
            }
            if (isDisplayWholeConstellationToCom)
            {
                wholeConstellationToCommunityLayout.setVisibility(View.VISIBLE);
                wholeConstellationToCommunityDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                wholeConstellationToCommunityLayout.setVisibility(View.GONE);
                wholeConstellationToCommunityDivider.setVisibility(View.GONE);
            }

            // The three counters come from the profile itself, not from the sizes of the loaded
            // lists, which hold at most one page.
            ciyuanCountTextView.setText(String.valueOf(user.getTopicsCount()));
            postCountTextView.setText(String.valueOf(user.getPostCount()));
            imageCommentCountTextView.setText(String.valueOf(user
                    .getImageCommentCount()));

            // Empty attributes show the plain circle and hide the row. Otherwise the row is shown
            // with the coloured circle before parsing begins.
            if (TextUtils.isEmpty(user.getAttributes()))
            {
                resultCircleResultImageView.setImageResource(R.drawable.circle_blue);
                setAttributesLinearLayout(View.GONE);
            }
            else
            {
                resultCircleResultImageView
                        .setImageResource(R.drawable.circle_color_for_user);
                setAttributesLinearLayout(View.VISIBLE);
                try
                {
                    String jsonString = user.getAttributes();
                    // The attributes are a JSON object with six string fields that are parsed to
                    // ints. All six keys are read before any score is set, so a missing key or
                    // invalid JSON reaches the catch with no score changed and the row still
                    // visible.
                    JSONObject job = new JSONObject(jsonString);
                    String zhai = job.getString("zhai");
                    String meng = job.getString("meng");
                    String ran = job.getString("ran");
                    String fu = job.getString("fu");
                    String jian = job.getString("jian");
                    String ao = job.getString("ao");
                    resultCircleResultImageView.setZhaiScore(Integer.valueOf(zhai));
                    resultCircleResultImageView.setMengScore(Integer.valueOf(meng));
                    resultCircleResultImageView.setRanScore(Integer.valueOf(ran));

                    resultCircleResultImageView.setFuScore(Integer.valueOf(fu));
                    resultCircleResultImageView.setJianScore(Integer.valueOf(jian));
                    resultCircleResultImageView.setAoScore(Integer.valueOf(ao));
                    // A redraw is requested so the view paints the new scores.
                    resultCircleResultImageView.invalidate();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(user.getSkills()))
            {
                setSkillsLinearLayout(View.GONE);
            }
            else
            {
                setSkillsLinearLayout(View.VISIBLE);
                String skills = user.getSkills();// 以逗号分隔的技能
                // split(",") drops trailing empty strings, so "a,b," gives two skills. Only the
                // first three are shown and surplus views are set to GONE: for example, "a,b"
                // hides the third view.
                String[] skillsArray = skills.split(",");
                for (int i = 0; i < skillsTextViewsList.size(); i++)
                {
                    if (i < skillsArray.length)
                    {
                        skillsTextViewsList.get(i).setVisibility(View.VISIBLE);
                        skillsTextViewsList.get(i).setText(skillsArray[i]);
                    }
                    else
                    {
                        // 在所有技能显示完毕后 多余的放置隐藏
                        skillsTextViewsList.get(i).setVisibility(View.GONE);
                    }
                }
            }

            // 判断whole全部显示与否
            boolean isDisplayAttributesSkills = false;
            // The attributes and skills block shows when either value is non-empty, and its
            // divider follows it.
            if (TextUtils.isEmpty(user.getAttributes())
                    && TextUtils.isEmpty(user.getSkills()))
            {
                isDisplayAttributesSkills = false;
            }
            else
            {
                isDisplayAttributesSkills = true;
            }
            if (isDisplayAttributesSkills)
            {
                wholeAttributesSkillsLinearLayout.setVisibility(View.VISIBLE);
                wholeAttributesSkillsDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                wholeAttributesSkillsLinearLayout.setVisibility(View.GONE);
                wholeAttributesSkillsDivider.setVisibility(View.GONE);
            }

            // The signature and honmei rows each hide when their value is empty. Their shared
            // divider ends up following honmei.
            if (TextUtils.isEmpty(user.getSignature()))
            {
                setSigntrueLinearLayout(View.GONE);
            }
            else
            {
                signtrueTextView.setText(user.getSignature());
                setSigntrueLinearLayout(View.VISIBLE);
            }
            if (TextUtils.isEmpty(user.getHonmei()))
            {
                setHonmeiLinearLayout(View.GONE);
            }
            else
            {
                honmeiTextView.setText(user.getHonmei());
                setHonmeiLinearLayout(View.VISIBLE);
            }
            // The outer block shows when either value is non-empty. Unlike the other two blocks,
            // it has no divider toggled here.
            boolean isDisplayWholeSigtrueHonmei = false;
            if (TextUtils.isEmpty(user.getHonmei())
                    && TextUtils.isEmpty(user.getSignature()))
            {
                isDisplayWholeSigtrueHonmei = false;
            }
            else
            {
                isDisplayWholeSigtrueHonmei = true;
            }

            if (isDisplayWholeSigtrueHonmei)
            {
                wholeSigntrueHonmeiLinearLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                wholeSigntrueHonmeiLinearLayout.setVisibility(View.GONE);
            }

            // Runs on the first response and after an edit. It is skipped on pull-to-refresh
            // because reload cleared the flag.
            if (isNeedRefreshAvatar)
            {
                // With an empty URL, only the cover is requested, with the same drawable for every
                // state. The avatar view and its click listener are left as they were.
                if (TextUtils.isEmpty(user.getAvatarUrl()))
                {
                    ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
                            coverImageView, R.drawable.lan, R.drawable.lan,
                            R.drawable.lan);
                }
                else
                {
                    // The cover loads the avatar URL. Once the bitmap arrives, the cover is
                    // replaced by what BitmapUtils.doBlur returns for it.
                    ImageCacheManager.getInstance().getImageHasListener(
                            user.getAvatarUrl(), coverImageView,
                            R.drawable.lan, R.drawable.lan, R.drawable.lan,
                            new ImageLoadingListener()
                            {

                                @Override
                                public void onLoadingStarted(String imageUri,
                                        View view)
                                {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason)
                                {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap bitmap)
                                {

                                    coverImageView.setImageBitmap(BitmapUtils.doBlur(
                                            bitmap, 60, false));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                        View view)
                                {

                                }
                            });

                    // The click reads the avatar URL from the field when tapped, so it follows
                    // whichever user the callback last stored.
                    avatorImageView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(UserInfoActivity.this,
                                    NewsPictureViewActivity.class);
                            intent.putExtra("pictureUrl",
                                    UserInfoActivity.this.user.getAvatarUrl());
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    });
                    ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
                            avatorImageView, R.drawable.default_146px_dark,
                            R.drawable.default_146px_dark,
                            R.drawable.default_146px_dark);
                }
            }
            // The method ends with checkIsAllComplete like the list callbacks, although the
            // profile flag is not tested there.
            checkIsAllComplete();

        }

        @Override
        public void onErrorResponse(ErrorData errorData)
        {
            // In nickname mode the list loads are never started when the profile fails, so their
            // flags are set here too. Without this, the indicator would stay and reload's guard
            // would never open again.
            setUserInfoComplete(true);
            if (getUserInfoType == GET_USER_INFO_BY_NIKENAME)
            {
                setNewsComplete(true);
                setCommentComplete(true);
                setFollowTopicComplete(true);
            }
            checkIsAllComplete();
        }
    };
    /**
     * Row hidden for the viewer's own profile, both in initViews and once a nickname lookup proves
     * it.
     */
    private RelativeLayout wholeToolBarRelativeLayout;

    /**
     * Springs the cover back after release. Each message removes a tenth of the excess by integer
     * division and posts another message while more than 10 px remain. Example: an excess of 100
     * px goes 100, 90, 81, 73, 66, and so on, stopping at 10. The no-argument Handler runs on the
     * looper of the thread that creates the activity.
     */
    private Handler autoSetCoverLayoutHeightHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int distance = getCoverLayoutDistance();
            if (distance > 10)
            {
                setCoverLayoutHeight(coverUserInfomationRelativeLayout
                        .getLayoutParams().height - distance / 10);
            }
            // The check runs again after the shrink, so the chain stops on the step that brings
            // the excess to 10 px or less.
            if (getCoverLayoutDistance() > 10)
            {
                autoSetCoverLayoutHeightHandler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Receives the result of the block popup. Errors are ignored, so the follow controls then keep
     * their previous state.
     */
    private UserManager.PostBlackCallback postBlackCallback = new UserManager.PostBlackCallback()
    {

        @Override
        public void onErrorResponse(ErrorData errorData)
        {

        }

        @Override
        public void onBlackCallback(boolean isBlack)
        {
            // Acts only for other users: it broadcasts "refresh_user_data", records the new block
            // state on the loaded user and redraws the follow icon and label.
            if (!isMe)
            {
                // 刷新关注状态
                Intent refreshUserbroadcast = new Intent();
                refreshUserbroadcast.setAction("refresh_user_data");
                sendBroadcast(refreshUserbroadcast);
                user.setBlocked(isBlack);
                followImageView.setImageResource(getFollowResId());
                followTextView.setText(getFollowString());

                if (!isBlack)
                {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
                            UserInfoActivity.this, "次元", "解除拉黑成功",
                            1, null);
                    alertDialogHelper.setPositiveText("好的");
                    alertDialogHelper.show();
                }
                else
                {
                    AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
                            UserInfoActivity.this, "次元", "拉黑成功",
                            1, null);
                    alertDialogHelper.setPositiveText("好的");
                    alertDialogHelper.show();
                    // Blocking also deletes every stored conversation with this user. If any
                    // existed, it broadcasts "receiverMessage" through the application object.
                    List<LZConversation> list = DatabaseControl
                            .getConversationByUserId(user.getId());
                    if (list != null && list.size() > 0)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            DatabaseControl.deleteConversation(list.get(i));
                        }
                        Intent broadcast = new Intent();
                        broadcast.setAction("receiverMessage");
                        ErCiYuanApp.getInstance().sendBroadcast(broadcast);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the edit screen is handled. The edited user comes back in the
        // "user" extra and is replayed through getUserInfoCallback with avatar refresh turned back
        // on, so the whole profile is redrawn from it.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case UserInfoActivity.EDIT_USER_INFOMATION:
                    LZUser user = (LZUser)data.getSerializableExtra("user");
                    isNeedRefreshAvatar = true;

                    getUserInfoCallback.onResponse(user);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Request code used for the edit screen, matched in onActivityResult.
     */
    public static final int EDIT_USER_INFOMATION = 0;
}
