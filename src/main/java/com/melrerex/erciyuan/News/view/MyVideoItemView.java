/*
 * Shows up to three video posts side by side in fixed slots inflated from one layout, each slot
 * with a cover, a like icon and a like count. The constructor inflates the layout and collects the
 * slot views into four parallel lists, so index i in every list belongs to the same slot; setNews
 * then fills slot i from the i-th news entry. Tapping a video slot opens the video screen for that
 * post and posts a refresh event on the default EventBus. clearMemory empties and drops the lists,
 * so it must come after the last setNews call.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melrerex.model.LZNews;
import com.melrerex.util.NewsOperateUtil;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.bean.EventRefreshinfo;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.activity.VideoActivity;
import com.melrerex.erciyuan.Video.customview.MyJZVideoPlayerStandardForHome;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频view
 */

public class MyVideoItemView extends LinearLayout implements ClearMemoryObject {
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    /**
     * Slot containers in on-screen order; the three lists below follow the same order, which
     * setNews relies on when it indexes all of them with one loop counter.
     */
    private List<RelativeLayout> layoutList = new ArrayList<>();

    private RoundedImageView riFirst;
    private RoundedImageView riSecond;
    private RoundedImageView riThird;
    private List<RoundedImageView> roundedImageViewList = new ArrayList<>();

    private ImageView likeFirst;
    private ImageView likeSecond;
    private ImageView likeThird;
    private List<ImageView> likeList = new ArrayList<>();

    private TextView likeCountsFirst;
    private TextView likeCountsSecond;
    private TextView likeCountsThird;
    private List<TextView> likeCountsList = new ArrayList<>();

    private Context context;


    public MyVideoItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutFactory = LayoutInflater.from(context);
        // Inflated with attachToRoot false so that the MATCH_PARENT/WRAP_CONTENT params passed to
        // addView below are the ones applied.
        View myView = layoutFactory.inflate(R.layout.news_video_item, this, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(myView, layoutParams);
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * Runs once from the constructor; each list gets exactly three entries (first, second, third),
     * so the valid indices are 0 to 2.
     */
    private void initViews() {
        firstLayout = (RelativeLayout) findViewById(R.id.first_video_item);
        secondLayout = (RelativeLayout) findViewById(R.id.second_video_item);
        thirdLayout = (RelativeLayout) findViewById(R.id.third_video_item);

        layoutList.add(firstLayout);
        layoutList.add(secondLayout);
        layoutList.add(thirdLayout);

        riFirst = (RoundedImageView) findViewById(R.id.first_video_cover);
        riSecond = (RoundedImageView) findViewById(R.id.second_video_cover);
        riThird = (RoundedImageView) findViewById(R.id.third_video_cover);

        roundedImageViewList.add(riFirst);
        roundedImageViewList.add(riSecond);
        roundedImageViewList.add(riThird);

        likeFirst = (ImageView) findViewById(R.id.first_like);
        likeSecond = (ImageView) findViewById(R.id.second_like);
        likeThird = (ImageView) findViewById(R.id.third_like);

        likeList.add(likeFirst);
        likeList.add(likeSecond);
        likeList.add(likeThird);

        likeCountsFirst = (TextView) findViewById(R.id.first_likecuonts);
        likeCountsSecond = (TextView) findViewById(R.id.second_likecuonts);
        likeCountsThird = (TextView) findViewById(R.id.third_likecuonts);

        likeCountsList.add(likeCountsFirst);
        likeCountsList.add(likeCountsSecond);
        likeCountsList.add(likeCountsThird);
    }

    /**
     * Entry i of mNewsList drives slot i, so the list is expected to hold at most three entries.
     * Visibility is set only while handling a video post, and only from the list size: one entry
     * shows slot 0, two show slots 0 and 1, three show all three. With an empty list, or with no
     * video post in it, visibility and click handlers stay as they were. The like icon and count
     * are updated for every entry, whether it is a video or not.
     */
    public void setNews(final List<LZNews> mNewsList) {

        for (int i = 0; i < mNewsList.size(); i++) {
            if (NewsOperateUtil.isVideoPost(mNewsList.get(i))) {
                if (mNewsList.size() == 1) {
                    layoutList.get(0).setVisibility(View.VISIBLE);
                    layoutList.get(1).setVisibility(View.INVISIBLE);
                    layoutList.get(2).setVisibility(View.INVISIBLE);
                } else if (mNewsList.size() == 2) {
                    layoutList.get(0).setVisibility(View.VISIBLE);
                    layoutList.get(1).setVisibility(View.VISIBLE);
                    layoutList.get(2).setVisibility(View.INVISIBLE);
                } else {
                    layoutList.get(0).setVisibility(View.VISIBLE);
                    layoutList.get(1).setVisibility(View.VISIBLE);
                    layoutList.get(2).setVisibility(View.VISIBLE);
                }
                // A final copy of the loop index, so that each slot's listener reads its own entry
                // when it is tapped later.
                final int finalI = i;
                layoutList.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cleared before launching so the home-list player is no longer marked as
                        // playing.
                        MyJZVideoPlayerStandardForHome.isPlayingInHome = false;
                        Intent vIntent = new Intent(MyVideoItemView.this.context, VideoActivity.class);
                        vIntent.putExtra("topicid", mNewsList.get(finalI).getId());
                        vIntent.putExtra("userid", mNewsList.get(finalI).getUser().getId());
                        MyVideoItemView.this.context.startActivity(vIntent);
                        EventBus.getDefault().post(new EventRefreshinfo("我的页面启动视频"));
                    }
                });
                Glide.with(context)
                        .load(mNewsList.get(i).getAnnotation().getVideoCover())
                        .into(roundedImageViewList.get(i));
            }

            // For example, a liked entry at index 1 gives slot 1 the selected heart background; an
            // unliked one gets the normal background.
            if (mNewsList.get(i).isLike()) {
                likeList.get(i).setBackgroundResource(R.drawable.ic_like_num_sel_v2);
            } else {
                likeList.get(i).setBackgroundResource(R.drawable.ic_like_num_nor_v2);
            }

            likeCountsList.get(i).setText(String.valueOf(mNewsList.get(i).getLikeCount()));
        }
    }

    /**
     * Empties and nulls all four lists, while the slot views themselves stay in the layout.
     * setNews indexes these lists, so it cannot run on this view afterwards.
     */
    @Override
    public void clearMemory(boolean nearby) {
//        清除资源
        if (layoutList != null && 0 != layoutList.size())
            layoutList.clear();
        layoutList = null;

        if (roundedImageViewList != null && 0 != roundedImageViewList.size())
            roundedImageViewList.clear();
        roundedImageViewList = null;

        if (likeList != null && 0 != likeList.size())
            likeList.clear();
        likeList = null;

        if (likeCountsList != null && 0 != likeCountsList.size())
            likeCountsList.clear();
        likeCountsList = null;
    }
}
