package com.melrerex.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import apistub.ApiServerRule;
import apistub.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 40: the manager's member list, as the router opens it for the topic's manager: in manage mode
 * a member is removed from the topic on the server and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicMemberManagerTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void managerRemovesAMember() {
        Wait.deviceId();
        final Store st = api.server().store;
        long manager = st.createUser("86", "13800000081", "pw", "领主").get("id").getAsLong();
        final long member = st.createUser("86", "13800000082", "pw", "成员").get("id").getAsLong();
        JsonObject t = new JsonObject();
        t.addProperty("title", "管理次元");
        t.addProperty("manager_id", manager);
        t.add("core_members", new JsonArray());
        final long tid = st.insert("topic", t).get("id").getAsLong();
        st.link("topic_follow", manager, tid);
        st.link("topic_follow", member, tid);
        AppSettings.saveUserSigninInfo(st.issueToken(manager), manager, Store.TOKEN_LIFETIME);

        LZUser owner = new LZUser();
        owner.setId(manager);
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("管理次元");
        topic.setManager(owner);
        TopicMemberManagerActivity screen = Robolectric.buildActivity(TopicMemberManagerActivity.class,
                new Intent().putExtra("topic", topic)).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.topic_member_listview))
                .getRefreshableView();
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        screen.findViewById(R.id.title_bar_view).findViewById(2).performClick();
        View row = null;
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + 2; i++) {
            View candidate = list.getAdapter().getView(i, null, list);
            if (candidate.findViewById(R.id.iv_delete_topic_member).getVisibility() == View.VISIBLE) {
                row = candidate;
            }
        }
        row.findViewById(R.id.iv_delete_topic_member).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), "移除该成员");
        Wait.until(() -> !st.linked("topic_follow", member, tid));
        Wait.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertFalse(st.linked("topic_follow", member, tid));
        assertEquals(true, st.linked("topic_follow", manager, tid));
    }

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
