/*
 * Shows one image comment as a list row: the picture scaled to the row width, the text, like and
 * share buttons, and a strip of recent likers' avatars. setComment binds a comment and can be
 * called again on the same view with another comment, so the comment field holds whichever one is
 * on screen now. Liking is optimistic: a click flips the button and the liker list at once, sends
 * the request through CommentManager, and revertLike puts both back if the request fails. Async
 * callbacks keep the comment they started with and redraw only when the view still shows it.
 */
package com.melrerex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.helper.CiyuanSharePopupHelper;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.erciyuan.News.manager.CommentManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.NewsDetailActivity;
import com.melrerex.news.PeopleAvatarView;
import com.melrerex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Built only in code from a Context; the share button casts that Context to Activity, so the view
 * must live inside an Activity.
 */
public class CommentImageItemView extends LinearLayout
{
	private Context context;
	private RoundedImageView roundedImageView;
	private TextView contentTextView;
	private TextView supportTextView;
	private TextView shareTextView;
	private ImageView loadingImageView;
	private RelativeLayout loadingRelativeLayout;
	private ImageView picLogoImageView;
	private LinearLayout likerLinearLayout;
	/**
	 * The comment bound by the latest setComment; because it is replaced on rebinding, async
	 * callbacks capture it as target before they start.
	 */
	private LZComment comment;

	public CommentImageItemView(Context context)
	{
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and then added with MATCH_PARENT (-1) width and height, so
		// these parameters take the place of the layout root's own.
		View view = inflater.inflate(R.layout.comment_image_item, null);
		this.addView(view, new LayoutParams(-1, -1));
		init();
	}

	private void init()
	{
		initViews();
	}

