/*
 * Renders a podium of the top three users of one ranking, with a crown and a score ribbon placed
 * around the first user's avatar. The constructor inflates the layout and looks up the child views
 * once. A global-layout listener positions the crown and ribbon from the first avatar's measured
 * position. setRankUser then fills in the three avatars and the ribbon text, and picks a ribbon
 * colour, caption and click target from the rank type. setRankUser can be called again; each call
 * replaces the ribbon text, background, caption and click listener.
 */
package com.melrerex.topic;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;
import com.melrerex.view.RoundedImageView;

import java.util.List;

/**
 * User rank view .
 * 
 */
public class CiyuanRankUserView extends LinearLayout {

    /**
     * Positioned and revealed by the global-layout listener in initViews; its visibility also
     * serves as the "already positioned" flag.
     */
    private ImageView crownImageView;

    /**
     * First-place avatar; its measured width and position drive the crown and ribbon placement.
     */
    private RoundedImageView topUserRoundedImageView;
    private RelativeLayout topUserLayout;
    private RoundedImageView secondRoundedImageView;
    private RoundedImageView thirdRoundedImageView;
    /**
     * Shows the leader's score followed by a rank-specific suffix, with only the score coloured.
     */
    private TextView ribbonTextView;
    private LinearLayout ribbonLayout;
    private TextView tipsTextView;
    /**
     * Kept so the click listeners can start CiyuanRankListActivity from this view's context.
     */
    private Context context;

    /**
     * Values accepted as rankType by setRankUser; any other value leaves the ribbon, caption and
     * click listener unchanged.
     */
    public final static int ATTRACT_FOLLOW_RANK = 0;// 吸粉榜
    public final static int SEND_POST_RANK = 1;// 发帖榜
    public final static int IMAGE_COMMENT_RANK = 2;// 改图榜
    public final static int COMMENT_RANK = 3;// 评论榜

    public CiyuanRankUserView(Context context) {
        this(context, null);
    }

    public CiyuanRankUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with a null parent, so the layout params of the XML root are dropped; the
        // explicit MATCH_PARENT params on the next line replace them.
        View view = LayoutInflater.from(context).inflate(R.layout.rank_user_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The child views only exist after addView, so the lookups in init must come after it.
        init();
    }

