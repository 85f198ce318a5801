/*
 * Ranking page that loads the BigMan list through the shared segment callback.
 */
package com.melrerex.erciyuan.User.rank;

import com.melrerex.manager.UserManager;

public class RankBigManSegmentFragment extends RankSegmentFragment {

    @Override
    protected void loadUsers() {
        UserManager.getInstance().loadBigManRank(userCallback);
    }

}
