package com.melrerex.base.callback;

import com.melrerex.base.manager.BaseManager;

/** Callbacks of following and unfollowing a user. */
public class FollowCallbacks {

    private FollowCallbacks() {
    }

    /** Whether the follow or unfollow succeeded (see BaseManager.OperationCallback). */
    public interface ResultCallback extends BaseManager.OperationCallback {
    }
}
