/*
 * Volley request that parses the response body as an org.json JSONArray and delivers it as T, so T
 * has to accept a JSONArray. Before the superclass sees the URL, the static createGetUrl decorates
 * it for non-POST methods with the stored access token and, for GET, with every base parameter.
 * POST bodies get the same base fields later, through getParams. Volley failures become a
 * single-entry ErrorData in parseVolleyError and go to CanJsonArrayLZErrorListener. Successful
 * parses go through deliverResponse to CanJsonArrayLZSuccessListener.
 */
package com.melrerex.base.net;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.melrerex.api.GsonRequest;
import com.android.volley.AuthFailureError;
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
import com.melrerex.base.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CanParseJsonArrayRequest<T> extends Request<T> {

	private static final String TAG = "CanParseJsonArrayRequest";

	/**
	 * Used only to serialise the masked parameter map in logParams.
	 */
	private final Gson mGson;
	private final Class<T> mClass;
	private final Class<ErrorData> mErrorClass;
	private final CanJsonArrayLZSuccessListener<T> mListener;
	private CanJsonArrayLZErrorListener mErrorListener;
	private Map<String, String> params;
	private ErrorData errorData = null;
	private static final String UTF_8 = "utf-8";

	public interface CanJsonArrayLZSuccessListener<T> {
		public void onResponse(T response);
	}

	public interface CanJsonArrayLZErrorListener {
		public void onErrorResponse(ErrorData error);
	}

	/**
	 * GET with no parameters; createGetUrl then makes a fresh map for the base fields.
	 */
	public CanParseJsonArrayRequest(String url, Class<T> clazz,
			CanJsonArrayLZSuccessListener<T> listener,
			CanJsonArrayLZErrorListener errorListener) {
		this(Request.Method.GET, url, null, clazz, listener, errorListener);
	}

	public CanParseJsonArrayRequest(final int method, final String url,
			Map<String, String> params, Class<T> clazz,
			CanJsonArrayLZSuccessListener<T> listener,
			final CanJsonArrayLZErrorListener errorListener) {
		// The URL must be final before super runs, so createGetUrl is static and cannot use
		// fields. The error listener keeps the undecorated url, so error text never holds the
		// query string.
		super(method, createGetUrl(params, method, url),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						parseVolleyError(volleyError, errorListener, url);
					}
				});
		Logger.getInstance().debug(TAG, url);
		this.params = params;
		mGson = new Gson();
		mClass = clazz;
		mErrorClass = ErrorData.class;
		mListener = listener;

		this.mErrorListener = errorListener;
		errorData = null;
	}

	/**
	 * Mutates and returns the given map, so a caller's map gains the base fields. A
	 * caller-supplied access_token is kept. The stored token is added only when it differs from
	 * the literal "null", which is also the default when no token is saved.
	 */
	private static Map<String, String> getBaseParams(Map<String, String> params) {
		params = (params != null) ? params : new HashMap<String, String>();
		String AccessToken = AppSettings.loadStringPreferenceByKey("access_token", "null");
		if (!params.containsKey("access_token") && !AccessToken.equals("null")) {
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
	 * Example: GET on "h/x?a=1" with stored token "t" gives
	 * "h/x?a=1&access_token=t&access_token=t&app_ver=…", and the order of the later pairs follows
	 * the HashMap. For PUT or DELETE the builder stays empty and only the prefixed access_token is
	 * added.
	 */
	private static String createGetUrl(Map<String, String> params, final int method, String url) {
		params = getBaseParams(params);
		StringBuilder sb = new StringBuilder();
		// For GET every entry, including any access_token already in the map, is appended in
		// HashMap order with keys and values URL encoded.
		if (method == Method.GET && params != null) {

			//添加参数
			for (String key : params.keySet()) {
				String value = params.get(key);
				sb.append("&").append(Uri.encode(key)).append("=").append(Uri.encode(value));
			}

		}

		if (method != Method.POST) {
			// Only a URL containing both '?' and '=' is continued with '&'. "h/x" becomes
			// "h/x?access_token=…", and so does "h/x?" followed by another '?'.
			String urlPrefix = (url.contains("?") && url.contains("=") ? (url + "&") : (url + "?"));
			url = urlPrefix + "access_token="
					+ AppSettings.loadStringPreferenceByKey("access_token", "null") + sb.toString();
		}


		return url;
	}

	/**
	 * Always produces exactly one LZError with code 500. Its message falls back to "System error:"
	 * plus the url when Volley gives none. The display text depends on the error subtype. The
	 * listener is told before the message is logged.
	 */
	private static void parseVolleyError(VolleyError volleyError, CanJsonArrayLZErrorListener errorListener, String url) {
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
	}


	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley asks for this when it builds a body. Re-running getBaseParams refreshes app_ver
		// and the other fields each time, and the field keeps the filled map.
		params = getBaseParams(params);
		logParams();

		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes as UTF-8 whatever charset the response headers name.
			String jsonString = new String(response.data, UTF_8);
			Logger.getInstance().debug(TAG, jsonString);

			// The cast to the erased T is unchecked, so a T that is not JSONArray or a supertype
			// fails only in listener code. A body that is an object rather than an array throws
			// JSONException and becomes a ParseError.
			return Response.success(
					(T) new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Picks the listener by errorData: null goes to the success listener, otherwise the
		// ErrorData goes to the error listener.
		if (errorData == null) {
			if (mListener != null) {
				mListener.onResponse(response);
			}
		} else {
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
			// The TypeToken carries the full generic Map<String, String> type to Gson.
			Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			String json = mGson.toJson(logged, type);
			Logger.getInstance().debug(TAG, json);
		}
	}

	/**
	 * Writes each error's message at error level, one log line per LZError.
	 */
	private static void logErrorMsg(ErrorData error) {
		List<LZError> errors = error.getErrors();
		for (LZError e : errors) {
			String msg = e.getMesssage();
			Logger.getInstance().error(TAG, msg);
		}
	}
}
