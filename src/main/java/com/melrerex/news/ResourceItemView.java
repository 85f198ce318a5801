/*
 * Renders one resource attachment of a news item (a link, group chat, vote or schedule) as a row
 * with a tinted icon, a title and a tips line, and wires the row's click to an action. A caller
 * inflates the view, then calls one bind method per item. Every bind method reuses the same icon
 * background drawable and repaints it with the topic color from resolveTopicColor. Group chat rows
 * join the chat through NewsManager, showing a progress dialog in the meantime. The other kinds
 * open a link or use the caller's listener.
 */
package com.melrerex.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.link.GroupChatApi;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;
import com.melrerex.model.LZVoting;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

/**
 * @description {显示资源链接，包括群聊，日程，链接，投票}
 */
public class ResourceItemView extends LinearLayout{

    /**
     * Set only by bindGroupChat and read by the join click listener, so a click before any group
     * bind reports a join failure.
     */
    LZGroupChatData groupChat;
    private LZVoting voting;
    private LZSchedule schedule;
    private ImageView resIcon;
    private TextView titleView;
    private TextView tipsView;
    private LZNews news;
    /**
     * Width in pixels the tips line may use before the group topic is shortened; computed once in
     * bindViews.
     */
    private float availableWidth;
    /**
     * Read at click time, not at bind time, so a click always opens the link from the latest
     * bindNews call.
     */
    String link = "";
    private LinearLayout groupChatInfoLayout;
    private long memberCount;
    /**
     * One drawable shared by every bind call; each bind recolors it and sets it on the icon again.
     */
    private GradientDrawable background;
    private LZProgressDialog joiningDialog;
    /**
     * Shared by every group chat bind, so no new listener is allocated per row.
     */
    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (groupChat == null) {
                UIHelper.ToastBadMessage(R.string.toast_join_group_failed);
            } else {
                showJoiningDialog();
                // If the app's current group chat id matches this chat, it is cleared to 0 before
                // the join request is sent.
                if (ErCiYuanApp.getInstance().getCurrentGroupChatId() == groupChat.getId()) {
                    ErCiYuanApp.getInstance().setCurrentGroupChatId(0L);
                }
                // The id is sent as its decimal string; joinCallback receives the result.
                NewsManager.getInstance().joinGroupChat(String.valueOf(groupChat.getId()), joinCallback);
            }
        }
    };
    NewsManager.NewsUpdateListener joinCallback = new GroupJoinListener(this);
    Context context;

    public ResourceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added with explicit params, so the child fills the
        // width and wraps its content height.
        View view = inflater.inflate(R.layout.resource_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initialize();
    }

    private void initialize() {
        bindViews();
    }

    private void bindViews() {
        // Reserves 88dp of the screen for padding and the icon, converted to pixels with a
        // half-pixel round. For example, at density 2 this subtracts 176.5, so a 1080px screen
        // leaves 903.5px.
        availableWidth = Define.screenWidth - (11 * 8 * Define.density + 0.5f);
        groupChatInfoLayout = (LinearLayout) findViewById(R.id.ll_group_chat_info);
        resIcon = (ImageView) findViewById(R.id.iv_res_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the left
        // corners get a 3dp radius.
        background.setCornerRadii(new float[]{3 * Define.density, 3 * Define.density, 0, 0, 0, 0, 3 * Define.density, 3 * Define.density});
    }

    public void bindNews(LZNews news) {
        this.news = news;
        // Without an annotation nothing is rebound, so a reused row keeps its previous icon, text
        // and listener.
        if (news.getAnnotation() != null) {
            if (!TextUtils.isEmpty(news.getAnnotation().getResourceTitle())) {
                titleView.setText(news.getAnnotation().getResourceTitle());
            } else {
                titleView.setText("");
            }
            tipsView.setText("");
            resIcon.setImageResource(R.drawable.link_resource_icon);
            background.setColor(resolveTopicColor(news));
            resIcon.setBackgroundDrawable(background);
            if (!TextUtils.isEmpty(news.getAnnotation().getResourceLink())) {
                link = news.getAnnotation().getResourceLink();
            } else {
                link = "";
            }
            this.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(link)) {
                        GroupChatApi.openLink(context, link, true, false);
                    }
                }
            });
        }
    }

    /**
     * A null chat only clears the title; the icon, tips and click listener from an earlier bind
     * stay as they were.
     */
    public void bindGroupChat(LZGroupChatData groupChat, LZNews news) {
        if (groupChat == null) {
            titleView.setText("");
        } else {
            this.groupChat = groupChat;
            this.memberCount = groupChat.getMemberCount();
            resIcon.setImageResource(R.drawable.group_chat_resource_icon);
            background.setColor(resolveTopicColor(news));
            resIcon.setBackgroundDrawable(background);
            titleView.setText(groupChat.getName() == null ? "" : groupChat.getName());
            if (news.getTopic() != null && news.getTopic().getTitle() != null) {
                // The member suffix keeps two leading spaces, giving tips such as "Topic  12成员".
                String memberString = "  " + memberCount + "成员";
                String topicString = news.getTopic().getTitle();
                String tipsString = topicString + memberString;
                // When the full tips line is too wide, only the topic is shortened, so the member
                // count always stays visible.
                if (exceedsWidth(tipsString)) {
                    float length = StringUtil.getTextViewLength(tipsView, memberString);
                    // The topic may use the width left after the member suffix is measured with
                    // the tips view's own text settings.
                    float maxWidth = availableWidth - length;
                    int maxCount = StringUtil.getTextViewMaxTextCountByWidth(tipsView, maxWidth);
                    // Clamps the count so the substring never runs past the title's end.
                    if (maxCount > news.getTopic().getTitle().length()) {
                        maxCount = news.getTopic().getTitle().length();
                    }
                    // Three characters are given up for the ellipsis. For example, a fit count of
                    // 10 keeps the first 7 characters and adds "...".
                    topicString = news.getTopic().getTitle().substring(0, maxCount - 3) + "...";
                    // The shortened topic is passed as the keyword, and the full line is topic
                    // plus member suffix. The hint color and the news topic color go along with
                    // them.
                    SpannableStringBuilder builder = StringUtil.highLightKeyWord(topicString,ResourceItemView.this.getResources().getColor(R.color.hint_color),news.getTopicColor(),topicString+memberString);
                    tipsView.setText(builder);
                } else {
                    SpannableStringBuilder builder = StringUtil.highLightKeyWord(topicString, ResourceItemView.this.getResources().getColor(R.color.hint_color), news.getTopicColor(), tipsString);
                    tipsView.setText(builder);
                }
            } else {
                tipsView.setText("");
            }
            this.setOnClickListener(joinClickListener);
        }
    }

    public void bindVoting(LZVoting voting, LZNews news, OnClickListener onClickListener) {
        if (voting == null) {
            titleView.setText("");
        } else {
            this.voting = voting;
            resIcon.setImageResource(R.drawable.voting_resource_icon);
            background.setColor(resolveTopicColor(news));
            resIcon.setBackgroundDrawable(background);
            titleView.setText(voting.getTitle() == null ? "" : voting.getTitle());
            // Builds the status phrase, two spaces, then the vote count.
            String tipsString = "投票进行中" + "  " + voting.getVoteCount() + "位参加";
            // The status phrase is exactly five characters long, so this takes it out as the
            // keyword for highLightKeyWord.
            String subTipsString = tipsString.substring(0, 5);
            // A null news falls back to the timeline color, unlike bindGroupChat, which reads the
            // news topic without a null check.
            int color = news == null ? getResources().getColor(R.color.timeline_top) : news.getTopicColor();
            SpannableStringBuilder builder = StringUtil.highLightKeyWord(subTipsString,ResourceItemView.this.getResources().getColor(R.color.hint_color),color,tipsString);
            tipsView.setText(builder);
            this.setOnClickListener(onClickListener);
        }
    }

    public void bindSchedule(LZSchedule schedule, LZNews news, OnClickListener onClickListener) {
        if (schedule == null) {
            titleView.setText("");
        } else {
            this.schedule = schedule;
            resIcon.setImageResource(R.drawable.activity_resource_icon);
            background.setColor(resolveTopicColor(news));
            resIcon.setBackgroundDrawable(background);
            titleView.setText(schedule.getName() == null ? "" : schedule.getName());
            String startTime = DateUtil.getTimeStringByScheuleString(schedule.getStartTime());

            // Concatenation runs before valueOf, so this yields two spaces, the joiner count, then
            // the suffix.
            String joinCount = "  "+String.valueOf(schedule.getJoinerCount()+"位参加");
            int color ;
            if (news==null){
                color=getResources().getColor(R.color.timeline_top);
            } else{
                color=news.getTopicColor();
            }
            // Picks the tips text. A cancelled schedule shows the start time plus a cancel note.
            // Empty tips show only the start time. An "ended" tip is appended after a space. An
            // "in progress" tip is replaced by the joiner count. Any other tip is shown alone,
            // without the start time or highlighting.
            if (schedule.isCancelled()) {
                SpannableStringBuilder builder = StringUtil.highLightKeyWord(startTime,ResourceItemView.this.getResources().getColor(R.color.hint_color),color,startTime+" 活动取消");
                tipsView.setText(builder);
            } else {
                String tips = DateUtil.getScheduleTipsByStartTimeAndEndTime(schedule);
                if (TextUtils.isEmpty(tips)) {
                    SpannableStringBuilder builder = StringUtil.highLightKeyWord(startTime,ResourceItemView.this.getResources().getColor(R.color.hint_color),color,startTime);
                    tipsView.setText(builder);
                } else {
                    SpannableStringBuilder builder;
                    if (tips.equals("活动结束")){
                        tips=" "+tips;
                        builder=StringUtil.highLightKeyWord(startTime,ResourceItemView.this.getResources().getColor(R.color.hint_color),color,startTime+tips);
                    } else if (tips.equals("活动进行中")){
                        builder=StringUtil.highLightKeyWord(startTime,ResourceItemView.this.getResources().getColor(R.color.hint_color),color,startTime+joinCount);
                    } else {
                        // This branch shows the tips string with no start time and no colored
                        // span.
                        builder = new SpannableStringBuilder(tips);
                    }
                    tipsView.setText(builder);
                }
            }
            this.setOnClickListener(onClickListener);
        }
    }

    /**
     * Topic colors are stored without the leading '#', so "FF6600" is parsed as "#FF6600". A null
     * news or topic, an empty color or a parse failure all fall back to the timeline color
     * resource.
     */
    private int resolveTopicColor(LZNews news) {
        int color;
        if (news == null || news.getTopic() == null || TextUtils.isEmpty(news.getTopic().getColor())) {
            color = getResources().getColor(R.color.timeline_top);
        } else {
            try {
                color = Color.parseColor("#" + news.getTopic().getColor());
            } catch (Exception e) {
                color = getResources().getColor(R.color.timeline_top);
            }
        }
        return color;
    }

    private boolean exceedsWidth(String str) {
        // The measured width is truncated to an int before it is compared with the float limit.
        return (int) StringUtil.getTextViewLength(tipsView, str) > availableWidth;
    }

    /**
     * The dialog is created once on first use and then reused. Touches outside it do not close it
     * while a join is pending.
     */
    final void showJoiningDialog() {
        if (joiningDialog == null) {
            joiningDialog = new LZProgressDialog(context);
            joiningDialog.setMessage("正在加入群聊");
            joiningDialog.setCanceledOnTouchOutside(false);
        }
        joiningDialog.show();
    }

    final void hideJoiningDialog() {
        // Dismisses only when the dialog exists and is showing, so calling this before any join or
        // twice in a row does nothing.
        if (joiningDialog != null && joiningDialog.isShowing()) {
            joiningDialog.dismiss();
        }
    }
}
