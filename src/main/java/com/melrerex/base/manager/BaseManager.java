/*
 * Queues server calls as Volley requests on RequestManager and reports the results through the
 * small callback interfaces declared here. getQiNiuToken is an instance method: it builds its URL
 * with UrlBuilder, lets GsonRequest parse the reply into LZQiniuRespon, and stores bucket, token
 * and expiry in AppSettings before handing the reply on. setPush and feedback are static and send
 * a POST form through CustomJsonObjectRequest, which adds the shared base fields to the map.
 * Errors from any of them arrive as ErrorData on the callback's onErrorResponse.
 */
package com.melrerex.base.manager;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.melrerex.base.bean.LZQiniuRespon;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseManager {

    public interface OperationCallback {

        void onResponse(boolean isSuccess);

        void onErrorResponse(ErrorData errorData);

    }

    public interface LikeOperationCallback {

        void onResponse(int likeCounts);

        void onErrorResponse(ErrorData errorData);

    }


    /**
     * 获取qiniutoken
     */
    public void getQiNiuToken(final QiNiuTokenCallback callback) {
        // The same builder supplies both the URL and the parameter map given to the request, so
        // both come from one build() call.
        UrlBuilder urlBuilder = new UrlBuilder()
                .setPath("/upload/qiniu/token")
                .build();
        String url = urlBuilder.getUrl();

        GsonRequest<LZQiniuRespon> request = new GsonRequest<LZQiniuRespon>(
                Request.Method.GET,
                url,
                urlBuilder.getMap(),
                LZQiniuRespon.class,
                new GsonRequest.LZSuccessListener<LZQiniuRespon>() {
                    @Override
                    public void onResponse(LZQiniuRespon lzQiniuRespon) {
                        // Storing comes first, so code that reads the QiNiu settings from
                        // AppSettings inside the callback already sees the new bucket, token and
                        // expiry.
                        AppSettings.saveQiNiuInfo(lzQiniuRespon.getBucket(), lzQiniuRespon.getToken(), lzQiniuRespon.getExpires_at());
                        callback.onResponse(lzQiniuRespon);
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData errorData) {
                        callback.onErrorResponse(errorData);
                    }
                }
        );
        // The request runs asynchronously: the method returns at once and the callback fires later
        // from the Volley response path.
        RequestManager.addToRequestQueue(request);
    }

    /**
     * onResponse receives the parsed reply after its values have been saved to AppSettings.
     */
    public interface QiNiuTokenCallback {

        void onResponse(LZQiniuRespon token);

        void onErrorResponse(ErrorData errorData);
    }


    /**
     * 推送设置
     */
    public static void setPush(boolean open,final SetPushCallback callback) {
        String url = Define.REQUEST_BASEURL + "/upload/qiniu/token";

        // buildUpon() with nothing added turns the parsed URI straight back into a string, so
        // finalUrl has the same path as url.
        String finalUrl = Uri.parse(url).buildUpon()
                .toString();
        // Left empty here; CustomJsonObjectRequest.getParams fills in the access token, app_ver,
        // app_os_version, channel and client when the POST body is built.
        Map<String, String> map = new HashMap<>();
        // With POST, CustomJsonObjectRequest.createGetUrl leaves the URL unchanged, and its retry
        // policy sends the request once.
        RequestManager.addToRequestQueue(
                new CustomJsonObjectRequest(Request.Method.POST, finalUrl, map,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                            }
                        },
                        new GsonRequest.LZErrorListener() {
                            @Override
                            public void onErrorResponse(ErrorData errorData) {
                                // ErrorData comes either from a network failure or from a reply
                                // body that has a top-level "errors" key, as
                                // CustomJsonObjectRequest.deliverResponse decides.
                                callback.onErrorResponse(errorData);
                            }
                        })
        );
    }


    public interface SetPushCallback {
        void isSuccess(boolean isSuccess);
        void onErrorResponse(ErrorData errorData);
    }





    /**
     * 意见反馈
     */
    public static void feedback(String content,String contact,final FeedBackCallback callback) {
        String url = Define.REQUEST_BASEURL + "/upload/qiniu/token";

        String finalUrl = Uri.parse(url).buildUpon()
                .toString();
        // The request itself adds the base fields to this map.
        Map<String, String> map = new HashMap<>();
        // These two keys become the POST form fields next to the base fields that the request
        // adds.
        map.put("content", content);
        map.put("contact", contact);

        RequestManager.addToRequestQueue(
                new CustomJsonObjectRequest(Request.Method.POST, finalUrl, map,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                            }
                        },
                        new GsonRequest.LZErrorListener() {
                            @Override
                            public void onErrorResponse(ErrorData errorData) {
                                callback.onErrorResponse(errorData);
                            }
                        })
        );
    }


    public interface FeedBackCallback {
        void isSuccess(boolean isSuccess);
        void onErrorResponse(ErrorData errorData);
    }



}
