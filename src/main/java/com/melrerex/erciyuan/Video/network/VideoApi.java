/*
 * Builds and queues Volley requests for the video endpoints: recommended videos, a single video, a
 * user's video list, and a report when playback stops. Each method appends a path to
 * Define.REQUEST_BASEURL and puts its query values in a map. It then hands a GsonRequest or
 * CustomJsonObjectRequest to RequestManager, tagged with its URL. Responses are parsed into
 * NewsData, LZNews or a JSON object and passed to the given callback, and errors go to its
 * onError. The three load methods first check the network; when it is down they show a toast and
 * return without calling the listener.
 */
package com.melrerex.erciyuan.Video.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZNews;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NewsData;
import com.melrerex.base.define.Define;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Video.callback.LZNewsCallback;
import com.melrerex.erciyuan.Video.callback.NewsDataCallback;
import com.melrerex.erciyuan.Video.callback.NewsDataListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    public static VideoApi instance;

    public static VideoApi getInstance() {
        if (null == instance) {
            instance = new VideoApi();
        }
        return instance;
    }

    /**
     * 加载视频数据
     *
     * @param context
     * @param cursor
     * @param listener
     */
    public void loadRecommendedVideos(Context context, String cursor, final NewsDataCallback listener) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        String url = Define.REQUEST_BASEURL + "/ugsv/video/recs/part1";
        // Nothing is added to the builder, so parsing and rebuilding returns the same URL.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        url = builder.build().toString();
        Map<String, String> param = new HashMap();
        param.put("cursor", cursor);
        // Requests one video per page; cursor marks where the page starts.
        param.put("count", String.valueOf(1));
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, url, param, NewsData.class, new GsonRequest.LZSuccessListener<NewsData>() {
            @Override
            public void onResponse(NewsData response) {
                deliverData(response);
            }

            private void deliverData(NewsData data) {
                // A null listener is allowed; the response is then dropped.
                if (null != listener) {
                    listener.onNewsDataLoaded(data);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (null != listener) {
                    listener.onError(error);
                }
            }
        });
        // The URL also serves as the request's tag in the queue.
        RequestManager.addToRequestQueue(request, url);
    }


    /**
     * 请求单个视频
     */
    public void loadVideo(Context context, String id, final LZNewsCallback listener) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        String url = Define.REQUEST_BASEURL + "/ugsv/video";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        url = builder.build().toString();
        Map<String, String> param = new HashMap();
        // The video id is sent as given, with no check for null or empty.
        param.put("id", id);
        GsonRequest<LZNews> request = new GsonRequest<LZNews>(Request.Method.GET, url, param, LZNews.class, new GsonRequest.LZSuccessListener<LZNews>() {
            @Override
            public void onResponse(LZNews response) {
                deliverNews(response);
            }

            private void deliverNews(LZNews data) {
                if (null != listener) {
                    listener.onNewsLoaded(data);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (null != listener) {
                    listener.onError(error);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 请求用户的视频列表
     */
    public void loadUserVideos(Context context, long uid, String cursor, final NewsDataListener listener) {
        if (!ErCiYuanApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        String url = Define.REQUEST_BASEURL + "/ugsv/video/timeline/user";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        url = builder.build().toString();
        Map<String, String> param = new HashMap();
        // Both uid and cursor are sent as strings. Unlike loadRecommendedVideos, no count is sent.
        param.put("uid", String.valueOf(uid));
        param.put("cursor", cursor);
        GsonRequest<NewsData> request = new GsonRequest<NewsData>(Request.Method.GET, url, param, NewsData.class, new GsonRequest.LZSuccessListener<NewsData>() {
            @Override
            public void onResponse(NewsData response) {
                deliverData(response);
            }

            private void deliverData(NewsData data) {
                if (null != listener) {
                    listener.onNewsDataLoaded(data);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (null != listener) {
                    listener.onError(error);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 停止播放上报接口
     *
     * @param accessToken
     * @param callback
     */
    public void reportStopPlay(String startTime, String endTime, String pauseDuration, String pid, String uuid, String accessToken, final StopPlayCallback callback) {
        // Sent without a network check, with every value passed through as a string.
        String url = Define.REQUEST_BASEURL + "/ugsv/video/stop_play";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        url = builder.build().toString();
        Map<String, String> param = new HashMap();
        param.put("start_time", startTime);
        param.put("end_time", endTime);
        param.put("pause_duration", pauseDuration);
        param.put("pid", pid);
        param.put("uuid", uuid);
        // accessToken must not be null. An empty token leaves access_token out of the request.
        if (!accessToken.isEmpty()) {
            param.put("access_token", accessToken);
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(com.android.volley.Request.Method.POST,
                url,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        deliverObject(response);
                    }

                    private void deliverObject(JSONObject data) {
                        try {
                            // Reads the "result" field. If it is missing, the exception is printed
                            // and the callback gets neither onResult nor onError.
                            String result = data.getString("result");
                            callback.onResult(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        // The callback is called without a null check, so it must be non-null.
                        callback.onError(error);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 停止播放上报的回调
     */
    public interface StopPlayCallback {

        /**
         * Receives the "result" string from a successful stop-play report.
         */
        void onResult(String result);

        void onError(ErrorData error);
    }

    /** A page of the user's videos. */
    public void loadUserTimeline(Context context, long uid, String cursor, NewsDataListener listener) {
        // Sends the same request as loadUserVideos, including the network check and toast.
        loadUserVideos(context, uid, cursor, listener);
    }
}
