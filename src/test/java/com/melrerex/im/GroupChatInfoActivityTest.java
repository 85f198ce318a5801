package com.melrerex.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 54: a member opens the group chat's settings, sees it as the server has it, and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatInfoActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void memberSeesTheGroupAndLeavesIt() {
        Store st = api.server().store;
        long alice = st.createUser("86", "13800000001", "pw", "alice").get("id").getAsLong();
        long bob = st.createUser("86", "13800000002", "pw", "bob").get("id").getAsLong();
        JsonObject topic = new JsonObject();
        topic.addProperty("title", "Painters");
        topic.addProperty("manager_id", alice);
        long tid = st.insert("topic", topic).get("id").getAsLong();
        JsonObject group = new JsonObject();
        group.addProperty("name", "Drawing club");
        group.addProperty("description", "sketches every week");
        group.addProperty("topic_id", tid);
        group.addProperty("creator_id", alice);
        long gid = st.insert("im_group", group).get("id").getAsLong();
        st.link("group_member", alice, gid);
        st.link("group_member", bob, gid);
        Wait.deviceId();
        AppSettings.saveUserSigninInfo(st.issueToken(bob), bob, 30L * 24 * 3600);

        // as ActivityLauncher.startToGroupChatInfoActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatInfoActivity.class).putExtra("groupId", gid);
        final GroupChatInfoActivity activity = Robolectric.buildActivity(GroupChatInfoActivity.class, intent).setup().get();
        Wait.until(() -> texts(activity.getWindow().getDecorView()).contains("Drawing club"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("2人"));
        assertTrue(shown.toString(), shown.contains("sketches every week"));
        assertFalse("only the topic's manager may disband", activity.findViewById(R.id.tv_dismiss).isShown());

        activity.findViewById(R.id.tv_quit_group_chat).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.getWindow().getDecorView(), "确定");
        Wait.until(() -> !st.linked("group_member", bob, gid));
        Wait.until(activity::isFinishing);
        assertTrue(st.linked("group_member", alice, gid));
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
