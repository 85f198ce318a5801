/*
 * Tests GsonRequest by building requests and reading their parameters or URL, and by sending one
 * through RequestManager to the ApiServerRule stub. The sign-in saved with AppSettings supplies
 * the token the request adds as access_token among its base parameters. For a POST the test
 * recomputes the signature with ApiSigntureUtil over every sent parameter except sig, and shows
 * that changing a value changes it. The last case waits on listener flags, then scans every
 * broadcast the application sent for a reLogin action.
 */
package com.melrerex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.ApiSigntureUtil;
import com.melrerex.erciyuan.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apistub.ApiServerRule;

/**
 * What every request carries (the base parameters, and the signature of a POST), and an "errors"
 * answer: it reaches the error listener, and a refused login (20201) asks for a new login.
 */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /**
     * The stub server answers the request queued in the last test; that test expects an errors
     * answer with code 20201.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void postCarriesBaseParametersAndTheirSignature() throws Exception {
        // The saved token is what the request must copy in as access_token.
        AppSettings.saveUserSigninInfo("token-1", 7L, 3600L);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", "12");
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                Define.REQUEST_BASEURL + "/post/like", params, JsonObject.class, null, null);

        // getParams gives the form body to send: the caller's pid, the base parameters and sig
        // together.
        Map<String, String> sent = request.getParams();

        assertEquals("12", sent.get("pid"));
        assertEquals("token-1", sent.get("access_token"));
        assertEquals("android", sent.get("client"));
        assertNotNull(sent.get("app_ver"));
        String sig = sent.get("sig");
        // Copying the sent map and dropping sig rebuilds exactly the map that was signed, so the
        // two signatures must match.
        Map<String, String> unsigned = new HashMap<String, String>(sent);
        unsigned.remove("sig");
        assertEquals(ApiSigntureUtil.getApiSigntureNoNonce(unsigned), sig);
        // Changing pid from 12 to 13 must change the signature, which shows that parameter values
        // are signed, not only their keys.
        unsigned.put("pid", "13");
        assertFalse(sig.equals(ApiSigntureUtil.getApiSigntureNoNonce(unsigned)));
    }

    @Test
    public void rawBodyPostCarriesBaseParametersInItsUrl() {
        AppSettings.saveUserSigninInfo("token-1", 7L, 3600L);
        // This constructor takes a raw JSON body and a null parameter map. With no form body to
        // hold them, the base parameters must be added to the URL's query.
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.POST,
                Define.REQUEST_BASEURL + "/api/v1/ads/", "[{\"slot\":\"home_timeline\"}]", null, JsonObject.class, null, null);

        assertTrue(request.getUrl(), request.getUrl().contains("access_token=token-1"));
        assertTrue(request.getUrl(), request.getUrl().contains("client=android"));
    }

    @Test
    public void getParameterValuesAreSentEncoded() {
        // The value holds a space and an "&". Unencoded, the "&" would split it into a second
        // parameter, so it must appear as %20 and %26. The leading "&" in the expected text means
        // q follows other query parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", "tom & jerry");
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(Request.Method.GET,
                Define.REQUEST_BASEURL + "/search", params, JsonObject.class, null, null);

        assertTrue(request.getUrl(), request.getUrl().contains("&q=tom%20%26%20jerry"));
    }

    @Test
    public void errorsAnswerGoesToErrorListenerAndRefusedLoginAsksForNewLogin() {
        // One-element arrays let the anonymous listeners store results the test can read, because
        // captured locals must be effectively final.
        final ErrorData[] error = new ErrorData[1];
        final boolean[] succeeded = new boolean[1];
        RequestManager.addToRequestQueue(new GsonRequest<JsonObject>(Request.Method.GET,
                Define.REQUEST_BASEURL + "/topic/favorite/list", null, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        succeeded[0] = true;
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        error[0] = errorData;
                    }
                }));

        // Blocks until either listener has run; succeeded must then be false, and the error's
        // first code 20201.
        Wait.until(() -> error[0] != null || succeeded[0]);

        assertFalse(succeeded[0]);
        assertEquals(20201, error[0].getErrors().get(0).getCode());
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        boolean relogin = false;
        // The loop ORs over the whole broadcast log, so a single reLogin anywhere among the sent
        // intents is enough.
        for (Intent intent : sent) {
            relogin |= "reLogin".equals(intent.getAction());
        }
        assertTrue(relogin);
    }
}
