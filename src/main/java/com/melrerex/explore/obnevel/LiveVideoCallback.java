package com.melrerex.explore.obnevel;

import com.obnevel.video.common.LiveUser;
import com.obnevel.video.models.LivesResultModel;

import java.util.ArrayList;

/**
 * Results of LiveManager's live-video calls, delivered on the main thread. Each caller overrides the
 * ones its call gives; the rest do nothing.
 */
public abstract class LiveVideoCallback {

    /** Before the call is sent. */
    public void onStart() {
    }

    /** The number of rooms now live (requestLiveCount). */
    public void onSuccess(int liveCount) {
    }

    /** requestLiveCount failed. */
    public void onFailure(Throwable throwable) {
    }

    /** The rooms now live (fetchLives, requestLiveVideos); null when the server answered no list. */
    public void onSuccess(ArrayList<LivesResultModel> lives) {
    }

    /** fetchLives or requestLiveVideos failed. */
    public void onError(Throwable throwable) {
    }

    /** The live-room user made from the app's signed-in user (getLiveUser). */
    public void onLiveUserResult(LiveUser user) {
    }
}
