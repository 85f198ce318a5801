/*
 * A leaderboard row that inflates its layout into itself and, when setRankUser is called, shows
 * one user's rank, crown, score, follow counts and avatar. Tapping the row opens that user's
 * profile. The constructor inflates the layout and then looks up the child views, so setRankUser
 * can only be called after construction.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.view.RoundedImageView;

public class RankListItemView extends LinearLayout {

    /**
     * Kept so the click listener set in setRankUser can start the profile activity.
     */
    private Context context;
    private RoundedImageView avatarRoundedImageView;
    private TextView userNameTextView;
    private TextView scoreTextView;
    private TextView quanTextView;
    private TextView fenTextView;
    private TextView tipsTextView;
    private TextView rankNumberTextView;
    private ImageView crownImageView;


    public RankListItemView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The null root means the layout's own root layout params are ignored, so the next line
        // sets them with MATCH_PARENT on both axes.
        View rankUserItemView = layoutInflater.inflate(R.layout.rank_user_list_item_view, null);

        addView(rankUserItemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This must run after addView, because findViewById only searches children that are
        // already attached to this view; run earlier, every lookup would return null.
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        rankNumberTextView = (TextView) findViewById(R.id.tv_rank_number);
        avatarRoundedImageView = (RoundedImageView) findViewById(R.id.rv_avatar);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        scoreTextView = (TextView) findViewById(R.id.tv_score);
        quanTextView = (TextView) findViewById(R.id.tv_quan);
        fenTextView = (TextView) findViewById(R.id.tv_fen);
        tipsTextView = (TextView) findViewById(R.id.tv_tips);
        crownImageView = (ImageView) findViewById(R.id.iv_crown);
    }
    
    /**
     * Appends the friend count and the follower count to short fixed labels in the two count
     * views.
     */
    private void setIntroString(final LZUser user){
        String followString = "圈: "+user.getFriendCount();
        String followMeString = "粉: "+user.getFollowersCount();
        
        quanTextView.setText(followString);
        fenTextView.setText(followMeString);
    }


    /**
     * The rank is compared as a string, so only exactly "1", "2" or "3" get the gold, silver or
     * bronze crown and the highlight colour. Any other value, such as "4" or "01", hides the crown
     * and uses the hint colour. Each branch sets both the visibility and the colour, so an earlier
     * call cannot leave a crown showing.
     */
    public void setRankUser(final String number, final LZUser user, final int type) {
        if (number.equals("1")) {
                crownImageView.setVisibility(View.VISIBLE);
                rankNumberTextView.setTextColor(getResources().getColor(R.color.timeline_top));
                crownImageView.setImageResource(R.drawable.crown);
        }else if (number.equals("2")) {
            crownImageView.setVisibility(View.VISIBLE);
            rankNumberTextView.setTextColor(getResources().getColor(R.color.timeline_top));
            crownImageView.setImageResource(R.drawable.crown_silver_48);
    }else if (number.equals("3")){
        crownImageView.setVisibility(View.VISIBLE);
        rankNumberTextView.setTextColor(getResources().getColor(R.color.timeline_top));
        crownImageView.setImageResource(R.drawable.crown_bronze_48);
    } else{
            // INVISIBLE rather than GONE keeps the crown's space, so row layouts line up whatever
            // the rank.
            crownImageView.setVisibility(View.INVISIBLE);
            rankNumberTextView.setTextColor(getResources().getColor(R.color.hint_color));
    }
        // A type that matches none of the four constants leaves the tips view with whatever text
        // it already had.
        switch (type) {
        case CiyuanRankListActivity.RANK_POST_TYPE:
            tipsTextView.setText("最新发帖");
            break;
        case CiyuanRankListActivity.RANK_FOLLOWED_TYPE:
            tipsTextView.setText("最新增粉");
            break;
        case CiyuanRankListActivity.RANK_COMMENT_TYPE:
            tipsTextView.setText("最新评论");
            break;
        case CiyuanRankListActivity.RANK_IMAGE_COMMENT_TYPE:
            tipsTextView.setText("最新改图");
            break;
        default:
            break;
        }

        setIntroString(user);
        rankNumberTextView.setText(number);
        userNameTextView.setText(user.getNickName());
        scoreTextView.setText(user.getRankingScore());
        // The same placeholder drawable is passed for all three image-state arguments of the cache
        // manager.
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
                R.drawable.default_146px_dark);

        setBackgroundDrawable(getResources().getDrawable(R.drawable.item_click_selector));

        // Every call replaces the listener, so a click always opens UserInfoActivity with the
        // "uid" of the user from the latest call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("uid", user.getId());
                context.startActivity(intent);
            }
        });
    }
}
