package com.melrerex.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melrerex.base.bean.LZUser;
import com.melrerex.explore.obnevel.LiveVideoCallback;
import com.melrerex.erciyuan.R;
import com.melrerex.shop.CiyuanChargeActivity;
import com.melrerex.util.UIHelper;
import com.obnevel.video.business.GetServerData;
import com.obnevel.video.common.LiveUser;
import com.obnevel.video.models.LivesResultModel;

import java.util.ArrayList;

/**
 * The explore tab's link to the live-video module: counts and lists the rooms now live through the
 * module's server helper (GetServerData, blocking, so on a worker thread; results come back on the
 * main thread), and opens a room with the signed-in user as the module's LiveUser.
 */
public class LiveManager {

    /** The video module's live room, opened with the "user" extra. */
    static final String LIVE_ROOM_ACTIVITY = "com.obnevel.video.activity.IjkVideoActivity";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LiveManager() {
    }

    /** The live platform knows the app's users by their app id; 0 for a visitor. */
    private static int currentPid() {
        LZUser user = UserManager.getInstance().getCurrentUser();
        return user == null ? 0 : (int) user.getId();
    }

    public static void requestLiveCount(final LiveVideoCallback callback) {
        callback.onStart();
        final int pid = currentPid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String num = GetServerData.getOnlineLiveNum(pid);
                    final int count = TextUtils.isEmpty(num) ? 0 : Integer.parseInt(num.trim());
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(count);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    public static void fetchLives(final LiveVideoCallback callback) {
        callback.onStart();
        final int pid = currentPid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<LivesResultModel> lives = new GetServerData(null).getOnlineLives(pid);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(lives);
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /** The explore recommendation tab's call: the same list of live rooms. */
    public static void requestLiveVideos(LiveVideoCallback callback) {
        fetchLives(callback);
    }

    /** Makes the module's LiveUser from the app user; a null user gives a visitor (pid 0). */
    public static void getLiveUser(LZUser user, LiveVideoCallback callback) {
        callback.onLiveUserResult(toLiveUser(user, null));
    }

    static LiveUser toLiveUser(LZUser user, String liveId) {
        LiveUser liveUser = new LiveUser();
        liveUser.liveId = liveId;
        // The room's "充值" and its too-little-gold dialog open the app's charge screen.
        liveUser.rechargeActivity = CiyuanChargeActivity.class;
        if (user != null) {
            liveUser.pid = (int) user.getId();
            liveUser.userPid = liveUser.pid;
            liveUser.name = user.getNickName();
            liveUser.nickName = user.getNickName();
            liveUser.phone = user.getPhone();
            // The app names the gender "male" or "female"; the live module takes 1 and 2, 0 unknown.
            liveUser.sex = TextUtils.isEmpty(user.getGender()) ? 0 : "male".equals(user.getGender()) ? 1 : 2;
            liveUser.headUrl = user.getAvatarUrl();
            liveUser.photoKey = user.getAvatarUrl();
            liveUser.realPhotoKey = user.getAvatarUrl();
        }
        return liveUser;
    }

    /** Opens the room the host (their app user id, the platform's pid) is live in, as a link's view_live asks. */
    public static void enterRoomOf(final Activity activity, final long hostId) {
        fetchLives(new LiveVideoCallback() {
            @Override
            public void onSuccess(ArrayList<LivesResultModel> lives) {
                for (LivesResultModel model : lives == null ? new ArrayList<LivesResultModel>() : lives) {
                    if (model.pid == hostId) {
                        enterRoom(activity, model);
                        return;
                    }
                }
                UIHelper.ToastBadMessage(R.string.live_room_away);
            }
        });
    }

    /** Opens the live room of the given model for the signed-in user. */
    public static void enterRoom(Activity activity, LivesResultModel model) {
        LiveUser liveUser = toLiveUser(UserManager.getInstance().getCurrentUser(), model.id);
        liveUser.liveImagePath = model.liveImagePath;
        Intent intent = new Intent();
        intent.setClassName(activity, LIVE_ROOM_ACTIVITY);
        intent.putExtra("user", liveUser);
        activity.startActivity(intent);
    }
}
