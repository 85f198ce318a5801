/*
 * Robolectric tests of topic creation, run against the stub API server. A helper creates a user in
 * the stub store and saves a token for it, so each screen's requests run as that user. The tests
 * then seed topics, type a name, click the title bar view with id 2 to submit, and check the
 * store, the next started activity or the latest toast. One test drives the two-step create screen
 * instead, handing it a badge bitmap through onActivityResult before submitting.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

/**
 * Creating a topic on the create screen: the quota left is shown, the new topic is stored
 * with its creator as manager and the invite screen opens; with no quota left nothing is created; a
 * taken name is refused with the general message, not one of another meaning.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTopicTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The nickname ends with the phone's characters from index 9 on, so each phone gives a
     * distinct name. The user is signed in with the store's standard token lifetime, and the new
     * user's id is returned.
     */
    private long signIn(Store st, String phone) {
        long uid = st.createUser("86", phone, "pw", "创建者" + phone.substring(9)).get("id").getAsLong();
        AppSettings.saveUserSigninInfo(st.issueToken(uid), uid, Store.TOKEN_LIFETIME);
        return uid;
    }

    @Test
    public void topicIsCreatedAndTheInviteScreenOpens() {
        Wait.deviceId();
        final Store st = api.server().store;
        final long me = signIn(st, "13800000041");
        final CreateTopicActivity screen = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        final TextView tips = (TextView) screen.findViewById(R.id.tv_create_topic_tips);
        // For a user with no topics, the tip must show a quota of 3 before the test submits;
        // seeing it also shows that the quota request has finished.
        Wait.until(() -> tips.getText().toString().equals("你还可以创建3个次元"));

        ((EditText) screen.findViewById(R.id.et_topic)).setText("新次元");
        // Success is visible only as a started activity, so after the click the test waits for one
        // to be queued.
        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        // The newest topic row is taken to be the one just created. It must carry the typed title
        // and the signed-in user as manager, and a topic_follow link must tie the user to it.
        JsonObject created = st.newestFirst("topic").get(0);
        assertEquals("新次元", created.get("title").getAsString());
        assertEquals(me, created.get("manager_id").getAsLong());
        assertTrue(st.linked("topic_follow", me, created.get("id").getAsLong()));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(InviteFriendJoinMyTopicActivity.class.getName(), opened.getComponent().getClassName());
        // The invite screen receives the created topic as the serialized "topic" extra, carrying
        // the same id.
        assertEquals(created.get("id").getAsLong(), ((LZTopic) opened.getSerializableExtra("topic")).getId());
    }

    @Test
    public void withoutQuotaNothingIsCreated() {
        Wait.deviceId();
        Store st = api.server().store;
        long me = signIn(st, "13800000042");
        // Three topics already managed by the user use up the quota, so the tip must switch to the
        // limit message.
        for (int i = 0; i < 3; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("title", "旧次元" + i);
            t.addProperty("manager_id", me);
            t.add("core_members", new JsonArray());
            st.insert("topic", t);
        }
        CreateTopicActivity screen = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        final TextView tips = (TextView) screen.findViewById(R.id.tv_create_topic_tips);
        Wait.until(() -> tips.getText().toString().equals("你创建次元数已达上限啦~"));

        ((EditText) screen.findViewById(R.id.et_topic)).setText("再来一个");
        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        // Nothing is expected to start, so there is no event to wait for; the looper is idled for
        // 300 and the topic count must still be 3.
        Wait.idleFor(300);
        assertEquals(3, st.table("topic").size());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aTwoCharacterNameGoesOnToTheTypeStep() {
        Wait.deviceId();
        signIn(api.server().store, "13800000045");
        // With a two-character name and a badge set, submitting opens the type selection step,
        // which receives the draft topic as the "createTopic" extra.
        final TwoStepCreateTopicActivity screen = Robolectric.buildActivity(TwoStepCreateTopicActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_topic_name)).setText("画画");
        // the badge, as the crop screen returns it
        screen.onActivityResult(4004, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectTypeOfCreateTopicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("画画", ((LZTopic) opened.getSerializableExtra("createTopic")).getTitle());
    }

    @Test
    public void takenNameIsRefused() {
        Wait.deviceId();
        Store st = api.server().store;
        // Another user owns a topic with the same name; signing in the second user then replaces
        // the saved sign-in info.
        long other = signIn(st, "13800000043");
        JsonObject t = new JsonObject();
        t.addProperty("title", "重名次元");
        t.addProperty("manager_id", other);
        t.add("core_members", new JsonArray());
        st.insert("topic", t);
        signIn(st, "13800000044");
        CreateTopicActivity screen = Robolectric.buildActivity(CreateTopicActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_topic)).setText("重名次元");
        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        // The test waits for any toast and then requires the general failure text. The store still
        // holds only the first topic, so nothing was inserted.
        Wait.until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals("操作失败，请稍后重试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, st.table("topic").size());
    }
}
