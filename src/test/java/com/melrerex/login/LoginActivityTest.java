/*
 * Signs in through the login guide against the API server; openFromGuide taps the guide's login
 * entry and builds the LoginActivity it starts. One test checks that a right phone and password
 * finish the login, store a token the server maps to that user, and move the chat connection over
 * to them. The other checks that a wrong password shows the app's tip for code 20001 and starts
 * nothing.
 */
package com.melrerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import apistub.ApiServerRule;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.manager.IMManager;
import com.melrerex.model.LZMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the login guide to the phone + password login, into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Serves the app's API during each test; its store holds users, tokens and chat messages.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @org.junit.Before
    public void device() {
        Wait.deviceId();
        // a fresh install: the app keeps its settings object from an earlier test of this JVM
        com.melrerex.base.define.AppSettings.clearAllPreference();
    }

    private LoginActivity openFromGuide() {
        GuideLoginActivity guide = Robolectric.buildActivity(GuideLoginActivity.class).setup().get();
        guide.findViewById(R.id.tv_login).performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        // The guide must start the login screen, not some other screen.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void signInOpensMainScreenAndKeepsToken() {
        long uid = api.server().store.createUser("86", "13800000001", "secret1", "阿狸").get("id").getAsLong();
        // the chat is still connected as the user signed in before
        long before = api.server().store.createUser("86", "13800000009", "secret9", "旧人").get("id").getAsLong();
        // Stores the earlier user's token and resets the chat manager, so that it is connected as
        // that user before the login.
        com.melrerex.base.define.AppSettings.saveStringPreferenceByKey("access_token", api.server().store.issueToken(before));
        IMManager.getInstance().reset();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());
        final LoginActivity login = openFromGuide();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.tv_login).performClick();
        // The screen finishes only once the server has answered, so the test waits for it.
        Wait.until(() -> login.isFinishing());

        String token = com.melrerex.base.define.AppSettings.loadStringPreferenceByKey("access_token", null);
        // The stored token must belong to the user who just signed in, not the earlier one.
        assertEquals(Long.valueOf(uid), api.server().store.userForToken(token));

        // the chat connects anew as the new user: a message sent now is the new user's
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(LycheeActivity.class.getName(), main.getComponent().getClassName());
        // Building the main screen lets the chat connect again; the test waits for the connection
        // before sending.
        Robolectric.buildActivity(LycheeActivity.class, main).setup();
        Wait.until(() -> IMManager.getInstance().getIMIsConnect());
        LZMessage message = new LZMessage();
        message.setTo(before);
        message.setContentBody("hi");
        IMManager.getInstance().sendMessage(message, null);
        Wait.until(() -> api.server().store.table("im_message").size() == 1);
        // The single stored message is from the new user, which shows the connection switched
        // accounts.
        assertEquals(uid, api.server().store.table("im_message").values().iterator().next().get("from").getAsLong());
        // The chat manager is a shared instance, so the connection is closed before the test ends.
        IMManager.getInstance().disConnectIm();
    }

    @Test
    public void wrongPasswordShowsServerTip() {
        api.server().store.createUser("86", "13800000002", "secret2", "阿狸2");
        final LoginActivity login = openFromGuide();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.et_password)).setText("nope");
        login.findViewById(R.id.tv_login).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // The toast must match the tip the app's error table gives for code 20001.
        assertEquals(com.melrerex.base.define.ErrorCodeTable.getTipsString(20001), ShadowToast.getTextOfLatestToast());
        // No screen is started after a failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
