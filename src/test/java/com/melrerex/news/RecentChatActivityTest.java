/*
 * Robolectric tests that sign in a user through the API server rule and save an earlier received
 * message from a second user, so that chat shows on the recent-chat screen, then open
 * RecentChatActivity with something to share. Each test taps the third list row, confirms the
 * dialog, and reads what reached the store's im_message table through imMessages, which copies the
 * table under the store's lock. The first test shares a post with typed words and expects a card
 * plus a text message. The second shares a user profile and expects one card and a toast.
 */
package com.melrerex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.db.DatabaseControl;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.IMManager;
import com.melrerex.model.LZMessage;
import com.melrerex.model.LZNews;
import com.melrerex.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServerRule;
import apistub.Store;

/** A post shared to a recent chat reaches the chat server as a card followed by the typed words. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void postSharedToRecentChatIsSent() {
        final Store st = api.server().store;
        Wait.deviceId();
        long alice;
        long bob;
        // Store calls are made inside synchronized (st) here and in imMessages, so the test's
        // reads and writes never interleave with other code that locks the same store.
        synchronized (st) {
            // Each test uses its own pair of phone numbers (261/262 here, 263/264 below);
            // createUser returns the stored user as JSON, and its "id" is read back as the user
            // id.
            alice = st.createUser("86", "13800000261", "pw", "alice").get("id").getAsLong();
            bob = st.createUser("86", "13800000262", "pw", "bob").get("id").getAsLong();
            // Saving the issued token with alice's id signs the app in as alice before any screen
            // is built.
            AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, Store.TOKEN_LIFETIME);
        }
        LZUser self = new LZUser(); // signing in also keeps the signed-in user
        self.setId(alice);
        self.setNickName("alice");
        LoginUserDataSource.getInstance().saveCacheToDisk(self);
        // Resets the shared IMManager singleton before the screen is built; the test later waits
        // until it reports a connection before touching the list.
        IMManager.getInstance().reset();
        // an earlier chat with bob, as a received message leaves it
        LZUser other = new LZUser();
        other.setId(bob);
        other.setNickName("bob");
        LZMessage earlier = new LZMessage();
        earlier.setContentType(0);
        earlier.setContentBody("在吗");
        // The message time is kept in seconds, so the milliseconds are divided by 1000.
        earlier.setTime(System.currentTimeMillis() / 1000);
        // Chat user bob and recipient alice make this a message alice received from bob, which is
        // what puts bob among the recent chats.
        earlier.setChatUserId(bob);
        earlier.setTo(alice);
        DatabaseControl.saveMessage(earlier, other, true);

        // The post id 77 and its content reappear in the card checked below, as pid=77 in
        // resource_link and as resource_content.
        LZNews news = new Gson().fromJson("{\"id\":77,\"content\":\"周末漫展\",\"topic\":{\"id\":5,\"title\":\"漫展\",\"color\":\"#ff8800\"}}", LZNews.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentChatActivity.class).putExtra("news", news);
        RecentChatActivity screen = Robolectric.buildActivity(RecentChatActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.recent_chat_listview)).getRefreshableView();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());
        int first = list.getHeaderViewsCount();
        // Three rows lie between headers and footers, and the third sits at index first + 2;
        // clicking it addresses the card to bob, as the asserts on "to" confirm.
        assertEquals(3, list.getAdapter().getCount() - first - list.getFooterViewsCount());

        // getView with a null convertView builds a fresh row, and clicking it opens the send
        // dialog checked next.
        list.getAdapter().getView(first + 2, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发送", ((android.widget.Button) dialog.findViewById(R.id.btn_positive)).getText().toString());
        assertEquals("取消", ((android.widget.Button) dialog.findViewById(R.id.btn_negative)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("一起去吧");
        dialog.findViewById(R.id.btn_positive).performClick();

        // Two messages are expected, the card and the typed words. Their order in the table is not
        // relied on, so the card is picked by contentType 4 and the words are the other one.
        Wait.until(() -> imMessages(st).size() == 2);
        List<JsonObject> sent = imMessages(st);
        JsonObject card = sent.get(0).get("contentType").getAsInt() == 4 ? sent.get(0) : sent.get(1);
        JsonObject words = card == sent.get(0) ? sent.get(1) : sent.get(0);
        assertEquals(alice, card.get("from").getAsLong());
        assertEquals(bob, card.get("to").getAsLong());
        // The card's contentBody is itself a JSON string, so it is parsed a second time to reach
        // the resource fields.
        JsonObject resource = JsonParser.parseString(card.get("contentBody").getAsString()).getAsJsonObject();
        assertEquals("erciyuan://?action=view_status&pid=77", resource.get("resource_link").getAsString());
        assertEquals("周末漫展", resource.get("resource_content").getAsString());
        assertEquals("一起去吧", words.get("contentBody").getAsString());
        assertEquals(bob, words.get("to").getAsLong());
        // After sending, the activity finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void profileSharedToRecentChatCarriesItsColourAndOneToast() {
        final Store st = api.server().store;
        Wait.deviceId();
        long alice;
        long bob;
        synchronized (st) {
            alice = st.createUser("86", "13800000263", "pw", "alice").get("id").getAsLong();
            bob = st.createUser("86", "13800000264", "pw", "bob").get("id").getAsLong();
            AppSettings.saveUserSigninInfo(st.issueToken(alice), alice, Store.TOKEN_LIFETIME);
        }
        LZUser self = new LZUser();
        self.setId(alice);
        self.setNickName("alice");
        LoginUserDataSource.getInstance().saveCacheToDisk(self);
        IMManager.getInstance().reset();
        LZUser other = new LZUser();
        other.setId(bob);
        other.setNickName("bob");
        LZMessage earlier = new LZMessage();
        earlier.setContentType(0);
        earlier.setContentBody("在吗");
        earlier.setTime(System.currentTimeMillis() / 1000);
        earlier.setChatUserId(bob);
        earlier.setTo(alice);
        DatabaseControl.saveMessage(earlier, other, true);

        // the profile card of bob, shared back into the chat with bob
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentChatActivity.class).putExtra("user", other);
        RecentChatActivity screen = Robolectric.buildActivity(RecentChatActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.recent_chat_listview)).getRefreshableView();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());
        // This is the same third row as in the first test: the chat with bob.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list).performClick();
        // Nothing is typed in the dialog, so only the card is sent and the wait is for a single
        // message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        Wait.until(() -> imMessages(st).size() == 1);
        JsonObject resource = JsonParser.parseString(imMessages(st).get(0).get("contentBody").getAsString()).getAsJsonObject();
        // resource_type is read with getAsString, so a JSON number 9 and a string "9" both pass.
        assertEquals("9", resource.get("resource_type").getAsString());
        assertEquals("#3F9BF0", resource.get("color").getAsString());
        // The toast uses a custom view, so its text is read from the toast_msg TextView inside it.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals("已经分享过了", toast.getText().toString());
    }

    /**
     * Copies the table's values into a new list while holding the store lock, so callers can size
     * and index the snapshot after the lock is released.
     */
    private static List<JsonObject> imMessages(Store st) {
        synchronized (st) {
            return new ArrayList<JsonObject>(st.table("im_message").values());
        }
    }
}
