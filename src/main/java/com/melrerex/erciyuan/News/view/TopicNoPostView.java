/*
 * Empty-state view for a topic with no posts: a tip text with part of it highlighted, and a
 * rounded button coloured from the topic that runs the caller's click listener. The constructor
 * stores the topic and listener before inflating, because initViews reads both.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZTopic;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

/**
 * 次元空空如也时显示此控件
 */
public class TopicNoPostView extends LinearLayout {

    private Context context;
    /** 控件中包含的文字描述 部分  **/
    private TextView noCiyuanTipTextView;
    private TextView sendNewsInNoCiyuanTextView;
    private LinearLayout noCiyuanTipsLinearLayout;
    //需要跳转发帖的次元
    private LZTopic topic;
    private View.OnClickListener listener;
    private GradientDrawable buttonShape;

    /**
     * The topic may be null, in which case the button uses ciyuan_blue; the listener goes to the
     * button, not to the whole view.
     */
    public TopicNoPostView(Context context, LZTopic topic, View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.topic = topic;
        this.listener = listener;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.topic_no_post, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        noCiyuanTipTextView = (TextView) findViewById(R.id.tv_no_ciyuan_tip);
        sendNewsInNoCiyuanTextView = (TextView) findViewById(R.id.tv_send_news_in_no_ciyuan);
        noCiyuanTipsLinearLayout = (LinearLayout) findViewById(R.id.ll_no_ciyuan_tips);

        buttonShape = new GradientDrawable();
        buttonShape.setShape(GradientDrawable.RECTANGLE);
        buttonShape.setCornerRadius(UIHelper.dipToPx(3));
        // getColor must return hex digits without the leading '#'; Color.parseColor throws
        // IllegalArgumentException for anything it cannot parse.
        if (topic != null)
            buttonShape.setColor(Color.parseColor("#" + topic.getColor()));
        else
            buttonShape.setColor(getResources().getColor(R.color.ciyuan_blue));

        SpannableString spannableString = new SpannableString("这个次元还什么都没有哦~\n不来一发么?少年");
        // Offsets count UTF-16 chars: index 12 is the line break, so the span covers chars 14 to
        // 16, the second through fourth of the second line.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ciyuan_blue)), 14, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noCiyuanTipTextView.setText(spannableString);

        sendNewsInNoCiyuanTextView.setOnClickListener(listener);
        sendNewsInNoCiyuanTextView.setBackgroundDrawable(buttonShape);

    }
}
