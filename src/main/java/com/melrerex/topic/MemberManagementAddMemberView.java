/*
 * Builds the add-member row: it inflates its layout without a parent, adds it full width and
 * wrapped in height, then looks up the inner group. The activity attaches the click listener and
 * background colour.
 */
package com.melrerex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class MemberManagementAddMemberView extends LinearLayout {

	private LinearLayout addMemberGroup;
	
	
	public MemberManagementAddMemberView(Context context) {
		super(context);
		
		View childView = LayoutInflater.from(context).inflate(R.layout.member_management_add_member_view, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(childView, params);
		
		initViews();
	}
	
	private void initViews() {
		addMemberGroup = (LinearLayout) findViewById(R.id.ll_add_memeber_group);
	}

}
