package com.melrerex.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.utils.ApiSigntureUtil;
import com.melrerex.base.utils.UpgradeTipsUtil;
import com.melrerex.util.BroadCastUtil;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.base.bean.LZError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/*
 说明:  通用请求,处理http请求统一加入处理
  */
public class GsonRequest<T> extends Request<T> {

	/**
	 * Used only as the log tag for every debug and error line this class writes.
	 */
	private static final String TAG = "GsonRequest";
	
	private final Gson mGson;
	private final Class<T> mClass;
	private final Class<ErrorData> mErrorClass;  //错误数据类
	private final LZSuccessListener<T> mListener;
	/** The error listener of this request; the Volley error listener built in super() is handed it too. */
	private final LZErrorListener mErrorListener;
	private Map<String, String> params;
	/** Set when this request's response carries "errors"; deliverResponse then calls the error listener. */
	private ErrorData errorData = null;
	/** A raw body to send instead of the form-encoded params (null: none). */
	private String body;
	/** Headers added to the request (null: none). */
	private Map<String, String> headers;
	/** POST parameters are signed ("sig") unless this is turned off. */
	private boolean needSignParamsForPost = true;

	public interface LZSuccessListener<T> {
		/** Called when a response is received. */
		void onResponse(T response);
	}
	
	public interface LZErrorListener {
		/** Called when an error has occurred, with the parsed error data. */
		void onErrorResponse(ErrorData error);
	}
	
	/**
	 * GsonRequest for get
	 * @param url URL of the request to make
	 * @param clazz Relevant class object, for Gson's reflection
	 * @param listener Listener to receive the response
	 * @param errorListener lz error listener
	 */
	public GsonRequest(String url, Class<T> clazz, LZSuccessListener<T> listener, LZErrorListener errorListener) {
		this(Request.Method.GET, url, null, clazz, listener, errorListener);
	}

