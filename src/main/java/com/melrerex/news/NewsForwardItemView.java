/*
 * Renders one repost in a feed or detail screen: the reposter's header, title and text, then the
 * reposted news, then a footer of actions and a row of recent likers' avatars. setUpData binds a
 * news and fills every part; the same view can be bound again, so each branch sets visibility and
 * sizes both ways instead of relying on defaults. The footer reports a like toggle back through a
 * callback, which fetches the signed-in user, edits the bound news' recent likers and redraws the
 * avatar row through setLiker. setLiker reads the news and isInDetail fields, so it only works
 * after setUpData has stored them.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.topic.TopicDetailActivity;
import com.melrerex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

public class NewsForwardItemView extends LinearLayout {

    private Context context;
    private LZNews news;

    /**
     * Frame around the reposted news' pictures; its height is recomputed from the image's aspect
     * ratio on each bind.
     */
    private View contentView;

    private TextView titleTextView;
    private TextView descTextView;
    private TextView originalTitleTextView;
    private TextView originalDescTextView;
    private TextView originalTopicTextView;

    private NewsItemHeaderView headerView;
    private LinearLayout likerLinearLayout;
    private NewsForwardItemHeaderView originalHeaderView;
    private NewsItemPicView originalPicContentView;
    private NewsItemFooterView footerView;

    private RelativeLayout newsItemRelativeLayout;

    /**
     * Chooses what a tap on the whole item does and how wide the avatar row may be.
     */
    private boolean isInDetail;

    /**
     * The only constructor takes just a Context, so the view is created in code rather than
     * inflated from XML with attributes.
     */
    public NewsForwardItemView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.news_forward_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        headerView = (NewsItemHeaderView) findViewById(R.id.headerView);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        descTextView = (TextView) findViewById(R.id.tv_desc);
        originalTitleTextView = (TextView) findViewById(R.id.tv_original_title);
        originalDescTextView = (TextView) findViewById(R.id.tv_original_desc);
        originalTopicTextView = (TextView) findViewById(R.id.tv_topic);

        likerLinearLayout = (LinearLayout) findViewById(R.id.ll_liker);
        originalHeaderView = (NewsForwardItemHeaderView) findViewById(R.id.original_headerView);
        originalPicContentView = (NewsItemPicView) findViewById(R.id.original_pic_contentView);
        footerView = (NewsItemFooterView) findViewById(R.id.footerview);

        contentView = findViewById(R.id.fl_content);
        newsItemRelativeLayout = (RelativeLayout) findViewById(R.id.rl_news_item);
    }

    /**
     * Convenience overload that binds with sameUser set to false.
     */
    public void setUpData(final LZNews news, NewsItemFooterView.DeleteNewsCallback callback, NewsItemFooterView.LikeNewsCallback likeNewsCallback, boolean isInDetail) {
        setUpData(news, callback, likeNewsCallback, false, isInDetail);
    }

    /**
     * Binds a repost. getRepostedNews() is dereferenced without a null check, so the news passed
     * in must carry a reposted news, even one that only has text.
     */
    public void setUpData(final LZNews news, NewsItemFooterView.DeleteNewsCallback callback, NewsItemFooterView.LikeNewsCallback likeNewsCallback, boolean sameUser, boolean isInDetail) {
        this.news = news;
        this.isInDetail = isInDetail;
        headerView.setUpData(news, news.getUser(), news.getCreatedAt(), news.getGeo(), sameUser, true, true);
        // The title row is shown only for a non-null, non-empty title; otherwise it is removed
        // from layout with GONE.
        if (news.getTitle() != null && !news.getTitle().equals("")) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(news.getTitle());
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(news.getText());
        StringUtil.createAtPeopleSpan(news.getText(), spannableStringBuilder, context, false, null);
        // LinkMovementMethod lets any clickable spans that createAtPeopleSpan put in the text
        // respond to taps.
        descTextView.setMovementMethod(LinkMovementMethod.getInstance());
        descTextView.setText(spannableStringBuilder);

        /**for original*/
        if (news.getRepostedNews().getUser() == null && news.getRepostedNews().getCreatedAt() <= 0) {
            findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_original_content).setVisibility(View.GONE);
            originalTopicTextView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_delete_content)).setText(news.getRepostedNews().getText());
        } else {
            findViewById(R.id.ll_delete).setVisibility(View.GONE);
            findViewById(R.id.ll_original_content).setVisibility(View.VISIBLE);
            originalHeaderView.setUpData(news.getRepostedNews().getUser(), news.getRepostedNews().getCreatedAt(), news.getRepostedNews().getGeo());
            originalTitleTextView.setText(news.getRepostedNews().getTitle());
            if (news.getRepostedNews().getTitle() != null && !news.getRepostedNews().getTitle().equals("")) {
                originalTitleTextView.setVisibility(View.VISIBLE);
                originalTitleTextView.setText(news.getRepostedNews().getTitle());
            } else {
                originalTitleTextView.setVisibility(View.GONE);
            }
            SpannableStringBuilder spannableStringBuilderForOriginal = new SpannableStringBuilder(news.getRepostedNews().getText());
            StringUtil.createAtPeopleSpan(news.getRepostedNews().getText(), spannableStringBuilderForOriginal, context, false, null);
            originalDescTextView.setMovementMethod(LinkMovementMethod.getInstance());
            originalDescTextView.setText(spannableStringBuilderForOriginal);

            if (news.getRepostedNews().getTopic() != null) {
                originalTopicTextView.setVisibility(View.VISIBLE);
                originalTopicTextView.setText(news.getRepostedNews().getTopic().getTitle());
            } else {
                originalTopicTextView.setVisibility(View.GONE);
            }

            // The picture frame is shown only when the reposted news has an image URL.
            if (news.getRepostedNews().getImageUrl() != null) {
                contentView.setVisibility(View.VISIBLE);
                originalPicContentView.setUpData(news.getRepostedNews(), isInDetail, true);
                // With an annotation, the frame height is imageHeight / imageWidth times the
                // screen width minus 24dp; at 1080px and density 3 the width is 1008, so an
                // 800x600 image gives 600 / 800 * 1008 = 756px.
                if (news.getRepostedNews() != null && news.getRepostedNews().getAnnotation() != null) {
                    String mImageWidth = String.valueOf(news.getRepostedNews().getAnnotation().getImageWidth());
                    String mImageHeight = String.valueOf(news.getRepostedNews().getAnnotation().getImageHeight());
                    float paddingLeft_right = (Define.widthPx - 24 * Define.DENSITY);
                    float LLwidth = paddingLeft_right;
                    float LLheight = Float.valueOf(mImageHeight) / Float.valueOf(mImageWidth) * LLwidth;

                    // Heights of 10px or less are not applied, and the frame keeps whatever height
                    // it already had.
                    if (LLheight > 10) {
                        contentView.getLayoutParams().height = (int) LLheight;
                    }
                } else {
                    // Without an annotation the frame is reset to match_parent by wrap_content, so
                    // a height set by an earlier bind of a reused view does not carry over.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                }
            } else {
                contentView.setVisibility(View.GONE);
            }
            // Tapping the reposted block records a "readpost" analytics event and opens the detail
            // screen for the reposted news' id rather than the repost's own id.
            findViewById(R.id.ll_original_content).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "readpost");
                    Intent toDetail = new Intent(context, NewsDetailActivity.class);
                    toDetail.putExtra("pid", news.getRepostedNews().getId());
                    context.startActivity(toDetail);
                }
            });
            originalTopicTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toDetail = new Intent(context, TopicDetailActivity.class);
                    // Only reachable while the topic view is visible, which is only when the topic
                    // is non-null. The topic page reads the whole topic from the "topic" extra.
                    toDetail.putExtra("topic", news.getRepostedNews().getTopic());
                    context.startActivity(toDetail);
                }
            });
        }

        // The immediate-like callback runs right after the footer changes the like state; it asks
        // UserManager for the signed-in user and edits the liker list only when that user arrives.
        footerView.setData(news, callback, likeNewsCallback, new NewsItemFooterView.LikeNewsImmediatelyCallback() {
            @Override
            public void onLikeImmediatelyCall(final boolean like) {
                UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback() {
                    @Override
                    public void onResponse(LZUser user) {
                        if (like) {
                            // Acts on the news bound when the user info arrives. Liking puts the
                            // user at the front, starting the list when there is none; unliking
                            // removes every entry with that id.
                            NewsForwardItemView.this.news.addRecentLiker(user);
                        } else {
                            Iterator<LZUser> iterator = NewsForwardItemView.this.news.getRecentLikers().iterator();
                            while (iterator.hasNext()) {
                                LZUser lzUser = iterator.next();
                                if (lzUser.getId() == user.getId()) {
                                    iterator.remove();
                                }
                            }
                        }
                        setLiker();
                    }

                    // On an error the liker list and the avatar row stay as they were.
                    @Override
                    public void onErrorResponse(ErrorData errorData) {

                    }
                });
            }
        });
        // In detail the listener does nothing, so a tap on the item opens no further screen.
        if (isInDetail) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // Outside detail, a tap anywhere on the item opens the detail screen for the repost
            // itself.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "readpost");
                    Intent toDetail = new Intent(context, NewsDetailActivity.class);
                    toDetail.putExtra("pid", news.getId());
                    context.startActivity(toDetail);
                }
            });
        }
        setLiker();
    }

    /**
     * Fills the avatar row from the recent likers. The number of 42dp slots is the full screen
     * width in detail, or the width minus 24dp in a list; at 1080px and density 3 in a list that
     * is (1080 - 72) / 126 = 8 slots. Child views are added when there are fewer than that and are
     * never removed.
     */
    private void setLiker() {
        if (news.getRecentLikers() != null && news.getRecentLikers().size() > 0) {
            likerLinearLayout.setVisibility(View.VISIBLE);
            float paddingLeft_right = isInDetail ? Define.widthPx : Define.widthPx - (24 * Define.DENSITY);
            int count = (int) (paddingLeft_right / (42 * Define.DENSITY));
            int haveCount = likerLinearLayout.getChildCount();
            int needAdd = count - haveCount;
            if (needAdd > 0) {
                for (int i = 0; i < needAdd; i++) {
                    PeopleAvatarView peopleAvatarView = new PeopleAvatarView(context);
                    likerLinearLayout.addView(peopleAvatarView);
                }
            }
            // Every slot is hidden first, so slots filled for a previous news with more likers do
            // not stay visible.
            for (int i = 0; i < likerLinearLayout.getChildCount(); i++) {
                likerLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < news.getRecentLikers().size(); i++) {
                if (i == count) {
                    break;
                }
                PeopleAvatarView peopleAvatarView = (PeopleAvatarView) likerLinearLayout.getChildAt(i);
                // When likers outnumber slots, the last slot shows the total instead of a user;
                // with 12 likers and 8 slots, slots 0 to 6 show users and slot 7 shows 12.
                if (i == count - 1 && news.getRecentLikers().size() > count) {
                    peopleAvatarView.setRoundNumber(news.getRecentLikers().size(), String.valueOf(news.getId()), null);
                } else peopleAvatarView.setUser(news.getRecentLikers().get(i), false, false);
                peopleAvatarView.setVisibility(View.VISIBLE);
            }
        } else {
            likerLinearLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Joins title and description and colors the two parts differently. The title span excludes
     * its end and the description span includes its start, so text inserted at the join takes the
     * description color.
     */
    public SpannableStringBuilder createItemDescText(String title, String description) {
        String itemDescText = title + description;
        int topicLength = title.length();
        int lightColor = getResources().getColor(R.color.skip_login_text_color);
        int darkColor = getResources().getColor(R.color.list_item_desc_color);
        SpannableStringBuilder style = new SpannableStringBuilder(itemDescText);
        style.setSpan(new ForegroundColorSpan(lightColor), 0, topicLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(darkColor), topicLength, itemDescText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * Sets the left, top and right margins of the item to zero and leaves the bottom margin as it
     * was; the cast requires rl_news_item to sit inside a RelativeLayout.
     */
    public void setNewsItemMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newsItemRelativeLayout.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
    }


}
