/*
 * Shows a fixed pair of topic entries, each with title, follower count and index image, plus a
 * "more" link that opens MyCiyoActivity. initViews collects the two entries' views into parallel
 * lists, first entry at index 0 and second at index 1. setTopic walks the given topic list, writes
 * topic i into the views at index i and attaches a click handler that opens that topic. Private
 * topics the user has not followed open the info screen instead of the detail screen.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;
import com.melrerex.base.define.Define;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.utils.SwitchActivityTransitionUtil;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.activity.MyCiyoActivity;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Listview中显示的某个ciyuan item
 */
public class TopicMyListItemView extends LinearLayout {
    private Context context;
    private LZTopic lzTopic;
    /**
     * Six dp in pixels, rounded to nearest in the static block; at density 2.0 this is 12.5
     * truncated to 12.
     */
    private static final int itemMargin;
    private TextView showMore_tv;
    private TextView topicTitleTextView1;
    private TextView topicTitleTextView2;
    private RoundedImageView topicIndexImageView1;
    private RoundedImageView topicIndexImageView2;
    private TextView topicJoinNumberCounts1;
    private TextView topicJoinNumberCounts2;
    private LinearLayout topicItemLayout1;
    private LinearLayout topicItemLayout2;
    /**
     * Only stored and returned through its setter and getter in this class.
     */
    private String lastActivityName = "";

    /**
     * Read when an entry is clicked and passed to the detail-activity launch, so the value from
     * the latest setTopic applies.
     */
    private boolean isNeedFixKeyboardOnDestory = false;
    private boolean lastTimeBusyState = true;
    private View rootView;
    /**
     * The list fields are filled in parallel, index 0 for the first entry and 1 for the second,
     * and setTopic indexes them all with the same i.
     */
    private List<TextView> textList = new ArrayList<>();
    private List<RoundedImageView> imageviewList = new ArrayList<>();
    private List<TextView> membersTextList = new ArrayList<>();
    private TextView first_members_tv, second_members_tv;
    private Random random;
    private List<TextView> countsList = new ArrayList<>();
    private List<LinearLayout> countsLayoutList = new ArrayList<>();

    static {
        itemMargin = (int) (Define.DENSITY * 6 + 0.5f);
    }

