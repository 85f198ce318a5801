/*
 * Shows one recommended user as an avatar, a nickname and a reason line. setUser fills the views
 * and stores the user in a field. The click listeners read that field when a click happens.
 * Clicking the avatar or anywhere else on the view logs a "readuser" analytics event and opens
 * UserInfoActivity with the user's id as "uid".
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * Single recommend user view .
 * 
 */
public class CiyuanRecommenUserItemView extends LinearLayout {

    private RoundedImageView avatarRoundedImageView;
    private TextView nicknameTextView;
    private TextView reasonTextView;
    /**
     * Read at click time rather than captured, so a later setUser call changes which user the
     * existing listeners open.
     */
    private LZUser lzUser;
    private Context context;

    public CiyuanRecommenUserItemView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_user_item_view, null);
        // The item is inflated with a null parent, so its size comes from these explicit
        // MATCH_PARENT params.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {

        initViews();
    }

    private void initViews() {
        avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        nicknameTextView = (TextView) findViewById(R.id.tv_nickname);
        reasonTextView = (TextView) findViewById(R.id.tv_reason);
    }

    /**
     * The user must be non-null; its avatar URL, nickname and reason are read right away.
     */
    public void setUser(LZUser user) {
        lzUser = user;
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatarRoundedImageView,
                R.drawable.postal_bg2, R.drawable.postal_bg2, R.drawable.postal_bg2);
        nicknameTextView.setText(user.getNickName());
        // The avatar has its own listener, which consumes clicks on it; the view-level listener
        // below handles the rest of the item with the same effect.
        avatarRoundedImageView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("uid", lzUser.getId());
                context.startActivity(intent);
            }
        });
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "readuser");
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("uid", lzUser.getId());
                context.startActivity(intent);
            }
        });
        reasonTextView.setText(user.getReason());
    }

}
