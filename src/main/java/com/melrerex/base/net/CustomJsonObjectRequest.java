/*
 * Volley request that yields a JSONObject and splits delivery on the body itself: an object with a
 * top-level "errors" key is mapped by Gson into ErrorData for the LZErrorListener, and anything
 * else goes to the Response.Listener. Base fields go into the query string for GET and into the
 * form body for POST. The request asks for gzip, decompresses when needed and wraps a bare true or
 * false into an object. It broadcasts an "upgrade" Intent when the body carries gain_experience or
 * upgrade_level. Network failures become single-entry ErrorData in parseVolleyError and are also
 * written to the service error log file.
 */
package com.melrerex.base.net;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melrerex.api.GsonRequest;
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
import com.melrerex.logger.Logger;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.utils.UpgradeTipsUtil;
import com.melrerex.base.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JsonObjectRequest
 */
public class CustomJsonObjectRequest extends Request<JSONObject> {

	private static final String TAG = "CustomJsonObjectRequest";
	private GsonRequest.LZErrorListener mErrorListener;

	private Response.Listener<JSONObject> listener;
	private ErrorData errorData;
	private Map<String, String> params;

	/**
	 * GET with no parameters; createGetUrl builds a fresh map for the base fields.
	 */
	public CustomJsonObjectRequest(String url, Response.Listener<JSONObject> listener,
								   GsonRequest.LZErrorListener errorListener){
		this(Request.Method.GET, url, null, listener, errorListener);
	}


