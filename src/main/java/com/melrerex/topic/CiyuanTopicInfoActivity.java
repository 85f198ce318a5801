/*
 * Shows the detail page of one topic and keeps it current. The topic arrives either whole as an
 * intent extra or by id, in which case TopicManager fetches it through TopicInfoCallback.
 * bindViews must run before fillTopicInfo, because filling writes into the bound view fields. Taps
 * go to small package-level listener classes that hold this activity and read its topic field or
 * call openTopicAction. A registered broadcast receiver either marks the page for reload on the
 * next onResume or closes it, and an edit result with request code 10000 replaces the topic.
 */
package com.melrerex.topic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;
import com.melrerex.model.LZTopicCategory;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.PopCategoryItemView;
import com.melrerex.util.DateUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.FollowTopicBar;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CiyuanTopicInfoActivity extends BaseActivity
{
    private ImageView      editButton;
    private ImageView      backButton;
    private RoundedImageView      attributeImage;

    private TextView topicIdText;
    private TextView privacyText;
    private TextView createTimeText;
    private View      createTimeDivider;
    private LinearLayout   createTimeLayout;
    private TextView      unfollowTopicText;
    private LinearLayout   invitePeopleLayout;
    private RelativeLayout topicInfoLayout;

    LinearLayout              memberLayout;
    HorizontalScrollView memberScrollView;

    private FollowTopicBar       followTopicBar;

    private LinearLayout categoryLayout;
    private LinearLayout categoryGroupLayout;
    private LinearLayout descriptionLayout;

    private LinearLayout           attributeLayout;
    private View                  attributeDivider;

    private LinearLayout           manageLayout;
    private View                  manageDivider;

    private View      descriptionDivider;

    private RoundedImageView      avatarImage;
    private TextView             followerCountText;
    private TextView             postCountText;
    private TextView             nameText;
    private TextView             descriptionText;
    private TextView             managerRuleText;

    private RoundedImageView      managerAvatarImage;
    private TextView             managerNameText;

    ImageView coverImage;
    private RefreshReceiver refreshReceiver;

    private LinearLayout       followerAvatarLayout;

    /**
     * Read by the listener classes and the receiver. It stays null until it comes from the intent
     * or the loader, and clearMemory sets it back to null.
     */
    LZTopic topic;

    /**
     * Id sent with the detail request. It starts at 0 and is taken from the "tid" extra, or copied
     * from the topic before a reload.
     */
    private long  topicId           = 0;

    /**
     * Created in bindViews, so loadTopicInfo may only run after the views are bound.
     */
    LZProgressDialog         progressDialog;
    /**
     * Stays 0 unless a tint manager exists; it then pushes the title bar down and enlarges the
     * cover area by the status bar's height.
     */
    private float                     statusBarHeight = 0f;

    /**
     * Set from the intent; when a whole topic is passed, true makes onCreate fetch fresh details
     * for it anyway.
     */
    private boolean                   needReloadDetail  = false;

    /**
     * Raised by RefreshReceiver and consumed in onResume, so a reload requested while another
     * screen is in front runs when this page returns.
     */
    private boolean pendingRefresh = false;

    /**
     * Created with this activity during construction and reused for every detail request.
     */
    private TopicManager.GetLZTopicCallback topicInfoCallback = new TopicInfoCallback(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topic_info_view);

        //Notification for refresh
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refreshTopicInfoAction");
        intentFilter.addAction("closeActivityForQuiteTopicAction");

        // Unregistered in onDestroy; RefreshReceiver.onReceive tells the two actions apart.
        this.registerReceiver(refreshReceiver, intentFilter);
        
        // Each extra replaces its field's default only when present, so a missing "tid" leaves
        // topicId at 0.
        if (getIntent().hasExtra("topic")) this.topic = (LZTopic) getIntent().getSerializableExtra("topic");
        if (getIntent().hasExtra("tid")) this.topicId = getIntent().getLongExtra("tid", 0L);
        if (getIntent().hasExtra("isNeedReloadMoreDetail")) this.needReloadDetail = getIntent().getBooleanExtra("isNeedReloadMoreDetail", false);

        // With a topic in hand, the page is drawn at once and reloaded if asked. Without one,
        // views are bound empty and the topic is fetched by the id from the intent.
        if (this.topic != null)
        {
            initViews();

            if (this.needReloadDetail)
            {
                // The reload uses the passed topic's own id, which overrides any "tid" extra.
                this.topicId = this.topic.getId();
                loadTopicInfo();
            }
        }
        else
        {
            // Only bindViews runs here, since fillTopicInfo does nothing while topic is null.
            bindViews();
            loadTopicInfo();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The flag is cleared before loading, so one broadcast causes one reload. A topic dropped
        // by clearMemory skips the reload.
        if (this.pendingRefresh)
        {
            this.pendingRefresh = false;
            if (this.topic != null)
            {
                loadTopicInfo();
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Setting the field to null after unregistering makes any second pass skip the call.
        if (this.refreshReceiver != null)
        {
            this.unregisterReceiver(this.refreshReceiver);
            this.refreshReceiver = null;
        }

    }

    /**
     * Binding must come first because fillTopicInfo writes into the bound view fields.
     */
    private void initViews()
    {
        bindViews();
        fillTopicInfo();
    }

    private void loadTopicInfo()
    {
        // progressDialog comes from bindViews; both onCreate paths bind views before reaching
        // here.
        showProgressDialog(progressDialog, true);
        TopicManager.getInstance().getTopicDetail(this.topicId, topicInfoCallback);
    }

    /**
     * Looks up the views this page uses, sizes the header from screen metrics and attaches the
     * listeners. It must run once before any fill or load.
     */
    private void bindViews()
    {
        this.topicIdText = (TextView) findViewById(R.id.tv_topic_id);

        this.progressDialog = new LZProgressDialog(this);

        this.unfollowTopicText = (TextView) findViewById(R.id.tv_un_follow_topic);
        this.followTopicBar = (FollowTopicBar)findViewById(R.id.follow_topic_bar);
        this.invitePeopleLayout = (LinearLayout) findViewById(R.id.ll_invite_people_follow_topic);

        this.privacyText = (TextView) findViewById(R.id.tv_topic_is_private);
        this.createTimeText = (TextView) findViewById(R.id.tv_create_topic_time);
        this.createTimeDivider = findViewById(R.id.v_divider_topic_create_time);
        this.createTimeLayout = (LinearLayout) findViewById(R.id.ll_create_topic_time);

        this.editButton = (ImageView) findViewById(R.id.iv_edit);
        this.backButton = (ImageView) findViewById(R.id.iv_back);

        this.topicInfoLayout = (RelativeLayout) findViewById(R.id.rl_topic_info);
        this.coverImage = (ImageView) findViewById(R.id.iv_cover);
        this.managerRuleText = (TextView) findViewById(R.id.tv_manager_rule);

        this.categoryGroupLayout = (LinearLayout) findViewById(R.id.ll_category_group);
        this.memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        this.categoryLayout = (LinearLayout) findViewById(R.id.ll_category);

        this.attributeDivider = findViewById(R.id.v_divider_attribute);
        this.attributeImage = (RoundedImageView) findViewById(R.id.riv_attribute);

        this.memberScrollView = (HorizontalScrollView) findViewById(R.id.hs_member);

        this.manageDivider = findViewById(R.id.v_divider_manage);
        this.manageLayout = (LinearLayout) findViewById(R.id.ll_manage);

        this.nameText = (TextView) findViewById(R.id.tv_topic_name);
        this.avatarImage = (RoundedImageView) findViewById(R.id.riv_avatar);

        this.followerCountText = (TextView) findViewById(R.id.tv_follower_count);
        this.postCountText = (TextView) findViewById(R.id.tv_post_count);

        this.descriptionText = (TextView) findViewById(R.id.tv_description);

        this.managerAvatarImage = (RoundedImageView) findViewById(R.id.riv_manager);
        this.managerNameText = (TextView) findViewById(R.id.tv_manage_name);

        this.attributeLayout = (LinearLayout) findViewById(R.id.ll_attribute);
        this.descriptionLayout = (LinearLayout) findViewById(R.id.ll_description);
        this.descriptionDivider = findViewById(R.id.v_divider_description);

        followTopicBar.setAlpha(0.9f);

        // When a tint manager exists, the status bar turns transparent and the title bar gets a
        // top margin equal to the bar's height, so the bar does not cover it.
        if (getTintManager() != null)
        {
            getTintManager().setStatusBarTintColor(getResources().getColor(R.color.transparent));
            statusBarHeight = UIHelper.getStatusBarHeight(this);
            RelativeLayout.LayoutParams titleBarLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.rl_title_bar).getLayoutParams();
            titleBarLayoutParams.topMargin = (int) statusBarHeight;
            findViewById(R.id.rl_title_bar).setLayoutParams(titleBarLayoutParams);
        }
        //头像
        float headWidth = Define.screenWidth/5;
        // The avatar is a square one fifth of the screen width, so a 1080-pixel-wide screen gives
        // 216 by 216.
        LinearLayout.LayoutParams avatarLayoutParams = (LinearLayout.LayoutParams) avatarImage.getLayoutParams();
        avatarLayoutParams.width = (int)headWidth;
        avatarLayoutParams.height = (int)headWidth;
        avatarImage.setLayoutParams(avatarLayoutParams);

        //圈子封面
        int infoHeight = (int)(Define.screenHeight/3 + statusBarHeight);
        // The cover area is a third of the screen height plus the status bar height, e.g. 1920 / 3
        // + 72 = 712 pixels.
        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) topicInfoLayout.getLayoutParams();
        infoLayoutParams.height = infoHeight;
        topicInfoLayout.setLayoutParams(infoLayoutParams);

        // Long-pressing the description copies its text through ToolUtil.
        ToolUtil.setTextViewLongClickCopyText(descriptionText);
        // Each listener keeps this activity and reads its topic at tap time, so listeners attached
        // before loading act on whatever topic exists when tapped.
        followTopicBar.setOnClickListener(new FollowClickListener(this));
        unfollowTopicText.setOnClickListener(new UnfollowClickListener(this));
        invitePeopleLayout.setOnClickListener(new InviteClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        editButton.setOnClickListener(new EditClickListener(this));
        managerRuleText.setOnClickListener(new ManagerRuleClickListener(this));
        manageLayout.setOnClickListener(new ManagerClickListener(this));
        memberLayout.setOnClickListener(new MemberLayoutClickListener(this));

        // The scroll view and every follower avatar share one click listener and one touch
        // listener. The click listener leads to openTopicAction, like the member row.
        memberScrollView.setOnClickListener(this.clickListener);
        attributeLayout.setOnClickListener(new AttributeClickListener(this));

        memberScrollView.setOnTouchListener(this.touchListener);
        memberLayout.setOnTouchListener(this.touchListener);
    }

    /**
     * The launcher gets the display name before the key, the reverse of this method's parameter
     * order, and 0 as its last argument.
     */
    private void openAttributeCircle(String key,String name)
    {
        ActivityLauncher.startToCiyuanListTopicByAttributeOrCategoryActivity((Context) this, name, key, 0);
    }

    // Lets listeners outside this class reach the private method above
    static void openAttributeCircle(CiyuanTopicInfoActivity activity, String key, String name)
    {
        activity.openAttributeCircle(key, name);
    }


    /**
     * The signed-in user's id comes from AppSettings, with -1 when absent. Only the topic's
     * manager gets the member manager screen; everyone else gets the follower list for this topic,
     * opened with 4 as the last argument.
     */
    final void openTopicAction()
    {
        if (this.topic == null)
        {
            UIHelper.ToastBadMessage(R.string.toast_empty_ciyo);
        }
        else
        {
            long uid = AppSettings.getLong("uid", -1L);
            if(this.topic.getManager()!= null && this.topic.getManager().getId() == uid)
            {
                ActivityLauncher.startToTopicMemberManagerActivity(this, this.topic);
            }else
            {
                ActivityLauncher.startToListMyFollowActivity(this, this.topic.getId(), 4);
            }

        }
    }


    /**
     * Does nothing while topic is null, and needs bindViews to have run.
     */
    final void fillTopicInfo()
    {
        if (this.topic != null)
        {
            // The cover is requested at 115 by 70 density units, e.g. 230 by 140 pixels at density
            // 2, with loading and no-cover placeholders and an AvatarLoadCallback.
            ImageCacheManager.getInstance().displayImage(this.topic.getIndexUrl(),(int) (115 * Define.density),(int) (70 * Define.density) , avatarImage, R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover, new AvatarLoadCallback(this));
            // Appending "" turns the count into text.
            this.followerCountText.setText(this.topic.getFollowersCount() + "");
            this.postCountText.setText("发布:" + this.topic.getPostsCount());
            this.nameText.setText(this.topic.getTitle() == null ? "" : this.topic.getTitle());

            updateFollowState();

            // With no manager, the manager row and its divider are hidden; this method never makes
            // them visible again.
            if (this.topic.getManager() != null)
            {
                ImageCacheManager.getInstance().displayImage(this.topic.getManager().getAvatarUrl(), this.managerAvatarImage, R.drawable.default_146px_dark, R.drawable.default_146px_dark,R.drawable.default_146px_dark);
                this.managerNameText.setText(this.topic.getManager().getNickName());
            }else
            {
                this.manageLayout.setVisibility(View.GONE);
                this.manageDivider.setVisibility(View.GONE);
            }

            this.topicIdText.setText(String.valueOf(this.topic.getId()));

            showDescription();

            // An empty attribute hides the row. Each of the six known labels picks its drawable,
            // and an unknown label leaves the row visible with its existing image.
            if (TextUtils.isEmpty(this.topic.getAttribute()))
            {
                this.attributeLayout.setVisibility(View.GONE);
                this.attributeDivider.setVisibility(View.GONE);
            }
            else
            {
                this.attributeLayout.setVisibility(View.VISIBLE);
                this.attributeDivider.setVisibility(View.VISIBLE);

                String attr= this.topic.getAttribute();
                if(attr.equals("萌"))
                {
                    this.attributeImage.setImageResource(R.drawable.meng);
                }
                else if(attr.equals("燃"))
                {
                    this.attributeImage.setImageResource(R.drawable.ran);
                }
                else if(attr.equals("宅"))
                {
                    this.attributeImage.setImageResource(R.drawable.zhai);
                }
                else if(attr.equals("傲"))
                {
                    this.attributeImage.setImageResource(R.drawable.ao);
                }
                else if(attr.equals("贱"))
                {
                    this.attributeImage.setImageResource(R.drawable.jian);
                }
                else if(attr.equals("腐"))
                {
                    this.attributeImage.setImageResource(R.drawable.fu);
                }
            }

            // Only the first category is shown, wrapped by buildCategory. With none, the whole
            // category row and its divider are hidden.
            if(this.topic.getCategories()!= null && this.topic.getCategories().size()>0)
            {
                // Clearing first keeps a second fill from stacking another category view.
                this.categoryGroupLayout.removeAllViews();
                PopCategoryItemView popCategoryItemView = new PopCategoryItemView(this);
                popCategoryItemView.bindCategories((this.topic.getCategories().size() > 0) ? this.buildCategory(this.topic.getCategories().get(0)) : null, null);
                popCategoryItemView.setTextViewColor(getResources().getColor(R.color.timeline_top));
                popCategoryItemView.applySingleStyle();
                this.categoryGroupLayout.addView(popCategoryItemView);
            }
            else
            {
                this.categoryLayout.setVisibility(View.GONE);
                findViewById(R.id.v_divider_topic_category).setVisibility(View.GONE);
            }

            this.createTimeText.setText(DateUtil.timeDistanceStringForSpeCialYear(this.topic.getCreateTime()));

            // Shows one of two fixed labels, chosen by isPrivate().
            this.privacyText.setText(this.topic.isPrivate() ? "非公开" : "公开");

            showNewestFollowers();
        }
    }

    /**
     * A followed topic hides the follow bar and shows the invite row. An unfollowed one shows the
     * bar and leaves room for it below the privacy divider. The unfollow text ends up hidden
     * either way.
     */
    final void updateFollowState()
    {
        if (this.topic != null)
        {
            if (this.topic.isFollowed())
            {
                this.followTopicBar.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) findViewById(R.id.v_divider_topic_is_private).getLayoutParams()).bottomMargin = 0;

                this.unfollowTopicText.setVisibility(View.GONE);
                this.invitePeopleLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                ((LinearLayout.LayoutParams) findViewById(R.id.v_divider_topic_is_private).getLayoutParams()).bottomMargin = (int) (40 * Define.density + 0.5F);

                // The margin set just above is 40 units rounded to the nearest pixel, e.g. 40 × 3
                // + 0.5 = 120.5, cut to 120 at density 3. It is written into the divider's
                // existing layout params.
                this.followTopicBar.setVisibility(View.VISIBLE);
                this.unfollowTopicText.setVisibility(View.GONE);
                this.invitePeopleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a category holding only a name, an empty description and the picture id that Define
     * maps the name to.
     */
    private LZTopicCategory buildCategory(String categoryName)
    {
        LZTopicCategory category = new LZTopicCategory();
        category.setName(categoryName);
        category.setDescription("");
        category.setPictureId(Define.getCategoryPictureId(categoryName));

        return category;
    }

    /**
     * Shows at most six newest followers as avatars inside the member scroll view. The inner row
     * is created once and cleared on each call, so repeated fills replace the avatars rather than
     * append. It is called only from fillTopicInfo, after the topic null check.
     */
    private void showNewestFollowers()
    {
        if (this.topic.getNewestFollowers() != null)
        {
            if(followerAvatarLayout == null)
            {
                followerAvatarLayout = new LinearLayout(this);
                followerAvatarLayout.setOrientation(LinearLayout.HORIZONTAL);
                followerAvatarLayout.setGravity(Gravity.CENTER_VERTICAL);
                memberScrollView .addView(followerAvatarLayout);
            }

            followerAvatarLayout.removeAllViews();

            List<LZUser> newestFollowers = this.topic.getNewestFollowers();

            int i = 0;
            // Caps the row at six, so ten followers show six and four show four.
            int len = newestFollowers.size() > 6 ? 6 : newestFollowers.size();

            while (i < len)
            {
                View view = LayoutInflater.from(this).inflate(R.layout.topic_detail_head_view_recend_user_item, null);
                RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.riv_avatar);
                // The first avatar's group is narrowed to 34 units and its image pinned left, e.g.
                // 34 × 3 + 0.5 = 102.5, cut to 102 pixels at density 3.
                if (i == 0)
                {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((RelativeLayout) view.findViewById(R.id.rl_avatar_group)).getLayoutParams();
                    params.width = (int) (34.0F * Define.density + 0.5F);

                    RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imageView.setLayoutParams(avatarParams);
                }

                // A badge marks the follower whose id equals the manager's id.
                if(this.topic.getManager()!=null && this.topic.getManager().getId() == newestFollowers.get(i).getId())
                {
                    ((ImageView) view.findViewById(R.id.iv_topic_manage)).setVisibility(View.VISIBLE);
                }

                ImageCacheManager.getInstance().displayImage(newestFollowers.get(i).getAvatarUrl(), imageView, R.drawable.default_250, R.drawable.default_250,R.drawable.default_250);

                // Tapping any avatar leads to openTopicAction through the shared listener.
                view.setOnClickListener(this.clickListener);
                view.setOnTouchListener(this.touchListener);
                followerAvatarLayout.addView(view);
                i++;

            }
        }
    }

    /**
     * Drops the topic to free memory.
     */
    @Override
    protected void clearMemory()
    {
        this.topic = null;
    }

    @Override
    protected void reLoadAfterMemory()
    {

    }

    /**
     * Field initializers run during construction, before onCreate, so both listeners exist when
     * bindViews and showNewestFollowers attach them.
     */
    private View.OnClickListener clickListener = new TopicClickListener(this);
    private View.OnTouchListener touchListener = new TouchListener(this);

    /**
     * Hides the description row and its divider when the text is empty, and otherwise shows the
     * text. It is called from fillTopicInfo and after an edit.
     */
    private void showDescription()
    {
        if (TextUtils.isEmpty(this.topic.getDescription()))
        {
            this.descriptionLayout.setVisibility(View.GONE);
            this.descriptionDivider.setVisibility(View.GONE);
        }
        else
        {
            this.descriptionText.setText(this.topic.getDescription());
            this.descriptionLayout.setVisibility(View.VISIBLE);
            this.descriptionDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results with RESULT_OK are handled.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // 10000 is the request code EditClickListener uses when opening the editor.
                case 10000:
                    if (data.hasExtra("topic"))
                    {
                        // The edited topic replaces the current one, but only the cover image and
                        // the description are redrawn here.
                        this.topic = (LZTopic) data.getSerializableExtra("topic");

                        ImageCacheManager.getInstance().displayImage(topic.getIndexUrl(),(int) (115 * Define.density),(int) (70 * Define.density),  this.avatarImage, R.drawable.topic_loading, R.drawable.topic_no_cover, R.drawable.topic_no_cover);

                        showDescription();
                    }
                    break;
            }
        }
    }


    /**
     * Acts only on broadcasts whose "tid" matches the shown topic. With no topic or a different
     * id, the broadcast is ignored.
     */
    private class RefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("refreshTopicInfoAction"))
            {
                if (intent.hasExtra("tid"))
                {
                    long tid = intent.getLongExtra("tid", 0);
                    if ((CiyuanTopicInfoActivity.this.topic != null) && (CiyuanTopicInfoActivity.this.topic.getId() == tid))
                    {
                        CiyuanTopicInfoActivity.this.topicId = CiyuanTopicInfoActivity.this.topic.getId();
                        // The reload waits for onResume instead of running here.
                        CiyuanTopicInfoActivity.this.pendingRefresh = true;
                    }
                }

            } else if (intent.getAction().equals("closeActivityForQuiteTopicAction")) {
                if (intent.hasExtra("tid"))
                {
                    long tid = intent.getLongExtra("tid", 0);
                    if ((CiyuanTopicInfoActivity.this.topic != null) && (CiyuanTopicInfoActivity.this.topic.getId() == tid))
                    {
                        // A close broadcast for this topic ends the page.
                        CiyuanTopicInfoActivity.this.finish();
                    }
                }

            }
        }
    }

    /**
     * Logs a "readuser" event, then opens the profile of the held user.
     */
    private class AvatarClickListener implements View.OnClickListener
    {

        CiyuanTopicInfoActivity activity;
        private LZUser user;

        public void onClick(View v)
        {
            MobclickAgent.onEvent(activity, "readuser");
            ActivityLauncher.startToUserInfoActivity(activity, user.getId());
        }
    }

    
}