    public TopicMyListItemView(Context context) {
        super(context);

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as parent but attach false lets the XML layout params resolve before
        // addView replaces them with MATCH_PARENT.
        View view = inflater.inflate(R.layout.topic_my_list_item_view, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        initViews();
        random = new Random();
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        showMore_tv = (TextView) findViewById(R.id.showmore);
        showMore_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is logged before the activity starts.
                MobclickAgent.onEvent(ErCiYuanApp.getAppContext(), "my_ciyo_more");
                Intent intent = new Intent(context, MyCiyoActivity.class);
                context.startActivity(intent);
            }
        });
        topicTitleTextView1 = (TextView) findViewById(R.id.tv_topic_title1);
        topicTitleTextView2 = (TextView) findViewById(R.id.tv_topic_title2);
        textList.add(topicTitleTextView1);
        textList.add(topicTitleTextView2);
        topicIndexImageView1 = (RoundedImageView) findViewById(R.id.iv_topic_index1);
        topicIndexImageView2 = (RoundedImageView) findViewById(R.id.iv_topic_index2);
        imageviewList.add(topicIndexImageView1);
        imageviewList.add(topicIndexImageView2);

        topicJoinNumberCounts1 = (TextView) findViewById(R.id.number_counts_first);
        topicJoinNumberCounts2 = (TextView) findViewById(R.id.number_counts_second);
        countsList.add(topicJoinNumberCounts1);
        countsList.add(topicJoinNumberCounts2);
        first_members_tv = (TextView) findViewById(R.id.ciyo_member_counts1);
        second_members_tv = (TextView) findViewById(R.id.ciyo_member_counts2);
        membersTextList.add(first_members_tv);
        membersTextList.add(second_members_tv);

        topicItemLayout1 = (LinearLayout) findViewById(R.id.my_first_layout);
        topicItemLayout2 = (LinearLayout) findViewById(R.id.my_second_layout);
        countsLayoutList.add(topicItemLayout1);
        countsLayoutList.add(topicItemLayout2);
        // Ten dp in pixels; the images are made five times that, so at density 3.0 margen is 30
        // and each image 150 px square.
        int margen = (int) (Define.DENSITY * 10 + 0.5f);
        int x = 5 * margen;
        // The cast requires the image's parent to be a RelativeLayout. Both images receive the
        // same params object, so they share one size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topicIndexImageView1.getLayoutParams();
        params.height = params.width = x;
        topicIndexImageView1.setLayoutParams(params);
        topicIndexImageView2.setLayoutParams(params);
        //设置高度
        rootView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ));

    }

    /**
     * The list may hold at most two topics, since each view list has only two entries, and every
     * element is dereferenced, so none may be null.
     */
    public void setTopic(int mfrom, final List<LZTopic> topiclist, boolean mlastTimeBusyState, boolean needFixKeyboardOnDestoryActivity) {
        lastTimeBusyState = mlastTimeBusyState;
        isNeedFixKeyboardOnDestory = needFixKeyboardOnDestoryActivity;
        if (topiclist.size() != 0)
            for (int i = 0; i < topiclist.size(); i++) {
                boolean hasTopic = (topiclist.get(i) != null);
                if (!TextUtils.isEmpty(topiclist.get(i).getTitle())) {
                    textList.get(i).setText(topiclist.get(i).getTitle());
                } else {
                    textList.get(i).setText("");
                }


                membersTextList.get(i).setText((String.valueOf(topiclist.get(i).getFollowersCount())));
                if (hasTopic || lastTimeBusyState) {
                    // Prefers the thumbnail URL and falls back to the index URL when the thumbnail
                    // info is null or its URL is empty.
                    String imageUrl = topiclist.get(i).getIndexThumbnailInfo() == null ? topiclist.get(i).getIndexUrl() :
                            TextUtils.isEmpty(topiclist.get(i).getIndexThumbnailInfo().getThumbnailUrl()) ? topiclist.get(i).getIndexUrl()
                                    : topiclist.get(i).getIndexThumbnailInfo().getThumbnailUrl();
                    ImageCacheManager.getInstance().getImage(imageUrl, imageviewList.get(i), R.drawable.hui, R.drawable.all_picture_loading_origial
                            , R.drawable.all_picture_loading_origial);
                }
                // Cleared after the first entry, so the caller's busy flag affects only the first
                // pass of the loop.
                lastTimeBusyState = false;
                // Copies the loop index into a final variable so the anonymous listener can
                // capture it.
                final int finalI = i;
                countsLayoutList.get(i).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Non-private topics and followed private topics open the detail screen
                        // with the vertical transition; unfollowed private topics open the info
                        // screen instead.
                        if (topiclist.get(finalI).isPrivate()) {
                            if (topiclist.get(finalI).isFollowed()) {
                                ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context, topiclist.get(finalI).getId(), isNeedFixKeyboardOnDestory, false);
                                SwitchActivityTransitionUtil.transitionVerticalIn(context);
                            } else
                                ActivityLauncher.startToCiyuanTopicInfoActivity(context, topiclist.get(finalI), true);
                        } else {
                            ActivityLauncher.startToCiyuanTopicDetailActivityFixKeyBoard(context, topiclist.get(finalI).getId(), isNeedFixKeyboardOnDestory, false);
                            SwitchActivityTransitionUtil.transitionVerticalIn(context);
                        }

                    }
                });
            }
    }

    public LZTopic getTopic() {
        return lzTopic;
    }

    public String getLastActivityName() {
        return lastActivityName;
    }

    public void setLastActivityName(String lastFragmentName) {
        this.lastActivityName = lastFragmentName;
    }

}
