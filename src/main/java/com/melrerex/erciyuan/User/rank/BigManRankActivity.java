/*
 * Shows the BigMan ranking in the VIP rank screen, replacing only its title and the request that
 * loads users.
 */
package com.melrerex.erciyuan.User.rank;

import com.melrerex.manager.UserManager;

public class BigManRankActivity extends VipRankActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("大咖榜");
    }

    @Override
    protected void loadUsers() {
        UserManager.getInstance().loadBigManRank(userCallback);
    }


}