	public CustomJsonObjectRequest(final int method, final String url, Map<String, String> params,
								   Response.Listener<JSONObject> listener, final GsonRequest.LZErrorListener errorListener) {
		// createGetUrl runs before any field is set, which is why it is static. The error path
		// keeps the undecorated url.
		super(method, createGetUrl(params, method, url),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						parseVolleyError(volleyError,errorListener,url);
					}
				});

		// Default initial timeout and -1 retries: Volley never retries, so a failed POST is not sent
		// twice.
		setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		this.listener = listener;
		this.params = params;

		this.mErrorListener = errorListener;
		errorData = null;
	}

	/**
	 * Mutates the caller's map. Unlike the other request classes, a non-empty stored token
	 * overwrites any access_token already in the map, and the missing-token default here is ""
	 * rather than "null".
	 */
	private static Map<String, String> getBaseParams(Map<String, String> params) {
		params = (params != null) ? params : new HashMap<String, String>();
		String AccessToken = AppSettings.loadStringPreferenceByKey("access_token", "");
		if (!AccessToken.isEmpty()) {
			params.put("access_token", AccessToken);
		}

		//当前客户端版本
		String versionName = VersionUtil.getAppVersionName();
		params.put("app_ver", versionName);
		//系统版本
		String app_os_version = Build.VERSION.RELEASE;
		params.put("app_os_version", app_os_version);
		//渠道名字
		String channel = ToolUtil.getAppMetaData(ErCiYuanApp.getInstance(), "UMENG_CHANNEL");
		params.put("channel", channel);
		params.put("client", "android");

		return params;
	}

	/**
	 * URLEncoder uses form encoding, so a space becomes '+', and String.valueOf turns a null value
	 * into the text "null". Example: key "q" with value "a b" appends "&q=a+b".
	 */
	private static String createGetUrl(Map<String, String> params, final int method, String url) {
		StringBuilder sb = new StringBuilder();
		params = getBaseParams(params);
		if (method == Method.GET && params != null) {
			//添加参数
			for (String key : params.keySet()) {
				String value = params.get(key);
				try {
					sb.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=")
							.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append("&").append(key).append("=").append(value);
				}
			}

		}

		if (method != Method.POST) {
			// This prefix uses a default of "null", so without a stored token a GET URL carries
			// "access_token=null" while the map adds none.
			String urlPrefix = (url.contains("?") && url.contains("=") ? (url + "&") : (url + "?"));
			url = urlPrefix + "access_token="
					+ AppSettings.loadStringPreferenceByKey("access_token", "null") + sb.toString();
		}

		// 不在日志中输出token
		Logger.getInstance().debug(TAG, url.replaceAll("access_token=[^&]*", "access_token=***"));
		// The regex masks each access_token value up to the next '&', so
		// "x?access_token=abc&app_ver=1" is logged as "x?access_token=***&app_ver=1"; the returned
		// URL keeps the real token.
		return url;
	}

	/**
	 * Same mapping as in CanParseJsonArrayRequest: one LZError with code 500, display text chosen
	 * by error subtype.
	 */
	private static void parseVolleyError(VolleyError volleyError, GsonRequest.LZErrorListener errorListener, String url) {
		List<LZError> list = new ArrayList<LZError>();
		LZError e = new LZError(500, (volleyError.getMessage() == null) ? "System error:"+url : volleyError.getMessage());
		if (volleyError instanceof NoConnectionError) {
			e.setDisplayMessage("无法连接到服务器");
			Log.d("jdoe=====网络请求失败", "url"+url);
		} else if (volleyError instanceof ParseError) {
			e.setDisplayMessage("解析返回数据出错"+url);
			Log.d("jdoe=====网络请求失败", "url"+url);
		} else {
			e.setDisplayMessage((volleyError.getMessage() == null) ? "System error:"+url : volleyError.getMessage());
		}
		list.add(e);
		ErrorData errorData = new ErrorData(list);
		if (errorListener != null) {
			errorListener.onErrorResponse(errorData);
		}
		logErrorMsg(errorData);
		// Passes null for the URL, unlike the server-error path in deliverResponse, which passes
		// getUrl().
		Logger.getInstance().writeServiceErrorResponseToFile(errorData, null);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley calls this when it builds a POST body; the refreshed map is kept in the field.
		params = getBaseParams(params);
		logParams();

		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Builds a new map on each call, so Accept-Encoding is the only header this request adds.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept-Encoding","gzip");
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString;
			// When ToolUtil reports gzip bytes, StringUtil inflates them; otherwise the bytes are
			// decoded as text.
			if(ToolUtil.isGzipByteArray(response, this)){
				jsonString = StringUtil.uncompressGzipToString(response.data);
			}else{
				// Fall back to UTF-8 when the response names no charset.
				jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			}
			Logger.getInstance().debug(TAG, jsonString);

			// The body is logged twice, once through Logger and once to Logcat.
			Log.i(TAG,jsonString);
			//如果返回值为true或者false,则转换返回参数
			if(jsonString.equals("true") || jsonString.equals("false")){
				// Turns "true" into {success:true}; org.json accepts the unquoted key, so the
				// listener reads a boolean "success".
				jsonString = "{success:"+jsonString+"}";
			}

			// 在这里检测当前访问的用户是否应该升级
			if(jsonString.contains("gain_experience")){
				JSONObject object = new JSONObject(jsonString);
				if (object.has("gain_experience")) {
					Intent intent = new Intent();
					intent.setAction("upgrade");
					intent.putExtra("type", UpgradeTipsUtil.UPGRADE_EXPERIENCE);
					intent.putExtra("scoreOrLevel", String.valueOf(object.getInt("gain_experience")));
					ErCiYuanApp.getInstance().sendBroadcast(intent);
				}
			}

			// Independent of the check above, so one body can send two "upgrade" broadcasts.
			if(jsonString.contains("upgrade_level")){
				JSONObject object = new JSONObject(jsonString);
				if (object.has("upgrade_level")) {
					Intent intent = new Intent();
					intent.setAction("upgrade");
					intent.putExtra("type", UpgradeTipsUtil.UPGRADE_LEVEL_TYPE);
					intent.putExtra("scoreOrLevel", String.valueOf(object.getInt("upgrade_level")));
					ErCiYuanApp.getInstance().sendBroadcast(intent);
				}
			}

			// A null entry stops Volley from writing this response to its cache, so a 304 leaves
			// the stored entry as it is.
			Cache.Entry cache = HttpHeaderParser.parseCacheHeaders(response);
			if(response.notModified){
				cache = null;
			}

			// Parsed again from the final text, so a JSON array or any non-object body ends in the
			// JSONException branch.
			return Response.success(new JSONObject(jsonString), cache);
		} catch (UnsupportedEncodingException e) {
			// Every parse failure clears the whole Volley cache before the error is returned.
			ToolUtil.clearVolleyCache();
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			ToolUtil.clearVolleyCache();
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ToolUtil.clearVolleyCache();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {

		// An HTTP-success body with a top-level "errors" key still goes to the error listener;
		// Gson maps the whole body into ErrorData.
		if(!response.has("errors")){
			if (listener != null) {
				listener.onResponse(response);
			}
		}else{
			Gson gson = new Gson();
			errorData = gson.fromJson(response.toString(), ErrorData.class);
			// getUrl() is the URL after createGetUrl, with the query string included for GET.
			Logger.getInstance().writeServiceErrorResponseToFile(errorData, getUrl());
			if (mErrorListener != null) {
				mErrorListener.onErrorResponse(errorData);
			}
		}

	}

	protected void logParams() {
		if (params != null) {
			// 不在日志中输出token
			Map<String, String> logged = new HashMap<String, String>(params);
			if (logged.containsKey("access_token")) {
				logged.put("access_token", "***");
			}
			Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			String json = new Gson().toJson(logged, type);
			Logger.getInstance().debug(TAG, json);
		}
	}

	/**
	 * Logs each error's message at error level.
	 */
	private static void logErrorMsg(ErrorData error) {
		List<LZError> errors = error.getErrors();
		for (LZError e : errors) {
			String msg = e.getMesssage();
			Logger.getInstance().error(TAG, msg);
		}
	}
}
