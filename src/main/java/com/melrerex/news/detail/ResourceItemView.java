/*
 * Renders a compact card for one resource attached to a news post (a link, a group chat, a voting
 * or a schedule) with an icon on a rounded background tinted by the post's topic colour, a title
 * line and a styled tips line. Callers pick setNews, setGroupChat, setVoting or setSchedule, and
 * each call that applies overwrites the icon, title, tips and the view's click listener. For group
 * chats the view handles the click itself: it shows a progress dialog and asks NewsManager to
 * join. The callback then dismisses the dialog and either enters the chat or shows a toast. Link
 * clicks open a web page, and voting and schedule clicks go to listeners supplied by the caller.
 */
package com.melrerex.news.detail;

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
import android.widget.Toast;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.data.ErrorData;
import com.melrerex.manager.NewsManager;
import com.melrerex.model.LZVoting;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZSchedule;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.view.LZProgressDialog;

public class ResourceItemView extends LinearLayout {
    private LZNews news;
    /**
     * Set only by a non-null setGroupChat; the join click listener and its callback both read it,
     * so it must still hold the same chat when the join response arrives.
     */
    private LZGroupChatData groupChatData;
    private LZVoting voting;
    private LZSchedule schedule;
    private ImageView resIconImageView;
    private TextView titleTextView;
    private TextView tipsTextView;
    private LinearLayout groupChatOrVotingOrScheduleInfoLinearLayout;//群聊或者投票或者活动
    private GradientDrawable backgroundShape;
    /**
     * Copied from the chat on each setGroupChat and placed in the member-count suffix of the tips
     * line.
     */
    private long groupMemberCount;
    /**
     * Pixel width the tips line may use, computed once in initViews and compared against measured
     * text widths when a group chat title must be shortened.
     */
    private float tipsTextviewSpace;

    /**
     * Read when the view is clicked, not when the listener is made; an empty value makes the click
     * do nothing.
     */
    private String resourceLink = "";   //动弹发布中所带资源的链接

    private LZProgressDialog progressDialog;

    private Context context;

