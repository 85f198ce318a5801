/*
 * Drives the live room end to end against the stub API server held by the rule. Before each test,
 * a phone user is signed in and the stub store is seeded with live users, one online room, one
 * watcher and one gift. Most tests then reach the room the way the app does, through the fetched
 * live list and LiveManager.enterRoom or through a view_live link. Assertions read the room's
 * views, popups, dialogs and toasts through Robolectric shadows, and read the store's tables to
 * see what the server received. Store reads and edits hold its lock, and Wait.until polls until
 * asynchronous results appear.
 */
package com.obnevel.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrerex.erciyuan.Wait;
import com.melrerex.explore.obnevel.LiveVideoCallback;
import com.melrerex.manager.LiveManager;
import com.melrerex.manager.UserManager;
import com.obnevel.video.R;
import com.obnevel.video.models.LivesResultModel;
import com.obnevel.video.models.RCMsgModel;
import com.obnevel.video.models.WatchersModel;
import com.obnevel.video.view.HorizontalListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import apistub.ApiServer;
import apistub.ApiServerRule;
import apistub.Store;

/**
 * A signed-in user opens a live room from the discover tab's live list (LiveManager.enterRoom),
 * sees the host and the watchers the live platform lists, chats (the line is relayed to the server)
 * and sends a gift, paid in platform gold. A gift the gold no longer covers is refused by the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class IjkVideoActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The store id of the signed-in user's live_user row, which is separate from the app user id;
     * gift payments are checked against this row's gold.
     */
    private long viewerLiveUid;

    @Before
    public void signInAndOpenARoom() {
        Wait.deviceId();
        com.melrerex.base.define.AppSettings.clearAllPreference();
        Store st = api.server().store;
        // The app user id becomes the pid of the viewer's live_user row, which ties the signed-in
        // account to its 50 gold.
        long appUser = st.createUser("86", "13500000018", "pw1234", "看客").get("id").getAsLong();
        final boolean[] done = new boolean[1];
        UserManager.getInstance().signInByPhone("13500000018", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        // Seeds all the live rows in one step under the store's lock: host Ann (pid 900), watcher
        // Bob (pid 901) and the viewer with 50 gold. The rose costs 10, so one gift leaves 40.
        synchronized (st) {
            JsonObject master = st.insert("live_user", ApiServer.obj("pid", 900, "name", "Ann", "lv", "3", "gold", 0));
            JsonObject bob = st.insert("live_user", ApiServer.obj("pid", 901, "name", "Bob", "lv", "1", "gold", 0));
            viewerLiveUid = st.insert("live_user", ApiServer.obj("pid", appUser, "name", "看客", "lv", "1", "gold", 50))
                    .get("id").getAsLong();
            // The room's uid is the host's live_user id, and its pid of 900 is the value that
            // relayed chat later carries.
            JsonObject room = st.insert("live", ApiServer.obj("pid", 900, "uid", master.get("id").getAsString(),
                    "name", "Ann", "liveName", "Ann's room", "liveImagePath", "", "userPhotoPath", "",
                    "liveType", "1", "watchingCount", "1", "online", true));
            // Bob's watch row is what puts him among the room's listed watchers.
            st.insert("live_watch", ApiServer.obj("liveId", room.get("id").getAsLong(), "uid", bob.get("id").getAsLong()));
            // The gift image URL is built from the stub server's base URL, so its image request
            // goes to the stub.
            st.insert("live_gift", ApiServer.obj("giftName", "Rose", "giftType", "0", "price", "10", "img", api.server().baseUrl() + "/live/gift/rose.png",
                    "giftDesc", "送了一朵玫瑰"));
        }
    }

    /** The discover tab's live list, then a tap on its room: LiveManager opens the live room. */
    private IjkVideoActivity enterTheRoom() {
        // The fetch answers through a callback, so the list is collected and polled until it is
        // non-empty; its first entry is the only room seeded.
        final ArrayList<LivesResultModel> lives = new ArrayList<>();
        LiveManager.fetchLives(new LiveVideoCallback() {
            @Override
            public void onSuccess(ArrayList<LivesResultModel> list) {
                lives.addAll(list);
            }
        });
        Wait.until(() -> !lives.isEmpty());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveManager.enterRoom(host, lives.get(0));
        // enterRoom only starts an activity, so the started intent is read from the host's shadow
        // and then used to build the real room.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(IjkVideoActivity.class.getName(), intent.getComponent().getClassName());
        IjkVideoActivity room = Robolectric.buildActivity(IjkVideoActivity.class, intent).setup().get();
        final HorizontalListView heads = (HorizontalListView) room.findViewById(R.id.hLvHead);
        // The room counts as ready once the heads adapter holds two entries and the conversation
        // list has an adapter, and the tests rely on both.
        Wait.until(() -> heads.getAdapter() != null && heads.getAdapter().getCount() == 2
                && ((ListView) room.findViewById(R.id.lvConversation)).getAdapter() != null);
        return room;
    }

    private static PopupWindow popup() {
        // Popups are found through the application's shadow, which records the most recently shown
        // popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the gift panel, waits for the gold it shows and picks the first gift. */
    private static View pickFirstGift(IjkVideoActivity room, String gold) {
        room.findViewById(R.id.ivGift).performClick();
        final View panel = popup().getContentView();
        // The gold text is filled in later, so the test waits for the expected value, such as
        // "50.0" for 50 gold, to be sure the panel shows the current balance.
        Wait.until(() -> gold.equals(((TextView) panel.findViewById(R.id.Pay_num_tv1)).getText().toString()));
        // The popup content is not laid out by a window here, so it is measured and laid out by
        // hand at 720 wide; otherwise the grid would have no child for getChildAt(0).
        panel.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 720, panel.getMeasuredHeight());
        GridView grid = (GridView) panel.findViewById(R.id.emoticons_grid);
        // Clicking position 0 selects the first gift, which is the only one seeded: the rose at 10
        // gold.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return panel;
    }

    @Test
    public void watchChatAndSendAGift() {
        IjkVideoActivity room = enterTheRoom();
        Store st = api.server().store;
        assertEquals("Ann", ((TextView) room.findViewById(R.id.tvMasterName)).getText().toString());
        assertEquals("2", ((TextView) room.findViewById(R.id.tvWatchNum)).getText().toString());
        HorizontalListView heads = (HorizontalListView) room.findViewById(R.id.hLvHead);
        boolean bobShown = false;
        // Bob can sit at any position, so every entry is checked.
        for (int i = 0; i < heads.getAdapter().getCount(); i++) {
            bobShown |= "Bob".equals(((WatchersModel) heads.getAdapter().getItem(i)).name);
        }
        assertTrue(bobShown);

        // Chat: the line shows in the room and is relayed to the server for the host (pid 900).
        room.findViewById(R.id.ivChat).performClick();
        View chat = popup().getContentView();
        // Gives work posted when the chat popup opens time to run before text is entered.
        Wait.idleFor(200);
        ((EditText) chat.findViewById(R.id.etContent)).setText("hello Ann");
        chat.findViewById(R.id.btnSend).performClick();
        ListView lines = (ListView) room.findViewById(R.id.lvConversation);
        // The newest chat line is the last adapter item, and its m field holds the text.
        RCMsgModel last = (RCMsgModel) lines.getAdapter().getItem(lines.getAdapter().getCount() - 1);
        assertEquals("hello Ann", last.m);
        // The relay happens asynchronously, so the store is polled; newestFirst puts the latest
        // message at index 0.
        Wait.until(() -> !st.newestFirst("live_msg").isEmpty());
        JsonObject relayed = st.newestFirst("live_msg").get(0);
        // The relayed message carries pid 900, the pid of the room's host.
        assertEquals("900", relayed.get("pid").getAsString());
        assertTrue(relayed.get("message").getAsString().contains("hello Ann"));

        // A gift: paid in gold on the platform, shown in the room's gift banner and relayed as a message.
        View banner = room.findViewById(R.id.gift_layout1);
        // The banner is INVISIBLE before any gift, so the later VISIBLE check shows the gift
        // reached it.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        View panel = pickFirstGift(room, "50.0");
        panel.findViewById(R.id.btnSendGift).performClick();
        // Two live_msg rows are expected: the earlier chat line and the gift's relayed message.
        Wait.until(() -> !st.newestFirst("live_gift_sent").isEmpty() && st.newestFirst("live_msg").size() == 2);
        synchronized (st) {
            JsonObject sent = st.newestFirst("live_gift_sent").get(0);
            assertEquals(viewerLiveUid, sent.get("uid").getAsLong());
            assertEquals(10, sent.get("cost").getAsLong());
            // 50 gold less the rose's price of 10 leaves 40.
            assertEquals(40, st.get("live_user", viewerLiveUid).get("gold").getAsLong());
            assertTrue(st.newestFirst("live_msg").get(0).get("message").getAsString().contains("送了一朵玫瑰"));
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("看客", ((TextView) banner.findViewById(R.id.gift_usernickname_tv)).getText().toString());
        assertEquals("送了一朵玫瑰", ((TextView) banner.findViewById(R.id.gift_usersign_tv)).getText().toString());
    }

    /** A look at a viewer's profile leaves the room's host as the one the chat goes to. */
    @Test
    public void chatAfterViewingAViewersProfileStillGoesToTheHost() {
        IjkVideoActivity room = enterTheRoom();
        Store st = api.server().store;
        HorizontalListView heads = (HorizontalListView) room.findViewById(R.id.hLvHead);
        int bob = 0;
        // Finds Bob's index in the adapter, and the child at the same index in the list's first
        // child row is clicked.
        while (!"Bob".equals(((WatchersModel) heads.getAdapter().getItem(bob)).name)) {
            bob++;
        }
        ((android.view.ViewGroup) heads.getChildAt(0)).getChildAt(bob).performClick();
        // The profile dialog showing 901, Bob's pid, confirms that the viewer's profile is open
        // before the chat is sent.
        Wait.until(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && "901".equals(((TextView) d.findViewById(R.id.tvObnevelID)).getText().toString());
        });
        room.findViewById(R.id.ivChat).performClick();
        View chat = popup().getContentView();
        Wait.idleFor(200);
        ((EditText) chat.findViewById(R.id.etContent)).setText("hi");
        chat.findViewById(R.id.btnSend).performClick();
        Wait.until(() -> !st.newestFirst("live_msg").isEmpty());
        // Even after Bob's profile showed pid 901, the relayed message still carries the host's
        // pid of 900.
        assertEquals("900", st.newestFirst("live_msg").get(0).get("pid").getAsString());
    }

    /** Back in fullscreen returns to the portrait room, which stays open. */
    @Test
    public void backInFullscreenShowsThePortraitRoomAgain() {
        IjkVideoActivity room = enterTheRoom();
        // Fullscreen hides the llHead header; back must show it again and request portrait without
        // finishing the room.
        room.findViewById(R.id.ivConfigChange).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.llHead).getVisibility());
        room.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, room.findViewById(R.id.llHead).getVisibility());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
        assertFalse(room.isFinishing());
    }

    @Test
    public void giftTheGoldNoLongerCoversIsRefused() {
        IjkVideoActivity room = enterTheRoom();
        Store st = api.server().store;
        // The panel opens while the viewer still has 50, so it shows "50.0" and the on-screen
        // check passes. The store balance is then cut to 5, so only the server can refuse the
        // gift.
        View panel = pickFirstGift(room, "50.0");
        // The gold is spent elsewhere while the panel still shows 50.
        synchronized (st) {
            st.get("live_user", viewerLiveUid).addProperty("gold", 5);
        }
        panel.findViewById(R.id.btnSendGift).performClick();
        // The refusal arrives as a toast, and the store then has no live_gift_sent row and gold
        // stays at 5, so nothing was charged.
        Wait.until(() -> ShadowToast.getLatestToast() != null && "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (st) {
            assertTrue(st.newestFirst("live_gift_sent").isEmpty());
            assertEquals(5, st.get("live_user", viewerLiveUid).get("gold").getAsLong());
        }
    }

    @Test
    public void giftTheShownGoldDoesNotCoverOffersTheChargeScreen() {
        // The balance is lowered before the room opens, so the panel shows "5.0" and the room
        // itself turns down the 10-gold gift.
        synchronized (api.server().store) {
            api.server().store.get("live_user", viewerLiveUid).addProperty("gold", 5);
        }
        IjkVideoActivity room = enterTheRoom();
        View panel = pickFirstGift(room, "5.0");
        panel.findViewById(R.id.btnSendGift).performClick();
        // the room's dialog: too little gold, go and charge
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("当前次元币不足，请充值", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // The confirm button starts the charge activity, which is read from the room's shadow.
        dialog.findViewById(R.id.dialog_update_yes).performClick();
        Intent charge = shadowOf(room).getNextStartedActivity();
        assertEquals(com.melrerex.shop.CiyuanChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertTrue(api.server().store.newestFirst("live_gift_sent").isEmpty());
        // the charge screen's guide links the recharge agreement
        Activity shop = Robolectric.buildActivity(com.melrerex.shop.CiyuanChargeActivity.class, charge).setup().get();
        TextView guide = (TextView) shop.findViewById(com.melrerex.erciyuan.R.id.tv_guide);
        android.text.Spanned text = (android.text.Spanned) guide.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // The guide text holds two clickable spans. The first covers the agreement title, and
        // clicking it starts an activity with a url extra.
        assertEquals(2, links.length);
        assertEquals("《充值服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(guide);
        assertEquals("http://www.app-host.example/recharge_agreement.html", shadowOf(shop).getNextStartedActivity().getStringExtra("url"));
    }

    /** Entered on wifi the room plays; left with mobile data only it asks, and 继续观看 keeps watching. */
    @Test
    public void onWifiTheRoomPlaysAndAsksOnceOnlyMobileDataIsLeft() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is registered and active before the room opens, so the room starts without asking.
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        IjkVideoActivity room = enterTheRoom();

        // Wi-Fi is then marked disconnected and mobile is made connected and active, and the
        // connectivity broadcast is sent so the room checks the network again.
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.idleFor(100);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's dialog_next button carries the keep-watching label, and clicking it
        // dismisses the dialog and leaves the room open.
        assertEquals("继续观看", ((TextView) dialog.findViewById(R.id.dialog_next)).getText().toString());
        dialog.findViewById(R.id.dialog_next).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(room.isFinishing());
    }

    /** A device without mobile data (a Wi-Fi-only tablet): a network change keeps the room open. */
    @Test
    public void onADeviceWithoutMobileDataANetworkChangeKeepsTheRoom() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Setting the mobile network info to null models a device with no mobile data, and the
        // room must not finish when the broadcast arrives.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        IjkVideoActivity room = enterTheRoom();
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.idleFor(100);
        assertFalse(room.isFinishing());
    }

    /**
     * Builds a NetworkInfo whose detailed state follows the given state: CONNECTED maps to
     * CONNECTED and any other state to DISCONNECTED, with subtype 0 and available set to true.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
    }

    @Test
    public void viewLiveLinkOpensTheHostsRoom() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // a host who is not live: the room cannot be opened
        com.melrerex.util.StringUtil.operationWebviewErciyuanUrl(host, "erciyuan://?action=view_live&uid=901");
        // uid 901 is Bob, who has no room, so the link ends in a toast and starts no activity.
        Wait.until(() -> "主播暂时离开，马上回来".equals(Wait.toastText()));
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        // uid 900 is Ann's pid, and her online room opens.
        com.melrerex.util.StringUtil.operationWebviewErciyuanUrl(host, "erciyuan://?action=view_live&uid=900");
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the lambda stores
        // the intent it finds for the checks that follow.
        Wait.until(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(IjkVideoActivity.class.getName(), started[0].getComponent().getClassName());
        IjkVideoActivity room = Robolectric.buildActivity(IjkVideoActivity.class, started[0]).setup().get();
        Wait.until(() -> "Ann".equals(((TextView) room.findViewById(R.id.tvMasterName)).getText().toString()));
    }

    @Test
    public void viewLiveLinkWithoutAUidOpensNothing() {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty uid still makes the call return true, yet no activity starts.
        assertTrue(com.melrerex.util.StringUtil.operationWebviewErciyuanUrl(host, "erciyuan://?action=view_live&uid="));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
