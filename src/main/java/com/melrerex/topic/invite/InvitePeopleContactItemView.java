/*
 * A list row view that inflates the contact item layout into itself and shows a contact's name and
 * phone number. The layout is inflated without a parent and added with full width and wrapped
 * height, and the child views are looked up only after it is added.
 */
package com.melrerex.topic.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.model.ContactInfo;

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
        View itemView = LayoutInflater.from(context).inflate(R.layout.invite_people_contact_item_view, null);
        addView(itemView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        userPhoneTextView = (TextView) findViewById(R.id.tv_user_phone);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        userAvatarImageView = (ImageView) findViewById(R.id.iv_user_avatar);
        selectImageView = (ImageView) findViewById(R.id.iv_select);
    }

    /**
     * Stores the contact and writes its name and number into the views that initViews found during
     * construction.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
        this.userNameTextView.setText(this.contactInfo.getName());
        this.userPhoneTextView.setText(this.contactInfo.getPhoneNumber());
    }
}
