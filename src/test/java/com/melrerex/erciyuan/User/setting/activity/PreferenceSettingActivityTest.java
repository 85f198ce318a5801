/*
 * Robolectric tests that drive the settings screen against a stub API server supplied by a JUnit
 * rule, then check the server's store, the files on disk, toasts, popups and download requests.
 * Before each test, preferences are cleared, a new user is created in the store, and that user's
 * token is saved as the signed-in session. Rows are clicked by view id, and results are polled
 * with Wait.until because the screen's work finishes off the main thread. Two tests replace that
 * session with one made by the real phone sign-in path through signInThroughLogin.
 */
package com.melrerex.erciyuan.User.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import apistub.ApiServer;
import apistub.ApiServerRule;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.base.bean.LZUser;
import com.melrerex.manager.UserManager;
import com.melrerex.user.SelectBirthdayActivity;
import com.melrerex.user.UserEditActivity;
import com.melrerex.util.AppSettingValueUtil;
import com.melrerex.util.SdcardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: clearing the cache empties the picture cache; the update check says when there is no newer release and
 * downloads a newer one as an .apk; 编辑资料 edits the signed-in user (birthday included); the mission page.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingActivityTest {

    /**
     * Gives each test its own stub server, whose store holds the rows the app's requests read and
     * write.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void signIn() {
        Wait.deviceId();
        // Clearing first means no session or setting left by an earlier test reaches this one.
        AppSettings.clearAllPreference();
        // createUser returns the stored row as JSON, and its id field is the new user's id.
        long me = api.server().store.createUser("86", "13800000031", "pw", "设置者").get("id").getAsLong();
        // Marks that user as signed in with a freshly issued token, so the screen's requests are
        // made as this user.
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(me), me, 3600);
    }

    @Test
    public void clearCacheEmptiesPictureCache() throws Exception {
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners exist before they are used.
        PreferenceSettingActivity activity = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        // the start screen sets the storage paths before any other screen opens
        SdcardUtils.getInstance().initStoragePath(activity);
        File cached = new File(SdcardUtils.getInstance().getPicPath(), "cached.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        // Writes 4096 zero bytes, so the picture cache is not empty before it is cleared.
        out.write(new byte[4096]);
        out.close();

        activity.findViewById(R.id.ll_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking the confirm dialog's positive button starts the clearing, which finishes
        // asynchronously, so the test polls for the file to disappear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !cached.exists());

        assertFalse(cached.exists());
        TextView size = (TextView) activity.findViewById(R.id.tv_cache);
        // the size is measured again off the UI thread once the clearing finished
        Wait.until(() -> size.getText().length() > 0);
        assertTrue(size.getText().length() > 0);
    }

    @Test
    public void updateCheckWithoutNewerReleaseSaysUpToDate() {
        PreferenceSettingActivity activity = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_version).performClick();
        // No client_release row is inserted in this test, so the server reports no newer release
        // and the screen answers with a toast.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // the app's toasts carry their text in their own view (UIHelper: toast_msg)
        TextView msg = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals("已经是最新版本", msg.getText().toString());
    }

    @Test
    public void editProfileFromSettingsSavesBirthday() {
        // Signs in a second user through the login path, so the edit row hands that user to the
        // next screen.
        long me = signInThroughLogin();
        PreferenceSettingActivity settings = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_edit).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The started intent carries the user as a serializable extra named "user", and its id
        // must match the signed-in user.
        assertEquals(me, ((LZUser) open.getSerializableExtra("user")).getId());
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, open).setup().get();

        // the 年龄 row opens the birthday picker; its 确定 gives the date and the age
        edit.findViewById(R.id.ll_age).performClick();
        // getNextStartedActivityForResult returns the intent the edit screen started for a result,
        // which the test uses to build the picker.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(SelectBirthdayActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectBirthdayActivity picker = Robolectric.buildActivity(SelectBirthdayActivity.class, pick.intent).setup().get();
        ((DatePicker) picker.findViewById(R.id.dp_birthday)).updateDate(2000, 0, 1);
        // onRightButtonClick is the picker's 确定, which must set RESULT_OK together with a result
        // intent.
        picker.onRightButtonClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is delivered to the edit screen by hand.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(((TextView) edit.findViewById(R.id.tv_age)).getText().length() > 0);

        // Title bar item 2 submits the edit, and the edit screen finishes once the save is done.
        edit.onTitleBarItemClick(2);
        Wait.until(edit::isFinishing);
        // DatePicker months start at zero, so updateDate(2000, 0, 1) is stored as "2000-1-1", with
        // a one-based month and no zero padding.
        assertEquals("2000-1-1", api.server().store.get("user", me).get("birthday").getAsString());
        // the "正在提交数据" dialog is gone once saved
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newerReleaseDownloadsAnApk() {
        // The version code 9999 is set high so the release counts as newer, and its download URL
        // points back at the stub server.
        api.server().store.insert("client_release", ApiServer.obj("version_code", 9999, "version", "9.9.9",
                "desc", "新版", "download_url", api.server().baseUrl() + "/client/apk", "platform", "1"));
        PreferenceSettingActivity activity = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_version).performClick();
        // The update prompt is shown as a popup window, which the application's shadow records
        // once the check returns.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_positive).performClick();

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        String destination = null;
        // Checks download ids 0, 1 and 2 in order and stops at the first one that has a request
        // recorded.
        for (long id = 0; id < 3 && destination == null; id++) {
            if (shadowOf(dm).getRequest(id) != null) {
                destination = shadowOf(shadowOf(dm).getRequest(id)).getDestination().toString();
            }
        }
        // The destination is used as the failure message, and it must end with the release's
        // version followed by .apk.
        assertTrue(destination, destination.endsWith("9.9.9.apk"));
    }

    @Test
    public void missionPageShowsTodaysSignIn() throws Exception {
        long me = signInThroughLogin();
        // The daily sign-in request is sent asynchronously, so the test waits until the server has
        // stored a mission row.
        AppSettingValueUtil.everyDaySignInOperation();
        Wait.until(() -> !api.server().store.table("mission").isEmpty());
        PreferenceSettingActivity settings = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_ciyolevel).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        String url = open.getStringExtra("url");
        // The "\A" delimiter makes the Scanner return the whole stream as one token, which gives
        // the full page.
        Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        String html = page.next();
        page.close();
        assertTrue(html, html.contains("每日签到 已完成"));
        assertTrue(html, html.contains("经验 5"));

        // a link tapped in the page: an erciyuan:// action opens the app's screen, the page stays
        com.google.gson.JsonObject t = new com.google.gson.JsonObject();
        t.addProperty("title", "链接次元");
        t.addProperty("manager_id", me);
        t.add("core_members", new com.google.gson.JsonArray());
        // Creates a topic managed by the signed-in user with no core members, so its id can be
        // used in the tapped link.
        long tid = api.server().store.insert("topic", t).get("id").getAsLong();
        com.melrerex.topic.SimpleWebviewActivity web = Robolectric.buildActivity(com.melrerex.topic.SimpleWebviewActivity.class, open).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.wv_simple);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "erciyuan://?action=view_topic&tid=" + tid);
        Intent[] topic = new Intent[1];
        // A one-element array lets the polling lambda keep the intent it found.
        Wait.until(() -> (topic[0] = shadowOf(web).getNextStartedActivity()) != null);
        assertEquals(tid, topic[0].getLongExtra("tid", -1));
        // The page's last loaded URL is still the mission URL, so the link did not navigate the
        // WebView.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    /** Signs in as the login screen does (the signed-in user is kept on the device). */
    private long signInThroughLogin() {
        // Clears the session created before the test, so only the login below decides who is
        // signed in.
        AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13800000032", "pw1234", "资料君").get("id").getAsLong();
        // A one-element array lets the callback lambda set a flag that the test can then poll.
        final boolean[] done = new boolean[1];
        // The callback sets the flag whether an error came back or not, so the wait ends as soon
        // as the sign-in answer arrives.
        UserManager.getInstance().signInByPhone("13800000032", "pw1234", (error, user) -> done[0] = true);
        Wait.until(() -> done[0]);
        return me;
    }
}
