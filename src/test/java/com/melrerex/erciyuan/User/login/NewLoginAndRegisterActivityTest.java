/*
 * Drives NewLoginAndRegisterActivity and its pages against the stub server. It covers SMS sign-up
 * with password and profile, password sign-in, password reset, binding a phone to an account
 * without one, LoginUserUtils' bind prompt, the WeChat button and the agreement link. The host
 * shows one page at a time inside fl_login_pages, so the helpers look up views only in the current
 * page. Tests wait with Wait.until for the next page type. Each test starts from cleared
 * preferences, and the LoginUserInformation flags are reset afterwards, since both outlive a
 * single test in the JVM.
 */
package com.melrerex.erciyuan.User.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apistub.ApiServerRule;
import apistub.Store;

import com.google.gson.JsonObject;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Login and registration through the login host and its pages, as ActivityLauncher opens it,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLoginAndRegisterActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @org.junit.Before
    public void device() {
        // The requests the pages send carry the device id, so it is set before any screen opens.
        Wait.deviceId();
        // a fresh install: the app keeps its settings object from an earlier test of this JVM
        com.melrerex.base.define.AppSettings.clearAllPreference();
    }

    /**
     * The host opened by open(); the page helpers read from it, so open() must run before any of
     * them.
     */
    private NewLoginAndRegisterActivity host;

    /**
     * The singleton keeps retrieve mode, binding mode and a total time across tests; they go back
     * to false, false and 0.
     */
    @After
    public void resetShared() {
        LoginUserInformation.getInstance().setRetrieve(false);
        LoginUserInformation.getInstance().setBinding(false);
        LoginUserInformation.getInstance().setTotalTime(0);
    }

    private NewLoginAndRegisterActivity open(Intent intent) {
        // Fills in the host class, so callers only pass the extras.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), NewLoginAndRegisterActivity.class);
        host = Robolectric.buildActivity(NewLoginAndRegisterActivity.class, intent).setup().get();
        return host;
    }

    private View page() {
        // The page shown now: the host keeps it as the first child of fl_login_pages.
        return ((android.view.ViewGroup) host.findViewById(R.id.fl_login_pages)).getChildAt(0);
    }

    private <T extends View> T view(int id) {
        // Unchecked cast to whatever type the caller expects; it searches only the current page,
        // so an id from a page no longer shown gives null.
        return (T) page().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String codeSentTo(String phone) {
        // The code the stub recorded for this phone under country code 86, or null if none was
        // sent.
        return api.server().store.smsSent.get(Store.phoneKey("86", phone));
    }

    /** Number page: the phone, then Next; waits for the code page. */
    private void enterPhone(String phone, int numberField, int next, final Class<?> nextPage) {
        type(numberField, phone);
        view(next).performClick();
        // Returns only once the host has swapped in a page of the expected type.
        Wait.until(() -> nextPage.isInstance(page()));
    }

    /** The number cleared in one edit, then Next: nothing is sent and the empty-number view shows again. */
    @Test
    public void clearedNumberThenNextStaysOnNumberPage() {
        open(new Intent());
        type(R.id.login_number_input_et, "13900000001");
        // Typing a number switches the page to its number-entered view.
        assertEquals(View.VISIBLE, view(R.id.login_input_rll).getVisibility());
        type(R.id.login_number_input_et, "");
        view(R.id.login_next_img).performClick();
        // Idles the looper for a fixed time instead of waiting for a condition, because the page
        // is expected to stay as it is.
        Wait.idleFor(300);
        assertTrue(page() instanceof LoginHomePage);
        assertEquals(View.VISIBLE, view(R.id.login_not_input_ll).getVisibility());
        assertEquals(View.GONE, view(R.id.login_input_rll).getVisibility());
    }

    @Test
    public void signUpWithSmsCodeThenPasswordAndProfile() throws Exception {
        open(new Intent());
        enterPhone("13900000001", R.id.login_number_input_et, R.id.login_next_img, LoginEgisterPage.class);
        // The code the stub sent; the wrong code typed next is chosen to differ from it, so 000000
        // becomes 111111 when 000000 is the real code.
        String code = codeSentTo("13900000001");

        // a wrong code is refused by the server and shown on the page
        type(R.id.login_register_edittext, "000000".equals(code) ? "111111" : "000000");
        view(R.id.Login_user_next_rll).performClick();
        // The server's refusal shows as a visible error message on the same page.
        Wait.until(() -> ((TextView) view(R.id.login_register_error_messages_text)).getVisibility() == View.VISIBLE);

        // Moves the looper's clock and then real time forward by 1.1 s each before the right code
        // is tried.
        Wait.idleFor(1100);
        sleep(1100);
        type(R.id.login_register_edittext, code);
        view(R.id.Login_user_next_rll).performClick();
        Wait.until(() -> page() instanceof LoginSetPasswordPage);

        type(R.id.login_password_edittext, "pass1234");
        view(R.id.login_password_next_img).performClick();
        Wait.until(() -> page() instanceof LoginUploadUserDataPage);

        type(R.id.login_user_name_ed, "新人");
        view(R.id.login_src_girl).performClick();
        // the avatar: the photo popup's 相册 asks the album, whose picture goes up before the profile
        view(R.id.login_head_img).performClick();
        // The photo popup is the latest PopupWindow; its select-photo entry starts an activity for
        // a result.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_select_photo).performClick();
        java.io.File picture = new java.io.File(host.getCacheDir(), "avatar.png");
        // A three-byte file in the cache dir is handed back as the picked picture, through the
        // result of the activity the popup started.
        java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        view(R.id.login_user_complete).performClick();
        // The host finishing marks the end of sign-up; the checks below read the store.
        Wait.until(() -> host.isFinishing());

        assertEquals(LycheeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        long uid = api.server().store.phones.get(Store.phoneKey("86", "13900000001"));
        JsonObject user = api.server().store.get("user", uid);
        assertEquals("新人", user.get("nickname").getAsString());
        assertEquals("pass1234", api.server().store.passwords.get(uid));
        // The key of the first uploaded file; the avatar URL must end with it, which ties the
        // upload to the profile.
        String key = api.server().store.table("qiniu_file").values().iterator().next().get("key").getAsString();
        assertTrue(user.get("avatar_url").getAsString().endsWith("/" + key));
    }

    @Test
    public void signInWithPasswordFromCodePage() {
        api.server().store.createUser("86", "13900000002", "pw123456", "老用户");
        open(new Intent());
        enterPhone("13900000002", R.id.login_number_input_et, R.id.login_next_img, LoginEgisterPage.class);
        // From the code page, the password link switches to the password entry page.
        view(R.id.login_password_login).performClick();
        Wait.until(() -> page() instanceof LoginPasswordEntryPage);
        type(R.id.login_phone_edittext, "13900000002");
        type(R.id.login_password_edittext, "pw123456");
        view(R.id.login_password_next_img).performClick();
        Wait.until(() -> host.isFinishing());
        assertEquals(LycheeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The access_token saved in preferences must belong to the account of this phone.
        assertEquals(Long.valueOf(api.server().store.phones.get(Store.phoneKey("86", "13900000002"))),
                api.server().store.userForToken(AppSettings.loadStringPreferenceByKey("access_token", null)));
    }

    @Test
    public void resetForgottenPassword() {
        long uid = api.server().store.createUser("86", "13900000003", "old12345", "忘记了").get("id").getAsLong();
        open(new Intent());
        enterPhone("13900000003", R.id.login_number_input_et, R.id.login_next_img, LoginEgisterPage.class);
        view(R.id.login_password_login).performClick();
        Wait.until(() -> page() instanceof LoginPasswordEntryPage);
        view(R.id.login_forget_password).performClick();
        // Forgotten password returns to the home page, now showing the retrieve fields used next.
        Wait.until(() -> page() instanceof LoginHomePage);
        enterPhone("13900000003", R.id.login_retrieve_input_et, R.id.login_retrieve_next_img, LoginPasswordEntryPage.class);
        type(R.id.login_set_code_edittext, codeSentTo("13900000003"));
        type(R.id.login_set_password_edittext, "new12345");
        view(R.id.login_forget_password_img).performClick();
        Wait.until(() -> "new12345".equals(api.server().store.passwords.get(uid)));
        // After the reset the host returns to the password page and leaves retrieve mode.
        Wait.until(() -> page() instanceof LoginPasswordEntryPage && !LoginUserInformation.getInstance().isRetrieve());
    }

    @Test
    public void postingWithoutPhoneAsksToBindFirst() {
        // An account with no country code, phone or password, so posting requires binding a phone
        // first.
        long uid = api.server().store.createUser(null, null, null, "没手机").get("id").getAsLong();
        AppSettings.saveStringPreferenceByKey("access_token", api.server().store.issueToken(uid));
        final android.app.Activity screen = Robolectric.buildActivity(com.melrerex.login.GuideLoginActivity.class).setup().get();
        // One-slot array so the lambda can store the answer; it stays null until the callback
        // runs.
        final Boolean[] allowed = new Boolean[1];
        LoginUserUtils.isUserBinding(screen, isBinding -> allowed[0] = isBinding);
        Wait.until(() -> allowed[0] != null);
        assertEquals(Boolean.FALSE, allowed[0]);
        // the popup asks to add a phone: "login" opens the login host in binding mode
        LoginTipsHelper.popupLoginTips.findViewById(R.id.tv_login).performClick();
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewLoginAndRegisterActivity.class.getName(), bind.getComponent().getClassName());
        // isBinding true opens the host in binding mode.
        assertTrue(bind.getBooleanExtra("isBinding", false));
    }

    @Test
    public void closedBindPromptIsNotKeptAfterItsScreenIsGone() {
        long uid = api.server().store.createUser(null, null, null, "没手机").get("id").getAsLong();
        AppSettings.saveStringPreferenceByKey("access_token", api.server().store.issueToken(uid));
        org.robolectric.android.controller.ActivityController<com.melrerex.login.GuideLoginActivity> screen =
                Robolectric.buildActivity(com.melrerex.login.GuideLoginActivity.class).setup();
        final Boolean[] allowed = new Boolean[1];
        LoginUserUtils.isUserBinding(screen.get(), isBinding -> allowed[0] = isBinding);
        Wait.until(() -> allowed[0] != null);
        // The popup is closed before its screen is destroyed.
        LoginTipsHelper.popupLoginTips.findViewById(R.id.iv_close).performClick();
        screen.pause().stop().destroy();
        // the static holds no popup, so the destroyed screen the popup belongs to can go
        assertNull(LoginTipsHelper.popupLoginTips);
    }

    @Test
    public void bindPhoneToSignedInAccount() {
        // an account of a social sign-in: no phone yet
        long uid = api.server().store.createUser(null, null, null, "微博用户").get("id").getAsLong();
        AppSettings.saveStringPreferenceByKey("access_token", api.server().store.issueToken(uid));
        // In binding mode the number goes into the retrieve fields, not the usual number field.
        open(new Intent().putExtra("openActivityAfterLogin", true).putExtra("isBinding", true));
        enterPhone("13900000004", R.id.login_retrieve_input_et, R.id.login_retrieve_next_img, LoginEgisterPage.class);
        type(R.id.login_register_edittext, codeSentTo("13900000004"));
        view(R.id.Login_user_next_rll).performClick();
        Wait.until(() -> host.isFinishing());
        // The new phone now maps to the existing account, not to a new user.
        assertEquals(Long.valueOf(uid), api.server().store.phones.get(Store.phoneKey("86", "13900000004")));
    }

    /** The text of the last toast: the app's toasts carry it in their own view (toast_msg). */
    private static String lastToast() {
        // Null when no toast has been shown yet.
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The app's toasts carry their text in a custom view under toast_msg; any other toast
        // falls back to the shadow's text.
        if (toast.getView() != null && toast.getView().findViewById(R.id.toast_msg) != null) {
            return ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void weChatSignInRunsToTheSdkWhichRefuses() {
        open(new Intent());
        view(R.id.login_weixin).performClick();
        // The toast saying the WeChat sign-in has begun shows right after the tap.
        assertEquals(host.getString(R.string.toast_wechat_is_logining), lastToast());
        // WeChat refuses the sign-in: its answer comes back through WXEntryActivity and is shown;
        // nothing reaches the server
        Intent answer = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The refusal comes back into the app as the next started activity, WXEntryActivity.
        assertEquals(com.melrerex.erciyuan.wxapi.WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        com.melrerex.erciyuan.wxapi.WXEntryActivity entry = Robolectric.buildActivity(
                com.melrerex.erciyuan.wxapi.WXEntryActivity.class, answer).setup().get();
        // WXEntryActivity finishes as soon as it has passed the answer on.
        assertTrue(entry.isFinishing());
        // The refusal toast arrives asynchronously, which is why the test waits for it.
        Wait.until(() -> host.getString(R.string.toast_user_reject_pass).equals(lastToast()));
    }

    @Test
    public void agreementLinkOpensWebPage() {
        open(new Intent());
        view(R.id.login_standard_text).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(com.melrerex.topic.SimpleWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The agreement URL travels in the "url" extra, and the page loads it unchanged.
        assertEquals("http://ciyo.example/user_agreement.html", web.getStringExtra("url"));
        com.melrerex.topic.SimpleWebviewActivity page = Robolectric.buildActivity(
                com.melrerex.topic.SimpleWebviewActivity.class, web).setup().get();
        android.webkit.WebView webView = findWebView(page.getWindow().getDecorView());
        assertEquals("http://ciyo.example/user_agreement.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Depth-first search for the first WebView under v, or null if there is none.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
