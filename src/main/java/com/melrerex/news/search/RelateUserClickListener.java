/*
 * Opens the target user's page through ActionRouter with the owner view's context on each click.
 */
package com.melrerex.news.search;

import android.view.View;

import com.melrerex.api.router.ActionRouter;

class RelateUserClickListener implements View.OnClickListener{
	
	String 					target;
	SearchRelateUserView 	owner;
	
	@Override
	public void onClick(View v) {
		ActionRouter.openUserPage(owner.context, target, 1);
	}
	
}
