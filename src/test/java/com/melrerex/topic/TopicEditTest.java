/*
 * Drives the topic settings screen against the test API server. A signed-in member who follows the
 * topic taps favourite, adds the home-screen shortcut and leaves through a confirmation dialog,
 * and each step is checked in the server's store or in the application's broadcast intents. A
 * second test feeds the description editor's result straight back and reads the shown text. In the
 * first test the store is seeded and the member's token saved before the activity is built, and
 * the topic handed to the screen carries only the id, title and follow flag set here.
 */
package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * A member's topic settings, as the topic profile opens them: the favourite switch marks
 * the topic on the server, and leaving the topic after the confirmation unfollows it and closes
 * the screen. Its home-screen shortcut carries the topic and the app's icon.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicEditTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rule and
     * server.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void favouriteThenLeaveTheTopic() {
        Wait.deviceId();
        final Store st = api.server().store;
        long manager = st.createUser("86", "13800000061", "pw", "领主").get("id").getAsLong();
        final long me = st.createUser("86", "13800000062", "pw", "成员").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "收藏次元");
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        final long tid = st.insert("topic", t).get("id").getAsLong();
        st.link("topic_follow", manager, tid);
        st.link("topic_follow", me, tid);
        // The token is saved before the screen is built, so the screen's requests go out as the
        // member and not as the manager.
        AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);

        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("收藏次元");
        topic.setFollowed(true);
        // The "topic" extra is the screen's only input; setup() takes the activity through create,
        // start and resume before the first click.
        final CiyuanTopicEditActivity screen = Robolectric.buildActivity(CiyuanTopicEditActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();

        screen.findViewById(R.id.tb_favourite).performClick();
        // The favourite tap is checked on the server side: the wait ends once the store links the
        // member to the topic in topic_favorite.
        Wait.until(() -> st.linked("topic_favorite", me, tid));

        // the home-screen shortcut carries the topic and the app's icon
        screen.findViewById(R.id.ll_add_to_dest).performClick();
        // Goes through every broadcast the application sent and keeps the last one whose action is
        // the launcher's install-shortcut action; if none matches, shortcut stays null and the
        // next line throws, failing the test.
        Intent shortcut = null;
        for (Intent sent : shadowOf(screen.getApplication()).getBroadcastIntents()) {
            shortcut = "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()) ? sent : shortcut;
        }
        // The intent the shortcut launches must carry the topic id as a string extra "tid", so a
        // long extra would not match.
        assertEquals(String.valueOf(tid), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("tid"));
        // The icon is stored as a full resource name, and getIdentifier with null type and package
        // resolves that name back to an id to compare with the launcher icon.
        assertEquals(R.drawable.ic_launcher, screen.getResources().getIdentifier(((Intent.ShortcutIconResource)
                shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName, null, null));

        screen.findViewById(R.id.ll_quit_topic).performClick();
        // The quit tap only shows a confirmation dialog, and nothing changes on the server until
        // its "退出" text is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        clickText(confirm.getWindow().getDecorView(), "退出");
        Wait.until(() -> !st.linked("topic_follow", me, tid));
        Wait.until(screen::isFinishing);
        // Leaving the topic must also drop the favourite link that the first tap created.
        assertFalse(st.linked("topic_favorite", me, tid));
    }

    @Test
    public void anEditedDescriptionShowsOnTheSettingsScreen() {
        Wait.deviceId();
        LZTopic topic = new LZTopic();
        topic.setId(1);
        topic.setDescription("旧的简介");
        CiyuanTopicEditActivity screen = Robolectric.buildActivity(CiyuanTopicEditActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();

        screen.findViewById(R.id.ll_description).performClick();
        // The next started activity is the description editor; receiveResult answers it with
        // RESULT_OK and the new text under "content", so the editor screen is never built.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("content", "新的简介"));
        assertEquals("新的简介", ((TextView) screen.findViewById(R.id.tv_description)).getText().toString());
    }

    /**
     * Searches depth first from view for a TextView whose text equals text and clicks it. The
     * method returns what performClick returns, so a match with no click listener gives false, and
     * the parent's loop goes on to later siblings. The result is false when nothing matches or
     * when no match takes the click.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
