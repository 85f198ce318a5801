/*
 * Ranking page that loads the active-user list through the shared segment callback.
 */
package com.melrerex.erciyuan.User.rank;

import com.melrerex.manager.UserManager;

public class RankActiveSegmentFragment extends RankSegmentFragment {

    @Override
    protected void loadUsers() {
        UserManager.getInstance().loadActiveRank(userCallback);
    }

}
