/*
 * Checks phone sign-in through UserManager.signInByPhone. A wrong password comes back as the
 * store's wrong-password error with no user. The right one returns the account and saves its token
 * in the access_token preference, and the store maps that token back to the same user id. signIn
 * resets the three result fields, starts the request and waits until the callback has set them.
 */
package com.melrerex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import apistub.ApiServerRule;
import apistub.Store;

import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signing in with phone and password (login job), through UserManager, GsonRequest and the Volley queue of
 * RequestManager, against the server stand-in: only the password the account registered signs in, and the
 * token saved is the one the server issued for that account.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerSignInTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The callback writes these fields, and the test thread reads them after the wait.
     */
    private boolean answered;
    private ErrorData error;
    private LZLoginUser signedIn;

    @Test
    public void signInByPhoneNeedsTheRegisteredPassword() {
        Wait.deviceId();
        Store store = api.server().store;
        long uid;
        synchronized (store) {
            uid = store.createUser("86", "13800000001", "secret1", "Mei").get("id").getAsLong();
        }

        signIn("13800000001", "secret2");
        assertNull(signedIn);
        // The first error's code identifies why the sign-in failed.
        assertEquals(Store.ERR_WRONG_PASSWORD, error.getErrors().get(0).getCode());

        signIn("13800000001", "secret1");
        assertNull(error);
        assertEquals(uid, signedIn.getUser().getId());
        assertEquals("Mei", signedIn.getUser().getNickName());
        String token = AppSettings.loadStringPreferenceByKey("access_token", null);
        assertEquals(signedIn.getToken(), token);
        synchronized (store) {
            assertEquals(Long.valueOf(uid), store.userForToken(token));
        }
    }

    /**
     * Clearing the fields first keeps one call's answer from passing for the next call's.
     */
    private void signIn(String phone, String password) {
        answered = false;
        error = null;
        signedIn = null;
        UserManager.getInstance().signInByPhone(phone, password, new UserManager.SigninCallback() {
            @Override
            public void callback(ErrorData e, LZLoginUser user) {
                error = e;
                signedIn = user;
                answered = true;
            }
        });
        Wait.until(() -> answered);
    }
}