	/**
	 * 对外接口： 请求参数会与公共参数一起装载
	 * 
	 * @param method
	 * @param url
	 * @param params 请求参数
	 * @param clazz
	 * @param listener
	 * @param errorListener
	 */
	public GsonRequest(int method, String url, Map<String, String> params, 
			Class<T> clazz, LZSuccessListener<T> listener, final LZErrorListener errorListener) {
		//参数自动组装到get请求连接后
		super(method, createGetUrl(params, method, url)
				, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						parseVolleyError(error, errorListener);
					}
					
				});

		Logger.getInstance().debug(TAG, url);
		
		//超时设置
		setRetryPolicy(new DefaultRetryPolicy(15000,0,2.0f));
		// When params came from the caller, getBaseParams has already added the common fields to
		// that same map in createGetUrl.
		this.params = params;
		mClass = clazz;
		mErrorClass = ErrorData.class;
		mListener = listener;
		mErrorListener = errorListener;
		errorData = null;
		mGson = new Gson();
		notifyStart();
	}

	/**
	 * 对外接口， 用于im接口的请求定制化， url中只拼接传入的参数，不加入公共参数
	 * @param method
	 * @param url
	 * @param params
	 * 	clazz, listener, errorListener, isNeedAutoCreateGetUrl
	 */
	public GsonRequest(int method, String url, Map<String, String> params, 
			Class<T> clazz, LZSuccessListener<T> listener, final LZErrorListener errorListener,
			boolean isNeedAutoCreateGetUrl) {

		super(method, createGetUrlForIm(params, method, url)
				, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						parseVolleyError(error, errorListener);
					}
					
				});

		Logger.getInstance().debug(TAG, url);
		
		//超时设置
		setRetryPolicy(new DefaultRetryPolicy(15000,0,2.0f));
		this.params = params;
		mClass = clazz;
		mErrorClass = ErrorData.class;
		mListener = listener;
		mErrorListener = errorListener;
		errorData = null;
		mGson = new Gson();
		notifyStart();
	}
	
	/**
	 * A request with a raw body (sent as is) and extra headers; only the base parameters go into
	 * the URL.
	 */
	public GsonRequest(int method, String url, String body, Map<String, String> headers,
			Class<T> clazz, LZSuccessListener<T> listener, LZErrorListener errorListener) {
		this(method, appendBaseParams(method, url), null, clazz, listener, errorListener);
		this.body = body;
		this.headers = headers;
	}

	/** Puts the base parameters into the URL of a non-GET request; a GET request gets them later. */
	private static String appendBaseParams(int method, String url) {
		if (method == Request.Method.GET) {
			return url;
		}
		return createGetUrl(null, Request.Method.GET, url);
	}

	/** A listener that follows its request (BaseResponseCallBack) learns of it and of its start. */
	private void notifyStart() {
		if (mListener instanceof BaseResponseCallBack) {
			((BaseResponseCallBack) mListener).setRequest(this);
			((BaseResponseCallBack) mListener).onStart();
		}
	}

	/**
	 * 公共参数处理
	 * 
	 * @param params 业务参数
	 * @return: 加入基础（公共参数封装）
	 */
	public static Map<String, String> getBaseParams(Map<String, String> params) {
		// A null map is replaced by a new one. A non-null map is filled in place, so the caller's
		// map gains the common fields.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		Context context = ErCiYuanApp.getAppContext();
		PackageManager pm = context.getPackageManager();
		String packName = context.getPackageName();
		String version = "";
		String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		//版本号
		try {
			// If the lookup throws, version stays "" and app_ver is sent empty.
			version = pm.getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException nfe) {

		} catch (Throwable e) {

		}
		
		//登录的标示access token
		String accessToken = AppSettings.loadStringPreferenceByKey("access_token", "null");
		// Without a stored token the literal string "null" is sent.
		params.put("access_token", accessToken);
		
		//app version
		params.put("app_ver", version);
		
		//当前设备uuid
		params.put("uuid", uuid);
		
		//系统版本号
		params.put("app_os_version", Build.VERSION.RELEASE);
		
		//渠道标示
		params.put("channel", "Ciyo");
		
		//当前的客户端类型
		params.put("client", "android");
		
		return params;
	}
	
	
	/**
	 * 组装im请求的get参数， 只拼接传入的参数，不加入公共参数
	 * 
	 * @param params
	 * @param method
	 * @param url
	 * @return
	 */
	private static String createGetUrlForIm(Map<String, String> params, int method, String url) {
		StringBuilder paramString = new StringBuilder();

		// Only the passed params are appended here. No common fields are added.
		if (method == Request.Method.GET && params != null) {
			//获取所有key的列表
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String value = params.get(key);
				paramString.append("&").append(Uri.encode(key)).append("=").append(Uri.encode(value));
			}
		}

		// Any method other than POST gets the "?" or "&" suffix, including non-GET methods whose
		// paramString is empty.
		if (method != Request.Method.POST) {
			if (url.contains("?") && url.contains("=")) {
				//url中已带有参数
				url += "&";
			}else{
				url += "?";
			}
			//组装正真需要生成的get请求参数
			url += paramString.toString();
		}

		return url;
	}
	
	/**
	 * 注意： 只有请求方式为GET时参数才会拼接到url中
	 * 功能： 组装请求的get参数
	 * 
	 * Gson请求的get后参数类别
	 * 
	 * @param params
	 * @param method 请求方式，是否为get请求
	 * @param url
	 * @return
	 */
	private static String createGetUrl(Map<String, String> params, int method, String url) {
		// params is never null after this, so the null check below always passes.
		params = getBaseParams(params);
		StringBuilder paramString = new StringBuilder();

		if (method == Request.Method.GET && params != null) {
			//获取所有key的列表
			Set<String> keys = params.keySet();
			for (String key : keys) {
				String value = params.get(key);
				// Each pair starts with "&". "/feed" becomes "/feed?&k=v", and "/feed?a=1" becomes
				// "/feed?a=1&&k=v". Keys and values are URL encoded.
				paramString.append("&").append(Uri.encode(key)).append("=").append(Uri.encode(value));
			}
		}

		if (method != Request.Method.POST) {
			if (url.contains("?") && url.contains("=")) {
				//url中已带有参数
				url += "&";
			}else{
				url += "?";
			}
			//组装正真需要生成的get请求参数
			url += paramString.toString();
		}
		//日志中隐藏access token
		Logger.getInstance().debug(TAG, url.replace("access_token=" + params.get("access_token"), "access_token=***"));
		return url;
	}
	
	private static void parseVolleyError(VolleyError error, LZErrorListener errorListener){
		List<LZError> errorList = new ArrayList<LZError>();
		// Always code 500, whatever the HTTP status, with "System error" when the Volley error has
		// no message.
		errorList.add(new LZError(500, 
				(null == error.getMessage())? "System error" : error.getMessage()));
		ErrorData errorData = new ErrorData(errorList);
		if (errorListener != null) {
			errorListener.onErrorResponse(errorData);
		}
		logErrorMsg(errorData);
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		//解析请求参数时，不对post/get请求进行区别
		params = getBaseParams(params);
		if (getMethod() == Request.Method.POST && needSignParamsForPost) {
			params.put("sig", ApiSigntureUtil.getApiSignture(params));
		}
		
		logParams();
		return params;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (!TextUtils.isEmpty(body)) {
			return body.getBytes();
		}
		return super.getBody();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> currentHeaders = new HashMap<String, String>(super.getHeaders());
		if (headers != null) {
			currentHeaders.putAll(headers);
		}
		return currentHeaders;
	}

	public boolean isNeedSignParamsForPost() {
		return needSignParamsForPost;
	}

	public void setNeedSignParamsForPost(boolean needSignParamsForPost) {
		this.needSignParamsForPost = needSignParamsForPost;
	}

	public LZSuccessListener<T> getListener() {
		return mListener;
	}

	public LZErrorListener getLZErrorListener() {
		return mErrorListener;
	}
	
	@Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Logger.getInstance().debug(TAG, json);
            // A list answer (a JSON array) is parsed straight into mClass; anything else that is
            // not a JSON object, such as an empty body, ends as a ParseError.
            if (new org.json.JSONTokener(json).nextValue() instanceof org.json.JSONArray) {
                return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
            }
            JSONObject jsonObject = new JSONObject (json);
			
			//解析错误
			if(jsonObject.has("errors")){
				// An "errors" key still ends in Response.success. The failure is carried in
				// errorData, and deliverResponse sends it to the error listener.
				errorData = mGson.fromJson(json, mErrorClass);
				// 20201: the login is no longer valid, ask for a new one
				if (errorData != null && errorData.getErrors() != null && errorData.getErrors().size() > 0
						&& errorData.getErrors().get(0).getCode() == 20201) {
					BroadCastUtil.relogin();
				}
			}
			// experience gained (type 1) or level reached (type 0) in any answer: the open screen shows it
			if (jsonObject.has("gain_experience")) {
				sendUpgrade(UpgradeTipsUtil.UPGRADE_EXPERIENCE, jsonObject.getInt("gain_experience"));
			}
			if (jsonObject.has("upgrade_level")) {
				sendUpgrade(UpgradeTipsUtil.UPGRADE_LEVEL_TYPE, jsonObject.getInt("upgrade_level"));
			}
			if (mClass == JSONObject.class) {
				return Response.success((T) jsonObject, HttpHeaderParser.parseCacheHeaders(response));
			}
            return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je){
        	
        	return Response.error(new ParseError(je));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
		if (errorData == null) {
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
    //Json格式处理
  	protected void logParams() {
  		if (this.params != null) {
  			//日志中隐藏access token
  			Map<String, String> loggedParams = new HashMap<String, String>(params);
  			if (loggedParams.containsKey("access_token")) {
  				loggedParams.put("access_token", "***");
  			}
  			Logger.getInstance().debug(TAG, mGson.toJson(loggedParams, new TypeToken<Map<String,String>>(){}.getType()));
  		}
  	}
  	
	/** The "upgrade" broadcast base.activity.BaseActivity shows (UpgradeTipsUtil). */
	private static void sendUpgrade(int type, int scoreOrLevel) {
		android.content.Intent intent = new android.content.Intent("upgrade");
		intent.putExtra("type", type);
		intent.putExtra("scoreOrLevel", String.valueOf(scoreOrLevel));
		ErCiYuanApp.getInstance().sendBroadcast(intent);
	}

  //普通格式化error
 	private static void logErrorMsg(ErrorData errorData){
 		if (errorData != null) {			
 			List<LZError> errors = errorData.getErrors();
 			for (LZError e : errors) {
 				Logger.getInstance().error(TAG, e.getMesssage());
 			}
 		}
 	}
    

}
