package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.model.LZTopic;
import com.melrerex.news.sendnews.RepostOrCreateNewsSuccessActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServerRule;
import apistub.Store;

/** Job 27: write a post with text in a topic; the server keeps it under the topic and the author. */
@RunWith(RobolectricTestRunner.class)
public class SendNewsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void postInTopicIsStored() {
        Store st = api.server().store;
        Wait.deviceId();
        long me;
        long tid;
        synchronized (st) {
            me = st.createUser(null, "13800000007", "pw", "发帖人").get("id").getAsLong();
            JsonObject topic = new JsonObject();
            topic.addProperty("title", "漫展同好");
            topic.addProperty("manager_id", me);
            topic.add("core_members", new com.google.gson.JsonArray());
            tid = st.insert("topic", topic).get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(me), me, Store.TOKEN_LIFETIME);
        }
        LZTopic topic = new LZTopic();
        topic.setId(tid);
        topic.setTitle("漫展同好");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNewsActivity.class).putExtra("topic", topic);
        SendNewsActivity activity = Robolectric.buildActivity(SendNewsActivity.class, intent).setup().get();

        // an empty post is refused on the device
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        assertEquals(activity.getString(R.string.no_content_tip), toastText());

        ((EditText) activity.findViewById(R.id.et_content)).setText("周六一起去漫展");
        activity.findViewById(R.id.title_bar_view).findViewWithTag(2).performClick();
        Wait.until(activity::isFinishing); // the success screen starts once the server answers
        synchronized (st) {
            JsonObject post = st.newestFirst("post").get(0);
            assertEquals("周六一起去漫展", post.get("content").getAsString());
            assertEquals(tid, post.get("topic_id").getAsLong());
            assertEquals(me, post.get("user_id").getAsLong());
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RepostOrCreateNewsSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isCreateNews", false));
    }

    /** The last toast's text: UIHelper's toasts carry it in their own view (toast_msg), plain toasts in ShadowToast. */
    private static String toastText() {
        android.view.View view = ShadowToast.getLatestToast().getView();
        return view != null ? ((android.widget.TextView) view.findViewById(R.id.toast_msg)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
