/*
 * Row view that inflates the contact item layout into this LinearLayout and shows a contact's name
 * and phone number.
 */
package com.melrerex.base.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.ContactInfo;
import com.melrerex.erciyuan.R;

/**
 * 添加好友联系人项Item
 */
public class InvitePeopleContactItemView extends LinearLayout {
	private Context context;
	private TextView userPhoneTextView;
	private TextView userNameTextView;
	private ImageView userAvatarImageView;
	private ImageView selectImageView;
	private ContactInfo contactInfo;

	public InvitePeopleContactItemView(Context context) {
		super(context);
		this.context = context;
		// Inflated with no parent, then added with MATCH_PARENT width and WRAP_CONTENT height so
		// the row fills the list's width.
		View view = LayoutInflater.from(context).inflate(
				R.layout.invite_people_contact_item_view, null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(view, param);
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		userPhoneTextView = (TextView) this.findViewById(R.id.tv_user_phone);
		userNameTextView = (TextView) this.findViewById(R.id.tv_user_name);
		userAvatarImageView = (ImageView) this
				.findViewById(R.id.iv_user_avatar);
		selectImageView = (ImageView) this.findViewById(R.id.iv_select);
	}

	public void setContactInfo(ContactInfo contactInfo) {
		// The contact is stored and its name and number copied into the text views; a null
		// contactInfo would throw here.
		this.contactInfo = contactInfo;
		userNameTextView.setText(contactInfo.getName());
		userPhoneTextView.setText(contactInfo.getPhoneNumber());
	}
}