    public ResourceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own size attributes are dropped; the
        // explicit MATCH_PARENT/WRAP_CONTENT params passed to addView replace them.
        View view = layoutInflater.inflate(R.layout.resource_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Must run after addView, because findViewById only searches views already attached under
        // this layout.
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Screen width minus 88dp, with +0.5f rounding the dp value; for a 1080px screen at
        // density 3 this is 1080 - 264.5 = 815.5px.
        tipsTextviewSpace = UIHelper.getScreenWidthPix(context) - (88 * Define.density + 0.5f);
        groupChatOrVotingOrScheduleInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_group_chat_info);
        resIconImageView = (ImageView) findViewById(R.id.iv_res_icon);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        tipsTextView = (TextView) findViewById(R.id.tv_tips);
        // A single drawable shared by every setter; each call recolours it in place with setColor
        // and reattaches it to the icon.
        backgroundShape = new GradientDrawable();
        backgroundShape.setShape(GradientDrawable.RECTANGLE);
        float roundedCorderPix = Define.density * 3f;
        // Only the two left corners get the 3dp radius; the right-hand corners stay square.
        backgroundShape.setCornerRadii(new float[]{roundedCorderPix, roundedCorderPix,
                0, 0, 0, 0, roundedCorderPix, roundedCorderPix});     //x/y pairs: top-left, top-right, bottom-right, bottom-left
    }

    public void setNews(LZNews news) {
        this.news = news;
        // Without an annotation nothing is touched, including the previous title, icon and click
        // listener.
        if (news.getAnnotation() != null) {
            if (!TextUtils.isEmpty(news.getAnnotation().getResourceTitle())) {
                titleTextView.setText(news.getAnnotation().getResourceTitle());
            } else {
                titleTextView.setText("");
            }

            // Link resources never show a tips line, so any text left by an earlier setter is
            // cleared.
            tipsTextView.setText("");

            resIconImageView.setImageResource(R.drawable.link_resource_icon);
            backgroundShape.setColor(getBackgroundColor(news));
            resIconImageView.setBackgroundDrawable(backgroundShape);

            if (!TextUtils.isEmpty(news.getAnnotation().getResourceLink())) {
                resourceLink = news.getAnnotation().getResourceLink();
            } else {
                resourceLink = "";
            }
            // A new listener is installed on each call; it replaces whatever listener a previous
            // setter put on this view.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(resourceLink)) {
                        ActivityLauncher.startToSimpleWebviewActivity(context, resourceLink, true, false);
                    }
                }
            });
        }
    }

    public void setGroupChat(LZGroupChatData groupChatData, LZNews news) {
        // A null chat clears only the title; the icon, tips, stored chat and click listener keep
        // their earlier state.
        if (groupChatData == null) {
            titleTextView.setText("");
        } else {
            this.groupChatData = groupChatData;

            groupMemberCount = groupChatData.getMemberCount();

            resIconImageView.setImageResource(R.drawable.group_chat_resource_icon);

            backgroundShape.setColor(getBackgroundColor(news));
            resIconImageView.setBackgroundDrawable(backgroundShape);

            titleTextView.setText(groupChatData.getName() == null ? "" : groupChatData.getName());

            // The tips line is the topic title followed by the member-count suffix, styled by
            // highLightKeyWord with the topic title as keyword, the hint colour and the topic
            // colour.
            if (news.getTopic() != null && news.getTopic().getTitle() != null) {
                String memberCount = "  " + groupMemberCount + "成员";
                String topicTitle = news.getTopic().getTitle();
                String memberCountAndtopicTitle = topicTitle + memberCount;
                SpannableStringBuilder style;
                // When the whole line is too wide, the suffix is measured first, and the remaining
                // width decides how many title characters fit; the kept part then loses three
                // characters to make room for "...".
                if (isTipsTextViewMoreNeedSpace(memberCountAndtopicTitle)) {
                    //computer the last spaceWidth
                    float textForCountSpaceWidth = StringUtil.getTextViewLength(tipsTextView, memberCount);
                    // Example: with 815.5px of space and a suffix measuring 200px, 615.5px is
                    // left; if that fits 20 characters of a 30-character title, the first 17 are
                    // kept plus "...".
                    float textForEnterStringSpaceWidth = tipsTextviewSpace - textForCountSpaceWidth;
                    int enterTextCount = StringUtil.getTextViewMaxTextCountByWidth(tipsTextView, textForEnterStringSpaceWidth);
                    // The fitted count is capped at the title length, so substring never runs past
                    // the end of the title.
                    if (enterTextCount > news.getTopic().getTitle().length()) {
                        enterTextCount = news.getTopic().getTitle().length();
                    }
                    String str = news.getTopic().getTitle().substring(0, enterTextCount - 3) + "...";
                    style = StringUtil.highLightKeyWord(str, getResources().getColor(R.color.hint_color),
                            news.getTopicColor(), str + memberCount);
                } else {
                    style = StringUtil.highLightKeyWord(topicTitle, getResources().getColor(R.color.hint_color),
                            news.getTopicColor(), memberCountAndtopicTitle);
                }
                tipsTextView.setText(style);
            } else {
                tipsTextView.setText("");
            }
            // The group chat card ignores caller listeners and always uses the view's own join
            // flow.
            setOnClickListener(joinGroupChatClickListener);
        }
    }

    /**
     * A null voting only clears the title. A null news falls back to ciyuan_blue for the
     * background and tips colours.
     */
    public void setVoting(LZVoting voting, LZNews news, OnClickListener votingClickListener) {
        if (voting == null) {
            titleTextView.setText("");
        } else {
            this.voting = voting;

            resIconImageView.setImageResource(R.drawable.voting_resource_icon);

            backgroundShape.setColor(getBackgroundColor(news));
            resIconImageView.setBackgroundDrawable(backgroundShape);

            //voting title
            titleTextView.setText(voting.getTitle() == null ? "" : voting.getTitle());

            // The keyword passed to highLightKeyWord is the leading status phrase of this string;
            // the vote count follows it.
            String strCount = "投票进行中  " + voting.getVoteCount() + "位参加";
            int topicColor;
            if (news == null) {
                topicColor = getResources().getColor(R.color.ciyuan_blue);
            } else {
                topicColor = news.getTopicColor();
            }
            SpannableStringBuilder style = StringUtil.highLightKeyWord("投票进行中",
                    getResources().getColor(R.color.hint_color), topicColor, strCount);
            tipsTextView.setText(style);

            // The caller's listener replaces any listener set by an earlier setter, including the
            // group chat join listener.
            setOnClickListener(votingClickListener);
        }
    }

    public void setSchedule(LZSchedule schedule, LZNews news, OnClickListener scheduleClickListener) {
        if (schedule == null) {
            titleTextView.setText("");
        } else {
            this.schedule = schedule;

            resIconImageView.setImageResource(R.drawable.activity_resource_icon);

            backgroundShape.setColor(getBackgroundColor(news));
            resIconImageView.setBackgroundDrawable(backgroundShape);

            //schedule title
            titleTextView.setText(schedule.getName() == null ? "" : schedule.getName());

            // The start time formatted by DateUtil; this is the keyword of every styled tips line
            // below.
            String str = DateUtil.getTimeStringByScheuleString(schedule.getStartTime());
            // Joiner-count suffix, appended only in the cancelled case and the two status cases
            // that show the time with joiners.
            String endStr = "  " + String.valueOf(schedule.getJoinerCount() + "位参加");
            int topicColor;
            if (news == null) {
                topicColor = getResources().getColor(R.color.ciyuan_blue);
            } else {
                topicColor = news.getTopicColor();
            }
            // Cancelled schedules always show the start time plus joiner count, without consulting
            // the status tip.
            if (schedule.isCancelled()) {
                SpannableStringBuilder style = StringUtil.highLightKeyWord(str,
                        UIHelper.getResourceColor(R.color.hint_color), topicColor, str + endStr);
                tipsTextView.setText(style);
            } else {
                // An empty tip shows the time alone; the two matched status strings show time plus
                // joiners; any other tip replaces the time entirely, with no styling.
                String tipString = DateUtil.getScheduleTipsByStartTimeAndEndTime(schedule);
                if (TextUtils.isEmpty(tipString)) {
                    SpannableStringBuilder style = StringUtil.highLightKeyWord(str,
                            UIHelper.getResourceColor(R.color.hint_color), topicColor, str);
                    tipsTextView.setText(style);
                } else {
                    SpannableStringBuilder style;
                    if (tipString.equals("活动结束")) {
                        style = StringUtil.highLightKeyWord(str,
                                getResources().getColor(R.color.hint_color), topicColor, str + endStr);
                    } else if (tipString.equals("活动进行中")) {
                        style = StringUtil.highLightKeyWord(str,
                                getResources().getColor(R.color.hint_color), topicColor, str + endStr);
                    } else {
                        style = new SpannableStringBuilder(tipString);
                    }
                    tipsTextView.setText(style);
                }
            }

            setOnClickListener(scheduleClickListener);
        }
    }

    /**
     * Topic colours are stored without '#'. For example, "24c7fc" is parsed as "#24c7fc". A
     * missing colour, or one Color.parseColor rejects, falls back to ciyuan_blue. A null news
     * also falls back to ciyuan_blue.
     */
    private int getBackgroundColor(LZNews news) {
        int backgroundColor;
        if (news == null || news.getTopic() == null || TextUtils.isEmpty(news.getTopic().getColor())) {
            backgroundColor = getResources().getColor(R.color.ciyuan_blue);
        } else {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, and
            // the catch turns that into the default blue.
            try {
                backgroundColor = Color.parseColor("#" + news.getTopic().getColor());
            } catch (Exception e) {
                backgroundColor = getResources().getColor(R.color.ciyuan_blue);
            }
        }
        return backgroundColor;
    }

    private boolean isTipsTextViewMoreNeedSpace(String str) {
        // The measured width is truncated to an int before the comparison, so fractions of a pixel
        // never tip the line into shortening.
        return (int) StringUtil.getTextViewLength(tipsTextView, str) > tipsTextviewSpace;
    }

    /**
     * Stays registered on the view after setGroupChat, so it reads groupChatData at click time
     * rather than capturing it.
     */
    private OnClickListener joinGroupChatClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (groupChatData == null) {
                UIHelper.ToastBadMessage(R.string.toast_join_group_failed);
            } else {
                showDialog();
                // The app's current group chat id is reset to 0 when it matches this chat, before
                // the join request is sent.
                if (ErCiYuanApp.getAppState().getCurrentGroupChatId() == groupChatData.getId()) {
                    ErCiYuanApp.getAppState().setCurrentGroupChatId(0);
                }
                // The chat id goes over as a string; the outcome arrives in joinGroupChatCallback,
                // which is what closes the dialog opened just above.
                NewsManager.getInstance().joinGroupChat(String.valueOf(groupChatData.getId()), joinGroupChatCallback);
            }
        }
    };

    private NewsManager.GroupJoinCallback joinGroupChatCallback = new NewsManager.GroupJoinCallback() {

        @Override
        public void onResponse(boolean joined) {
            // Both branches dismiss the dialog first; only a true response enters the chat with
            // the stored groupChatData.
            if (joined) {
                dismissDialog();
                TopicAndNewsPrivacyUtil.enterGroupChat(groupChatData, context);
            } else {
                dismissDialog();
                UIHelper.ToastBadMessage(R.string.toast_join_group_failed);
            }
        }

        @Override
        public void onErrorResponse(ErrorData error) {
            dismissDialog();
            // Only the first error code in the response is turned into a message.
            Toast.makeText(context, ErrorCodeTable.getErrorMessage(error.getErrors().get(0)), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The dialog is built once with its message and cancel disabled, then reused for every later
     * join click.
     */
    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = new LZProgressDialog(context);
            progressDialog.setMessage("正在加入群聊");
            progressDialog.setCancel(false);
        }
        progressDialog.show();
    }

    /**
     * Guarded so a response arriving when no dialog was created, or after it closed, does nothing.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
