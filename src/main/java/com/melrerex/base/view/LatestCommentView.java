/*
 * Shows up to three recent comments in three fixed TextViews. setLatestComment removes comments
 * whose text is blank, then fills each slot in order. A plain comment shows as a blue, clickable
 * nickname, a colon and the text. A reply is built by createCommentText with both names clickable.
 * Slots with no comment are hidden. Tapping a shown comment logs an analytics event and calls
 * ActivityLauncher.startToNewsDetailActivity with the news id and the comment id.
 */
package com.melrerex.base.view;



import com.melrerex.view.AtPeopleNameClickSpan;
import com.melrerex.view.LinkMovementMethodOverride;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZComment;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LatestCommentView extends LinearLayout {

    private TextView firstCommentTextView;
    private TextView secondCommentTextView;
    private TextView thirdCommentTextView;
    private List<LZComment> comments;
    /**
     * Slot order matters. Index 0 shows the first remaining comment, and the list's size of three
     * caps how many comments are shown.
     */
    private List<TextView> commentTextViews = new ArrayList<>();
    private Context context;

    public LatestCommentView(Context context) {
        this(context, null);
    }

    public LatestCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        addView(LayoutInflater.from(context).inflate(R.layout.last_comment_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        init();
    }

    private void init() {
        firstCommentTextView = (TextView) findViewById(R.id.tv_first_comment);
        secondCommentTextView = (TextView) findViewById(R.id.tv_second_comment);
        thirdCommentTextView = (TextView) findViewById(R.id.tv_third_comment);
        commentTextViews.add(firstCommentTextView);
        commentTextViews.add(secondCommentTextView);
        commentTextViews.add(thirdCommentTextView);
    }

    /**
     * The list passed in is modified: blank comments are removed from the caller's own list.
     * getContent must not return null, or trim throws.
     */
    public void setLatestComment(List<LZComment> comments) {
        this.comments = comments;

        Iterator<LZComment> iterator = this.comments.iterator();
        while (iterator.hasNext()){
            LZComment lzComment = iterator.next();
            if(TextUtils.isEmpty(lzComment.getContent().trim())){
                iterator.remove();
            }
        }

        // Comments after the third are ignored. For example, with one comment left after
        // filtering, slot 0 is shown and slots 1 and 2 are set to GONE.
        for (int i = 0; i < commentTextViews.size(); i++) {
            if (i < comments.size()) {
                LZComment comment = comments.get(i);
                if (comment.getReplyComment() == null) {//第一种显示
                    String content = "";
                    if (comment.getUser() != null) {
                        content = comment.getUser().getNickName();
                    }
                    // Example: nickname "Ann" and text "hi" give "Ann:hi". indexOf finds the colon
                    // at 3, so the blue, clickable span covers "Ann".
                    content = content + ":" + comment.getContent();
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
                    int index = content.indexOf(":");
                    int blueColor = this.getResources().getColor(R.color.ciyuan_blue);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(blueColor), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    String nickName = content.substring(0, index);
                    spannableStringBuilder.setSpan(new AtPeopleNameClickSpan(nickName, context), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A slot's TextView is reused across calls, so its movement method and touch
                    // listener are set again each time. LinkMovementMethod is what lets the click
                    // spans receive taps.
                    commentTextViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                    commentTextViews.get(i).setOnTouchListener(new LinkMovementMethodOverride());
                    commentTextViews.get(i).setText(spannableStringBuilder);
                } else {
                    commentTextViews.get(i).setMovementMethod(LinkMovementMethod.getInstance());
                    commentTextViews.get(i).setOnTouchListener(new LinkMovementMethodOverride());
                    commentTextViews.get(i).setText(createCommentText(comment));
                }
                commentTextViews.get(i).setVisibility(VISIBLE);
                // A new listener bound to this comment replaces the old one, so a reused slot
                // opens the comment it now shows.
                commentTextViews.get(i).setOnClickListener(new HasCommentClickListener(comment));
            } else {
                // Hidden slots keep their old text and listener until a later call fills them
                // again.
                commentTextViews.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Builds the author, a space, and comment_format filled with the replied user's name and the
     * text. The offsets assume the replied name starts author.length() + 3 characters in and ends
     * at the next full-width colon. For example, with author "Ann" the replied-name span starts at
     * 6.
     */
    private SpannableStringBuilder createCommentText(LZComment comment) {

        // Only the author falls back to an empty name. The replied comment and its user must both
        // be non-null.
        String author = comment.getUser() == null ? "" : comment.getUser().getNickName();
        String content = author + " " + String.format(getResources().getString(R.string.comment_format), comment.getReplyComment().getUser().getNickName(), comment.getContent());
        // Splits at the first full-width colon '：' after the replied name's start, not the ASCII ':'.
        // The name colour and content colour meet there.
        int index = content.indexOf("：", author.length() + 3);
        int blueColor = getResources().getColor(R.color.ciyuan_blue);
        int darkColor = getResources().getColor(R.color.list_item_desc_color);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);

        // The author's name, from 0 to author.length(), is coloured blue and made clickable.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(blueColor), 0, author.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        String name1 = content.substring(0, author.length());
        spannableStringBuilder.setSpan(new AtPeopleNameClickSpan(name1.trim(), context), 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The replied name is coloured blue and made clickable from author.length() + 3 up to the
        // colon. trim removes surrounding spaces before the name goes to the click span.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(blueColor), author.length() + 3, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        String name2 = content.substring(author.length() + 3, index);
        spannableStringBuilder.setSpan(new AtPeopleNameClickSpan(name2.trim(), context), author.length() + 3, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Everything from the colon to the end uses the darker description colour.
        // INCLUSIVE_INCLUSIVE lets text added at either edge take that colour too.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(darkColor), index, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Each slot gets its own instance holding that slot's comment. It does nothing when the
     * comment has no news item.
     */
    private class HasCommentClickListener implements OnClickListener {

        private LZComment comment;

        public HasCommentClickListener(LZComment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View view) {
            if (comment.getNews() == null) {
                return;
            }

            // The analytics event is logged only for comments that have a news item, because of
            // the early return above.
            MobclickAgent.onEvent(context, "readpost");
            ActivityLauncher.startToNewsDetailActivity(context, comment.getNews().getId(), comment.getId());
        }
    }

}
