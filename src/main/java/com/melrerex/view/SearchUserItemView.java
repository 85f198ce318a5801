/*
 * A list row that inflates one layout and reshapes it for several modes: ticking people to
 * mention, ticking phone contacts, choosing a search result, and showing a user with a chat or
 * unblock button that can open that user's info card. Each public set method stores the shown user
 * or contact in a field and installs new listeners that read that field when clicked, so a reused
 * row acts on whatever was bound last. The two tick modes share one flag so that a row click and
 * the check box listener do not both report the same toggle. Each mode sets only the views it
 * changes, so a reused row keeps other views as a previous mode left them. setSearchKeyWord works
 * on the text already in the name view, so it must follow the set call that fills that view.
 */
package com.melrerex.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.AppSettings;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.UserManager;
import com.melrerex.helper.DefaultOnClickListener;
import com.melrerex.helper.LongClickDialog;
import com.melrerex.model.ContactInfo;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.TopicAndNewsPrivacyUtil;
import com.umeng.analytics.MobclickAgent;

public class SearchUserItemView extends LinearLayout {
	private ImageView deleteTopicMemberImageView;
	/**
	 * Read only when the remove entry in the member dialog is picked; if it is null, picking that
	 * entry does nothing.
	 */
	private KickoutMemberCallback kickoutMemberCallback;
	private ImageView dividerImageView;

	/**
	 * User bound to the row; listeners read this field at click time rather than the method
	 * argument, so they always act on the latest bind.
	 */
	private LZUser lzUser;

	// Set when the check box is toggled from the item click, so its listener does not report the change twice
	private boolean ignoreNextCheckChangeForAtPeople = false;

	/**
	 * Shared by the mention and contact modes; the other modes hide it.
	 */
	private CheckBox atCheckBox;
	private RelativeLayout followOrAtRelativeLayout;
	private LinearLayout searchItemLinearLayout;
	private TextView signtureTextView;
	private LinearLayout fenQuanLinearLayout;
	private TextView levelTextView;
	private RoundedImageView avatarRoundedImageView;
	private TextView userNameTextView;
	private TextView quanTextView;
	private TextView fenTextView;
	private TextView followTextView;
	private ImageView arrowImageView;

	/**
	 * Kept to launch screens, dialogs and analytics events from click handlers.
	 */
	private Context context;
	private SearchUserCallback searchUserCallback;

	private AtPeopleCallback atPeopleCallback;

	private SelectContactsCallback selectContactsCallback;

	/**
	 * Contact bound in contact mode; that mode's listeners read it through SearchUserItemView.this
	 * because the method parameter has the same name.
	 */
	private ContactInfo contactInfo;

	/**
	 * Inflating with this as parent but attachToRoot false lets the inflater build params from the
	 * XML, then addView replaces them with fill-parent in both directions; init must come after
	 * addView because findViewById only searches attached children.
	 */
	public SearchUserItemView(Context context) {
		super(context);
		this.context = context;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		View convertView = LayoutInflater.from(context).inflate(R.layout.search_user_item_view, this, false);
		addView(convertView, params);
		init();
	}

	private void init() {
		initViews();
	}

	/**
	 * Looks up every child view once so the set methods can change them without further searches.
	 */
	private void initViews() {
		deleteTopicMemberImageView = (ImageView) findViewById(R.id.iv_delete_topic_member);
		searchItemLinearLayout = (LinearLayout) findViewById(R.id.ll_search_item);
		signtureTextView = (TextView) findViewById(R.id.tv_signture);
		fenQuanLinearLayout = (LinearLayout) findViewById(R.id.ll_fen_quan);
		levelTextView = (TextView) findViewById(R.id.tv_level);
		avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
		userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		quanTextView = (TextView) findViewById(R.id.tv_quan);
		fenTextView = (TextView) findViewById(R.id.tv_fen);
		followTextView = (TextView) findViewById(R.id.tv_follow);
		atCheckBox = (CheckBox) findViewById(R.id.ck_at);
		followOrAtRelativeLayout = (RelativeLayout) findViewById(R.id.rl_follow_or_at);
		arrowImageView = (ImageView) findViewById(R.id.iv_arrow);
		dividerImageView = (ImageView) findViewById(R.id.iv_divider);
	}

