/*
 * Runs the invite screen for a topic that the signed-in user manages. The two external share
 * buttons are tapped, and each must end in its own failure toast. The in-app friend picker is then
 * answered directly with two users, and the server's topic_invite table must gain one invite per
 * picked user. The topic given to the screen carries only the id and title, along with a "type"
 * extra of 0.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Inviting people to a topic, as the topic's screen opens the invite screen: WeChat is
 * not there (its stand-in refuses), and friends picked in the app are invited on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicInviteTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void wechatRefusesAndPickedFriendsAreInvited() {
        Wait.deviceId();
        final Store st = api.server().store;
        long me = st.createUser("86", "13800000071", "pw", "我").get("id").getAsLong();
        long a = st.createUser("86", "13800000072", "pw", "甲").get("id").getAsLong();
        long b = st.createUser("86", "13800000073", "pw", "乙").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "邀请次元");
        t.addProperty("manager_id", me);
        t.add("core_members", new JsonArray());
        long tid = st.insert("topic", t).get("id").getAsLong();
        // The user is signed in and cached as the login user before the screen is built, so the
        // invites go out from me.
        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        LZUser self = new LZUser();
        self.setId(me);
        self.setNickName("我");
        LoginUserDataSource.getInstance().saveCacheToDisk(self);

        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("邀请次元");
        InviteFriendJoinMyTopicActivity screen = Robolectric.buildActivity(InviteFriendJoinMyTopicActivity.class,
                new Intent().putExtra("topic", topic).putExtra("type", 0)).setup().get();

        screen.findViewById(R.id.ll_invite_wechat).performClick();
        // Each share tap waits for its own toast text, and the second text differs from the first,
        // so the first toast cannot end the second wait.
        Wait.until(() -> "微信分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // QQ is not available either: the share reports its failure
        screen.findViewById(R.id.ll_invite_qq).performClick();
        Wait.until(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.ll_invite_my_friend).performClick();
        // The picker is started for a result, and the test answers that exact request with
        // RESULT_OK and the users under "atedPeople" without building the picker screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<LZUser> picked = new ArrayList<LZUser>();
        // Only ids are set on the picked users.
        for (long uid : new long[]{a, b}) {
            LZUser u = new LZUser();
            u.setId(uid);
            picked.add(u);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("atedPeople", picked));
        // Two picked users give two invite rows. Each row must name the topic and the inviter; the
        // invitee field is not checked.
        Wait.until(() -> st.table("topic_invite").size() == 2);
        for (JsonObject invite : st.table("topic_invite").values()) {
            assertEquals(tid, invite.get("topic").getAsLong());
            assertEquals(me, invite.get("from").getAsLong());
        }
    }
}