    private void init() {
        initViews();

    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        crownImageView = (ImageView) findViewById(R.id.iv_crown);
        topUserRoundedImageView = (RoundedImageView) findViewById(R.id.rv_first);
        topUserLayout = (RelativeLayout) findViewById(R.id.rl_top_user_layout);
        secondRoundedImageView = (RoundedImageView) findViewById(R.id.rv_second);
        thirdRoundedImageView = (RoundedImageView) findViewById(R.id.rv_third);

        ribbonTextView = (TextView) findViewById(R.id.tv_ribbon_friend);
        ribbonLayout = (LinearLayout) findViewById(R.id.ll_ribbon_layout);
        tipsTextView = (TextView) findViewById(R.id.tv_tips);

        // The listener is never removed, so it runs on every layout pass; the visibility check
        // inside keeps the positioning to a single pass.
        ViewTreeObserver viewTreeObserver = topUserRoundedImageView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // After the first pass makes the crown VISIBLE, later passes skip this block, so
                // the margins are computed once from the first measured layout.
                if (crownImageView.getVisibility() != View.VISIBLE) {
                    float width = topUserRoundedImageView.getWidth();
                    float x = topUserRoundedImageView.getX();
                    float y = topUserRoundedImageView.getY();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) crownImageView
                            .getLayoutParams();
                    // Offsets are derived from the avatar's position in its parent, for example y
                    // = 40 px at density 2 gives a top margin of 20 + 4 = 24 px.
                    layoutParams.topMargin = Math.round(y / 2) + (int) (2 * Define.DENSITY);
                    // For example x = 100 px gives a right margin of 50 px.
                    layoutParams.rightMargin = Math.round(x / 2);
                    crownImageView.setLayoutParams(layoutParams);
                    crownImageView.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) ribbonLayout
                            .getLayoutParams();
                    // The cast happens before the division, so this is integer halving: y = 41.0
                    // gives 41 / 2 = 20, then + 5 dp (10 px at density 2) = 30 px.
                    layoutParams2.bottomMargin = (int) y / 2 + (int) (5 * Define.DENSITY);
                    // The ribbon is 6 dp wider than the avatar, for example 146 px + 12 px = 158
                    // px at density 2.
                    layoutParams2.width = (int) width + (int) (6 * Define.DENSITY);
                    ribbonLayout.setLayoutParams(layoutParams2);
                    ribbonLayout.setVisibility(View.VISIBLE);
                    Log.i("Rank", "x:" + String.valueOf(x) + "---y" + String.valueOf(y));
                }
            }
        });

    }

    // 根据榜单的类型更新自己的样式
    public void setRankUser(List<LZUser> rankLzUsers, int rankType) {

        // Needs at least three users because the podium always reads indices 0 to 2; with fewer
        // users or null, the call returns and nothing on screen changes.
        if (rankLzUsers == null || rankLzUsers.size() < 3) {
            return;
        }

        // The same default drawable is passed in all three drawable slots of getImage for each
        // avatar.
        ImageCacheManager.getInstance().getImage(rankLzUsers.get(0).getAvatarUrl(), topUserRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

        ImageCacheManager.getInstance().getImage(rankLzUsers.get(1).getAvatarUrl(), secondRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

        ImageCacheManager.getInstance().getImage(rankLzUsers.get(2).getAvatarUrl(), thirdRoundedImageView,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
        // Only the leader's score is shown; it is also the span length used in every case below.
        String number = rankLzUsers.get(0).getRankingScore();
        switch (rankType) {
        case ATTRACT_FOLLOW_RANK:
            String numberString1 = new StringBuilder(String.valueOf(number)).append("增粉").toString();
            SpannableString spannableString1 = new SpannableString(numberString1);
            // Colours the characters from 0 to number.length(), which is only the score part: a
            // score of "128" colours indices 0 to 2, and the suffix keeps the default colour.
            spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.explore_yellow)), 0,
                    number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ribbonTextView.setText(spannableString1);
            ribbonLayout.setBackgroundResource(R.drawable.ribbon_green);
            tipsTextView.setText("吸粉狂魔");

            // Each case installs a new listener on the whole view, replacing the one from any
            // earlier call; the rank type is passed to the list screen through the "type" extra.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CiyuanRankListActivity.class);
                    intent.putExtra("type", CiyuanRankListActivity.RANK_FOLLOWED_TYPE);
                    context.startActivity(intent);
                }
            });
            break;

        case SEND_POST_RANK:
            String numberString2 = new StringBuilder(String.valueOf(number)).append("发帖").toString();
            SpannableString spannableString2 = new SpannableString(numberString2);
            spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.explore_yellow)), 0,
                    number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ribbonTextView.setText(spannableString2);
            ribbonLayout.setBackgroundResource(R.drawable.ribbon_pink);
            tipsTextView.setText("发帖机器");

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CiyuanRankListActivity.class);
                    intent.putExtra("type", CiyuanRankListActivity.RANK_POST_TYPE);
                    context.startActivity(intent);
                }
            });
            break;
        case IMAGE_COMMENT_RANK:
            String numberString3 = new StringBuilder(String.valueOf(number)).append("改图").toString();
            SpannableString spannableString3 = new SpannableString(numberString3);
            spannableString3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.explore_yellow)), 0,
                    number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ribbonTextView.setText(spannableString3);
            ribbonLayout.setBackgroundResource(R.drawable.ribbon_blue);
            tipsTextView.setText("毁图绅士");

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CiyuanRankListActivity.class);
                    intent.putExtra("type", CiyuanRankListActivity.RANK_IMAGE_COMMENT_TYPE);
                    context.startActivity(intent);
                }
            });
            break;
        case COMMENT_RANK:
            String numberString4 = new StringBuilder(String.valueOf(number)).append("评论").toString();
            SpannableString spannableString4 = new SpannableString(numberString4);
            spannableString4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.explore_yellow)), 0,
                    number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            ribbonTextView.setText(spannableString4);
            ribbonLayout.setBackgroundResource(R.drawable.ribbon_dark_green);
            tipsTextView.setText("评论大湿");

            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CiyuanRankListActivity.class);
                    intent.putExtra("type", CiyuanRankListActivity.RANK_COMMENT_TYPE);
                    context.startActivity(intent);
                }
            });
            break;

        // An unknown rankType still updates the avatars above, but keeps the previous ribbon,
        // caption and listener, if any.
        default:
            break;
        }

    }
}
