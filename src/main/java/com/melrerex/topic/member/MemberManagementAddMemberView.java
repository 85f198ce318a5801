/*
 * Inflates the add-member section of member management into a full-width, content-height row, and
 * looks up its group layout when constructed.
 */
package com.melrerex.topic.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class MemberManagementAddMemberView extends LinearLayout {
	
	private LinearLayout addMemeberGroupLinearLayout;

	public MemberManagementAddMemberView(Context context) {
		super(context);
		// The layout is inflated without a parent and then added with explicit params, so the
		// section spans the full width and wraps its content height.
		View view = LayoutInflater.from(context).inflate(R.layout.member_management_add_member_view, null);
		LayoutParams parames = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, parames);
		init();
	}
	
	private void init() {
		initViews();
	}

	private void initViews() {
		addMemeberGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_add_memeber_group);
	}

}
