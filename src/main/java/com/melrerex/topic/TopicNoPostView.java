/*
 * Builds an empty-state view by inflating topic_no_post to fill this layout. It shows a fixed
 * two-line tip with three of its characters colored, and it passes clicks on the send text view to
 * the listener given by the caller.
 */
package com.melrerex.topic;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class TopicNoPostView extends LinearLayout {

	private LinearLayout noCiyuanTipsLinearLayout;
	private TextView noCiyuanTipTextView;
	private TextView sendNewsInNoCiyuanTextView;
	private Context context;
	private View.OnClickListener listener;

	public TopicNoPostView(Context context, View.OnClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		// The views are looked up only after the inflated layout is added, since findViewById
		// searches this view's children.
		addView(LayoutInflater.from(context).inflate(R.layout.topic_no_post, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		noCiyuanTipTextView = (TextView) findViewById(R.id.tv_no_ciyuan_tip);
		sendNewsInNoCiyuanTextView = (TextView) findViewById(R.id.tv_send_news_in_no_ciyuan);
		noCiyuanTipsLinearLayout = (LinearLayout) findViewById(R.id.ll_no_ciyuan_tips);

		String noCiyuanTipString = "这个次元还什么都没有哦~\n不来一发么?少年";
		SpannableString noCiyuanSpannableString = new SpannableString(noCiyuanTipString);
		// The characters at indices 14 to 16 take the timeline_top color, because the end index 17
		// is exclusive; INCLUSIVE_EXCLUSIVE extends the color to text inserted at the start of the
		// range.
		noCiyuanSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.timeline_top)), 14, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		noCiyuanTipTextView.setText(noCiyuanSpannableString);
		// The caller's listener decides what tapping the send text does.
		sendNewsInNoCiyuanTextView.setOnClickListener(listener);
	}
}
