/*
 * Defines a user row that shows avatar, nickname and signature. In its basic form it has a follow
 * toggle that calls follow or unfollow and reports the result through FollowCallback. The
 * two-argument constructor builds a member-row form instead: the follow toggle is hidden, and a
 * second row of controls created in code is added. That row holds a title, drag handle, selection
 * circle, chat, edit and remove, all hidden until a screen turns them on through the visibility
 * setters. setUser stores the member in memberUser, and the control handlers read that field when
 * tapped, so setUser should run before the "CheckIsMe" setters. Row taps go to the select listener
 * first, then the item-click listener, and otherwise open the profile.
 */
package com.melrerex.user;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.model.LZTopic;
import com.melrerex.util.InfoCardOpenHelper;
import com.umeng.analytics.MobclickAgent;

public class UserItemView extends LinearLayout {

	/**
	 * Used to start activities, send broadcasts and build the member controls.
	 */
	private Context context;

	private ImageView avatorImageView;
	private TextView usernameTextView;
	private TextView descTextView;
	private ImageView followImageView;

	public UserItemView(Context context) {
		super(context);
		this.context = context;

		addView(LayoutInflater.from(context).inflate(R.layout.user_item_view, null), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		initView();
	}

	/**
	 * Receives the followed state after each follow or unfollow response so the caller can store
	 * it in its own data.
	 */
	public interface FollowCallback {
		void followed(boolean followed);
	}

	private void initView() {
		avatorImageView = (ImageView) findViewById(R.id.iv_avator);
		usernameTextView = (TextView) findViewById(R.id.tv_username);
		descTextView = (TextView) findViewById(R.id.tv_desc);
		followImageView = (ImageView) findViewById(R.id.iv_follow);
	}

	public void setFollowVisibility(int visibility) {
		followImageView.setVisibility(visibility);
	}

	@SuppressLint("NewApi")
	public void setUpData(final LZUser user, final FollowCallback callback) {
		usernameTextView.setText(user.getNickName());
		descTextView.setText(user.getSignature());
		if (user.getAvatarUrl() != null && !user.getAvatarUrl().equals("")) {
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorImageView, R.drawable.default_img_org, R.drawable.default_img_org, R.drawable.default_img_org);
		} else {
			avatorImageView.setImageResource(R.drawable.default_img_org);
		}

		// Captured when the row is bound. The click listener picks follow or unfollow from the
		// toggle's selected state, which each response updates.
		final boolean isFollowed = user.isFollowed();
		followImageView.setSelected(isFollowed);
		followImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected means the user is currently followed. Each response updates this, so
				// the next tap picks the opposite request.
				if (followImageView.isSelected()) {
					UserManager.getInstance().unfollow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {

						@Override
						public void onResponse(boolean isSuccess) {
							// A successful unfollow unselects the toggle and reports false. A
							// failed one keeps it selected and reports true.
							followImageView.setSelected(!isSuccess);
							callback.followed(!isSuccess);
							if (isSuccess) {
								sendFocusBroadcast(user);
							}
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							// On an error the toggle stays as it was and the callback is not
							// called.
							Logger.getInstance().debug(errorData.getErrors().get(0).getMesssage());
						}
					});
				} else {
					UserManager.getInstance().follow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {

						@Override
						public void onResponse(boolean isSuccess) {
							// A successful follow selects the toggle and reports true. A failed
							// one leaves it unselected and reports false.
							followImageView.setSelected(isSuccess);
							callback.followed(isSuccess);
							if (isSuccess) {
								sendFocusBroadcast(user);
							}
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							Logger.getInstance().debug(errorData.getErrors().get(0).getMesssage());
						}
					});
				}
			}
		});

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records a "readuser" analytics event before opening the profile screen for this
				// uid.
				MobclickAgent.onEvent(context, "readuser");
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uid", user.getId());
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Uses the same action as UserInfoView, so any registered user list refreshes after a change.
	 */
	private void sendFocusBroadcast(LZUser user) {
		Intent intent = new Intent();
		intent.setAction("user_focus_change");
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}

	// ---- rows of topic members (member management, core members, their order) ----

	/** A tap on a row where a screen picks users, instead of opening the profile. */
	public interface UserItemClickListener {
		void onUserItemClick(View view, LZUser user);
	}

	/** The row's "remove" button. */
	public interface UserItemActionListener {
		void onRemoveMember(View view, LZUser user);
	}

	/** The row's "edit" button (the member's title). */
	public interface UserItemEditListener {
		void onEditMember(View view, LZUser user);
	}

	/** The row's chat icon. */
	public interface ChatListener {
		void onChat(LZUser user);
	}

	/** A tap on a row where users are selected. */
	public interface SelectListener {
		void onSelect(LZUser user);
	}

	/**
	 * Null until setUser runs. The chat, edit and remove handlers ignore taps while it is null.
	 */
	private LZUser memberUser;
	private TextView memberTitleView;
	private ImageView dragHandleView;
	private ImageView circleImageView;
	private ImageView chatImageView;
	private TextView editMemberView;
	private TextView removeMemberView;
	private UserItemClickListener userItemClickListener;
	private UserItemActionListener userItemActionListener;
	private UserItemEditListener userItemEditListener;
	private ChatListener chatListener;
	private SelectListener selectListener;
	/** False on rows that only show the user (the order screen): row and avatar taps do nothing. */
	private boolean isSetListenerAtInit = true;

	/**
	 * A member row: the user's line with, below it, the member's title and the row's controls
	 * (drag handle, selection circle, chat, edit, remove), each hidden until a screen shows it.
	 */
	public UserItemView(Context context, boolean isSetListenerAtInit) {
		// The one-argument constructor runs first, so the inflated row and followImageView already
		// exist. Vertical orientation puts the controls row below the inflated layout.
		this(context);
		this.isSetListenerAtInit = isSetListenerAtInit;
		setOrientation(VERTICAL);
		// Member rows never show the follow toggle.
		followImageView.setVisibility(GONE);
		LinearLayout controls = new LinearLayout(context);
		controls.setOrientation(HORIZONTAL);
		memberTitleView = new TextView(context);
		controls.addView(memberTitleView);
		// Icons are added in call order, so the controls row reads: title, drag handle, circle,
		// chat, edit, remove.
		dragHandleView = memberIcon(controls, R.drawable.white_vertical_three_dot);
		circleImageView = memberIcon(controls, R.drawable.blue_dot);
		chatImageView = memberIcon(controls, R.drawable.ciyuan_notification_icon);
		chatImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberUser == null) {
					return;
				}
				// Without a chat listener the chat screen opens directly.
				if (chatListener == null) {
					// ActivityLauncher opens the chat screen for memberUser.
					ActivityLauncher.startToIMActivity(context, memberUser);
				} else {
					chatListener.onChat(memberUser);
				}
			}
		});
		// Tapping "编辑" passes memberUser to the edit listener. With no listener set, the tap does
		// nothing.
		editMemberView = memberText(controls, "编辑");
		editMemberView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userItemEditListener != null && memberUser != null) {
					userItemEditListener.onEditMember(v, memberUser);
				}
			}
		});
		// Tapping "移除" passes memberUser to the remove listener. With no listener set, the tap
		// does nothing.
		removeMemberView = memberText(controls, "移除");
		removeMemberView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userItemActionListener != null && memberUser != null) {
					userItemActionListener.onRemoveMember(v, memberUser);
				}
			}
		});
		addView(controls, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds one icon with the given drawable, starts it hidden and adds it to the end of the
	 * parent.
	 */
	private ImageView memberIcon(LinearLayout parent, int resId) {
		ImageView icon = new ImageView(context);
		icon.setImageResource(resId);
		icon.setVisibility(GONE);
		parent.addView(icon);
		return icon;
	}

	private TextView memberText(LinearLayout parent, String text) {
		TextView view = new TextView(context);
		view.setText(text);
		// setPadding takes pixels, so this spacing does not scale with screen density.
		view.setPadding(16, 8, 16, 8);
		view.setVisibility(GONE);
		parent.addView(view);
		return view;
	}

	/**
	 * Shows a topic member: name, signature, avatar and the member's title in the topic. A tap on
	 * the row selects the user, or picks it, or opens the profile, whichever the screen asked for.
	 */
	public void setUser(final LZUser user, LZTopic topic) {
		memberUser = user;
		usernameTextView.setText(user.getNickName());
		descTextView.setText(user.getSignature());
		if (user.getAvatarUrl() != null && !user.getAvatarUrl().equals("")) {
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorImageView, R.drawable.default_img_org, R.drawable.default_img_org, R.drawable.default_img_org);
		} else {
			avatorImageView.setImageResource(R.drawable.default_img_org);
		}
		if (memberTitleView != null) {
			memberTitleView.setText(user.getTopicTitle() == null ? "" : user.getTopicTitle());
		}
		// Returns before any listener is attached, so row and avatar listeners from an earlier
		// bind stay in place.
		if (!isSetListenerAtInit) {
			return;
		}
		avatorImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the avatar opens a user card through InfoCardOpenHelper instead of the
				// profile screen.
				InfoCardOpenHelper.openUserCard(context, user.getId());
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					selectListener.onSelect(user);
				} else if (userItemClickListener != null) {
					userItemClickListener.onUserItemClick(v, user);
				} else {
					MobclickAgent.onEvent(context, "readuser");
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uid", user.getId());
					context.startActivity(intent);
				}
			}
		});
	}

	/** The signed-in user's own row gets no remove or chat control. */
	private boolean isMe() {
		// Compares the member's id with the stored "uid" preference. The result is false before
		// setUser runs, because memberUser is still null.
		return memberUser != null && memberUser.getId() == AppSettings.getLong("uid", -1L);
	}

	public void setDragHandleViewVisibility(int visibility) {
		// Like the other member-control setters, this works only on rows built with the
		// two-argument constructor, because the control fields are null otherwise.
		dragHandleView.setVisibility(visibility);
	}

	public void setRemoveMemberTextViewVisibilityAndCheckIsMe(int visibility) {
		// The signed-in user's own row is always hidden, whatever visibility is passed in.
		removeMemberView.setVisibility(isMe() ? GONE : visibility);
	}

	public void setEditMemberTextViewVisibility(int visibility) {
		editMemberView.setVisibility(visibility);
	}

	public void setCircleImageviewVisibility(int visibility) {
		circleImageView.setVisibility(visibility);
	}

	/** A selected row's circle is filled, an unselected one faded. */
	public void setCircleImageSelected(boolean isSelected) {
		circleImageView.setSelected(isSelected);
		// The circle is drawn at full opacity when selected and at 0.3 opacity when not.
		circleImageView.setAlpha(isSelected ? 1f : 0.3f);
	}

	public void setChatToImageViewVisibilityAndCheckIsMe(int visibility) {
		// The signed-in user's own row is always hidden, whatever visibility is passed in.
		chatImageView.setVisibility(isMe() ? GONE : visibility);
	}

	public void setOnUserItemClickListener(UserItemClickListener listener) {
		userItemClickListener = listener;
	}

	public void setUserItemActionListener(UserItemActionListener listener) {
		userItemActionListener = listener;
	}

	public void setUserItemEditListener(UserItemEditListener listener) {
		userItemEditListener = listener;
	}

	public void setChatListener(ChatListener listener) {
		chatListener = listener;
	}

	public void setSelectListener(SelectListener listener) {
		selectListener = listener;
	}
}
