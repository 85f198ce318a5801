/*
 * Renders a resource attached to a news item, either a web link (setNews) or a group chat
 * (setGroupChat). Both paint an icon on a shape tinted with the topic's colour and put a click
 * listener on the whole view. A link click opens the web view, while a group-chat click asks
 * NewsManager to join and shows a progress dialog until the callback answers, then enters the chat
 * on success. For group chats the tips line shows the topic title plus a member count, shortened
 * with "..." when wider than the space measured at init.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.manager.NewsManager;
import com.melrerex.erciyuan.R;

public class ResourceItemView extends LinearLayout {

    private Context context;

    private ImageView resIconImageView;

    private TextView titleTextView;

    private TextView tipsTextView;

    /**
     * Width in pixels left for the tips line: screen width minus 88dp, plus 0.5 before
     * subtraction. On a 1080px screen at density 3 this is 1080 - 264.5 = 815.5.
     */
    private float tipsTextviewSpace;

    /**
     * One drawable shared by both modes; each setter recolours it before assigning it to the icon.
     */
    private GradientDrawable backgroundShape;

    private LinearLayout groupChatOrVotingOrScheduleInfoLinearLayout;

    /**
     * Read by the link click listener when clicked, so the value from the latest setNews is used.
     */
    private String resourceLink = "";

    private LZGroupChatData groupChatData;

    private LZNews news;

    private long groupMemberCount;

    private LZProgressDialog progressDialog;

    public ResourceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View inflate = LayoutInflater.from(context).inflate(R.layout.resource_item_view, null);
        addView(inflate,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        tipsTextviewSpace = UIHelper.getScreenWidthPix(context)
                - (Define.DENSITY * 88.0f + 0.5f);

        groupChatOrVotingOrScheduleInfoLinearLayout = (LinearLayout) findViewById(R.id.ll_group_chat_info);

        resIconImageView = (ImageView) findViewById(R.id.iv_res_icon);

        titleTextView = (TextView) findViewById(R.id.tv_title);
        tipsTextView = (TextView) findViewById(R.id.tv_tips);

        backgroundShape = new GradientDrawable();
        backgroundShape.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable radii are x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two left corners are rounded by 3dp.
        backgroundShape.setCornerRadii(new float[] {Define.DENSITY * 3.0f,
                Define.DENSITY * 3.0f, 0, 0, 0, 0, Define.DENSITY * 3.0f,
                Define.DENSITY * 3.0f });
    }

    public void setNews(LZNews news) {
        this.news = news;
        // Without an annotation nothing is updated, including any click listener set earlier.
        if (news.getAnnotation() != null) {
            if (!TextUtils.isEmpty(news.getAnnotation().getResourceTitle())) {
                titleTextView.setText(news.getAnnotation().getResourceTitle());
            }
            else {
                titleTextView.setText("");
            }
            tipsTextView.setText("");
            resIconImageView.setImageResource(R.drawable.link_resource_icon);
            backgroundShape.setColor(getBackgroundColor(news));
            resIconImageView.setBackgroundDrawable(backgroundShape);

            if (!TextUtils.isEmpty(news.getAnnotation().getResourceLink())) {
                resourceLink = news.getAnnotation().getResourceLink();

            }
            else {
                resourceLink = "";
            }

            // The listener reads the resourceLink field rather than a captured value, and an empty
            // link makes a click do nothing.
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(resourceLink)) {
                        ActivityLauncher.startToSimpleWebviewActivity(context, resourceLink, true, false);
                    }
                }
            });

        }

    }

    public void setGroupChat(LZGroupChatData groupChatData, LZNews news) {
        // A null group clears only the title; icon, tips text and any earlier click listener stay
        // as they were.
        if (groupChatData == null) {
            titleTextView.setText("");
            return;
        }
        this.groupChatData = groupChatData;
        groupMemberCount = groupChatData.getMemberCount();

        resIconImageView.setImageResource(R.drawable.group_chat_resource_icon);
        backgroundShape.setColor(getBackgroundColor(news));
        resIconImageView.setBackgroundDrawable(backgroundShape);
        titleTextView.setText(groupChatData.getName() == null ? "" : groupChatData.getName());

        // The tips text is the topic title, two spaces, the member count and a unit word, for
        // example a title plus "  12成员".
        if (news.getTopic() != null && news.getTopic().getTitle() != null) {
            SpannableStringBuilder spannableStringBuilder;
            String dot = "  ";
            String unit = "成员";
            String suffix = dot + groupMemberCount + unit;
            String topicTitle = news.getTopic().getTitle() + suffix;
            // When the whole line is too wide, the suffix width is subtracted from the space and
            // the title is cut to the characters that still fit, capped at its length, with its
            // last three characters replaced by "...". If 20 characters fit and the title has 30,
            // the first 17 are kept.
            if (isTipsTextViewMoreNeedSpace(topicTitle)) {
                float suffixLength = StringUtil.getTextViewLength(tipsTextView, suffix);

                int maxTextCanSee = StringUtil.getTextViewMaxTextCountByWidth(tipsTextView, tipsTextviewSpace
                        - suffixLength);
                if (maxTextCanSee > news.getTopic().getTitle().length()) {
                    maxTextCanSee = news.getTopic().getTitle().length();
                }

                String subSummary = news.getTopic().getTitle().substring(0, maxTextCanSee - 3) + "...";
                // The title part is passed as the keyword, with the hint colour and the topic
                // colour, and the full line with suffix as the text it is found in.
                spannableStringBuilder = StringUtil.highLightKeyWord(subSummary,
                        getResources().getColor(R.color.hint_color), news.getTopicColor(), subSummary + suffix);
            }
            else {
                spannableStringBuilder = StringUtil.highLightKeyWord(news.getTopic().getTitle(),
                        getResources().getColor(R.color.hint_color), news.getTopicColor(), topicTitle);
            }
            tipsTextView.setText(spannableStringBuilder);
        }
        else {
            tipsTextView.setText("");
        }

        this.setOnClickListener(joinGroupChatClickListener);
    }

    /**
     * Uses groupChatData as of the click, so a later setGroupChat changes which group a click
     * joins.
     */
    private OnClickListener joinGroupChatClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (groupChatData == null) {
                UIHelper.ToastBadMessage(R.string.toast_join_group_failed);
                return;
            }
            showDialog();
            // If the app's stored last splash time equals this group's id, it is reset to 0 before
            // joining.
            if (ErCiYuanApp.getInstance().getLastSplashTime() == groupChatData.getId())
                ErCiYuanApp.getInstance().setLastSplashTime(0L);
            NewsManager.getInstance().joinGroupChat(String.valueOf(groupChatData.getId()), joinGroupChatCallback);

        }
    };

    /**
     * Both outcomes dismiss the dialog; on success the chat is entered with groupChatData as it is
     * when the response arrives.
     */
    private NewsManager.GroupJoinCallback joinGroupChatCallback = new NewsManager.GroupJoinCallback() {

        @Override
        public void onResponse(boolean isSuccess) {

            if (isSuccess) {
                dismissDialog();
                TopicAndNewsPrivacyUtil.enterGroupChat(groupChatData, context);
            }
            else {
                dismissDialog();
                UIHelper.ToastBadMessage(R.string.toast_join_group_failed);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            dismissDialog();
            // Only the first error in the list is turned into a tip and shown.
            Toast.makeText(context, ErrorCodeTable.getTipsString((LZError) errorData.getErrors().get(0)),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Topic colours are stored without the leading '#', so "FF8800" parses as #FF8800; a missing
     * or unparsable colour falls back to ciyuan_blue.
     */
    private int getBackgroundColor(LZNews news) {
        if (news.getTopic() != null && !TextUtils.isEmpty(news.getTopic().getColor())) {
            try {
                return Color.parseColor("#" + news.getTopic().getColor());
            }
            catch (Exception e) {
                return getResources().getColor(R.color.ciyuan_blue);
            }
        }
        return getResources().getColor(R.color.ciyuan_blue);
    }

    private boolean isTipsTextViewMoreNeedSpace(String summary) {
        float textLength = StringUtil.getTextViewLength(tipsTextView, summary);
        // The width is truncated to an int before the comparison, so 815.9 becomes 815, which is
        // not greater than 815.5 and counts as fitting.
        int intTextLength = (int) textLength;
        if (intTextLength > this.tipsTextviewSpace)
            return true;
        return false;
    }

    private void showDialog() {
        // Built lazily once and reused, with cancel turned off.
        if (progressDialog == null) {
            progressDialog = new LZProgressDialog(context);
            progressDialog.setMessage("正在加入群聊");
            progressDialog.setCancel(false);
        }
        progressDialog.show();
    }

    private void dismissDialog() {
        // Dismissing only a showing dialog makes repeated or early calls harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