	/**
	 * Builds the two count labels, e.g. a friend count of 12 and a follower count of 300 give "圈:
	 * 12" and "粉: 300".
	 */
	private void setIntroString(LZUser user) {
		String quan = "圈: " + user.getFriendCount();
		String fen = "粉: " + user.getFollowersCount();
		quanTextView.setText(quan);
		fenTextView.setText(fen);
	}

	/**
	 * Mention mode: shows the check box, hides the chat button and counts, and uses the signature
	 * as the second line.
	 */
	public void setUserForAtPeople(final LZUser user, boolean isChecked, final AtPeopleCallback callback) {
		lzUser = user;
		atPeopleCallback = callback;
		// The old listener is removed before restoring the checked state, so setting a reused
		// row's state does not report a change to the previous item's callback.
		atCheckBox.setOnCheckedChangeListener(null);
		atCheckBox.setChecked(isChecked);
		atCheckBox.setVisibility(VISIBLE);
		followTextView.setVisibility(GONE);
		((LinearLayout.LayoutParams) followOrAtRelativeLayout.getLayoutParams()).rightMargin = (int) (15 * Define.density);

		userNameTextView.setText(user.getNickName());
		fenQuanLinearLayout.setVisibility(GONE);
		// Null or empty signatures both become an empty string.
		signtureTextView.setText(TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature());
		signtureTextView.setVisibility(VISIBLE);

		setBackgroundColor(this.getResources().getColor(R.color.white));

		// A click anywhere on the row flips the box and reports the new state itself; the flag is
		// raised first so the change event fired by setChecked is swallowed. Example: box
		// unchecked, row clicked, flag set, setChecked(true) fires the listener, which clears the
		// flag and stays silent, then the callback gets (user, true) exactly once.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = atCheckBox.isChecked();
				ignoreNextCheckChangeForAtPeople = true;
				atCheckBox.setChecked(!isChecked);
				if (atPeopleCallback != null) {
					atPeopleCallback.onAtPeople(lzUser, !isChecked);
				}
			}
		});

		// Taps on the box itself arrive with the flag down and are reported here with the box's
		// new state.
		atCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ignoreNextCheckChangeForAtPeople) {
					ignoreNextCheckChangeForAtPeople = false;
				} else {
					if (atPeopleCallback != null) {
						atPeopleCallback.onAtPeople(lzUser, isChecked);
					}
				}
			}
		});

		// The same default drawable is passed for each of the loader's fallback slots.
		ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		// Turns the certification badge on or off from the user's flag, passing 15 as the call's
		// second argument.
		avatarRoundedImageView.setShowCertificationIcon(user.isCertificate(), 15);
	}

	/**
	 * Contact mode mirrors mention mode, with the contact name as the title and the phone number,
	 * or an empty string, as the second line.
	 */
	public void setContact(final ContactInfo contactInfo, boolean isChecked, final SelectContactsCallback callback) {
		this.contactInfo = contactInfo;
		selectContactsCallback = callback;
		atCheckBox.setVisibility(VISIBLE);
		atCheckBox.setOnCheckedChangeListener(null);
		atCheckBox.setChecked(isChecked);
		followTextView.setVisibility(GONE);
		((LinearLayout.LayoutParams) followOrAtRelativeLayout.getLayoutParams()).rightMargin = (int) (15 * Define.density);

		userNameTextView.setText(contactInfo.getName());
		fenQuanLinearLayout.setVisibility(GONE);
		signtureTextView.setText(TextUtils.isEmpty(contactInfo.getPhoneNumber()) ? "" : contactInfo.getPhoneNumber());
		signtureTextView.setVisibility(VISIBLE);

		setBackgroundColor(this.getResources().getColor(R.color.white));

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = atCheckBox.isChecked();
				
				// Uses the same flag as mention mode, since a row is only in one tick mode at a
				// time.
				ignoreNextCheckChangeForAtPeople = true;
				atCheckBox.setChecked(!isChecked);
				if (selectContactsCallback != null) {
					selectContactsCallback.onSelectContacts(SearchUserItemView.this.contactInfo, !isChecked);
				}
			}
		});

		atCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ignoreNextCheckChangeForAtPeople) {
					ignoreNextCheckChangeForAtPeople = false;
				} else {
					if (selectContactsCallback != null) {
						selectContactsCallback.onSelectContacts(SearchUserItemView.this.contactInfo, isChecked);
					}
				}
			}
		});

		ImageCacheManager.getInstance().displayImage("", avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
	}

	/**
	 * Search pick mode hides both the check box and the chat button but shows the counts; the row
	 * click only hands the user back.
	 */
	public void setUserForSearchInAtPeople(LZUser user, SearchUserCallback callback) {
		lzUser = user;
		searchUserCallback = callback;
		followTextView.setVisibility(GONE);
		atCheckBox.setVisibility(GONE);
		((LinearLayout.LayoutParams) followOrAtRelativeLayout.getLayoutParams()).rightMargin = (int) (15 * Define.density);

		userNameTextView.setText(user.getNickName());
		setIntroString(user);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No null check here, so the callback passed in must not be null.
				searchUserCallback.onSearchSelect(lzUser);
			}
		});

		ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

	}

	/**
	 * Blocked users get a gray text button; everyone else gets an empty-text button with a chat
	 * icon background.
	 */
	private void setFollowTextView(LZUser user) {
		if (user.isBlocked()) {
			followTextView.setText("已拉黑");
			followTextView.setTextColor(getResources().getColor(R.color.notification_hint));
			followTextView.setBackgroundResource(R.drawable.black_button_gray_stroke_shape);
		} else {
			followTextView.setText("");
			followTextView.setBackgroundResource(R.drawable.cy_chat);
		}
	}

	/**
	 * General user row: signature as the second line, counts hidden, and the chat or unblock
	 * button shown for everyone except the signed-in user.
	 */
	public void setUser(final LZUser user) {
		lzUser = user;
		userNameTextView.setText(user.getNickName());
		fenQuanLinearLayout.setVisibility(GONE);
		signtureTextView.setText(user.getSignature() == null ? "" : user.getSignature());
		signtureTextView.setVisibility(VISIBLE);
		setFollowTextView(user);
		setIntroString(user);
		// Compares against the saved uid, with -1 when none is saved; the signed-in user's own row
		// swaps the button for an arrow.
		if (user.getId() == AppSettings.getLong("uid", (long) -1)) {
			followTextView.setVisibility(GONE);
			arrowImageView.setVisibility(View.VISIBLE);
		} else {
			followTextView.setVisibility(VISIBLE);
			arrowImageView.setVisibility(View.GONE);
		}
		// A blocked user's button sends an unblock request; any other user's button opens a chat
		// with them.
		followTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lzUser.isBlocked()) {
					// Captured at click time so the reply updates the user that was clicked even
					// if the row has been rebound since.
					final LZUser unblockUser = lzUser;
					UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {

						// Errors are ignored, so the button keeps its blocked look.
						@Override
						public void onErrorResponse(ErrorData errorData) {

						}

						@Override
						public void onBlackCallback(boolean isBlock) {
							unblockUser.setBlocked(isBlock);
							// Identity check: the button is redrawn only if the row still shows
							// the same user object.
							if (lzUser == unblockUser) {
								setFollowTextView(lzUser);
							}
							// The success dialog appears only when the reply says the user is no
							// longer blocked.
							if (!isBlock) {
								AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "解除拉黑成功", 1, null);
								alertDialogHelper.setConfirmButtonText("好的");
								alertDialogHelper.show();
							}
						}
					});
				} else {
					ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
				}
			}
		});

		// Row clicks log a "readuser" analytics event and open the info card for the bound user's
		// id.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				InfoCardManager.launch(context, lzUser.getId());
			}
		});

		avatarRoundedImageView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar opens the card only when loginIfVistor returns false; otherwise
				// nothing more happens here.
				if (!TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
					MobclickAgent.onEvent(context, "readuser");
					InfoCardManager.launch(context, lzUser.getId());
				}
			}
		});

		ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
	}

	/**
	 * Binds the row through setUser, then shows the remove icon only when the viewer manages the
	 * topic and the row is not the viewer's own.
	 */
	public void setTopicMemberManager(final LZUser user, boolean isTopicManager, long currentLoginUserId, KickoutMemberCallback callback) {
		kickoutMemberCallback = callback;
		setUser(user);
		boolean isSelf = (currentLoginUserId == user.getId());
		if (isTopicManager && !isSelf) {
			deleteTopicMemberImageView.setVisibility(View.VISIBLE);
		} else {
			deleteTopicMemberImageView.setVisibility(View.GONE);
		}
		// The listener is set even when the icon is hidden; a hidden icon cannot be clicked, so it
		// has no effect then.
		deleteTopicMemberImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final LongClickDialog longClickDialog = new LongClickDialog(context);
				// A one-entry dialog; picking the entry reports the user bound at that moment to
				// the kick-out callback.
				longClickDialog.addItems(new String[] { "移除该成员" }, new View.OnClickListener[] { new DefaultOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (kickoutMemberCallback != null) {
							kickoutMemberCallback.onKickoutMember(lzUser);
						}
					}
				}, longClickDialog) });
				longClickDialog.show();
			}
		});
	}

	/**
	 * Like setUser but keeps the counts, leaves the button and arrow visibility unchanged, and
	 * does not touch the signature line.
	 */
	public void setUserForWeibo(LZUser user) {
		lzUser = user;
		userNameTextView.setText(user.getNickName());
		setFollowTextView(user);
		setIntroString(user);
		followTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lzUser.isBlocked()) {
					final LZUser unblockUser = lzUser;
					UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {

						@Override
						public void onErrorResponse(ErrorData errorData) {

						}

						@Override
						public void onBlackCallback(boolean isBlock) {
							unblockUser.setBlocked(isBlock);
							if (lzUser == unblockUser) {
								setFollowTextView(lzUser);
							}
							if (!isBlock) {
								AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "解除拉黑成功", 1, null);
								alertDialogHelper.setConfirmButtonText("好的");
								alertDialogHelper.show();
							}
						}
					});
				} else {
					ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
				}
			}
		});

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				InfoCardManager.launch(context, lzUser.getId());
			}
		});

		avatarRoundedImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				InfoCardManager.launch(context, lzUser.getId());
			}
		});

		ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		// The margin is in pixels, so 10 is scaled by density; at density 2.0 it becomes 20 px.
		setRightMargin((int) (10 * Define.density));
	}

	/**
	 * Rows for contacts already on the app: the friend count view is resized to wrap content and
	 * shows the contact's name, and the follower count view is hidden.
	 */
	public void setAlreadyInCiyuanForContact(final LZUser user) {
		lzUser = user;
		userNameTextView.setText(user.getNickName());
		setFollowTextView(user);
		((LinearLayout.LayoutParams)quanTextView.getLayoutParams()).width = LayoutParams.WRAP_CONTENT;
		quanTextView.setText(user.getContactName());
		fenTextView.setVisibility(GONE);
		followTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lzUser.isBlocked()) {
					final LZUser unblockUser = lzUser;
					UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {

						@Override
						public void onErrorResponse(ErrorData errorData) {

						}

						@Override
						public void onBlackCallback(boolean isBlock) {
							unblockUser.setBlocked(isBlock);
							if (lzUser == unblockUser) {
								setFollowTextView(lzUser);
							}
							if (!isBlock) {
								AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "解除拉黑成功", 1, null);
								alertDialogHelper.setConfirmButtonText("好的");
								alertDialogHelper.show();
							}
						}
					});
				} else {
					ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
				}
			}
		});

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				InfoCardManager.launch(context, lzUser.getId());
			}
		});

		avatarRoundedImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				InfoCardManager.launch(context, lzUser.getId());
			}
		});

		ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
	}

	/**
	 * Like setUser without the counts; the level view is made INVISIBLE, so it still takes up
	 * space in the layout.
	 */
	public void setSpecialSubjcetUser(final LZUser user) {
		lzUser = user;
		userNameTextView.setText(user.getNickName());
		levelTextView.setVisibility(View.INVISIBLE);
		setFollowTextView(user);
		fenQuanLinearLayout.setVisibility(GONE);
		signtureTextView.setText(user.getSignature() == null ? "" : user.getSignature());
		signtureTextView.setVisibility(VISIBLE);
		if (user.getId() == AppSettings.getLong("uid", (long) -1)) {
			followTextView.setVisibility(GONE);
			arrowImageView.setVisibility(View.VISIBLE);
		} else {
			followTextView.setVisibility(VISIBLE);
			arrowImageView.setVisibility(View.GONE);
		}
		followTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (lzUser.isBlocked()) {
					final LZUser unblockUser = lzUser;
					UserManager.getInstance().removeFromBlacklist(String.valueOf(unblockUser.getId()), new UserManager.PostBlackCallback() {

						@Override
						public void onErrorResponse(ErrorData errorData) {

						}

						@Override
						public void onBlackCallback(boolean isBlock) {
							unblockUser.setBlocked(isBlock);
							if (lzUser == unblockUser) {
								setFollowTextView(lzUser);
							}
							if (!isBlock) {
								AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "解除拉黑成功", 1, null);
								alertDialogHelper.setConfirmButtonText("好的");
								alertDialogHelper.show();
							}
						}
					});
				} else {
					ActivityLauncher.startToIMActivity(context, SearchUserItemView.this.lzUser);
				}
			}
		});

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				InfoCardManager.launch(context, lzUser.getId());
			}
		});

		avatarRoundedImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "readuser");
				InfoCardManager.launch(context, lzUser.getId());
			}
		});

		ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
	}

	/**
	 * Resets the name color to black and colors only the first occurrence of the keyword. Example:
	 * name "abcab" and keyword "ab" give start 0 and end 2, so characters 0 and 1 are colored.
	 */
	public void setSearchKeyWord(String keyWord) {
		userNameTextView.setTextColor(getResources().getColor(R.color.black));
		int startIndex = userNameTextView.getText().toString().indexOf(keyWord);
		if (startIndex != -1) {
			int endIndex = startIndex + keyWord.length();
			if (endIndex <= userNameTextView.getText().toString().length()) {
				SpannableString spannableString = new SpannableString(userNameTextView.getText().toString());
				// INCLUSIVE_EXCLUSIVE means text inserted at the start joins the span and text
				// inserted at the end does not.
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ciyuan_blue)), startIndex, endIndex, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
				userNameTextView.setText(spannableString);
			}
		}
	}

	/**
	 * isAdd carries the new checked state of the row that was toggled.
	 */
	public static interface AtPeopleCallback {
		public void onAtPeople(LZUser user, boolean isAdd);
	}

	public static interface SearchUserCallback {
		public void onSearchSelect(LZUser User);
	}

	/**
	 * isChecked carries the new checked state of the contact that was toggled.
	 */
	public static interface SelectContactsCallback {
		public void onSelectContacts(ContactInfo contactInfo, boolean isChecked);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
	 */
	public void setDividerVisible(int visibility) {
		dividerImageView.setVisibility(visibility);
	}

	/**
	 * Sets the right margin on the inner item layout, separate from the chat area margin the modes
	 * set; passing the params back through setLayoutParams makes the change take effect.
	 */
	public void setRightMargin(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchItemLinearLayout.getLayoutParams();
		params.rightMargin = margin;
		searchItemLinearLayout.setLayoutParams(params);
	}

	/**
	 * Receives the user bound to the row when the remove entry is picked.
	 */
	public static interface KickoutMemberCallback {
		public void onKickoutMember(LZUser user);
	}
}
