/*
 * A member-list cell that shows either one user (avatar and nickname; a tap opens that user's info
 * card) or an add button (a tap on the avatar goes to the OnAddClickListener). bindUser and
 * bindAddButton switch the same instance between these two roles. Each one sets mode, the image,
 * the text and the click listeners, so a reused cell can be rebound either way.
 * setWholeLayoutWidth sizes the cell and the avatar from a width given by the caller. recycle
 * nulls the view fields, so the cell must not be bound or sized after it.
 */
package com.melrerex.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.view.Recyclable;
import com.melrerex.view.RoundedImageView;

public class GroupChatSingleUserItemView extends LinearLayout implements Recyclable {
	Context context;
	private RelativeLayout wholeLayout;
	private RoundedImageView avatarView;

	private TextView userNameView;
	private LZNews news;
	/**
	 * Converts 60dp to pixels; the +0.5f rounds when the value is later cast to int. For example,
	 * density 2 gives 120.5, which becomes 120.
	 */
	private static final float maxAvatarSize = Define.density * 60 + 0.5f;

	public GroupChatSingleUserItemView(Context context) {
		super(context);
		this.context = context;
		// The layout is inflated with no parent, so its root's XML layout params are dropped and
		// the WRAP_CONTENT params below apply instead.
		View rootView = LayoutInflater.from(context).inflate(R.layout.group_chat_single_user_item_view, null);

		addView(rootView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		findViews();
	}

	private void findViews() {
		wholeLayout = (RelativeLayout) findViewById(R.id.rl_whole);
		avatarView = (RoundedImageView) findViewById(R.id.riv_avator);

		userNameView = (TextView) findViewById(R.id.tv_user_name);
	}

	public void setWholeLayoutWidth(float width) {
		// LayoutParams resolves to LinearLayout.LayoutParams through inheritance, so this cast
		// requires rl_whole's parent in the layout to be a LinearLayout.
		LayoutParams linearParams = (LayoutParams) wholeLayout.getLayoutParams();
		linearParams.width = (int) width;
		wholeLayout.setLayoutParams(linearParams);

		// The avatar side is the cell width minus 10dp on each side, capped at 60dp. With density
		// 2 and a width of 200: 200 - 2*20.5 = 159, which is capped to 120.5 and cast to 120.
		float iconW = width - 2 * (Define.density * 10 + 0.5f);
		if (iconW > maxAvatarSize) {
			iconW = maxAvatarSize;
		}
		RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
		avatarParams.width = (int) iconW;
		avatarParams.height = (int) iconW;
		avatarView.setLayoutParams(avatarParams);

		RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) userNameView.getLayoutParams();
		// These params are changed in place without setLayoutParams, so the new width takes effect
		// on the next layout pass.
		textParam.width = (int) iconW;
	}

	public interface OnAddClickListener {
		void onAddClick();
	}

	OnAddClickListener addClickListener;

	public void setAddClickListener(OnAddClickListener addClickListener) {
		this.addClickListener = addClickListener;
	}
	private long selectedId = 0;
	LZUser user;
	/**
	 * 1 while a user is bound, 0 while the add button is bound.
	 */
	public int mode= 1;

	public void bindUser(LZUser user, long selectedId, LZGroupChatData chatData) {
		// A null user leaves the previous binding on screen unchanged.
		if (user == null) {
			return;
		}
		// A null chatData keeps whatever news was stored before.
		if(chatData!=null){
			news = chatData.getNews();
		}
		mode = 1;
		this.user = user;
		this.selectedId = selectedId;
		ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(),
				avatarView,
				R.drawable.default_146px_light,
				R.drawable.default_146px_light, R.drawable.default_146px_light);
		userNameView.setText(user.getNickName() == null ? "" : user.getNickName());

		setOnClickListener(cardClickListener);
		avatarView.setOnClickListener(cardClickListener);
	}

	private OnClickListener cardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (user != null) {
				InfoCardOpenHelper.openUserCard(context, user.getId());
			}
		}
	};

	public void bindAddButton(LZGroupChatData chatData) {
		if(chatData!=null){
			news = chatData.getNews();
		}
		mode = 0;
		avatarView.setImageResource(R.drawable.add_for_group_chat);
		userNameView.setText("");

		avatarView.setOnClickListener(addButtonClickListener);
		// The whole-cell listener from the user role is removed, so only the avatar reacts.
		// Nulling user also stops a stale cardClickListener from opening a card.
		setOnClickListener(null);
		this.user = null;
	}
	private OnClickListener addButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (addClickListener != null) {
				addClickListener.onAddClick();
			}
		}
	};

	@Override
	public void recycle(boolean flag) {
		// The bitmap is cleared before the avatar reference is dropped, so the image is released
		// from the view itself.
		avatarView.setImageBitmap(null);
		context = null;
		user = null;
		news = null;
		wholeLayout = null;
		userNameView = null;
		avatarView = null;
	}
}