	private void initViews()
	{
		roundedImageView = (RoundedImageView) findViewById(R.id.rv_image);
		contentTextView = (TextView) findViewById(R.id.tv_content);
		supportTextView = (TextView) findViewById(R.id.tv_support);
		shareTextView = (TextView) findViewById(R.id.tv_share);
		loadingImageView = (ImageView) findViewById(R.id.iv_loading);
		loadingRelativeLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		picLogoImageView = (ImageView) findViewById(R.id.iv_pic_logo);
		likerLinearLayout = (LinearLayout) findViewById(R.id.ll_liker);
		roundedImageView.setmIsNoBottomRadius(true);

		supportTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clicks before setComment has bound a comment do nothing.
				if (comment != null)
				{
					// Captured because the view can be rebound to another comment before the
					// login-user lookup returns; target == comment below detects that case.
					final LZComment target = comment;
					if (comment.isLike())
					{
						// The request goes out first and the local state flips right after; if it
						// fails, unlikeComment's callback calls revertLike(target, true), which
						// marks the comment liked again and puts the user back at the head of the
						// likers.
						unlikeComment();
						supportTextView.setSelected(false);
						comment.setLike(false);

						UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback()
						{
							@Override
							public void onResponse(LZUser user)
							{
								// Drops every entry carrying the current user's id from the
								// comment's own list, then redraws only if this view still shows
								// that comment.
								removeLiker(target.getRecentLikers(), user);
								if (target == comment)
								{
									setLiker();
								}
							}

							@Override
							public void onErrorResponse(ErrorData error) { }
						});
					}
					else
					{
						// Mirror of the unlike branch; if the request fails, likeComment's
						// callback calls revertLike(target, false).
						likeComment();
						supportTextView.setSelected(true);
						comment.setLike(true);

						UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback()
						{

							@Override
							public void onResponse(LZUser user)
							{
								// Inserted at index 0 so the current user fills the first avatar
								// slot. A comment with no likers yet may carry no list.
								if (target.getRecentLikers() == null)
								{
									target.setRecentLikers(new ArrayList<LZUser>());
								}
								target.getRecentLikers().add(0, user);
								if (target == comment)
								{
									setLiker();
								}
							}

							@Override
							public void onErrorResponse(ErrorData error)
							{
							}
						});

					}
				}

			}
		});
		shareTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Built fresh on each click with the comment bound at that moment.
				CiyuanSharePopupHelper ciyuanSharePopupHelper = new CiyuanSharePopupHelper(context, null);
				ciyuanSharePopupHelper.setComment(comment);
				// The popup is anchored to the root of the Activity window's content view.
				ciyuanSharePopupHelper.showShareCommentPopup(((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content).getRootView());
			}
		});
	}

	private void setRoundedImageViewHeight()
	{
		roundedImageView.setBottom(1150);
		roundedImageView.setTop(5);
	}

	/**
	 * Resets every visible part from the new comment, including the row click listener, so a
	 * recycled view shows nothing left over from its previous comment except possibly the image
	 * heights.
	 */
	public void setComment(LZComment comment)
	{
		this.comment = comment;
		if (comment.isLike())
		{
			supportTextView.setSelected(true);
		}
		else
		{
			supportTextView.setSelected(false);
		}
		// Sizes the image before it loads from the width and height stored on the comment's
		// annotation, so the row keeps its size while the bitmap is fetched; zero dimensions skip
		// this step.
		if (comment.getAnnotation() != null && comment.getAnnotation().getImageHeight() != 0 && comment.getAnnotation().getImageWidth() != 0)
		{
			float linearlayoutWidth = Define.widthPx - 24 * Define.DENSITY;
			float bitmapWidth = Float.valueOf(comment.getAnnotation().getImageWidth());
			float bitmapHeight = Float.valueOf(comment.getAnnotation().getImageHeight());
			// Scales the stored aspect ratio to the row width, which is the screen width less 24
			// dp. For a 600x400 image on a 1080 px screen at density 3: width 1080 - 72 = 1008,
			// height 400 / 600 * 1008 = 672 px.
			float linearlayoutHeight = bitmapHeight / bitmapWidth * linearlayoutWidth;
			// Heights of 10 px or less are ignored and the previous heights kept.
			if (linearlayoutHeight > 10.0f)
			{
				roundedImageView.getLayoutParams().height = (int) linearlayoutHeight;
				loadingImageView.getLayoutParams().height = (int) linearlayoutHeight;
				loadingRelativeLayout.getLayoutParams().height = (int) linearlayoutHeight;
			}
		}
		else
		{

			// Without stored dimensions the loading overlay copies whatever height the image view
			// already has, which may be left from an earlier comment bound to this view.
			int roundedImageViewHeight = roundedImageView.getLayoutParams().height;
			loadingImageView.getLayoutParams().height = roundedImageViewHeight;
			loadingRelativeLayout.getLayoutParams().height = roundedImageViewHeight;

		}
		setRoundedImageViewHeight();
		// The same placeholder drawable serves for loading, empty and failed states; the listener
		// drives the loading overlay.
		ImageCacheManager.getInstance().getImageHasListener(comment.getImageUrl(), roundedImageView, R.drawable.postal_bg2, R.drawable.postal_bg2, R.drawable.postal_bg2, new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				// The logo and overlay cover the image until loading completes.
				picLogoImageView.setVisibility(View.VISIBLE);
				loadingRelativeLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				// A failed load sends a "clearFragment" broadcast through the context and asks the
				// VM to collect garbage; the overlay stays visible.
				Intent intent = new Intent();
				intent.setAction("clearFragment");
				context.sendBroadcast(intent);
				System.gc();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				loadingRelativeLayout.setVisibility(View.GONE);
				picLogoImageView.setVisibility(View.GONE);
				// Same formula as above but with the real bitmap size, and applied to the image
				// view only, since the overlay is hidden by now.
				float linearlayoutWidth = Define.widthPx - 24 * Define.DENSITY;
				float bitmapWidth = loadedImage.getWidth();
				float bitmapHeight = loadedImage.getHeight();
				float linearlayoutHeight = bitmapHeight / bitmapWidth * linearlayoutWidth;
				if (linearlayoutHeight > 10.0f)
				{
					roundedImageView.getLayoutParams().height = (int) linearlayoutHeight;
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
			}
		});
		contentTextView.setText(comment.getContent());

		// Reads the comment field at click time, so it opens the comment shown at that moment,
		// passing its news id as "pid", its id, and the justSelectIndex flag.
		setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(context, NewsDetailActivity.class);
				i.putExtra("pid", comment.getNews().getId());
				i.putExtra("commentId", comment.getId());
				i.putExtra("justSelectIndex", true);
				context.startActivity(i);
			}
		});
		// Redraws the liker strip for the new comment.
		setLiker();
	}

	/**
	 * Removes every entry whose id matches the user, so duplicates go too. Iterator.remove avoids a
	 * ConcurrentModificationException while looping.
	 */
	private static void removeLiker(List<LZUser> likers, LZUser user)
	{
		Iterator<LZUser> i = likers.iterator();
		while (i.hasNext())
		{
			if (i.next().getId() == user.getId())
			{
				i.remove();
			}
		}
	}

	/**
	 * Fills the avatar strip from the comment's recent likers. Avatar views are created on demand
	 * and kept as children across binds; all are hidden first, then one per liker is shown up to
	 * the number of slots that fit.
	 */
	private void setLiker()
	{
		// A missing or empty liker list hides the whole strip.
		if (comment.getRecentLikers() != null && comment.getRecentLikers().size() > 0)
		{
			likerLinearLayout.setVisibility(View.VISIBLE);
			float linearlayoutWidth = Define.widthPx - 24 * Define.DENSITY;
			// Slots that fit at 42 dp each. On a 1080 px screen at density 3: (1080 - 72) / 126 =
			// 8 slots.
			int avatarNumberCount = (int) (linearlayoutWidth / (42 * Define.DENSITY));
			int childCount = likerLinearLayout.getChildCount();
			// Children only ever grow; extra children from an earlier, larger count stay in place
			// and are just hidden.
			int needMoreCount = avatarNumberCount - childCount;
			if (needMoreCount > 0)
			{
				for (int i = 0; i < needMoreCount; i++)
				{
					PeopleAvatarView peopleAvatarView = new PeopleAvatarView(context);
					likerLinearLayout.addView(peopleAvatarView);
				}
			}
			for (int i = 0; i < likerLinearLayout.getChildCount(); i++)
			{
				likerLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < comment.getRecentLikers().size(); i++)
			{
				if (i == avatarNumberCount)
				{
					break;
				}
				PeopleAvatarView peopleAvatarView = (PeopleAvatarView) likerLinearLayout.getChildAt(i);
				// When there are more likers than slots, the last slot shows the total instead of
				// an avatar. With 8 slots and 10 likers, slots 0 to 6 show users and slot 7 shows
				// 10.
				if (i == avatarNumberCount - 1 && comment.getRecentLikers().size() > avatarNumberCount)
				{
					peopleAvatarView.setRoundNumber(comment.getRecentLikers().size(), null, String.valueOf(comment.getId()));
				}
				else
				{
					peopleAvatarView.setUser(comment.getRecentLikers().get(i), false, false);
				}
				peopleAvatarView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			likerLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Success needs no action because the UI was already changed, and the returned like count is
	 * not used.
	 */
	private void unlikeComment()
	{
		final LZComment target = comment;
		CommentManager.getInstance().unlikeComment(comment.getId(), new BaseManager.LikeOperationCallback()
		{

			@Override
			public void onResponse(int likeCount) { }

			@Override
			public void onErrorResponse(ErrorData error)
			{
				Logger.getInstance().error(error);
				revertLike(target, true);
			}
		});
	}

	private void likeComment()
	{
		final LZComment target = comment;
		CommentManager.getInstance().likeComment(comment.getId(), new BaseManager.LikeOperationCallback()
		{

			@Override
			public void onResponse(int likeCount) { }

			@Override
			public void onErrorResponse(ErrorData error)
			{
				Logger.getInstance().error(error);
				revertLike(target, false);
			}

		});
	}

	/**
	 * Restores target's like flag to liked after a failed request, touching the button only if
	 * this view still shows target. The user is removed by id first and, when liked is true, added
	 * back at the head, so a revert leaves at most one copy; a null liker list is left alone.
	 */
	private void revertLike(final LZComment target, final boolean liked)
	{
		target.setLike(liked);
		if (target == comment)
		{
			supportTextView.setSelected(liked);
		}
		UserManager.getInstance().getLoginUserInfo(new UserManager.GetUserInfoCallback()
		{
			@Override
			public void onResponse(LZUser user)
			{
				if (target.getRecentLikers() != null)
				{
					removeLiker(target.getRecentLikers(), user);
					if (liked)
					{
						target.getRecentLikers().add(0, user);
					}
				}
				if (target == comment)
				{
					setLiker();
				}
			}

			@Override
			public void onErrorResponse(ErrorData error) { }
		});
	}
}
