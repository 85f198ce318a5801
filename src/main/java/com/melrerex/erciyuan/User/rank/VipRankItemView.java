/*
 * One row of a ranking list, built by inflating its layout into this LinearLayout. The constructor
 * finds the child views and sizes the avatar once. bind then fills the views from a user and the
 * row's position, and keeps that user for the two click listeners. Tapping the row or the avatar
 * opens the user's info card, and tapping follow sends a follow request and hides the button.
 */
package com.melrerex.erciyuan.User.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.RoundedImageView;

public class VipRankItemView extends LinearLayout {

    private Context context;
    private TextView rankView;
    private TextView followView;
    private RoundedImageView avatarView;
    private TextView nickNameView;
    private TextView describeView;
    private TextView levelView;
    private TextView userIdView;
    private LZUser user;
    private RelativeLayout rightOptionLayout;

    public VipRankItemView(Context context) {
        super(context);
        this.context = context;
        // attachToRoot is false so the inflated layout is added here with explicit params that
        // stretch it to full width.
        addView(LayoutInflater.from(context).inflate(R.layout.vip_rank_item_view, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initialize();
    }

    private void initialize() {
        findViews();
    }

    private void findViews() {
        rankView = (TextView) findViewById(R.id.tv_rank);
        followView = (TextView) findViewById(R.id.tv_follow);
        avatarView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        nickNameView = (TextView) findViewById(R.id.tv_user_name);
        userIdView = (TextView) findViewById(R.id.tv_user_id);
        describeView = (TextView) findViewById(R.id.tv_describe);
        levelView = (TextView) findViewById(R.id.tv_user_level);
        rightOptionLayout = (RelativeLayout) findViewById(R.id.rl_right_option);

        // Avatar grows with the screen height, but never below 32dp
        float avatarSize = 0.0699F * UIHelper.getScreenHeightPix(getContext());
        // For example, a screen 1920 px tall gives 0.0699 × 1920 ≈ 134 px; at a density of 3, 32dp
        // is 96 px, so 134 px is applied. Otherwise the layout's own size stays.
        if (avatarSize > 32.0F * Define.density) {
            // LayoutParams here is LinearLayout's, so the avatar's parent in the layout must be a
            // LinearLayout or this cast fails.
            LayoutParams params = (LayoutParams) avatarView.getLayoutParams();
            params.width = (int) avatarSize;
            params.height = (int) avatarSize;
            avatarView.setLayoutParams(params);
        }
        followView.setOnClickListener(followClickListener);
    }

    public void bind(LZUser user, int position) {
        // Kept for the click listeners, which act on whichever user was bound last.
        this.user = user;
        if (TextUtils.isEmpty(user.getNickName())) {
            nickNameView.setText("");
        } else {
            nickNameView.setText(user.getNickName());
        }
        if (user.isFollowed()) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
        }
        ToolUtil.setUserLevel(levelView, user);
        describeView.setText(String.format("粉丝%1$s人", user.getFollowersCount()));
        // Ranks are 1-based, so position 0 shows 1.
        rankView.setText(String.valueOf(position + 1));
        avatarView.setOnClickListener(avatarClickListener);
        setOnClickListener(avatarClickListener);
        // Rows are recycled, so the last branch clears any medal background left over from a
        // top-three row. rankView's parent must be a LinearLayout for these casts to work.
        if(position == 0) {
            ((LinearLayout) rankView.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_jin_icon));
        } else if(position == 1){
            ((LinearLayout) rankView.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_yin_icon));
        } else if(position == 2){
            ((LinearLayout) rankView.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.rank_tong_icon));
        } else {
            ((LinearLayout) rankView.getParent()).setBackgroundDrawable(null);
        }
        ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(),
                avatarView,
                R.drawable.default_146px_light,
                R.drawable.default_146px_light,
                R.drawable.default_146px_light
        );
        avatarView.setShowCertificationIcon(user.isCertificate(), 15);
    }

    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // user is null until bind has run, so a click before that does nothing.
            if (user != null) {
                UserManager.getInstance().followUser(String.valueOf(user.getId()), (com.melrerex.base.manager.BaseManager.OperationCallback) null);
                // The flag is set and the button hidden without waiting for the request, since no
                // callback is passed; rebinding this same user object keeps the button hidden.
                user.setFollowed(true);
                followView.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When loginIfVistor returns true, the info card is not opened.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            if (user != null) {
                InfoCardManager.launch(context, user.getId());
            }
        }
    };

}
