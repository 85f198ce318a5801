package com.melrerex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServerRule;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.manager.UserManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Find friends in the phone's contacts. A contact with an account is listed as joined (found by the
 * server from the phone numbers), the other can be invited; the fifth invitation completes the invite mission;
 * the invite sheet shows its share rows and closes on 取消. A Weibo friend list that the SDK answers on its own
 * thread lands on the list.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** The phone's address book. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[] {"红红", "138 0000 0052"});
            c.addRow(new Object[] {"老王", "139-0000-0059"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsWithAccountsAreFoundAndFifthInviteCompletesMission() {
        Wait.deviceId();
        AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13800000051", "pw1234", "找朋友").get("id").getAsLong();
        api.server().store.createUser("86", "13800000052", "pw1234", "小红");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13800000051", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        AppSettings.putInt("inviteFriendCount", 4);

        FindFriendActivity activity = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        // at the start the Weibo tag's tip asks to bind, and the search shows its layer until tapped
        assertEquals(activity.getString(R.string.get_sina_operation),
                ((TextView) activity.findViewById(R.id.tv_operation)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.et_search_key).getVisibility());
        activity.findViewById(R.id.tv_layer).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_search_key).getVisibility());
        activity.findViewById(R.id.btn_cancel).performClick();
        activity.findViewById(R.id.rl_right_tag).performClick();
        activity.findViewById(R.id.tv_operation).performClick();
        ListView list = ((com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView)
                activity.findViewById(R.id.lv_find_friend)).getRefreshableView();
        // joined header, 小红 (as 红红 in the contacts), invite header, 老王
        Wait.until(() -> list.getAdapter().getCount() == 4);
        View joined = list.getAdapter().getView(1, null, list);
        assertEquals("小红", ((TextView) joined.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("红红", ((TextView) joined.findViewById(R.id.tv_quan)).getText().toString());
        View invite = list.getAdapter().getView(3, null, list);
        assertEquals("老王", ((TextView) invite.findViewById(R.id.tv_user_name)).getText().toString());

        invite.findViewById(R.id.tv_invite).performClick();
        Wait.until(() -> missions(me) == 1);
        assertEquals(5, AppSettings.getInt("inviteFriendCount", 0));

        // the title's 邀请好友 opens the invite sheet: its share rows show on screen, 取消 closes it
        activity.findViewById(2).performClick();
        android.widget.PopupWindow sheet = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Wait.idleFor(100);
        assertTrue(sheet.getContentView().findViewById(R.id.ll_share_to_wechat).getHeight() > 0);
        sheet.getContentView().findViewById(R.id.ll_cancel).performClick();
        Wait.idleFor(100);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void weiboFriendListFromTheSdkThreadShowsOnTheList() throws Exception {
        Wait.deviceId();
        AppSettings.clearAllPreference();
        FindFriendActivity activity = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        activity.findViewById(R.id.tv_operation).performClick();
        Wait.idleFor(100);
        // the SDK answers the friend list on its own thread: this account follows no one on Weibo
        final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("users", new ArrayList<HashMap<String, String>>());
        res.put("next_cursor", 0);
        final Throwable[] failed = new Throwable[1];
        Thread sdk = new Thread(() -> {
            try {
                weibo.getPlatformActionListener().onComplete(weibo, Platform.ACTION_GETTING_FRIEND_LIST, res);
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        sdk.start();
        sdk.join();
        Wait.idleFor(100);
        assertNull(failed[0]);
        ListView list = ((com.melrerex.pulltorefresh.PullToRefreshPinnedSectionListView)
                activity.findViewById(R.id.lv_find_friend)).getRefreshableView();
        // the invite header, with no one under it
        assertEquals(1, list.getAdapter().getCount());
    }

    private int missions(long me) {
        int n = 0;
        synchronized (api.server().store) {
            for (JsonObject m : api.server().store.table("mission").values()) {
                if (m.get("user_id").getAsLong() == me && "invite_friend".equals(m.get("mission").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }
}
