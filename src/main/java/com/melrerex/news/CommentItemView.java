/*
 * Renders one comment row and handles every action a user takes on it. setUpData binds a comment,
 * plus an optional news item, into the inflated layout and fills in the avatar, name, like count,
 * relative time, text and an optional picture. A reply comment gets a styled "nickname：content"
 * text from createCommentText. The container's DeleteCommentCallback and LikeCommentCallback
 * receive the server results of delete and like requests made through CommentManager. A row click
 * leads to login, deleting the user's own comment, a delete-or-reply popup for the news owner, or
 * the shared comment box for a reply.
 */
package com.melrerex.news;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.helper.CiyuanSharePopupHelper;
import com.melrerex.helper.DeleteOrCommentPopupHelper;
import com.melrerex.logger.Logger;
import com.melrerex.login.LoginActivity;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.model.LZNews;
import com.melrerex.user.UserInfoActivity;
import com.melrerex.util.DateUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class CommentItemView extends LinearLayout {
	private ImageView commentCoverImageView;

	private RoundedImageView avatorImageView;

	private TextView timeTextView;

	private TextView usernameTextView;

	private TextView supportTextView;

	private TextView commentTextView;

	private TextView commentShareTextView;

	private LZComment comment;

	private LZNews news;

	private Context context;

	/**
	 * Set by the container before binding; both delete paths report their result here and skip the
	 * call when it is null.
	 */
	private DeleteCommentCallback callback;
	private LikeCommentCallback likeCommentCallback;

	public CommentItemView(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(
				R.layout.news_comment_item_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}

	public interface DeleteCommentCallback {
		void onDelete(boolean isSuccess);
	}

	public interface LikeCommentCallback {
		void onLike(boolean isLike, int likeCount);
	}

	private void initView() {
		avatorImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		usernameTextView = (TextView) findViewById(R.id.tv_username);
		supportTextView = (TextView) findViewById(R.id.tv_comment_support);
		timeTextView = (TextView) findViewById(R.id.tv_time);
		commentTextView = (TextView) findViewById(R.id.tv_comment);
		commentCoverImageView = (ImageView) findViewById(R.id.iv_cover);
		commentShareTextView = (TextView) findViewById(R.id.tv_comment_share);
		supportTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the selected state at once; the like or unlike response sets it again, and
				// an error response reverts it.
				if (comment.isLike()) {
					unlikeComment();
					supportTextView.setSelected(false);
				} else {
					likeComment();
					supportTextView.setSelected(true);
				}
			}

		});

		commentShareTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CiyuanSharePopupHelper ciyuanSharePopupHelper = new CiyuanSharePopupHelper(
						context, null);

				ciyuanSharePopupHelper.setComment(comment);
				ciyuanSharePopupHelper.showShareCommentPopup(((Activity) context)
						.getWindow().getDecorView()
						.findViewById(android.R.id.content).getRootView());

			}
		});
	}

	public void setCallback(DeleteCommentCallback callback) {
		this.callback = callback;
	}

	public void setLikeCallback(LikeCommentCallback callback) {
		likeCommentCallback = callback;
	}

	public void setUpData(final LZComment comment, LZNews news,
			final CommentBoxView.CommentFinishCallback callback) {
		this.comment = comment;
		this.news = news;
		// The same default drawable is passed for all three placeholder cases.
		ImageCacheManager.getInstance().getImage(
				comment.getUser().getAvatarUrl(), avatorImageView,
				R.drawable.default_146px_dark, R.drawable.default_146px_dark,
				R.drawable.default_146px_dark);
		usernameTextView.setText(comment.getUser().getNickName());

		// Any count of zero or below is shown as "0".
		if (comment.getLikeCount() > 0) {
			supportTextView.setText(String.valueOf(comment.getLikeCount()));
		} else {
			supportTextView.setText("0");
		}

		timeTextView.setText(DateUtil.timeDistanceString(comment.getCreatedAt()));
		supportTextView.setSelected(comment.isLike());
		// A plain comment only gets at-mention spans; a reply gets the nickname-prefixed text from
		// createCommentText. Both use LinkMovementMethod so that clickable spans respond.
		if (comment.getReplyComment() == null) {
			SpannableStringBuilder spannableString = new SpannableStringBuilder(
					comment.getContent());
			StringUtil.createAtPeopleSpan(comment.getContent(), spannableString, context, false, null);
			commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			commentTextView.setText(spannableString);
		} else {
			commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			commentTextView.setText(createCommentText(comment));
		}

		// The picture and the share button are shown together only when the comment has a
		// non-empty image URL; otherwise both are GONE so recycled rows lose them.
		if (comment.getImageUrl() != null
				&& !comment.getImageUrl().equals("")) {
			commentCoverImageView.setVisibility(View.VISIBLE);
			commentShareTextView.setVisibility(View.VISIBLE);
			ImageCacheManager.getInstance().getImageHasListener(
					comment.getImageUrl(), commentCoverImageView,
					R.drawable.comment_postal_bg,
					R.drawable.comment_postal_bg,
					R.drawable.comment_postal_bg, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The picture fills the screen width minus 85dp and keeps the bitmap's
							// aspect ratio. For example, widthPx 1080 and DENSITY 3 give width
							// 825; a 400x300 bitmap then gives height 300/400*825 = 618.75, stored
							// as 618.
							float width = Define.widthPx - 85.0F * Define.DENSITY;
							float bitMapHeight = (float) loadedImage
									.getHeight();
							float bitMapWidth = (float) loadedImage.getWidth();
							float height = bitMapHeight / bitMapWidth * width;
							// Leaves the layout size unchanged when the computed height is 10
							// pixels or less.
							if (height > 10) {
								commentCoverImageView.getLayoutParams().height = (int) height;
								commentCoverImageView.getLayoutParams().width = (int) width;
							}
							// Inside NewsDetailActivity, the activity is told that a row changed
							// height after the picture loaded.
							if (context instanceof NewsDetailActivity) {
								((NewsDetailActivity) context).checkIsNeedToBottomForCommentItem();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			// Opens the picture viewer with the image URL, the comment and the news item.
			commentCoverImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							NewsPictureViewActivity.class);
					intent.putExtra("pictureUrl", comment.getImageUrl());
					intent.putExtra("type", 3);
					intent.putExtra("comment", CommentItemView.this.comment);
					intent.putExtra("news", CommentItemView.this.news);
					intent.putExtra("newsId", CommentItemView.this.news.getId());
					context.startActivity(intent);
				}
			});

		} else {
			commentCoverImageView.setVisibility(View.GONE);
			commentShareTextView.setVisibility(View.GONE);
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no access token is stored, the saved sign-in info is cleared and the login
				// screen opens instead of any comment action.
				if (AppSettings.loadStringPreferenceByKey("access_token", null) == null) {
					AppSettings.clearUserSigninInfo();
					Intent loginIntent = new Intent(context, LoginActivity.class);
					context.startActivity(loginIntent);
				} else if (comment.getUser().getId() == AppSettings
						.loadLongPreferenceByKey("uid", -1)) {
					// The user's own comment, matched by the stored "uid", goes to the delete
					// confirmation.
					deleteComment(comment.getId());
				} else if (CommentItemView.this.news != null
						&& CommentItemView.this.news.getUser().getId() == AppSettings
						.loadLongPreferenceByKey("uid", -1)) {
					// Reached only when news is set and the current user owns it; the popup offers
					// deleting someone else's comment or replying. With a null news item this
					// branch is skipped and the click becomes a reply.
					DeleteOrCommentPopupHelper deletePopupHelper 
						= new DeleteOrCommentPopupHelper((Activity) context);
					deletePopupHelper.setCallback(new DeleteOrCommentPopupHelper.DeleteOrReplyCallback() {
						@Override
						public void onDeleteOrReport(boolean isdel) {
							AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
									context,
									"",
									"删别人的评论很伤人品哦...",
									0,
									new AlertDialogHelper.DialogCallback() {
										@Override
										public void onPositiveClick() {
											CommentManager.getInstance()
													.deleteComment(
															CommentItemView.this.comment.getId(),
															new BaseManager.OperationCallback() {

																@Override
																public void onResponse(
																		boolean isSuccess) {
																	if (CommentItemView.this.callback != null) {
																		CommentItemView.this.callback.onDelete(isSuccess);
																	}
																}

																@Override
																public void onErrorResponse(
																		ErrorData errorData) {
																	Logger.getInstance()
																			.error(
																					errorData);
																}
															});
										}

										@Override
										public void onNegativeClick() {

										}
									});
							alertDialogHelper.setPositiveText("删除");
							alertDialogHelper.show();
						}

						@Override
						public void onReply() {
							comment(callback);
						}
					});
					deletePopupHelper.showPopup(true, true);
				} else {
					// Every remaining case opens the comment box to reply to this comment.
					comment(callback);
				}
			}

		});
		avatorImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uid", comment.getUser().getId());
				context.startActivity(intent);
			}
		});
	}

	// 删自己的评论
	private void deleteComment(final long commentId) {
		// Asks for confirmation first; only the positive button sends the delete request, and the
		// result goes to the container's callback.
		AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
				context, "次元", "要删除自己的评论么?", 0,
				new AlertDialogHelper.DialogCallback() {
					@Override
					public void onPositiveClick() {
						CommentManager.getInstance().deleteComment(
								commentId, new BaseManager.OperationCallback() {

									@Override
									public void onResponse(
											boolean isSuccess) {
										if (callback != null) {
											callback.onDelete(isSuccess);
										}

									}

									@Override
									public void onErrorResponse(
											ErrorData errorData) {
										Logger.getInstance().error(
												errorData);
									}
								});
					}

					@Override
					public void onNegativeClick() {

					}
				});
		alertDialogHelper.setPositiveText("删除");
		alertDialogHelper.show();
	}

	/**
	 * 评论
	 * 
	 * @param callback
	 */
	private void comment(CommentBoxView.CommentFinishCallback callback) {
		// The comment box is searched for in the whole view hierarchy; if there is none, nothing
		// happens.
		CommentBoxView commentBoxView = (CommentBoxView) getRootView()
				.findViewById(R.id.commentBox);
		if (commentBoxView != null) {
			commentBoxView.setVisibility(View.VISIBLE);
			commentBoxView.setCallback(callback);
			commentBoxView.showSoftInput();
			// Aims the box at this comment so that the text is sent as a reply to it.
			commentBoxView.setCommentData(-1, comment.getId(), comment);
		}
	}

	/**
	 * The like count in the response comes from the server; the container's LikeCommentCallback
	 * then updates the bound comment.
	 */
	private void likeComment() {
		CommentManager.getInstance().likeComment(comment.getId(),
				new BaseManager.LikeOperationCallback() {

					@Override
					public void onResponse(int likeCount) {
						supportTextView.setSelected(true);
						likeCommentCallback.onLike(true, likeCount);
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						supportTextView.setSelected(false);
						Logger.getInstance().error(errorData);
					}

				});
	}

	/**
	 * Mirrors likeComment: success clears the selection and reports the new count, an error
	 * restores the selection.
	 */
	private void unlikeComment() {
		CommentManager.getInstance().unlikeComment(comment.getId(),
				new BaseManager.LikeOperationCallback() {

					@Override
					public void onResponse(int likeCount) {
						supportTextView.setSelected(false);
						likeCommentCallback.onLike(false, likeCount);
					}

					@Override
					public void onErrorResponse(ErrorData errorData) {
						supportTextView.setSelected(true);
						Logger.getInstance().error(errorData);
					}
				});
	}

	/**
	 * Formats the reply target's nickname and this comment's text with R.string.comment_format.
	 * The nickname span runs from index 2 to the first full-width colon, and the rest of the text
	 * gets the description colour.
	 */
	private SpannableStringBuilder createCommentText(LZComment comment) {
		String content = String.format(getResources().getString(
				R.string.comment_format), comment.getReplyComment().getUser()
				.getNickName(), comment.getContent());
		// Also the boundary that the click listener below compares the selection end with.
		final int endPosition = content.indexOf("：");
		int nicknameTextColor = getResources().getColor(R.color.timeline_top);
		int commentTextColor = getResources().getColor(
				R.color.list_item_desc_color);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				content);
		spannableString.setSpan(new ForegroundColorSpan(nicknameTextColor), 2,
				endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(commentTextColor),
				endPosition, content.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		OnClickListener spanClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				int end = tv.getSelectionEnd();
				// A selection ending exactly at the colon is treated as a tap on the nickname and
				// opens that user's profile; any other tap acts as a click on the whole row.
				if (end == endPosition) {
					MobclickAgent.onEvent(context, "readuser");
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", comment.getReplyComment().getUser()
							.getId());
					context.startActivity(intent);
				} else {
					CommentItemView.this.performClick();
				}
			}
		};
		// Makes the nickname range clickable through the listener above.
		spannableString.setSpan(new Clickable(spanClickListener), 2,
				endPosition, 33);
		// At-mention spans are added on top of the colour spans.
		StringUtil.createAtPeopleSpan(content, spannableString, context, false, null);
		return spannableString;
	}
}
