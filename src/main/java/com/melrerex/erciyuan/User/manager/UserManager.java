/*
 * Wraps the account, sign-in and social-relation endpoints behind one lazily created singleton.
 * Each method queues a request on the shared RequestManager and reports back through one of the
 * small callback interfaces declared here. Every sign-in flow does the same on success: it stores
 * token, id and expiry through AppSettings, caches the user through saveUser, then runs a
 * callback-less fetchUser that writes the server copy back when the id matches the stored "uid"
 * preference. The signed-in user lives in LoginUserDataSource, and readers check memory first and
 * then reload from disk. Network calls are asynchronous except getUserSync, which blocks. Response
 * bodies are read loosely: most boolean outcomes default to false when "result" is absent, while a
 * missing string result means the callback is never called.
 */
package com.melrerex.erciyuan.User.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonObject;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.bean.LZApp;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.bean.LZMission;
import com.melrerex.base.bean.LZResourceVersion;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.data.UserData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.net.CanParseJsonArrayRequest;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.base.net.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.utils.GSONUtil;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.base.utils.UrlUtil;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.erciyuan.User.login.LoginNetLoadData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseManager
{

	/**
	 * volatile makes the fully constructed instance visible to threads that read it outside the
	 * lock; without it the double-checked getInstance could publish a partly initialised object.
	 */
	private static volatile UserManager instance = null;

	/**
	 * Replaced by setLoginUser. The sign-in flows below persist their result through AppSettings
	 * and saveUser rather than through this field.
	 */
	private LZLoginUser loginUser;

	/**
	 * Double-checked locking: the unsynchronised check keeps the common path lock-free, and the
	 * second check inside the lock stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static UserManager getInstance()
	{
		if (instance == null)
		{
			synchronized (UserManager.class)
			{
				if (instance == null)
				{
					instance = new UserManager();
				}
			}
		}
		return instance;
	}

	public void setLoginUser(LZLoginUser lg)
	{
		this.loginUser = lg;
	}

	public void saveUser(LZUser user)
	{
		if (user != null)
		{
			// The user's topics count is pushed to the app object on every save, so it tracks the
			// latest profile written.
			ErCiYuanApp.getInstance().setActiveActivityCount(user.getTopicsCount());
			// A null or empty nickname triggers a "fillUserInfo" broadcast that carries the user.
			// It is sent before the disk write below.
			if (TextUtils.isEmpty(user.getNickName()))
			{
				Intent intent = new Intent();
				intent.setAction("fillUserInfo");
				intent.putExtra("user", user);
				ErCiYuanApp.getInstance().sendBroadcast(intent);
			}
		}
		// This runs outside the null check, so a null user still reaches saveCacheToDisk; only the
		// in-app updates above are skipped.
		LoginUserDataSource.getInstance().saveCacheToDisk(user);
	}

	public void fetchUser(final long uid, final boolean needAddLoginUserInfo, final UserCallback callback)
	{
		UrlBuilder builder = new UrlBuilder().setPath("/account/get").addParam("uid", String.valueOf(uid)).build();
		// A missing "uid" preference reads as -1, so no real id counts as the current user until a
		// sign-in has been stored.
		final boolean isCurrentUser = AppSettings.loadLongPreferenceByKey("uid", -1L) == uid;
		if (isCurrentUser)
		{
			// Example: with "uid" stored as 42, fetchUser(42, true, cb) calls cb.onResponse with
			// the cached user at once, and again with the server copy if the request succeeds.
			// Callers must therefore tolerate two onResponse calls.
			if (callback != null && needAddLoginUserInfo)
			{
				loadLoginUser(callback);
			}
		}

		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.GET, builder.getUrl(), builder.getMap(), LZUser.class, new GsonRequest.LZSuccessListener<LZUser>()
				{
					@Override
					public void onResponse(LZUser response)
					{
						handleUser(response);
					}

					private void handleUser(LZUser user)
					{
						// Only the signed-in user's profile is written back, so fetching another
						// account never overwrites the cache. A null body skips the save but is
						// still passed to the callback.
						if (user != null && isCurrentUser)
						{
							saveUser(user);
						}
						if (callback != null)
						{
							callback.onResponse(user);
						}
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						if (callback != null)
						{
							callback.onErrorResponse(errorData);
						}
					}
				}), builder.getUrl());
	}

	public void loadLoginUser(UserCallback callback)
	{
		// Memory is tried first. The disk cache is loaded only on a miss, and then memory is read
		// again.
		LZUser user = LoginUserDataSource.getInstance().getLoginUser();
		if (user == null)
		{
			LoginUserDataSource.getInstance().loadCacheFromDisk();
			user = LoginUserDataSource.getInstance().getLoginUser();
		}
		// The callback may receive null when neither memory nor disk holds a user. onErrorResponse
		// is never called from here.
		if (callback != null)
		{
			callback.onResponse(user);
		}
	}

	//验证码登录
	public void signInWithCaptcha(String phone, String code, SigninCallback callback)
	{
		// The area code is fixed to "86" for this flow; only sendSmsCode takes it from the caller.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/captcha").buildUpon().build()
				.toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("area_code", "86");
		params.put("phone", phone);
		params.put("code", code);
		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.POST, url, params, LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>()
				{
					@Override
					public void onResponse(LZLoginUser response)
					{
						handleLoginUser(response);
					}

					private void handleLoginUser(LZLoginUser loginUser)
					{
						// Order matters. Token, id and expiry are stored first, then the returned
						// user is cached, then a background refresh is started, and only then is
						// the caller told. Code reacting to success can therefore read all of
						// them.
						AppSettings.saveUserSigninInfo(loginUser.getToken(), loginUser.getUser().getId(), loginUser.getExpireIn());
						saveUser(loginUser.getUser());
						// With a null callback, fetchUser's only lasting effect is the saveUser it
						// runs when the "uid" preference equals this id.
						fetchUser(loginUser.getUser().getId(), false, null);
						callback.callback(null, loginUser);
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						// callback must be non-null: the success and error listeners both call it
						// without a check. On error, loginUser is passed as null.
						callback.callback(errorData, null);
					}
				}), url);
	}

	//验证码注册登录
	public void signUpWithCaptcha(String phone, String code, SigninCallback callback)
	{
		// Same form and the same success handling as signInWithCaptcha; only the endpoint path
		// differs.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signup/captcha").buildUpon().build()
				.toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("area_code", "86");
		params.put("phone", phone);
		params.put("code", code);
		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.POST, url, params, LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>()
				{
					@Override
					public void onResponse(LZLoginUser response)
					{
						handleLoginUser(response);
					}

					private void handleLoginUser(LZLoginUser loginUser)
					{
						AppSettings.saveUserSigninInfo(loginUser.getToken(), loginUser.getUser().getId(), loginUser.getExpireIn());
						saveUser(loginUser.getUser());
						fetchUser(loginUser.getUser().getId(), false, null);
						callback.callback(null, loginUser);
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						callback.callback(errorData, null);
					}
				}), url);
	}

	//密码登录
	public void signInWithMobile(String phone, String psw, SigninCallback callback)
	{
		// Unlike the captcha flows, this one adds a device identifier and the model name to the
		// form.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/mobile").buildUpon().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("area_code", "86");
		params.put("phone", phone);
		params.put("password", psw);

		// Starts empty, so the uuid field is left out unless one of the two lookups below gives a
		// non-empty value.
		String deviceUuid = "";

		try
		{
			// getDeviceId can throw, for instance a SecurityException when the phone-state
			// permission is not granted. The empty catch lets sign-in go ahead without an
			// identifier.
			TelephonyManager tm = (TelephonyManager)ErCiYuanApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm)
			{
				deviceUuid = tm.getDeviceId();
			}
		}
		catch (Exception e)
		{

		}

		// Falls back to the Wi-Fi MAC address only when the telephony lookup gave null or an empty
		// string. Each getter is null-checked before its value is read.
		if (TextUtils.isEmpty(deviceUuid))
		{
			try
			{
				WifiManager wifi = (WifiManager)ErCiYuanApp.getInstance().getSystemService(Context.WIFI_SERVICE);
				if (null != wifi && null != wifi.getConnectionInfo() && null != wifi.getConnectionInfo().getMacAddress())
				{
					deviceUuid = wifi.getConnectionInfo().getMacAddress();
				}
			}
			catch (Exception e)
			{

			}
		}

		if (!TextUtils.isEmpty(deviceUuid))
		{
			params.put("uuid", deviceUuid);
		}

		// Build.MODEL is the device model string; it is sent as device_name only when non-empty.
		if (!TextUtils.isEmpty(Build.MODEL))
		{
			params.put("device_name", Build.MODEL);
		}

		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.POST, url, params, LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>()
				{
					@Override
					public void onResponse(LZLoginUser response)
					{
						handleLoginUser(response);
					}

					private void handleLoginUser(LZLoginUser loginUser)
					{
						// Same store-cache-refresh-notify order as the captcha flows, so a
						// password sign-in leaves local state identical to a captcha sign-in.
						AppSettings.saveUserSigninInfo(loginUser.getToken(), loginUser.getUser().getId(), loginUser.getExpireIn());
						saveUser(loginUser.getUser());
						fetchUser(loginUser.getUser().getId(), false, null);
						callback.callback(null, loginUser);
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						callback.callback(errorData, null);
					}
				}), url);
	}


	/**
	 * Exactly one argument is non-null per call: errorData on failure, loginUser on success.
	 */
	public interface SigninCallback
	{
		void callback(ErrorData errorData, LZLoginUser loginUser);
	}

	/**
	 * The Weibo token and uid authenticate the request. Avatar, gender, description and username
	 * are not sent; they are handed back to the callback on success. Device details are collected
	 * the same way as in signInWithMobile.
	 */
	public void signInWithWeibo(final String avatarUrl, final String gender, String des, final String username, String weiboId, String accessToken, final ThirdPartySigninCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/sina_weibo").buildUpon().toString();
		Map<String, String> params = new HashMap<>();
		params.put("weibo_token", accessToken);
		params.put("weibo_uid", weiboId);

		String deviceUuid = "";

		try
		{
			TelephonyManager tm = (TelephonyManager)ErCiYuanApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm)
			{
				deviceUuid = tm.getDeviceId();
			}
		}
		catch (Exception e)
		{

		}

		if (TextUtils.isEmpty(deviceUuid))
		{
			try
			{
				WifiManager wifi = (WifiManager)ErCiYuanApp.getInstance().getSystemService(Context.WIFI_SERVICE);
				if (null != wifi && null != wifi.getConnectionInfo() && null != wifi.getConnectionInfo().getMacAddress())
				{
					deviceUuid = wifi.getConnectionInfo().getMacAddress();
				}
			}
			catch (Exception e)
			{

			}
		}

		if (!TextUtils.isEmpty(deviceUuid))
		{
			params.put("uuid", deviceUuid);
		}

		if (!TextUtils.isEmpty(Build.MODEL))
		{
			params.put("device_name", Build.MODEL);
		}

		// Built before the request so the anonymous listener can capture it. It is delivered as-is
		// on success and replaced by null on error, and its values may themselves be null.
		final HashMap<String, String> map = new HashMap<>();
		map.put("avatarUrl", avatarUrl);
		map.put("gender", gender);
		map.put("des", des);
		map.put("username", username);

		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.POST, url, params, LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>()
				{
					@Override
					public void onResponse(LZLoginUser response)
					{
						handleLoginUser(response);
					}

					private void handleLoginUser(LZLoginUser loginUser)
					{
						Log.i("", "");
						// Identical persistence order to the phone flows, so the third-party
						// sign-in leaves the same local state.
						AppSettings.saveUserSigninInfo(loginUser.getToken(), loginUser.getUser().getId(), loginUser.getExpireIn());
						saveUser(loginUser.getUser());
						fetchUser(loginUser.getUser().getId(), false, null);
						callback.callback(null, loginUser, map);
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						callback.callback(errorData, null, null);
					}
				}), url);
	}

	/**
	 * Same flow as signInWithWeibo, using QQ's token and open_id, and with no description entry in
	 * the returned map.
	 */
	public void signInWithQq(final String avatarUrl, final String gender, final String username, String openId, String accessToken, final ThirdPartySigninCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/qq").buildUpon().toString();
		Map<String, String> params = new HashMap<>();
		params.put("token", accessToken);
		params.put("open_id", openId);

		String deviceUuid = "";

		try
		{
			TelephonyManager tm = (TelephonyManager)ErCiYuanApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm)
			{
				deviceUuid = tm.getDeviceId();
			}
		}
		catch (Exception e)
		{

		}

		if (TextUtils.isEmpty(deviceUuid))
		{
			try
			{
				WifiManager wifi = (WifiManager)ErCiYuanApp.getInstance().getSystemService(Context.WIFI_SERVICE);
				if (null != wifi && null != wifi.getConnectionInfo() && null != wifi.getConnectionInfo().getMacAddress())
				{
					deviceUuid = wifi.getConnectionInfo().getMacAddress();
				}
			}
			catch (Exception e)
			{

			}
		}

		if (!TextUtils.isEmpty(deviceUuid))
		{
			params.put("uuid", deviceUuid);
		}

		if (!TextUtils.isEmpty(Build.MODEL))
		{
			params.put("device_name", Build.MODEL);
		}

		final HashMap<String, String> map = new HashMap<>();
		map.put("avatarUrl", avatarUrl);
		map.put("gender", gender);
		map.put("username", username);
		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.POST, url, params, LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>()
				{
					@Override
					public void onResponse(LZLoginUser response)
					{
						handleLoginUser(response);
					}


					private void handleLoginUser(LZLoginUser loginUser)
					{
						Log.i("", "");
						AppSettings.saveUserSigninInfo(loginUser.getToken(), loginUser.getUser().getId(), loginUser.getExpireIn());
						saveUser(loginUser.getUser());
						fetchUser(loginUser.getUser().getId(), false, null);
						callback.callback(null, loginUser, map);
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						callback.callback(errorData, null, null);
					}
				}), url);
	}

	/**
	 * Same flow as signInWithQq, except the token is sent under access_token.
	 */
	public void signInWithWechat(final String avatarUrl, final String gender, final String username, String openId, String accessToken, final ThirdPartySigninCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/wechat").buildUpon().toString();
		Map<String, String> params = new HashMap<>();
		params.put("access_token", accessToken);
		params.put("open_id", openId);

		String deviceUuid = "";

		try
		{
			TelephonyManager tm = (TelephonyManager)ErCiYuanApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm)
			{
				deviceUuid = tm.getDeviceId();
			}
		}
		catch (Exception e)
		{

		}

		if (TextUtils.isEmpty(deviceUuid))
		{
			try
			{
				WifiManager wifi = (WifiManager)ErCiYuanApp.getInstance().getSystemService(Context.WIFI_SERVICE);
				if (null != wifi && null != wifi.getConnectionInfo() && null != wifi.getConnectionInfo().getMacAddress())
				{
					deviceUuid = wifi.getConnectionInfo().getMacAddress();
				}
			}
			catch (Exception e)
			{

			}
		}

		if (!TextUtils.isEmpty(deviceUuid))
		{
			params.put("uuid", deviceUuid);
		}

		if (!TextUtils.isEmpty(Build.MODEL))
		{
			params.put("device_name", Build.MODEL);
		}

		final HashMap<String, String> map = new HashMap<>();
		map.put("avatarUrl", avatarUrl);
		map.put("gender", gender);
		map.put("username", username);
		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.POST, url, params, LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>()
				{
					@Override
					public void onResponse(LZLoginUser response)
					{
						handleLoginUser(response);
					}


					private void handleLoginUser(LZLoginUser loginUser)
					{
						Log.i("", "");
						AppSettings.saveUserSigninInfo(loginUser.getToken(), loginUser.getUser().getId(), loginUser.getExpireIn());
						saveUser(loginUser.getUser());
						fetchUser(loginUser.getUser().getId(), false, null);
						callback.callback(null, loginUser, map);
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						callback.callback(errorData, null, null);
					}
				}), url);
	}


	/**
	 * On success, map holds the profile values the caller passed in; on failure, both loginUser
	 * and map are null.
	 */
	public interface ThirdPartySigninCallback
	{
		void callback(ErrorData errorData, LZLoginUser loginUser, HashMap<String, String> map);
	}

	/**
	 * Posts an empty form. Any parsed JSON body counts as success and yields callback(null).
	 * Nothing stored locally is cleared by this method.
	 */
	public void signOut(final SignOutCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signout").buildUpon().build().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject object)
			{
				handleResponse(object);
			}

			private void handleResponse(JSONObject object)
			{

				callback.callback(null);

			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.callback(errorData);
			}
		}), url);
	}

	public interface SignOutCallback
	{
		void callback(ErrorData errorData);
	}

	/**
	 * Synchronous twin of loadLoginUser: it does the same memory-then-disk lookup and returns the
	 * user, possibly null, instead of calling back.
	 */
	public LZUser getLoginUser2()
	{
		LZUser user = LoginUserDataSource.getInstance().getLoginUser();
		if (user == null)
		{
			LoginUserDataSource.getInstance().loadCacheFromDisk();
			user = LoginUserDataSource.getInstance().getLoginUser();
		}
		return user;
	}

	public LZUser getUserSync(long uid)
	{
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		// The base parameters and uid are moved into the query string, because the plain
		// JsonObjectRequest below is given no body.
		Map param = GsonRequest.getBaseParams(null);
		param.put("uid", String.valueOf(uid));
		String accountGet = Define.REQUEST_BASEURL + "/account/get";
		accountGet = UrlUtil.createQueryUrl(accountGet, param);
		// The future serves as both listener and error listener, so get() either returns the
		// parsed body or throws with the failure.
		RequestManager.addToRequestQueue(new JsonObjectRequest(Request.Method.GET, accountGet, null, future, future), accountGet);
		try
		{
			// Blocks up to 30 seconds. Volley delivers results on the main thread by default, so
			// this must run off the main thread or it waits out the full timeout.
			JSONObject object = future.get(30L, TimeUnit.SECONDS);
			// A body the error table flags becomes null. Timeouts, interruptions and request
			// failures also return null from the catch, so a null result does not tell the causes
			// apart.
			if (ErrorCodeTable.isErrorResponse(object))
			{
				return null;
			}
			else
			{
				return GSONUtil.INSTANCE.toObject(object.toString(), LZUser.class);
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void fetchUserByNickname(String nickname, final UserCallback callback)
	{
		// Same endpoint as fetchUser but keyed by nickname. The result goes straight to the
		// callback and never touches the local cache.
		UrlBuilder builder = new UrlBuilder().setPath("/account/get").addParam("nickname", nickname).build();

		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.GET, builder.getUrl(), builder.getMap(), LZUser.class, new GsonRequest.LZSuccessListener<LZUser>()
				{
					@Override
					public void onResponse(LZUser response)
					{
						handleUser(response);
					}

					private void handleUser(LZUser user)
					{
						if (callback != null)
						{
							callback.onResponse(user);
						}
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						if (callback != null)
						{
							callback.onErrorResponse(errorData);
						}
					}
				}), builder.getUrl());
	}

	public void updateProfile(LZUser hUser, final OperationCallback callback)
	{
		final String url = Uri.parse(Define.REQUEST_BASEURL + "/account/profile/update").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();

		// hUser must be non-null. Text fields are sent only when non-empty, so this method cannot
		// clear them.
		if (!TextUtils.isEmpty(hUser.getNickName()))
		{
			params.put("nickname", hUser.getNickName());
		}
		if (!TextUtils.isEmpty(hUser.getAvatarUrl()))
		{
			params.put("avatar_url", hUser.getAvatarUrl());
		}
		if (!TextUtils.isEmpty(hUser.getGender()))
		{
			params.put("gender", hUser.getGender());
		}
		if (!TextUtils.isEmpty(hUser.getCoverUrl()))
		{
			params.put("cover_url", hUser.getCoverUrl());
		}
		if (!TextUtils.isEmpty(hUser.getSignature()))
		{
			// signature is the one field always sent, as "" when empty, which lets a caller erase
			// it.
			params.put("signature", hUser.getSignature());
		}
		else
		{
			params.put("signature", "");
		}
		if (!TextUtils.isEmpty(hUser.getHonmei()))
		{
			params.put("honmei", hUser.getHonmei());
		}
		if (!TextUtils.isEmpty(hUser.getAttributes()))
		{
			params.put("attributes", hUser.getAttributes());
		}
		if (!TextUtils.isEmpty(hUser.getSkills()))
		{
			params.put("skills", hUser.getSkills());
		}
		if (!TextUtils.isEmpty(hUser.getConstellation()))
		{
			params.put("constellation", hUser.getConstellation());
		}
		if (!TextUtils.isEmpty(hUser.getBloodType()))
		{
			params.put("blood_type", hUser.getBloodType());
		}

		if (!TextUtils.isEmpty(hUser.getLocation()))
		{
			params.put("location", hUser.getLocation());
		}
		if (!TextUtils.isEmpty(hUser.getSchool()))
		{
			params.put("school", hUser.getSchool());
		}
		if (!TextUtils.isEmpty(hUser.getCommunity()))
		{
			params.put("community", hUser.getCommunity());
		}
		// Age is sent only when non-zero, so an age of 0 leaves the stored value unchanged.
		if (hUser.getAge() != 0)
		{
			params.put("age", String.valueOf(hUser.getAge()));
		}
		if (!TextUtils.isEmpty(hUser.getBirthday()))
		{
			params.put("birthday", hUser.getBirthday());
		}

		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				handleResponse(jsonObject);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				// Starts false, so a body with no "result" reports failure. org.json's getBoolean
				// accepts a JSON boolean or the strings "true"/"false"; anything else throws, and
				// the exception is logged rather than rethrown.
				boolean success = false;
				try
				{
					if (jsonObject.has("result"))
					{
						success = jsonObject.getBoolean("result");
					}
				}
				catch (JSONException e)
				{
					Logger.getInstance().error(e);
				}
				if (callback != null)
				{
					callback.onResponse(success);
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				if (callback != null)
				{
					callback.onErrorResponse(errorData);
				}
			}
		}), url);
	}


	/**
	 * Used by searchUsers. UserData is the paged list model the relation endpoints also return.
	 */
	public interface UserDataCallback
	{
		void onErrorResponse(ErrorData errorData);

		void onResponse(UserData userData);
	}

	public void getFollowers(String uid, String cursor, final BaseResponseCallBack<UserData> back)
	{
		// back is passed as both the success and the error listener, so one object sees either
		// outcome.
		UrlBuilder builder = new UrlBuilder().setPath("/relation/followers").build();
		builder.addParam("uid", uid);
		builder.addParam("cursor", cursor);
		RequestManager.addToRequestQueue(new GsonRequest<UserData>(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, back, back));

	}

	public void getTopicFollowers(long tid, String cursor, int count, final BaseResponseCallBack<UserData> back)
	{
		// Example: tid 7, cursor "abc", count 20 adds tid=7, cursor=abc and count=20 through the
		// builder before the URL is built.
		UrlBuilder builder = new UrlBuilder().setPath("/topic/followers").addParam("tid",
				String.valueOf(tid)).addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();
		RequestManager.addToRequestQueue(new GsonRequest<UserData>(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, back, back));

	}

	public void getFollowees(long uid, String cursor, int count, final BaseResponseCallBack<UserData> back)
	{
		// Uri.Builder encodes the parameters straight into the URL, which is why the request's
		// parameter map is null.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/relation/followees").buildUpon().appendQueryParameter("uid", String.valueOf(uid)).appendQueryParameter(
				"cursor", cursor).appendQueryParameter("count", String.valueOf(count)).build().toString();
		RequestManager.addToRequestQueue(new GsonRequest<UserData>(Request.Method.GET, url, (Map) null, UserData.class, back, back));
	}

	public void searchUsers(String search, String cursor, final UserDataCallback callback)
	{
		// The query and cursor go into the URL. This request, like the follow calls, is queued
		// without the tag argument most other methods pass.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/search/user").buildUpon().appendQueryParameter("query", search).appendQueryParameter("cursor", cursor).build().toString();

		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.GET, url, (Map) null, UserData.class, new GsonRequest.LZSuccessListener<UserData>()
				{
					@Override
					public void onResponse(UserData response)
					{
						handleUserData(response);
					}

					private void handleUserData(UserData userData)
					{
						if (callback != null)
						{
							callback.onResponse(userData);
						}
					}
				}, new GsonRequest.LZErrorListener()
				{
					@Override
					public void onErrorResponse(ErrorData errorData)
					{
						if (callback != null)
						{
							callback.onErrorResponse(errorData);
						}
					}
				}));
	}

	public void followUser(String uid, final OperationCallback callback)
	{
		// Success is the "result" boolean. A missing or non-boolean value yields false, and the
		// callback is optional.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/relation/follow").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				handleResponse(jsonObject);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				boolean success = false;

				try
				{
					if (jsonObject.has("result"))
					{
						success = jsonObject.getBoolean("result");
					}
				}
				catch (JSONException e)
				{
					Logger.getInstance().error(e);
				}

				if (callback != null)
				{
					callback.onResponse(success);
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				if (callback != null)
				{
					callback.onErrorResponse(errorData);
				}
			}
		}));
	}

	public void unfollowUser(String uid, final OperationCallback callback)
	{
		// Mirrors followUser. A parse error is printed instead of sent to Logger, and the callback
		// still receives false.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/relation/unfollow").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);
		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				handleResponse(jsonObject);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				boolean success = false;

				try
				{
					if (jsonObject.has("result"))
					{
						success = jsonObject.getBoolean("result");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				if (callback != null)
				{
					callback.onResponse(success);
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				if (callback != null)
				{
					callback.onErrorResponse(errorData);
				}
			}
		}));
	}

	/**
	 * Receives the users matched by the Weibo and phone lookups, in the order the server returned
	 * them.
	 */
	public interface UserListCallback
	{
		void onResponse(List<LZUser> users);

		void onErrorResponse(ErrorData errorData);
	}

	//微博分享好友
	public void findUsersByWeibo(String uids, final UserListCallback callback)
	{
		// uids is sent as one form field, in whatever joined form the caller built. The response
		// is expected to be a JSON array of user objects.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/social/weibo/find").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("uids", uids);

		RequestManager.addToRequestQueue(new CanParseJsonArrayRequest(Request.Method.POST, url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener()
		{
			@Override
			public void onResponse(Object response)
			{
				handleArray((JSONArray) response);
			}

			private void handleArray(JSONArray jsonArray)
			{
				List<LZUser> list = new ArrayList<>();
				// A null array still produces a callback, with an empty list. callback must be
				// non-null, since it is called without a check.
				if (jsonArray != null)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// An element that is not a JSON object is skipped; the callback gets
						// onResponse once, with the final list.
						try
						{
							// Each element is turned back into text so Gson can bind it to LZUser;
							// a new Gson is created for every element.
							JSONObject object = jsonArray.getJSONObject(i);
							com.google.gson.Gson gson = new com.google.gson.Gson();
							String json = object.toString();
							LZUser user = gson.fromJson(json, LZUser.class);
							list.add(user);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				callback.onResponse(list);
			}
		}, new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}

	//手机通讯录分享好友
	public void findUsersByPhone(String phones, final UserListCallback callback)
	{
		// Same array handling as findUsersByWeibo, posting the phones field to the phone lookup
		// endpoint instead.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/social/phone/find").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("phones", phones);

		RequestManager.addToRequestQueue(new CanParseJsonArrayRequest(Request.Method.POST, url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener()
		{
			@Override
			public void onResponse(Object response)
			{
				handleArray((JSONArray) response);
			}

			private void handleArray(JSONArray jsonArray)
			{
				List<LZUser> list = new ArrayList<>();
				if (jsonArray != null)
				{
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// An element that is not a JSON object is skipped; the callback gets
						// onResponse once, with the final list.
						try
						{
							JSONObject object = jsonArray.getJSONObject(i);
							com.google.gson.Gson gson = new com.google.gson.Gson();
							String json = object.toString();
							LZUser user = gson.fromJson(json, LZUser.class);
							list.add(user);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				callback.onResponse(list);
			}
		}, new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}

	//添加黑名单
	public void addToBlacklist(String uid, final PostBlackCallback callback)
	{
		// The callback flag tells whether the user counts as blacklisted afterwards: true only
		// when "result" is true.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/relation/blacklist/add").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);

		RequestManager.addToRequestQueue(new GsonRequest(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>()
		{
			@Override
			public void onResponse(JsonObject response)
			{
				handleJson(response);
			}

			private void handleJson(JsonObject data)
			{
				// data is read without a null check. A missing "result" is handled like false.
				if (data.has("result"))
				{
					boolean result = data.get("result").getAsBoolean();
					if (result)
					{
						if (callback != null)
						{
							callback.onBlackCallback(true);
						}
					}
					else
					{
						if (callback != null)
						{
							callback.onBlackCallback(false);
						}
					}
				}
				else
				{
					if (callback != null)
					{
						callback.onBlackCallback(false);
					}
				}

			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				if (callback != null)
				{
					callback.onErrorResponse(errorData);
				}
			}
		}), url);
	}

	//移除黑名单
	public void removeFromBlacklist(String uid, final PostBlackCallback callback)
	{
		// The flag keeps the meaning it has in addToBlacklist, so it is inverted here. A true
		// result means the removal worked and yields false; a false or missing result yields true.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/relation/blacklist/remove").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("uid", uid);

		RequestManager.addToRequestQueue(new GsonRequest(Request.Method.POST, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>()
		{
			@Override
			public void onResponse(JsonObject response)
			{
				handleJson(response);
			}

			private void handleJson(JsonObject data)
			{
				if (data.has("result"))
				{
					boolean result = data.get("result").getAsBoolean();
					if (result)
					{
						if (callback != null)
						{
							callback.onBlackCallback(false);
						}
					}
					else
					{
						if (callback != null)
						{
							callback.onBlackCallback(true);
						}
					}
				}
				else
				{
					if (callback != null)
					{
						callback.onBlackCallback(true);
					}
				}

			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				if (callback != null)
				{
					callback.onErrorResponse(errorData);
				}
			}
		}), url);
	}

	/**
	 * black reports whether the target user is on the blacklist after the add or remove call.
	 */
	public interface PostBlackCallback
	{
		void onBlackCallback(boolean black);

		void onErrorResponse(ErrorData errorData);
	}

	//黑名单列表
	public void getBlacklist(String cursor, final BaseResponseCallBack<UserData> back)
	{
		// back handles both success and failure, and the cursor pages through the list.
		UrlBuilder builder = new UrlBuilder().setPath("/relation/blacklist/list").build();
		builder.addParam("cursor", cursor);
		RequestManager.addToRequestQueue(new GsonRequest(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, back, back), builder.getUrl());
	}

	/**
	 * b is the review flag after the check. onErrorResponse2 is called only when the request
	 * itself fails.
	 */
	public interface GetReviewStateCallback
	{
		void onReviewCallback(boolean b);

		void onErrorResponse2(ErrorData errorData);
	}

	public void checkReviewState(final GetReviewStateCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/app/review_state").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		// The running app's version name is sent, so the server can answer per version.
		params.put("version", VersionUtil.getAppVersionName());

		GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>()
		{
			@Override
			public void onResponse(JsonObject lvar)
			{
				handleJson(lvar);
			}

			private void handleJson(JsonObject data)
			{
				if (data != null && data.has("result"))
				{
					// The value is compared as text, so only exactly "false" counts as false;
					// "true", "0" or any other text counts as true. Example: {"result":false}
					// gives getAsString "false", so setFlagQ(false) and onReviewCallback(false).
					boolean result = data.get("result").getAsString().equals("false");
					if (result)
					{
						ErCiYuanApp.getInstance().setFlagQ(false);
						if (callback != null)
						{
							callback.onReviewCallback(false);
						}
					}
					else
					{
						ErCiYuanApp.getInstance().setFlagQ(true);
						if (callback != null)
						{
							callback.onReviewCallback(true);
						}
					}
				}
				else
				{
					// With no usable result the flag is left as it was, and its current value is
					// reported.
					if (callback != null)
					{
						callback.onReviewCallback(ErCiYuanApp.getInstance().isFlagQ());
					}
				}

			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				// A failed request resets the flag to false before the error is passed on.
				ErCiYuanApp.getInstance().setFlagQ(false);
				if (callback != null)
				{
					callback.onErrorResponse2(errorData);
				}
			}
		});

		// Allows 5000 ms per attempt. With -1 retries, Volley's check that the retry count does
		// not exceed the maximum fails after the first try, so there is exactly one attempt and
		// the 1.0 backoff multiplier never applies.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, -1, 1.0F));

		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	public void checkResourceVersion()
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/resource/version").buildUpon().build().toString();
		Map<String, String> param = new HashMap<>();
		RequestManager.addToRequestQueue(new GsonRequest(Request.Method.GET, url, param, LZResourceVersion.class, new GsonRequest.LZSuccessListener<LZResourceVersion>()
		{
			@Override
			public void onResponse(LZResourceVersion version)
			{
				handleVersion(version);
			}

			private void handleVersion(LZResourceVersion version)
			{
				if (version != null)
				{
					// Example: a stored 3 (or an absent value, read as 0) and a server value of 5
					// set the flag and store 5; a server value of 3 or less changes nothing, so
					// this fires once per version increase.
					int originExpressionVersion = AppSettings.loadIntegerPreferenceByKey("expressionVersion", 0);
					if (version.getExpression() > originExpressionVersion)
					{
						ErCiYuanApp.getInstance().setAppInBackground(true);
						AppSettings.saveIntegerPreferenceByKey("expressionVersion", version.getExpression());
					}
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			// Failures are ignored, and the stored expression version stays as it was.
			@Override
			public void onErrorResponse(ErrorData errorData)
			{

			}
		}), url);
	}

	/**
	 * Carries the raw "result" string for checkPhoneExists, resetPassword and updatePhone; callers
	 * interpret it themselves.
	 */
	public interface StringCallback
	{
		void onErrorResponse(ErrorData err);

		void onResponse(String s);
	}

	public void checkPhoneExists(String phoneNumber, final StringCallback callback)
	{
		// Area code is fixed to "86". The phone number goes out with a GET, in the parameter map.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/account/phone/is_exist").buildUpon().toString();


		Map<String, String> params = new HashMap<String, String>();
		params.put("area_code", "86");
		params.put("phone", phoneNumber);

		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				handleResponse(jsonObject);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				try
				{
					// The string is passed on uninterpreted. When the key is missing, the
					// JSONException is printed and the callback is not called at all.
					String result = jsonObject.getString("result");
					callback.onResponse(result);
					Log.d("result", result);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}

	public void sendSmsCode(final String areaCode, final String phone, String verifyUsed, final OperationCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/send_sms_code").buildUpon().build().toString();
		Map<String, String> map = new HashMap<>();
		// areaCode comes from the caller here, unlike the sign-in calls that fix it to "86".
		map.put("area_code", areaCode);
		map.put("phone", phone);
		map.put("verify_used", verifyUsed);
		// Validation runs after the map is filled but before anything is queued. An empty
		// areaCode, phone or verifyUsed returns silently, without invoking the callback.
		if (TextUtils.isEmpty(areaCode))
		{
			return;
		}
		if (TextUtils.isEmpty(phone))
		{
			return;
		}
		if (TextUtils.isEmpty(verifyUsed))
		{
			return;
		}
		GsonRequest gsonRequest = new GsonRequest(Request.Method.POST, url, map, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>()
		{
			@Override
			public void onResponse(JsonObject response)
			{
				handleJson(response);
			}

			private void handleJson(JsonObject response)
			{
				// The null check comes here rather than up front, so the request is still sent
				// even when there is no listener to inform.
				if (null == callback)
				{
					return;
				}
				// A null body, or one without "result", reports false.
				if (response != null)
				{
					if (response.has("result"))
					{

						boolean result = response.get("result").getAsBoolean();
						callback.onResponse(result);
					}
					else
					{
						callback.onResponse(false);
					}
				}
				else
				{
					callback.onResponse(false);
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				if (callback != null)
				{
					callback.onErrorResponse(errorData);
				}
			}
		});
		// Only this request sets setNeedSignParamsForPost(true), and it does so before queuing, so
		// the flag is in place when the request is handled.
		gsonRequest.setNeedSignParamsForPost(true);
		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	public interface GetLatestAppCallback
	{
		void onAppCallback(LZApp app);
	}

	//创建密码
	public void createPassword(String token, String password, final PasswordCallback callback)
	{
		// Any failure to read a boolean "result" becomes false, so each successful HTTP response
		// produces exactly one onPasswordResul call.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/account/password/create").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", token);
		params.put("password", password);

		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				handleResponse(response);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				boolean success;
				try
				{
					success = jsonObject.getBoolean("result");
				}
				catch (JSONException e)
				{
					success = false;
					e.printStackTrace();
				}
				callback.onPasswordResul(success);
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}

	public void updateProfileInfo(String avatarUrl, String nickname, String accessToken, String gender, final PasswordCallback callback)
	{
		// Fields are skipped only when null, so an empty string is still sent and can clear a
		// value. This differs from updateProfile, which skips empty text.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/account/profile/update").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();
		if (avatarUrl != null)
		{
			params.put("avatar_url", avatarUrl);
		}
		if (nickname != null)
		{
			params.put("nickname", nickname);
		}
		if (accessToken != null)
		{
			params.put("access_token", accessToken);
		}
		if (gender != null)
		{
			params.put("gender", gender);
		}
		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				handleResponse(response);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				boolean success;
				try
				{
					// Boolean.parseBoolean is true only for "true", ignoring case. A missing
					// "result" throws before the callback, so no onPasswordResul arrives in that
					// case.
					success = Boolean.parseBoolean(jsonObject.getString("result"));
					callback.onPasswordResul(success);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}

	/**
	 * Shared by createPassword and updateProfileInfo. onPasswordResul carries the parsed "result"
	 * flag.
	 */
	public interface PasswordCallback
	{
		void onPasswordResul(boolean isSuccess);

		void onErrorResponse(ErrorData errorData);
	}

	public void resetPassword(String phoneNumber, String newPassword, String code, final StringCallback callback)
	{
		// Area code is fixed to "86". The raw result string is passed through, and a body without
		// it produces no callback.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/account/password/reset").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("area_code", "86");
		params.put("phone", phoneNumber);
		params.put("code", code);
		params.put("password", newPassword);

		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				handleResponse(jsonObject);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				try
				{
					String result = jsonObject.getString("result");
					callback.onResponse(result);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}


	public void updatePhone(String phoneNumber, String token, String code, final StringCallback callback)
	{
		// Same request and result handling as resetPassword, with access_token taking the place of
		// the new password.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/account/phone/update").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("area_code", "86");
		params.put("phone", phoneNumber);
		params.put("code", code);
		params.put("access_token", token);

		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				handleResponse(jsonObject);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				try
				{
					String result = jsonObject.getString("result");
					callback.onResponse(result);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}

	public void tryCreatePost(String token, final LoginNetLoadData.TryCreateCallback callback)
	{
		// Forwards the raw "result" to LoginNetLoadData.TryCreateCallback; a body without it
		// produces no callback.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/post/try_create").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", token);

		RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				handleResponse(jsonObject);
			}

			private void handleResponse(JSONObject jsonObject)
			{
				try
				{
					String result = jsonObject.getString("result");
					callback.onResponse(result);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				callback.onErrorResponse(errorData);
			}
		}), url);
	}

	public interface GetMissionCallback
	{
		void onMissionCallback(LZMission mission);
	}

	public interface ChangePasswordCallbcak
	{
		void onChangePasswordCallback(boolean b);
	}

	/**
	 * Used by fetchUser, fetchUserByNickname and loadLoginUser; loadLoginUser only ever calls
	 * onResponse.
	 */
	public interface UserCallback
	{
		void onErrorResponse(ErrorData errorData);

		void onResponse(LZUser user);
	}
}
