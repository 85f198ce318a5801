/*
 * Shows the active-user ranking in the VIP rank screen, replacing only its title and the request
 * that loads users.
 */
package com.melrerex.erciyuan.User.rank;

import com.melrerex.manager.UserManager;

public class ActivityRankActivity extends VipRankActivity {

    @Override
    protected void initViews() {
        super.initViews();
        this.setTitle("活跃榜");
    }

    @Override
    protected void loadUsers() {
        UserManager.getInstance().loadActiveRank(userCallback);
    }

}
