/*
 * Edits a poll for a post: a title field, a VoteItemGroup of options, and an "add option" text
 * with a divider under it. Tapping the text asks the group to add an option, and the group reports
 * back through its listener whether the text should still show, so this view never counts options
 * itself. Title and options are read out through the two getters.
 */
package com.melrerex.erciyuan.Post.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.view.VoteItemGroup;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;

/**
 * 发送新鲜事章节投票 VIew
 */
public class SendNewsVotingItemView extends LinearLayout {

	private VoteItemGroup voteItemGroup;// 投票选项组
	private TextView addVotingTextView;// 添加投票选项TextView
	private EditText titleEditText;// 投票标题
	private View bottomDividerView;// 底部分割线

	public SendNewsVotingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(LayoutInflater.from(context).inflate(
				R.layout.send_news_voting_item_view, null), new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		voteItemGroup = (VoteItemGroup) findViewById(R.id.vote_item_group);
		addVotingTextView = (TextView) findViewById(R.id.tv_add_voting);
		titleEditText = (EditText) findViewById(R.id.et_title);
		bottomDividerView = (View) findViewById(R.id.v_bottom_divider);

		voteItemGroup
				.setOnNeedShowOrHideAddOptionViewListener(onNeedShowOrHideAddOptionViewListener);
		addVotingTextView.setOnClickListener(addVotingClickListener);
	}

	/**
	 * 获取投票标题
	 * 
	 * 
	 */
	public String getVotingTitle() {
		// Returns the title exactly as typed, which may be empty; nothing is trimmed.
		return titleEditText.getText().toString();
	}

	/**
	 * 获取所有投票选项
	 * 
	 * 
	 */
	public ArrayList<String> getAllOptions() {
		return voteItemGroup.getAllOptions();
	}

	/**
	 * 设置”添加投票“按钮颜色
	 * 
	 * 
	 */
	public void setAddVotingTextViewTextColor(int color) {
		addVotingTextView.setTextColor(color);
	}

	private void setAddVotingViewVisibility(int visibility) {
		addVotingTextView.setVisibility(visibility);
		// The divider follows the button so no stray line is left under a hidden button.
		bottomDividerView.setVisibility(visibility);
	}

	private OnClickListener addVotingClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (voteItemGroup == null) {
				return;
			}

			// Whether the button stays visible afterwards comes back from the group through
			// onNeedShowOrHide.
			voteItemGroup.addItem(true);// 新增投票选项
		}

	};

	/**
	 * 是否需要显示按钮事件监听
	 */
	private VoteItemGroup.OnNeedShowOrHideAddOptionViewListener onNeedShowOrHideAddOptionViewListener = new VoteItemGroup.OnNeedShowOrHideAddOptionViewListener() {

		@Override
		public void onNeedShowOrHide(boolean visibility) {
			// true maps to VISIBLE and false to GONE, so a hidden button also takes no space in
			// the layout.
			if (visibility) {
				setAddVotingViewVisibility(View.VISIBLE);
			} else {
				setAddVotingViewVisibility(View.GONE);
			}

		}
	};

}
