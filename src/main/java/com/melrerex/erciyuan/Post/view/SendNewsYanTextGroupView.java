/*
 * Wraps a CommentBoxView with its own edit bar hidden, leaving its emoji panel, plus an emoji
 * button and an @-friend button for the post editor. The caller hands in the EditText that emoji
 * go into through setCommentEditText. Tapping the emoji button lets the comment box toggle its
 * emoji mode, and its return value picks the button icon; on false the soft keyboard is toggled
 * back. hideYanTextLayout resets both the panel and the icon.
 */
package com.melrerex.erciyuan.Post.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.News.view.CommentBoxView;
import com.melrerex.erciyuan.R;

/**
 * 发送新鲜事表情、@好友组View
 */
public class SendNewsYanTextGroupView extends LinearLayout {
	private Context context;

	private EditText editText;// 编辑框

	private CommentBoxView commentBoxView;// 评论框View
	private ImageView yanTextImageView;// 表情图片按钮
	private ImageView atPeopleImageView;// @好友的ImageView

	public SendNewsYanTextGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		addView(LayoutInflater.from(context).inflate(
				R.layout.send_news_yan_text_group_view, null),
				new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		commentBoxView = (CommentBoxView) findViewById(R.id.commentBox);
		commentBoxView.initView(false, null);
		commentBoxView.setWholeEdittextBarVisible(View.GONE);

		yanTextImageView = (ImageView) findViewById(R.id.iv_yan_text);
		atPeopleImageView = (ImageView) findViewById(R.id.iv_at_friend);

		yanTextImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A true result gets the blue icon; on false the plain icon is restored and the
				// keyboard is toggled if emoji mode is off.
				if (!commentBoxView.clickYanTextImageView()) {
					yanTextImageView.setImageResource(R.drawable.comment_smile);
					showKeyBoardOnFirstAndNotInYanTextMode();
				} else {
					yanTextImageView
							.setImageResource(R.drawable.comment_smile_blue);
				}
			}
		});

	}

	public boolean isShowingYantextLayout() {
		return commentBoxView.isYanTextMode();
	}

	public void setCommentEditText(EditText editText) {
		commentBoxView.setCommentEditText(editText);
	}

	public EditText getCommentEdittext() {
		// Guards a null box; otherwise returns the comment box's own EditText.
		if (commentBoxView == null) {
			return null;
		}

		return commentBoxView.getCommentEdittext();
	}

	private void showKeyBoardOnFirstAndNotInYanTextMode() {
		if (!commentBoxView.isYanTextMode()) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state rather than forcing it open.
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 隐藏表情布局
	 */
	public void hideYanTextLayout() {
		// Does nothing outside emoji mode, so the icon is only reset when the panel was actually
		// open.
		if (commentBoxView.isYanTextMode()) {
			commentBoxView.hideYanTextLayout();
			yanTextImageView.setImageResource(R.drawable.comment_smile);
		}
	}

	public void setOnAtClickListener(OnClickListener onClickListener) {
		// A null listener is ignored, so the current one cannot be cleared through this method.
		if (atPeopleImageView != null && onClickListener != null) {
			atPeopleImageView.setOnClickListener(null);
			atPeopleImageView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 触摸时若处于表情模式则隐藏表情布局
	 */
	private OnTouchListener hideYanTextLayouTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (commentBoxView.isYanTextMode()) {
				commentBoxView.clickYanTextImageView();
				yanTextImageView.setImageResource(R.drawable.comment_smile);
			}

			// Returning false leaves the touch unconsumed, so the touched view still handles it
			// normally.
			return false;
		}
	};
}
