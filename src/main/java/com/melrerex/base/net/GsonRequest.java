/*
 * Builds Volley requests whose JSON replies are turned into Java objects with Gson, adding shared
 * client parameters, an optional signature and a gzip header on the way out. The constructor picks
 * how the URL is built: the first two go through createGetUrl, which adds the base parameters and
 * URL-encodes pairs for GET, while the one ending in a boolean goes through createGetUrlForIm,
 * which appends the caller's pairs raw. At network time Volley calls getHeaders, getParams and
 * getBody, then parseNetworkResponse, which may store server errors in errorData and broadcast
 * experience or level gains. deliverResponse then hands either the parsed result or that error
 * data to the matching listener, while transport and parse failures reach the same error listener
 * through parseVolleyError.
 */
package com.melrerex.base.net;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.ApiSigntureUtil;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by Gson.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * Log tag passed to Logger for URLs, response bodies, parameters and error messages.
     */
    private static final String TAG = "GsonRequest";
    /** 发送请求源生的body 如果为body不为空，则 当做urlencode处理*/
    private String body;
    /** 头 */
    private Map<String, String> headers;
    /** 结果 */
    private final Class<T> mClass;//返回类型
    /** 错误 */
    private final Class<ErrorData> mErrorClass;

    /**
     * One Gson per request, created last in each constructor; it reads the success type and
     * ErrorData and serialises params for logging.
     */
    private final Gson mGson;
    /** 正确及错误返回回调 */
    private LZSuccessListener<T> mListener;
    private LZErrorListener mErrorListener;
    /**
     * In the second constructor this is the caller's map, which createGetUrl has already filled
     * with the base keys when it was non-null; the first constructor leaves it null until
     * getParams fills it.
     */
    private Map<String, String> params;
    /**
     * Written in parseNetworkResponse when the reply carries an errors key and read by
     * deliverResponse to pick the error listener, so parsing must run before delivery for the
     * value to count.
     */
    private ErrorData errorData = null;//错误时序列化错误数据

    /** Post 请求是否需要签名 默认true **/
    private boolean needSignParamsForPost = true;

    /**
     * Because params stays null here, a request with an empty body falls back to Volley's default
     * body, which is built from getParams and so still carries the base parameters and signature.
     */
    public GsonRequest( int method,
                        String url,
                       @Nullable String body,
                       Map<String, String> headers,
                       Class<T> clazz,
                       LZSuccessListener<T> listener,
                        final LZErrorListener errorListener) {
        // createGetUrl gets null parameters, so a GET URL carries the base keys but none of the
        // caller's; Volley failures go to parseVolleyError with the URL as given.
        super(method, createGetUrl(null, method, url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GsonRequest.parseVolleyError(volleyError, errorListener, url);
            }
        });
        Logger.getInstance().debug(TAG, url);
        // Zero initial timeout and a retry count of -1: DefaultRetryPolicy retries only while its
        // count is at most the maximum, and the first retry raises the count to 1, so no retry is
        // made.
        this.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.body = body;
        this.headers = headers;
        mClass = clazz;
        mErrorClass = ErrorData.class;
        mListener = listener;
        mErrorListener = errorListener;
        errorData = null;

        // Listeners implementing BaseResponseCallBack get a back-reference and their onStart call
        // here, at construction, before the request is queued or sent.
        if (mListener!=null&&mListener instanceof BaseResponseCallBack) {
            ((BaseResponseCallBack)mListener).setRequest(this);
            ((BaseResponseCallBack)mListener).onStart();
        }

        mGson = new Gson();
    }

    /**
     *
     * Make a request and return a parsed object from JSON.
     * @param urlWithoutHostAndHeaders URL of the request to make
     * @param method GET/POST
     * @param clazz Relevant class object, for Gson's reflection
     * @param listener Success listener
     */
    public GsonRequest(int method, final String urlWithoutHostAndHeaders, @Nullable Map<String, String> getParams,
                       Class<T> clazz, LZSuccessListener<T> listener,
                       final LZErrorListener errorListener) {
        // createGetUrl adds the base keys into getParams itself when it is non-null, and for GET
        // appends every pair URL-encoded to the path.
        super(method, createGetUrl(getParams, method, urlWithoutHostAndHeaders), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GsonRequest.parseVolleyError(volleyError, errorListener, urlWithoutHostAndHeaders);
                Log.d("netlog", "网络请求==========volleyError is :" + String.valueOf(errorListener));
            }
        });
        Logger.getInstance().debug(TAG, urlWithoutHostAndHeaders);
        this.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Kept so getParams can add the signature and send these pairs as a form body.
        params = getParams;
        mClass = clazz;
        mErrorClass = ErrorData.class;
        mListener = listener;
        mErrorListener = errorListener;
        errorData = null;

        if (mListener!=null&&mListener instanceof BaseResponseCallBack) {
            ((BaseResponseCallBack)mListener).setRequest(this);
            ((BaseResponseCallBack)mListener).onStart();
        }

        mGson = new Gson();
        // By this point params already includes the base keys when a map was passed, since
        // createGetUrl ran inside the super call.
        Log.d("netlog", "网络请求==========params is :" + params);

    }

    /**
     * IM 请求：GET 参数直接拼接到 URL，不附加基础参数，也不做 URL 编码
     * @param url
     * @param clazz
     * @param listener
     */
    public GsonRequest(int method, final String url, Map<String, String> params, Class<T> clazz, LZSuccessListener<T> listener,
                       final LZErrorListener errorListener, boolean isImLaunched) {
        // createGetUrlForIm appends the caller's pairs unencoded and without base keys; getParams
        // still adds base keys and a signature if Volley later asks for form parameters.
        super(method, createGetUrlForIm(params, method, url), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                GsonRequest.parseVolleyError(volleyError, errorListener, url);
            }
        });
        Logger.getInstance().debug(TAG, url);
        this.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.params = params;
        mClass = clazz;
        mErrorClass = ErrorData.class;
        mListener = listener;
        mErrorListener = errorListener;
        errorData = null;

        if (mListener!=null&&mListener instanceof BaseResponseCallBack) {
            ((BaseResponseCallBack)mListener).setRequest(this);
            ((BaseResponseCallBack)mListener).onStart();
        }

        mGson = new Gson();


    }

    /**
     * Adds the shared client fields to the given map, or to a new one when null, and returns it,
     * so a caller's map is changed in place. access_token comes from preferences only when the
     * caller set none and the stored value is not the literal "null", which is the default when
     * nothing is stored; app_ver, app_os_version, channel and client always overwrite caller
     * values.
     */
    public static Map<String, String> getBaseParams(Map<String, String> params){
        if (params == null) {
            params = new HashMap<String, String>();
        }

        String accessToken = AppSettings.loadStringPreferenceByKey("access_token", "null");
        if(!params.containsKey("access_token") && !accessToken.equals("null")){
            params.put("access_token", accessToken);
        }

        params.put("app_ver", VersionUtil.getAppVersionName());
        params.put("app_os_version", Build.VERSION.RELEASE);
        params.put("channel", ToolUtil.getAppMetaData(ErCiYuanApp.getInstance(), "UMENG_CHANNEL"));
        params.put("client", "android");

        return params;
    }

    /**
     * Writes each pair as &key=value with no encoding, and a null map adds nothing. Example: GET,
     * url /im/send, {to=7} gives /im/send?&to=7.
     */
    private static String createGetUrlForIm(Map<String, String> params, int method, String url) {
        StringBuilder paramsString = new StringBuilder();
        if (method == Method.GET) {
            if (params != null) {
                Iterator iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = params.get(key);
                    paramsString.append("&");
                    paramsString.append(key);
                    paramsString.append("=");
                    paramsString.append(value);
                }
            }
        }
        // Same separator rule as createGetUrl: POST keeps the URL, any other method gets '&' or
        // '?' appended even when there are no pairs.
        if (method != Method.POST) {
            String urlStr = url;
            url = new StringBuilder().append(urlStr.contains("?") && urlStr.contains("=") ? (urlStr + "&") : (urlStr + "?"))
                    .append(paramsString.toString()).toString();
        }
        return url;
    }

    /**
     * Always runs getBaseParams first, so GET URLs carry access_token (when stored), app_ver,
     * app_os_version, channel and client beside the caller's pairs, in HashMap iteration order.
     * Null values become empty strings before encoding.
     */
    private static String createGetUrl(Map<String,String> params, int method,String url) {
        params = getBaseParams(params);
        StringBuilder paramsString = new StringBuilder();
        if (method == Method.GET) {
            if (null != params) {
                Iterator iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        String key = (String) iterator.next();
                        // UTF-8 is always available on the platform, so the catch below only
                        // satisfies the checked exception.
                        String value = URLEncoder.encode(params.get(key) == null ? "" : params.get(key), "UTF-8");
                        paramsString.append("&");
                        paramsString.append(key);
                        paramsString.append("=");
                        paramsString.append(value);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Only POST leaves the URL unchanged; other methods get '&' when the URL already has both
        // '?' and '=', otherwise '?'. Since each pair starts with '&', GET /a with
        // {client=android} becomes /a?&client=android, and /a?x=1 becomes /a?x=1&&client=android.
        if (method != Method.POST) {
            String urlStr = url;
            url = new StringBuilder().append(urlStr.contains("?") && urlStr.contains("=") ? (urlStr + "&") : (urlStr + "?"))
                    .append(paramsString.toString()).toString();
        }
        Logger.getInstance().debug(TAG, url);
        return url;
    }

    /** 统一处理url错误*/
    private static void parseVolleyError(VolleyError volleyError,LZErrorListener errorListener,String url) {
        List<LZError> items = new ArrayList<LZError>();

        // Code 500 is used for every Volley failure; the message falls back to "System error:"
        // plus the URL when Volley gives none.
        LZError lzError = new LZError(500, null == volleyError.getMessage() ? "System error:" + url : volleyError.getMessage());
        // The display message depends on the error type: no connection, a ParseError (which
        // parseNetworkResponse returns for unreadable replies), or Volley's own message for
        // anything else.
        if (volleyError instanceof NoConnectionError) {
            lzError.setDisplayMessage("无法连接到服务器");
            Log.d("netlog=====网络请求失败","url" + url);
        } else if (volleyError instanceof ParseError) {
            lzError.setDisplayMessage("解析返回数据出错" + url);
            Log.d("netlog=====网络请求失败","url" + url);
            Log.d("netlog", "网络请求==========volleyError is :" + lzError.getMesssage());
        } else {
            lzError.setDisplayMessage(null == volleyError.getMessage() ? "System error:" + url : volleyError.getMessage());
        }
        items.add(lzError);

        ErrorData errorData = new ErrorData(items);
        // The listener is told before logging, and the error is written to file with a null URL.
        if(errorListener!=null){
            errorListener.onErrorResponse(errorData);
        }
        logErrorMsg(errorData);
        Logger.getInstance().writeServiceErrorResponseToFile(errorData, null);

    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley calls this when it builds a form body, not at construction, so
        // setNeedSignParamsForPost only takes effect if called before the request runs. The sig is
        // computed over the map after the base keys are in, then put into that same map.
        params = getBaseParams(params);
        if(needSignParamsForPost)
            params.put("sig", ApiSigntureUtil.getApiSignture(params));


        logParams();
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A non-empty raw body is sent as-is, encoded with the platform default charset of
        // String.getBytes(); the content type stays Volley's form-urlencoded default since it is
        // not overridden here.
        if (!TextUtils.isEmpty(body)){
            return body.getBytes();
        } else {
            return super.getBody();
        }

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a fresh map on each call; caller headers are added after the gzip entry, so a
        // caller's Accept-Encoding replaces it. Asking for gzip is why parseNetworkResponse checks
        // the bytes before decoding.
        Map<String, String> currentHeaders= new HashMap<String, String>();
        currentHeaders.put("Accept-Encoding", "gzip");
        if (null != headers && !headers.isEmpty()) {
            currentHeaders.putAll(headers);
        }
        return currentHeaders;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json;
            // Gzip replies are inflated; others are decoded with the charset taken from the
            // response headers.
            if (ToolUtil.isGzipByteArray(response, this)) {
                json = StringUtil.uncompressGzipToString(response.data);
            } else {
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }
            Logger.getInstance().debug(TAG, json);
            // Peeks at the top-level value so the object-only checks below skip arrays and
            // scalars; malformed JSON throws JSONException here.
            Object jar = new JSONTokener(json).nextValue();
            // An object with an errors key is stored as ErrorData, yet parsing carries on and
            // returns success; deliverResponse then sends this data to the error listener instead.
            // A first error code of 20201 also triggers a relogin broadcast from this network
            // thread.
            if (jar instanceof JSONObject && new JSONObject(json).has("errors")) {
                errorData = mGson.fromJson(json, mErrorClass);
                if(errorData != null && errorData.getErrors() != null && errorData.getErrors().size() > 0 && errorData.getErrors().get(0).getCode() == 20201){
                    //重新登录
                    BroadCastUtil.relogin();
                }
            }

            // The contains test on raw text is a cheap precheck and has() confirms a top-level
            // key. getInt throws JSONException for a non-numeric value, which turns the whole
            // reply into a ParseError.
            if (jar instanceof JSONObject && json.contains("gain_experience")) {
                JSONObject js = new JSONObject(json);
                if (js.has("gain_experience")) {
                    int gainExp = js.getInt("gain_experience");
                    Intent intent = new Intent();
                    intent.setAction("upgrade");

                    intent.putExtra("type", 1);//把类型传过去。经验是1，等级是0
                    intent.putExtra("scoreOrLevel", String.valueOf(gainExp));
                    ErCiYuanApp.getInstance().sendBroadcast(intent);
                }
            }

            // Same pattern for a level change: the broadcast carries type 0 and the level as a
            // string in scoreOrLevel.
            if (jar instanceof JSONObject && json.contains("upgrade_level")) {
                JSONObject js = new JSONObject(json);
                if (js.has("upgrade_level")) {
                    int gainExp = js.getInt("upgrade_level");
                    //发送升级广播
                    Intent intent = new Intent();
                    intent.setAction("upgrade");

                    intent.putExtra("type", 0);//把类型传过去。经验是1，等级是0
                    intent.putExtra("scoreOrLevel", String.valueOf(gainExp));
                    ErCiYuanApp.getInstance().sendBroadcast(intent);
                }
            }

            // Cache metadata comes from the response headers; a 304 reply gets no entry, so Volley
            // does not rewrite the cache from it.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);

            if (response.notModified) {
                entry = null;
            }
            T res;

            // When the requested type is JSONObject, Gson is bypassed and org.json parses the
            // text; any other class goes through Gson, which throws JsonSyntaxException on a
            // mismatch.
            if (TextUtils.equals(mClass.getName(), JSONObject.class.getName())) {
                res = (T) new JSONObject(json);
            } else {
                res = mGson.fromJson(json, mClass);
            }
            return Response.success(res, entry);
        } catch (JSONException e) {
            ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            ToolUtil.clearVolleyCache();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null errorData means the reply had no errors key; otherwise the parsed result is
        // dropped and the error data is written to file with this request's URL and passed to the
        // error listener. A null listener is skipped.
        if (null == errorData) {
            if (mListener != null) {
                mListener.onResponse(response);
            }
        } else {
            Logger.getInstance().writeServiceErrorResponseToFile(errorData, getUrl());
            if (mErrorListener != null) {
                mErrorListener.onErrorResponse(errorData);
            }
        }

    }

    /**
     * Logs params as JSON once getParams has added base keys and the signature; does nothing while
     * params is null.
     */
    protected void logParams() {
        if(null != params){
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();

            String json = mGson.toJson(params, type);
            Logger.getInstance().debug(TAG, json);
        }
    }

    /**
     * Writes each error's message at error level and returns at once for null data.
     */
    private static void logErrorMsg(ErrorData errorData) {

        if (null == errorData) {
            return;
        }
        List<LZError> errors = errorData.getErrors();
        for (LZError error : errors) {
            Logger.getInstance().error(TAG, error.getMesssage());
        }

    }

    public LZSuccessListener<T> getListener(){
        return mListener;
    }

    /**
     * A listener set here skips the setRequest and onStart hook that the constructors run.
     */
    public void setListener(LZSuccessListener<T> listener){
        mListener = listener;
    }

    public LZErrorListener getLZErrorListener(){
        return mErrorListener;
    }

    public void setErrorListener(LZErrorListener errorListener){
        mErrorListener = errorListener;
    }

    public boolean isNeedSignParamsForPost() {
        return needSignParamsForPost;
    }

    public void setNeedSignParamsForPost(boolean needSignParamsForPost) {
        this.needSignParamsForPost = needSignParamsForPost;
    }

    /**
     * Receives the parsed object on delivery, only when the reply had no errors key.
     */
    public static interface LZSuccessListener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /**
     * Receives ErrorData both for server-reported errors and for transport or parse failures, the
     * latter as one LZError with code 500.
     */
    public static interface LZErrorListener {
        /**
         * Callback method that an error has been occurred with the provided error data.
         */
        public void onErrorResponse(ErrorData errorData);
    }
}
