/*
 * Client-side user API: most public methods build the URL and parameters for one backend endpoint,
 * queue the request on RequestManager's Volley queue, and report the parsed reply through a small
 * callback interface. The endpoints cover sign-up, sign-in, sign-out, profiles, follow and
 * blacklist changes, user lists, SMS codes, passwords, and app review and resource checks. The
 * class is a lazily created singleton reached through getInstance. A successful sign-in first
 * saves the token, user id and expiry through AppSettings, then writes the user to
 * LoginUserDataSource's disk cache, and some sign-ins also start a background profile refresh
 * through fetchUser. Reads of the login user try LoginUserDataSource's memory first, and some also
 * fall back to its disk cache. The methods near the end mostly translate between callback shapes
 * and delegate to the request methods above.
 */
package com.melrerex.manager;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerex.base.net.CanParseJsonArrayRequest;
import com.melrerex.base.net.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.data.UserData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZLoginUser;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.DownloadPicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.melrerex.base.bean.LZApp;
import com.melrerex.base.bean.LZMission;
import com.melrerex.base.bean.LZResourceVersion;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.util.GSONUtil;
import com.melrerex.base.utils.UrlBuilder;
import com.melrerex.base.utils.UrlUtil;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.erciyuan.User.login.LoginNetLoadData;
import java.util.concurrent.TimeUnit;

/**
 * Apart from the singleton and the loginUser field, calls keep no state here. What they share
 * lives in AppSettings, LoginUserDataSource, ErCiYuanApp and RequestManager's queue, so requests
 * started from different screens do not interfere through this object.
 */
public class UserManager extends BaseManager {

    /**
     * volatile is required by the double-checked locking in getInstance. Without it, another
     * thread could see a non-null reference before the constructor's writes are visible to it.
     */
    private static volatile UserManager mInstance = null;

    /**
     * The first null check skips the lock once the instance exists. The second check, made inside
     * the lock, stops two threads that both saw null from each creating a manager.
     */
    public static UserManager getInstance() {
        if (mInstance == null) {
            synchronized (UserManager.class) {
                if (mInstance == null) {
                    mInstance = new UserManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Posts email, nickname and password with method 1, which is Volley's Request.Method.POST (the
     * same constructor is called with Request.Method.POST further down). The JSON body is never
     * inspected: any non-error reply calls back with null and a failure calls back with its
     * ErrorData, so callback must be non-null.
     */
    public void signUp(final String username, final String email, final String password, final SignupCallback callback) {
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signup").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("nickname", username);
        params.put("password", password);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.callback(null);
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.callback(error);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Phone sign-up always sends area code "86". The nickname is added only when it is non-null,
     * which lets register pass null to leave it out. As with signUp, success is any non-error
     * reply and the callback then receives null.
     */
    public void signupByPhone(final String phone, final String password, final String nickname,
            final SignupCallback signupCallback) {
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signup/mobile").buildUpon();
        String url = builder.toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("area_code", "86");
        params.put("phone", phone);
        params.put("password", password);
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        signupCallback.callback(null);
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        signupCallback.callback(error);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Posts one identifier plus the password and expects an LZLoginUser back. On failure the
     * callback gets the ErrorData and a null user. callback must be non-null, because neither path
     * checks it.
     */
    public void signIn(final String email, final String username, final String password,
            final SigninCallback callback) {
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signin").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        // A non-null email is sent as "email" and username is then ignored. Only when email is
        // null is username sent as "name", even if username is null as well.
        if (email != null) {
            params.put("email", email);
        } else {
            params.put("name", username);
        }
        params.put("password", password);
        GsonRequest<LZLoginUser> request = new GsonRequest<LZLoginUser>(1, url, params,
                LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>() {
                    @Override
                    public void onResponse(LZLoginUser response) {
                        // The sign-in info is saved and the user cached before the callback runs,
                        // so code inside the callback already finds the new login stored.
                        AppSettings.saveUserSigninInfo(response.getToken(), response.getUser().getId(),
                                response.getExpireIn());
                        saveLoginUserInfo(response.getUser());
                        callback.callback(null, response);
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.callback(error, null);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 使用手机信息登陆。
     * @param phone
     * @param password
     * @param signinCallback
     */
    public void signInByPhone(final String phone, final String password, final SigninCallback signinCallback) {
        // Same flow as the email sign-in, keyed by phone with the area code fixed at "86". The
        // success path saves the sign-in info, caches the user and then calls back. login
        // delegates here.
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signin/mobile").buildUpon();
        String url = builder.toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("area_code", "86");
        params.put("phone", phone);
        params.put("password", password);
        GsonRequest<LZLoginUser> request = new GsonRequest<LZLoginUser>(1, url, params,
                LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>() {
                    @Override
                    public void onResponse(LZLoginUser response) {
                        AppSettings.saveUserSigninInfo(response.getToken(), response.getUser().getId(),
                                response.getExpireIn());
                        saveLoginUserInfo(response.getUser());
                        signinCallback.callback(null, response);
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        signinCallback.callback(error, null);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }
    
    /**
     * 使用微博信息登陆。
     * @param avatarUrl
     * @param gender
     * @param des
     * @param username
     * @param weiboUserId
     * @param weiboToken
     */
    public void signInByWeibo(final String avatarUrl, final String gender, 
    		final String des, final String username, final String weiboUserId, final String weiboToken,final PlatformSigninCallback signinCallback) {
        // Only weibo_token and weibo_uid are sent to the server. The avatar, gender, description
        // and username stay on the device in a separate map.
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signin/sina_weibo").buildUpon();
        String url = builder.toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("weibo_token", weiboToken);
        params.put("weibo_uid", weiboUserId);
        
        // The map is final so the anonymous listener can capture it. It reaches the callback only
        // on success, and the error path passes null in its place.
        final HashMap<String,String> infomation = new HashMap<String,String>();
        infomation.put("avatarUrl", avatarUrl);
        infomation.put("gender", gender);
        infomation.put("des", des);
        infomation.put("username",username);
        
        GsonRequest<LZLoginUser> request = new GsonRequest<LZLoginUser>(1, url, params,
                LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>() {
                    @Override
					public void onResponse(LZLoginUser response) {
                    	Log.i("", "");
                        AppSettings.saveUserSigninInfo(response.getToken(), response.getUser().getId(),
                                response.getExpireIn());
                        saveLoginUserInfo(response.getUser());
                        signinCallback.callback(null, response, infomation);
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        signinCallback.callback(error, null, null);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }
    
    /**
     * 使用QQ信息登陆。
     * @param avatarUrl
     * @param gender
     * @param username
     * @param qqUserOpenId
     * @param qqToken
     */
    public void signInByQQ(final String avatarUrl, final String gender, final String username, final String qqUserOpenId,
			final String qqToken, final PlatformSigninCallback signinCallback) {
        // QQ sends "token" and "open_id", and its profile map has no "des" entry. Otherwise
        // success and error handling match signInByWeibo, including the null map on error.
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signin/qq").buildUpon();
        String url = builder.toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", qqToken);
        params.put("open_id", qqUserOpenId);
        
        final HashMap<String,String> infomation = new HashMap<String,String>();
        infomation.put("avatarUrl", avatarUrl);
        infomation.put("gender", gender);
        infomation.put("username",username);
        
        GsonRequest<LZLoginUser> request = new GsonRequest<LZLoginUser>(1, url, params,
                LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>() {
                    @Override
					public void onResponse(LZLoginUser response) {
                    	Log.i("", "");
                        AppSettings.saveUserSigninInfo(response.getToken(), response.getUser().getId(),
                                response.getExpireIn());
                        saveLoginUserInfo(response.getUser());
                        signinCallback.callback(null, response, infomation);
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        signinCallback.callback(error, null, null);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
	}

    public void signIn(Response.Listener<LZError> listener, Response.ErrorListener errorListener, String name, String email,
            String password, String weiboUserId, String weixinOpenId) {

    }

    /**
     * Posts an empty parameter map to the sign-out path. No AppSettings or LoginUserDataSource
     * state is cleared here, and callback gets null on any non-error reply.
     */
    public void signout(final SignoutCallback callback) {
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signout").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.callback(null);
                    }
                }, new GsonRequest.LZErrorListener() {

                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.callback(error);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Used by both sign-up methods and register: a null error means success, and a non-null
     * ErrorData means failure.
     */
    public interface SignupCallback {

        public void callback(ErrorData error);
    }

    /**
     * On success error is null and user holds the token, expiry and user. On failure user is null.
     */
    public interface SigninCallback {

        public void callback(ErrorData error, LZLoginUser user);
    }

    /**
     * A null error means the sign-out request got a non-error reply.
     */
    public interface SignoutCallback {

        public void callback(ErrorData error);
    }

    /**
     * Looks in LoginUserDataSource's memory first and loads the disk cache only on a miss. The
     * callback is called synchronously and may get null when neither holds a user; onErrorResponse
     * is never used here.
     */
    public void getLoginUserInfo(GetUserInfoCallback callback) {

        LZUser user = LoginUserDataSource.getInstance().getLoginUser();
        if (user == null) {
            LoginUserDataSource.getInstance().loadCacheFromDisk();
            user = LoginUserDataSource.getInstance().getLoginUser();
        }
        if (callback != null) {
            callback.onResponse(user);
        }
    }

    /**
     * 将获取到的登录用户信息保存起来
     * @param loginUser
     */
    public void saveLoginUserInfo(LZUser loginUser) {
        // Writes straight to LoginUserDataSource. Unlike saveUser, it does not update the
        // followed-topic count and does not send the "fillUserInfo" broadcast.
        LoginUserDataSource.getInstance().saveCacheToDisk(loginUser);
    }

    /**
     * GETs /account/get with uid in the query string. The reply goes to the callback whenever
     * callback is non-null, and it is also written to the login cache only when cache is true and
     * the reply is non-null.
     */
    public void loadUserInfo(long uid, GetUserInfoCallback callback) {
        Uri.Builder builder = Uri.parse("http://api.backend.example/account/get").buildUpon();
        builder.appendQueryParameter("uid", String.valueOf(uid));
        String url = builder.build().toString();

        // only the signed-in user's own profile is cached
        boolean cache = AppSettings.loadLongPreferenceByKey("uid", -1L) == uid;
        // cache is worked out before the request is queued. The choice therefore follows who was
        // signed in at call time, not at the time the reply arrives.
        GsonRequest<LZUser> request = new GsonRequest<LZUser>(url, LZUser.class, new GsonRequest.LZSuccessListener<LZUser>() {
            @Override
            public void onResponse(LZUser response) {

                if (response != null && cache) {
                    saveLoginUserInfo(response);
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null) {
                    callback.onErrorResponse(error);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);

    }

    /**
     * Looks the user up by nickname on the same endpoint. The reply is never cached, even when it
     * is the signed-in user, and nikeName goes into the query string unchanged.
     */
    public void loadUserInfo(String nikeName, final GetUserInfoCallback callback) {
        Uri.Builder builder = Uri.parse("http://api.backend.example/account/get").buildUpon();
        builder.appendQueryParameter("nickname", nikeName);
        String url = builder.build().toString();
        GsonRequest<LZUser> request = new GsonRequest<LZUser>(url, LZUser.class, new GsonRequest.LZSuccessListener<LZUser>() {
            @Override
            public void onResponse(LZUser response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null) {
                    callback.onErrorResponse(error);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Posts a partial profile update. nickname, avatar_url, cover_url and gender are added only
     * when non-null, but signature is always put, even as a null value, so callers such as
     * updateUserProfile pass the stored signature to keep it.
     */
    public void updateUserInfo(String nickname, String signature, String avatarUrl, String coverUrl, String gender,
            final OperationCallback callback) {

        Uri.Builder builder = Uri.parse("http://api.backend.example/account/profile/update").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        params.put("signature", signature);
        if (avatarUrl != null) {
            params.put("avatar_url", avatarUrl);
        }
        if (coverUrl != null) {
            params.put("cover_url", coverUrl);
        }
        if (gender != null) {
            params.put("gender", gender);
        }
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Success needs a JSON boolean "result" of true. A missing key leaves
                        // false, and a non-boolean value throws JSONException, which is logged and
                        // also leaves false, so a non-error reply always ends in exactly one
                        // onResponse.
                        boolean isSuccess = false;
                        try {
                            if (response.has("result")) {
                                isSuccess = response.getBoolean("result");
                            } else {
                                isSuccess = false;
                            }
                        } catch (JSONException ex) {
                            Logger.getInstance().error(ex);
                        }
                        if (callback != null) {
                            callback.onResponse(isSuccess);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData error) {
						if (callback != null) {
							callback.onErrorResponse(error);
						}
					}
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Builds the update from an LZUser and sends only fields that TextUtils.isEmpty reports as
     * non-empty, so an empty field is simply left out. Unlike updateProfile, the signature is also
     * skipped when empty. user must be non-null.
     */
    public void updateUserInfo(LZUser user, final OperationCallback callback) {

        Uri.Builder builder = Uri.parse("http://api.backend.example/account/profile/update").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(user.getNickName())) params.put("nickname", user.getNickName());
        if (!TextUtils.isEmpty(user.getAvatarUrl())) params.put("avatar_url", user.getAvatarUrl());
        if (!TextUtils.isEmpty(user.getGender())) params.put("gender", user.getGender());
        if (!TextUtils.isEmpty(user.getCoverUrl())) params.put("cover_url", user.getCoverUrl());
        if (!TextUtils.isEmpty(user.getSignature())) params.put("signature", user.getSignature());
        if (!TextUtils.isEmpty(user.getHonmei())) params.put("honmei", user.getHonmei());
        if (!TextUtils.isEmpty(user.getAttributes())) params.put("attributes", user.getAttributes());
        if (!TextUtils.isEmpty(user.getSkills())) params.put("skills", user.getSkills());
        if (!TextUtils.isEmpty(user.getConstellation())) params.put("constellation", user.getConstellation());
        if (!TextUtils.isEmpty(user.getBloodType())) params.put("blood_type", user.getBloodType());
        if (!TextUtils.isEmpty(user.getLocation())) params.put("location", user.getLocation());
        if (!TextUtils.isEmpty(user.getSchool())) params.put("school", user.getSchool());
        if (!TextUtils.isEmpty(user.getCommunity())) params.put("community", user.getCommunity());
        if (!TextUtils.isEmpty(user.getBirthday())) params.put("birthday", user.getBirthday());
        // Age uses 0 as "not set". An age of 0 is never sent, and any other int, negative ones
        // included, is sent as its decimal string.
        if (user.getAge() != 0) params.put("age", String.valueOf(user.getAge()));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Same result mapping as the other updateUserInfo: only "result": true
                        // reports success, and a parse error is logged and reported as false.
                        boolean isSuccess = false;
                        try {
                            if (response.has("result")) {
                                isSuccess = response.getBoolean("result");
                            } else {
                                isSuccess = false;
                            }
                        } catch (JSONException ex) {
                            Logger.getInstance().error(ex);
                        }
                        if (callback != null) {
                            callback.onResponse(isSuccess);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData error) {
						if (callback != null) {
							callback.onErrorResponse(error);
						}
					}
                });
        RequestManager.addToRequestQueue(request, url);
    }

    public void checkVersion() {

    }

    /**
     * Single-user callback for getLoginUserInfo and the loadUserInfo overloads. getLoginUserInfo
     * calls only onResponse, and it may pass null.
     */
    public interface GetUserInfoCallback {

        public void onResponse(LZUser loginUser);

        public void onErrorResponse(ErrorData errorData);
    }

    /**
     * Callback for list requests whose reply is deserialized into one UserData page.
     */
    public interface GetUserListCallback {

        public void onResponse(UserData userData);

        public void onErrorResponse(ErrorData errorData);
    }

    /**
     * 获得推荐用户的列表。
     * @param uid 用户id
     * @param cursor 当前返回列表的游标，用于分页。
     * @param callback
     */
    public void getRecommendedUsers(String uid, String cursor, final GetUserListCallback callback) {

        // uid and cursor go in the parameter map of a method-0 request (Volley's GET) rather than
        // being appended to the URL here. The path is the same followers path that getFollowers
        // uses, and callback may be null.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/followers").buildUpon();
        String url = builder.build().toString();
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("uid", uid);
        parms.put("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<UserData>(0, url, parms, UserData.class,
                new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request);

    }

    /**
     * Appends tid, cursor and count to the query string and uses the GsonRequest constructor that
     * takes no method or parameter map.
     */
    public void getTopicUsers(long tid, String cursor, int count, final GetUserListCallback callback) {

        Uri.Builder builder = Uri.parse("http://api.backend.example/topic/followers").buildUpon();
        builder.appendQueryParameter("tid", String.valueOf(tid));
        builder.appendQueryParameter("cursor", cursor);
        builder.appendQueryParameter("count", String.valueOf(count));
        String url = builder.build().toString();
        GsonRequest<UserData> request = new GsonRequest<UserData>(url, UserData.class,
                new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获得用户的粉丝的列表。
     * @param uid 用户id
     * @param cursor 当前返回列表的游标，用于分页。
     * @param count 每页返回数据的数目。
     * @param callback
     */
    public void getFollowers(long uid, String cursor, int count, final GetUserListCallback callback) {

        // All three values are encoded into the query string and the parameter map is null. count
        // is sent as given and is not checked here.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/followers").buildUpon();
        builder.appendQueryParameter("uid", String.valueOf(uid));
        builder.appendQueryParameter("cursor", cursor);
        builder.appendQueryParameter("count", String.valueOf(count));
        String url = builder.build().toString();
        GsonRequest<UserData> request = new GsonRequest<UserData>(0, url, null,
                UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获得用户的关注列表。
     * @param uid 用户id
     * @param cursor 当前返回列表的游标，用于分页。
     * @param count 每页返回数据的数目。
     * @param callback
     */
    public void getFollowees(long uid, String cursor, int count, final GetUserListCallback callback) {

        // Mirrors getFollowers for the followees path, with the same query encoding and a
        // null-safe callback.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/followees").buildUpon();
        builder.appendQueryParameter("uid", String.valueOf(uid));
        builder.appendQueryParameter("cursor", cursor);
        builder.appendQueryParameter("count", String.valueOf(count));
        String url = builder.build().toString();
        GsonRequest<UserData> request = new GsonRequest<UserData>(0, url, null,
                UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 搜索用户列表。
     * @param cursor 当前返回列表的游标，用于分页。
     * @param count 每页返回数据的数目。
     * @param callback
     */
    public void searchUsers(String cursor, int count, String keyword, final GetUserListCallback callback) {
        // A null keyword becomes "", so the "keyword" parameter is always present. String.valueOf
        // turns a null cursor into the four-letter text "null" instead of leaving it out.
        keyword = keyword == null ? "" : keyword;
        Uri.Builder builder = Uri.parse("http://api.backend.example/account/search").buildUpon();
        builder.appendQueryParameter("keyword", keyword);
        builder.appendQueryParameter("cursor", String.valueOf(cursor));
        builder.appendQueryParameter("count", String.valueOf(count));
        String url = builder.build().toString();
        GsonRequest<UserData> gsonRequest = new GsonRequest<UserData>(0, url, null, UserData.class,
                new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(gsonRequest);
    }

    /**
     * 关注用户。
     * @param uid 被要关注的用户id。
     * @param callback
     */
    public void follow(String uid, final OperationCallback callback) {
        // Posts the target uid. The callback gets true only when the reply has a JSON boolean
        // "result" of true, and a parse error is logged and reported as false.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/follow").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = false;
                        try {
                            if (response.has("result")) {
                                isSuccess = response.getBoolean("result");
                            } else {
                                isSuccess = false;
                            }
                        } catch (JSONException ex) {
                            Logger.getInstance().error(ex);
                        }
                        if (callback != null) {
                            callback.onResponse(isSuccess);
                        }
                    }

                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 取消关注用户。
     * @param uid 要取消关注的用户id。
     * @param callback
     */
    public void unfollow(String uid, final OperationCallback callback) {
        // Same contract as follow on the unfollow path, except that a JSONException is printed as
        // a stack trace instead of going to Logger.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/unfollow").buildUpon();

        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(1, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean isSuccess = false;
                        try {
                            if (response.has("result")) {
                                isSuccess = response.getBoolean("result");
                            } else {
                                isSuccess = false;
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onResponse(isSuccess);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 查找已注册的微博好友
     * @param uids
     * @param callback
     */
    public void findUserByWeibo(String uids, final GetUserByWeiboOrPhoneCallback callback) {
        // Posts the uids string and expects a JSON array of user objects. Each object is
        // re-serialized and converted to LZUser with a new Gson instance. callback must be
        // non-null, since it is called without checks.
        Uri.Builder builder = Uri.parse("http://api.backend.example/social/weibo/find").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uids", uids);
        CanParseJsonArrayRequest<JSONArray> request = new CanParseJsonArrayRequest<JSONArray>(1,
                url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {
                    @Override
                    public void onResponse(
                            JSONArray response) {

                        // A null array leaves this list empty, so the callback then gets an empty
                        // list rather than null.
                        List<LZUser> users = new ArrayList<LZUser>();
                        if (response != null) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj;
                                try {
                                    obj = response.getJSONObject(i);
                                    String reString = obj.toString();
                                    Gson gson = new Gson();
                                    LZUser user = gson.fromJson(reString, LZUser.class);
                                    users.add(user);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onResponse(users);
                                }
                            }
                        }

                        callback.onResponse(users);
                    }
                }, new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.onErrorResponse(error);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 查找已注册的通讯录联系人
     * @param phones
     * @param callback
     */
    public void findUserByPhoneContact(String phones,
            final GetUserByWeiboOrPhoneCallback callback) {
        // Same as findUserByWeibo, but sends a phones string to the phone-contact path and parses
        // the returned array the same way.
        Uri.Builder builder = Uri.parse("http://api.backend.example/social/phone/find").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("phones", phones);
        CanParseJsonArrayRequest<JSONArray> request = new CanParseJsonArrayRequest<JSONArray>(1,
                url, params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {
                    @Override
                    public void onResponse(
                            JSONArray response) {

                        List<LZUser> users = new ArrayList<LZUser>();
                        if (response != null) {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj;
                                try {
                                    obj = response.getJSONObject(i);
                                    String reString = obj.toString();
                                    Gson gson = new Gson();
                                    LZUser user = gson.fromJson(reString, LZUser.class);
                                    users.add(user);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onResponse(users);
                                }
                            }
                        }

                        callback.onResponse(users);
                    }
                }, new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.onErrorResponse(error);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 获取赞该帖子的用户列表
     * @param pid 帖子id
     * @param cursor 当前返回列表的游标，用于分页。
     * @param callback
     */
    public void getLikerForPost(String pid, String cursor, final GetUserListCallback callback) {
        // Post likers: pid and cursor travel in the parameter map of a GET request, and callback
        // may be null.
        Uri.Builder builder = Uri.parse("http://api.backend.example/post/likers").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);
        params.put("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<UserData>(0, url, params,
                UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 获取赞该评论的用户列表
     * @param commentId 评论id
     * @param cursor 当前返回列表的游标，用于分页。
     * @param callback
     */
    public void getLikerForComment(String commentId, String cursor, final GetUserListCallback callback) {
        // Comment likers: the comment id is sent under the key "cid", with the cursor alongside,
        // in a GET parameter map.
        Uri.Builder builder = Uri.parse("http://api.backend.example/comment/likers").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("cid", commentId);
        params.put("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<UserData>(0, url, params,
                UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 将用户加入黑名单
     * @param uid 要加入黑名单的用户uid
     * @param callback
     */
    public void addBlacklist(String uid, final PostBlackCallback callback) {
        // Posts the uid. The callback flag is the blacklist state after the call: true only for a
        // boolean "result" of true, and false for a false or missing "result". Errors reach
        // onErrorResponse only when callback is non-null.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/blacklist/add").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(1, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        if (response.has("result")) {
                            boolean result = response.get("result").getAsBoolean();
                            if (result) {
                                if (callback != null) {
                                    callback.onBlackCallback(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onBlackCallback(false);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onBlackCallback(false);
                            }
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 将一个用户移除黑名单。
     * @param uid 要移出黑名单的用户uid。
     * @param callback
     */
    public void removeBlackList(String uid, final PostBlackCallback callback) {
        // Reports the opposite flag to addBlacklist, the same mapping as removeFromBlacklist: a
        // true "result" yields false, and a false or missing one yields true.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/blacklist/remove").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(1, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        if (response.has("result")) {
                            boolean result = response.get("result").getAsBoolean();
                            if (result) {
                                if (callback != null) {
                                    callback.onBlackCallback(false);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onBlackCallback(true);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onBlackCallback(true);
                            }
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 获取黑名单上的用户列表。
     * @param cursor 当前返回列表的游标，用于分页。
     * @param callback
     */
    public void getBlackList(String cursor, final GetUserListCallback callback) {
        // Blacklist page by cursor, with the cursor in the parameter map of a GET request and a
        // null-safe callback.
        Uri.Builder builder = Uri.parse("http://api.backend.example/relation/blacklist/list").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("cursor", cursor);
        GsonRequest<UserData> request = new GsonRequest<UserData>(0, url, params,
                UserData.class, new GsonRequest.LZSuccessListener<UserData>() {
                    @Override
                    public void onResponse(UserData result) {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) {
                            callback.onErrorResponse(error);
                        }
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * 获取启动图片
     */
    public void getLaunchImage() {
        // Requests a launch image sized Define.widthPx by Define.heightPx. If the reply has "url",
        // the image is downloaded; a reply without "url" and any error are ignored, so callers are
        // never told the outcome.
        Uri.Builder builder = Uri.parse("http://api.backend.example/app/launch_image").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("width", String.valueOf(Define.widthPx));
        params.put("height", String.valueOf(Define.heightPx));
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(0, url, params, JsonObject.class,
                new GsonRequest.LZSuccessListener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        if (response.has("url")) {
                            // This local url shadows the request URL of the enclosing method and
                            // holds the JSON element with the image address.
                            JsonElement url = response.get("url");
                            final String downloadUrl = url.getAsString();
                            // The download runs on its own thread so the response listener returns
                            // at once. The file name is fixed at "launchImage.jpg" under the app
                            // picture path, so each download writes the same file.
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    DownloadPicUtil.newDownLoadPic(downloadUrl, new StringBuilder(String.valueOf(ErCiYuanApp
                                            .getInstance().getPicPath())).append("launchImage.jpg").toString(), null);
                                }
                            };
                            thread.start();
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Callback of findUserByWeibo and findUserByPhoneContact. onResponse receives a list that may
     * be empty but is never null.
     */
    public interface GetUserByWeiboOrPhoneCallback {

        public void onResponse(List<LZUser> users);

        public void onErrorResponse(ErrorData errorData);
    }

    /**
     * The boolean is the blacklist state after the call, not whether the call succeeded.
     * addBlacklist and removeBlackList map the server result in opposite directions.
     */
    public interface PostBlackCallback {

        public void onBlackCallback(boolean result);

        public void onErrorResponse(ErrorData errorData);
    }

    /**
     * On success, infomation holds the profile values the caller passed to the sign-in method. On
     * error, both loginUser and infomation are null.
     */
    public interface PlatformSigninCallback {


        public void callback(ErrorData error, LZLoginUser loginUser, HashMap<String,String> infomation);
    }

    // ---- from erciyuan/User/manager/UserManager.java ----

	private LZLoginUser loginUser;

	public void setLoginUser(LZLoginUser loginUser)
	{
		this.loginUser = loginUser;
	}

	/**
	 * Records the user's followed-topic count on ErCiYuanApp, sends the "fillUserInfo" broadcast
	 * when the nickname is empty, and then writes the user to the disk cache.
	 */
	public void saveUser(LZUser user)
	{
		if (user != null)
		{
			ErCiYuanApp.getInstance().setFollowTopicCount(user.getTopicsCount());
			// An empty nickname broadcasts "fillUserInfo" with the user attached. The putExtra
			// overload used requires LZUser to be Parcelable or Serializable.
			if (TextUtils.isEmpty(user.getNickName()))
			{
				Intent intent = new Intent();
				intent.setAction("fillUserInfo");
				intent.putExtra("user", user);
				ErCiYuanApp.getInstance().sendBroadcast(intent);
			}
		}
		// This runs even when user is null. The active-activity count and the nickname broadcast
		// are skipped in that case.
		LoginUserDataSource.getInstance().saveCacheToDisk(user);
	}

	/**
	 * Fetches /account/get by uid through UrlBuilder, whose map is given to GsonRequest as the
	 * parameters. needAddLoginUserInfo matters only for the current user. The sign-in paths pass
	 * false and null, so for them the fetch only refreshes the cache.
	 */
	public void fetchUser(final long uid, final boolean needAddLoginUserInfo, final UserCallback callback)
	{
		UrlBuilder builder = new UrlBuilder().setPath("/account/get").addParam("uid", String.valueOf(uid)).build();
		// The "uid" preference defaults to -1, so no real uid matches when nobody is signed in.
		final boolean isCurrentUser = AppSettings.loadLongPreferenceByKey("uid", -1L) == uid;
		if (isCurrentUser)
		{
			// For the current user, the cached profile is delivered first and the network result
			// is delivered again later. With needAddLoginUserInfo set, the callback can get
			// onResponse twice.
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
						// Only the signed-in user's profile is written to the local cache. Other
						// users are passed to the callback unchanged.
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

	/**
	 * This reads the in-memory login user and falls back to the disk cache. The callback may
	 * receive null if neither holds a user.
	 */
	public void loadLoginUser(UserCallback callback)
	{
		LZUser user = LoginUserDataSource.getInstance().getLoginUser();
		if (user == null)
		{
			LoginUserDataSource.getInstance().loadCacheFromDisk();
			user = LoginUserDataSource.getInstance().getLoginUser();
		}
		if (callback != null)
		{
			callback.onResponse(user);
		}
	}

	//验证码登录
	public void signInWithCaptcha(String phone, String code, SigninCallback callback)
	{
		// Posts area code, phone and SMS code to a path under Define.REQUEST_BASEURL. callback
		// must be non-null, because both the success and error paths call it unchecked.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/captcha").buildUpon().build()
				.toString();
		Map<String, String> params = new HashMap<String, String>();
		// The area code is always "86". The phone number is sent as given.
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
						// The order matters here. fetchUser caches its result only when the "uid"
						// preference equals this id, and the sign-in info is written before that
						// call. The fetch refreshes the profile in the background and has no
						// callback.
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

	//验证码注册登录
	public void signUpWithCaptcha(String phone, String code, SigninCallback callback)
	{
		// Signs up with the SMS code. The reply is an LZLoginUser, so the new account's sign-in
		// info and user are stored as soon as the call succeeds.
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
						// Same sequence as captcha sign-in: store token, id and expiry, cache the
						// user, refresh the profile, then report success.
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
		// Password sign-in under Define.REQUEST_BASEURL with device parameters. signInByPhone, by
		// contrast, uses a fixed URL and sends no device details.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/mobile").buildUpon().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("area_code", "86");
		params.put("phone", phone);
		params.put("password", psw);

		// putDeviceParams adds only "uuid" and "device_name", so it cannot overwrite the phone or
		// password entries put above.
		putDeviceParams(params);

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
						// Same sequence as captcha sign-in: store token, id and expiry, cache the
						// user, refresh the profile, then report success.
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
	 * Adds the device to a sign-in request: "uuid" is the telephony id, else the Wi-Fi MAC address,
	 * and is left out when both fail or come back empty (any exception, such as the
	 * SecurityException getDeviceId throws without phone-state permission, counts as a failure);
	 * "device_name" is Build.MODEL when it is non-empty.
	 */
	private static void putDeviceParams(Map<String, String> params)
	{
		// deviceUuid starts as "", and getDeviceId may return null. TextUtils.isEmpty treats both
		// as missing, so the Wi-Fi fallback runs in either case.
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
				// getConnectionInfo and getMacAddress are each checked for null before the address
				// is used, so a missing Wi-Fi state leaves deviceUuid unchanged.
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

		// Build.MODEL is sent only when TextUtils.isEmpty says it is non-empty, so an empty model
		// name adds no "device_name" key.
		if (!TextUtils.isEmpty(Build.MODEL))
		{
			params.put("device_name", Build.MODEL);
		}
	}

	public void signInWithWeibo(final String avatarUrl, final String gender, String des, final String username, String weiboId, String accessToken, final ThirdPartySigninCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/sina_weibo").buildUpon().toString();
		Map<String, String> params = new HashMap<>();
		// Each provider uses its own parameter names: weibo_token and weibo_uid here, token and
		// open_id for QQ, access_token and open_id for WeChat.
		params.put("weibo_token", accessToken);
		params.put("weibo_uid", weiboId);

		// Device parameters join the request map. The profile map built next never leaves the
		// device and is only handed back through the callback.
		putDeviceParams(params);

		// These profile fields are not sent to the server. They are handed back with the login
		// result, and the map is null on error.
		final HashMap<String, String> map = new HashMap<>();
		map.put("avatarUrl", avatarUrl);
		map.put("gender", gender);
		map.put("des", des);
		map.put("username", username);

		postThirdPartySignin(url, params, map, callback);
	}

	/**
	 * QQ sign-in sends "token" and "open_id" plus the device parameters, then completes through
	 * postThirdPartySignin like Weibo and WeChat.
	 */
	public void signInWithQq(final String avatarUrl, final String gender, final String username, String openId, String accessToken, final ThirdPartySigninCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/qq").buildUpon().toString();
		Map<String, String> params = new HashMap<>();
		params.put("token", accessToken);
		params.put("open_id", openId);

		putDeviceParams(params);

		// The QQ profile map has no "des" entry, unlike the Weibo one.
		final HashMap<String, String> map = new HashMap<>();
		map.put("avatarUrl", avatarUrl);
		map.put("gender", gender);
		map.put("username", username);
		postThirdPartySignin(url, params, map, callback);
	}

	/**
	 * WeChat sign-in sends "access_token" and "open_id" plus the device parameters. Its profile
	 * map has the same three keys as QQ's.
	 */
	public void signInWithWechat(final String avatarUrl, final String gender, final String username, String openId, String accessToken, final ThirdPartySigninCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/signin/wechat").buildUpon().toString();
		Map<String, String> params = new HashMap<>();
		params.put("access_token", accessToken);
		params.put("open_id", openId);

		putDeviceParams(params);

		// The WeChat profile map has no "des" entry, unlike the Weibo one.
		final HashMap<String, String> map = new HashMap<>();
		map.put("avatarUrl", avatarUrl);
		map.put("gender", gender);
		map.put("username", username);
		postThirdPartySignin(url, params, map, callback);
	}

	/**
	 * The Weibo, QQ and WeChat sign-ins end alike: the token is saved, the user stored and fetched,
	 * and the callback gets the login with the profile map.
	 */
	private void postThirdPartySignin(String url, Map<String, String> params, final HashMap<String, String> map, final ThirdPartySigninCallback callback)
	{
		RequestManager.addToRequestQueue(
				new GsonRequest(Request.Method.POST, url, params, LZLoginUser.class, new GsonRequest.LZSuccessListener<LZLoginUser>()
				{
					@Override
					public void onResponse(LZLoginUser loginUser)
					{
						// The token, id and expiry are saved before saveUser and fetchUser, so the
						// background fetch finds this uid in the "uid" setting it compares
						// against.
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
	 * On success, errorData is null and map holds the profile fields given to the sign-in call. On
	 * error, loginUser and map are both null.
	 */
	public interface ThirdPartySigninCallback
	{
		void callback(ErrorData errorData, LZLoginUser loginUser, HashMap<String, String> map);
	}

	/**
	 * Same empty-parameter POST as signout, but under Define.REQUEST_BASEURL and with a
	 * SignOutCallback. No local login state is cleared here.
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

			// The response body is ignored. Any non-error reply counts as a successful sign-out,
			// and callback must be non-null.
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

	/**
	 * A null errorData means the sign-out request received a non-error reply.
	 */
	public interface SignOutCallback
	{
		void callback(ErrorData errorData);
	}

	/**
	 * Same lookup as loadLoginUser, but returned directly. The result is null when no user is
	 * cached in memory or on disk.
	 */
	public LZUser getLoginUser()
	{
		// Unlike getCurrentUser, this falls back to loading the disk cache, so a user saved in an
		// earlier session is found here.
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
		// This call blocks for up to 30 s. Volley delivers responses on the main thread by
		// default, so calling it from that thread waits out the full timeout.
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		// The base parameters are merged into the query string by hand, because a plain
		// JsonObjectRequest is used here instead of GsonRequest.
		Map param = GsonRequest.getBaseParams(null);
		// getBaseParams(null) supplies the shared request parameters, and uid is added to that
		// returned map before it is encoded into the URL.
		param.put("uid", String.valueOf(uid));
		String accountGet = Define.REQUEST_BASEURL + "/account/get";
		accountGet = UrlUtil.createQueryUrl(accountGet, param);
		// The (JSONObject) null cast selects the JsonObjectRequest constructor with a JSONObject
		// body, so no body is sent. future serves as both listener and error listener, so either
		// outcome completes future.get.
		RequestManager.addToRequestQueue(new JsonObjectRequest(Request.Method.GET, accountGet, (JSONObject) null, future, future), accountGet);
		try
		{
			// A timeout, an interruption, a request error or a parse failure all return null. An
			// error body recognised by ErrorCodeTable also returns null.
			JSONObject object = future.get(30L, TimeUnit.SECONDS);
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

	/**
	 * The result is passed through without caching, even when it is the signed-in user.
	 */
	public void fetchUserByNickname(String nickname, final UserCallback callback)
	{
		// Builds the nickname query through UrlBuilder and calls back with the user, or with the
		// error, only when callback is non-null.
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

	public void updateProfile(LZUser user, final OperationCallback callback)
	{
		// Posts the profile fields of user to the update path under Define.REQUEST_BASEURL. user
		// must be non-null, and callback may be null.
		final String url = Uri.parse(Define.REQUEST_BASEURL + "/account/profile/update").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();

		if (!TextUtils.isEmpty(user.getNickName()))
		{
			params.put("nickname", user.getNickName());
		}
		if (!TextUtils.isEmpty(user.getAvatarUrl()))
		{
			params.put("avatar_url", user.getAvatarUrl());
		}
		if (!TextUtils.isEmpty(user.getGender()))
		{
			params.put("gender", user.getGender());
		}
		if (!TextUtils.isEmpty(user.getCoverUrl()))
		{
			params.put("cover_url", user.getCoverUrl());
		}
		// Signature is the only field sent even when empty, so an empty value reaches the server.
		// Other empty fields are left out of the request.
		if (!TextUtils.isEmpty(user.getSignature()))
		{
			params.put("signature", user.getSignature());
		}
		else
		{
			params.put("signature", "");
		}
		if (!TextUtils.isEmpty(user.getHonmei()))
		{
			params.put("honmei", user.getHonmei());
		}
		if (!TextUtils.isEmpty(user.getAttributes()))
		{
			params.put("attributes", user.getAttributes());
		}
		if (!TextUtils.isEmpty(user.getSkills()))
		{
			params.put("skills", user.getSkills());
		}
		if (!TextUtils.isEmpty(user.getConstellation()))
		{
			params.put("constellation", user.getConstellation());
		}
		if (!TextUtils.isEmpty(user.getBloodType()))
		{
			params.put("blood_type", user.getBloodType());
		}

		if (!TextUtils.isEmpty(user.getLocation()))
		{
			params.put("location", user.getLocation());
		}
		if (!TextUtils.isEmpty(user.getSchool()))
		{
			params.put("school", user.getSchool());
		}
		if (!TextUtils.isEmpty(user.getCommunity()))
		{
			params.put("community", user.getCommunity());
		}
		// An age of 0 is treated as unset and not sent.
		if (user.getAge() != 0)
		{
			params.put("age", String.valueOf(user.getAge()));
		}
		if (!TextUtils.isEmpty(user.getBirthday()))
		{
			params.put("birthday", user.getBirthday());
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
				// success starts false, so only a JSON boolean "result" of true turns a non-error
				// reply into a reported success.
				boolean success = false;
				try
				{
					// A missing "result" reports false. A non-boolean "result" also reports false,
					// after the JSONException is logged.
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


	/** A page of users; screens implement the form they use (the others pass the answer on). */
	public interface UserDataCallback
	{
		/**
		 * onErrorResponse forwards to onError, whose default does nothing, so an implementer that
		 * overrides neither drops errors silently.
		 */
		default void onErrorResponse(ErrorData errorData) {
			onError(errorData);
		}

		default void onError(ErrorData errorData) {
		}

		/**
		 * A page flows onResponse, then onSuccess, then onResult. Overriding any one level catches
		 * it as long as the levels above it keep their defaults.
		 */
		default void onResponse(UserData userData) {
			onSuccess(userData);
		}

		default void onSuccess(UserData userData) {
			onResult(userData);
		}

		default void onResult(UserData userData) {
		}
	}

	/**
	 * back is passed as both the success and the error listener, so BaseResponseCallBack must
	 * serve as both. No count is sent, unlike the long-uid overload.
	 */
	public void getFollowers(String uid, String cursor, final BaseResponseCallBack<UserData> back)
	{
		UrlBuilder builder = new UrlBuilder().setPath("/relation/followers").build();
		builder.addParam("uid", uid);
		builder.addParam("cursor", cursor);
		RequestManager.addToRequestQueue(new GsonRequest<UserData>(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, back, back));

	}

	/**
	 * count is sent as given, alongside the cursor.
	 */
	public void getTopicFollowers(long tid, String cursor, int count, final BaseResponseCallBack<UserData> back)
	{
		UrlBuilder builder = new UrlBuilder().setPath("/topic/followers").addParam("tid",
				String.valueOf(tid)).addParam("cursor", cursor).addParam("count", String.valueOf(count)).build();
		RequestManager.addToRequestQueue(new GsonRequest<UserData>(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, back, back));

	}

	public void getFollowees(long uid, String cursor, int count, final BaseResponseCallBack<UserData> back)
	{
		// The uid, cursor and count are written into the URL itself, which is why the request's
		// parameter map is null.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/relation/followees").buildUpon().appendQueryParameter("uid", String.valueOf(uid)).appendQueryParameter(
				"cursor", cursor).appendQueryParameter("count", String.valueOf(count)).build().toString();
		RequestManager.addToRequestQueue(new GsonRequest<UserData>(Request.Method.GET, url, (Map) null, UserData.class, back, back));
	}

	public void searchUsers(String search, String cursor, final UserDataCallback callback)
	{
		// Search goes to /search/user with "query" and "cursor" in the URL, and no count is sent.
		// callback may be null.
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
		// The follow request under Define.REQUEST_BASEURL: only a JSON boolean "result" of true
		// reports success, and a parse error is logged as false.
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
		// The unfollow request under Define.REQUEST_BASEURL with the same result mapping as
		// followUser. A JSONException is printed and reported as false.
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

	public void searchUsers(String search, String cursor, final UserListCallback callback) {
		// Adapts a UserListCallback to a UserDataCallback. The page goes to
		// UserListCallback.onResponse(UserData), which extracts the user list. callback must be
		// non-null.
		searchUsers(search, cursor, new UserDataCallback() {
			@Override
			public void onResponse(UserData userData) {
				callback.onResponse(userData);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				callback.onErrorResponse(errorData);
			}
		});
	}

	/** A list of users; screens implement the form they use (the others pass the answer on). */
	public interface UserListCallback
	{
		/**
		 * Trace: onResponse(list) with three users calls onSucceed(null, list), then
		 * onSuccess(false, null), then callback(null, null). An implementer of callback alone
		 * therefore gets no data for list answers.
		 */
		default void onResponse(List<LZUser> users) {
			onSucceed(null, users);
		}

		/** A page of users. */
		default void onResponse(UserData userData) {
			// A page calls onSucceed(page, page.getUserList()) and ends in callback(page, null). A
			// null page ends in callback(null, null).
			onSucceed(userData, userData == null ? null : userData.getUserList());
		}

		default void onSucceed(UserData userData, List<LZUser> userList) {
			onSuccess(false, userData);
		}

		default void onSuccess(boolean hasError, UserData data) {
			if (!hasError) {
				callback(data, null);
			}
		}

		default void callback(UserData userData, Exception error) {
		}

		/**
		 * Example: an ErrorData whose first error has code 12 calls onError(12), while a null
		 * ErrorData or an empty error list gives 500. onSuccess(true, null) does nothing by
		 * default, and callback then receives an Exception with getErrorMsg, or "error" when
		 * errorData is null.
		 */
		default void onErrorResponse(ErrorData errorData) {
			int code = errorData != null && errorData.getErrors() != null && !errorData.getErrors().isEmpty()
					? errorData.getErrors().get(0).getCode() : 500;
			onError(code);
			onSuccess(true, null);
			callback(null, new Exception(errorData == null ? "error" : errorData.getErrorMsg()));
		}

		default void onError(int errorCode) {
		}
	}

	//微博分享好友
	public void findUsersByWeibo(String uids, final UserListCallback callback)
	{
		// Posts the uids string under Define.REQUEST_BASEURL and hands the parsed users to the
		// List overload of UserListCallback.onResponse.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/social/weibo/find").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("uids", uids);

		// The raw listener type delivers an Object, hence the cast to JSONArray in onResponse.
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
				// A null array delivers an empty list. The callback must be non-null, because it
				// is called without a check.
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

	//手机通讯录分享好友
	public void findUsersByPhone(String phones, final UserListCallback callback)
	{
		// Posts the phones string under Define.REQUEST_BASEURL and parses the returned array
		// exactly as findUsersByWeibo does.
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
		// Blacklist addition under Define.REQUEST_BASEURL. The flag reports the state after the
		// call, and callback may be null.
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
				// A missing "result" is reported the same as a false one.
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
		// Posts the uid to the removal path under Define.REQUEST_BASEURL. callback may be null on
		// both paths.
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

			// The callback flag gives the blacklist state after the call, so this is the reverse
			// of addToBlacklist. A true result reports false (no longer blacklisted), and a false
			// or missing result reports true.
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

	//黑名单列表
	public void getBlacklist(String cursor, final BaseResponseCallBack<UserData> back)
	{
		// Blacklist page through UrlBuilder, with back as both listener and error listener and the
		// cursor added after build().
		UrlBuilder builder = new UrlBuilder().setPath("/relation/blacklist/list").build();
		builder.addParam("cursor", cursor);
		RequestManager.addToRequestQueue(new GsonRequest(Request.Method.GET, builder.getUrl(), builder.getMap(), UserData.class, back, back), builder.getUrl());
	}

	/**
	 * result is the review flag that checkReviewState has just stored on ErCiYuanApp, or its
	 * current value when the reply lacks "result".
	 */
	public interface GetReviewStateCallback
	{
		void onReviewCallback(boolean result);

		void onErrorResponse(ErrorData errorData);
	}

	/**
	 * Sends the app version name and stores the answer with setInReview before the callback runs,
	 * so later isInReview reads match what was reported.
	 */
	public void checkReviewState(final GetReviewStateCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/app/review_state").buildUpon().build().toString();
		Map<String, String> params = new HashMap<>();
		params.put("version", VersionUtil.getAppVersionName());

		GsonRequest gsonRequest = new GsonRequest(Request.Method.GET, url, params, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>()
		{
			@Override
			public void onResponse(JsonObject jsonObject)
			{
				handleJson(jsonObject);
			}

			private void handleJson(JsonObject data)
			{
				if (data != null && data.has("result"))
				{
					// Only a result whose string form is exactly "false" clears the flag. "true"
					// or any other value sets it to true.
					boolean result = data.get("result").getAsString().equals("false");
					// Here result is true when the server said "false", so this branch clears the
					// flag. For example, a JSON boolean false reads as "false" and lands here.
					if (result)
					{
						ErCiYuanApp.getInstance().setInReview(false);
						if (callback != null)
						{
							callback.onReviewCallback(false);
						}
					}
					else
					{
						ErCiYuanApp.getInstance().setInReview(true);
						if (callback != null)
						{
							callback.onReviewCallback(true);
						}
					}
				}
				else
				{
					// If data is null or has no "result", the flag is left unchanged and its
					// current value is reported.
					if (callback != null)
					{
						callback.onReviewCallback(ErCiYuanApp.getInstance().isInReview());
					}
				}

			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{
				// A network or server error always clears the flag, and does not keep the value
				// last known.
				ErCiYuanApp.getInstance().setInReview(false);
				if (callback != null)
				{
					callback.onErrorResponse(errorData);
				}
			}
		});

		// A 5000 ms timeout, and a retry count of -1 leaves Volley's DefaultRetryPolicy no
		// attempts, so the check is sent once and fails after 5 s at most.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, -1, 1.0F));

		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	/**
	 * GETs the resource versions with an empty parameter map and saves a newer expression version
	 * number. Errors and null replies are ignored, and nothing is reported to callers.
	 */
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
					// The stored expression version defaults to 0, so any positive server version
					// counts as newer on first run.
					int originExpressionVersion = AppSettings.loadIntegerPreferenceByKey("expressionVersion", 0);
					// The stored version is updated only when the server's is strictly greater. An
					// equal or lower version changes nothing.
					if (version.getExpression() > originExpressionVersion)
					{
						ErCiYuanApp.getInstance().setAppInBackground(true);
						AppSettings.saveIntegerPreferenceByKey("expressionVersion", version.getExpression());
					}
				}
			}
		}, new GsonRequest.LZErrorListener()
		{
			@Override
			public void onErrorResponse(ErrorData errorData)
			{

			}
		}), url);
	}

	/**
	 * Carries the raw "result" text for checkPhoneExists, resetPassword, updatePhone and similar
	 * calls; the caller interprets it.
	 */
	public interface StringCallback
	{
		void onErrorResponse(ErrorData err);

		void onResponse(String s);
	}

	/**
	 * A GET with area code "86" and the phone in CustomJsonObjectRequest's parameters. callback
	 * must be non-null, since both paths call it without a check.
	 */
	public void checkPhoneExists(String phoneNumber, final StringCallback callback)
	{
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
					// The raw "result" string is passed through. If "result" is missing, the
					// callback gets nothing at all.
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

	/**
	 * verifyUsed is sent as given and its value is not checked here. callback may be null on every
	 * path.
	 */
	public void sendSmsCode(final String areaCode, final String phone, String verifyUsed, final OperationCallback callback)
	{
		String url = Uri.parse(Define.REQUEST_BASEURL + "/auth/send_sms_code").buildUpon().build().toString();
		Map<String, String> map = new HashMap<>();
		map.put("area_code", areaCode);
		map.put("phone", phone);
		map.put("verify_used", verifyUsed);
		// The map is built first, but an empty area code, phone or verifyUsed returns before any
		// request is made. The callback is not called in that case.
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
				if (null == callback)
				{
					return;
				}
				// A null response or a missing "result" reports false. A null callback means
				// nothing is reported.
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
		// Parameter signing is turned on for this POST only.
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
		// Posts access_token and the new password. callback must be non-null, because both the
		// result and the error are delivered to it unchecked.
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
					// A missing or non-boolean "result" reports false, not an error.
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
		// Updates avatar, nickname and gender while sending the access token, and reports through
		// PasswordCallback.onPasswordResul. callback must be non-null.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/account/profile/update").buildUpon().build().toString();
		Map<String, String> params = new HashMap<String, String>();
		// Only null arguments are left out. Empty strings are still sent, unlike updateProfile,
		// which skips empty values.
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
					// The string form is parsed with Boolean.parseBoolean, so only "true" in any
					// case counts as success. A missing "result" means no callback.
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
	 * Shared by createPassword and updateProfileInfo. isSuccess reflects the parsed "result", and
	 * onErrorResponse carries request failures.
	 */
	public interface PasswordCallback
	{
		void onPasswordResul(boolean isSuccess);

		void onErrorResponse(ErrorData errorData);
	}

	public void resetPassword(String phoneNumber, String newPassword, String code, final StringCallback callback)
	{
		// Posts phone with area code "86", the SMS code and the new password. The
		// ChangePasswordCallbcak overload below turns the raw result text into a boolean.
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
					// The raw "result" string goes to the caller. If it is missing, no callback
					// happens.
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
		// Posts the new phone with area code "86", its SMS code and the access token. callback
		// must be non-null.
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
					// The raw "result" string goes to the caller. If it is missing, no callback
					// happens.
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
		// Posts only the access token and hands the raw "result" text to
		// LoginNetLoadData.TryCreateCallback, which must be non-null.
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
					// The raw "result" string goes to the caller. If it is missing, no callback
					// happens.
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

	/**
	 * onError has an empty default, so implementers that override only onChangePasswordCallback
	 * never see failures.
	 */
	public interface ChangePasswordCallbcak
	{
		void onChangePasswordCallback(boolean b);

		default void onError(ErrorData errorData) {
		}
	}

	/** A user, or a list of users; screens implement the form they use. */
	public interface UserCallback
	{
		/**
		 * Only onErrorResponse is abstract. Both onResponse overloads default to doing nothing, so
		 * whichever form a screen leaves unimplemented is silently dropped.
		 */
		void onErrorResponse(ErrorData errorData);

		default void onResponse(LZUser user) {
		}

		default void onResponse(List<LZUser> users) {
		}
	}

    // ---- the forms other screens call ----

    /** The logged-in user as stored on the device (null when no one is logged in). */
    public LZUser getCurrentUser() {
        // Reads only the in-memory login user and never loads the disk cache, so it can return
        // null while a user is still stored on disk.
        return LoginUserDataSource.getInstance().getLoginUser();
    }

    /**
     * Listener for requestCurrentUser and the methods that wrap it, which report one user or one
     * error.
     */
    public interface UserListener {
        void onResponse(LZUser user);

        void onErrorResponse(ErrorData errorData);
    }

    /**
     * Failure-only callback: requestUserError calls it on errors and never on success.
     */
    public interface UserErrorCallback {
        void onError(ErrorData error);
    }

    /**
     * Same two methods as UserListener. fetchCurrentUser forwards each call unchanged.
     */
    public interface UserCallback2 {
        void onResponse(LZUser user);

        void onErrorResponse(ErrorData errorData);
    }

    /**
     * Redeclaring onResponse(LZUser) without a body makes it abstract again here, so implementers
     * must supply it as well as onErrorResponse.
     */
    public interface UserInfoCallback extends UserCallback {
        void onResponse(LZUser user);

        void onErrorResponse(ErrorData errorData);
    }

    /**
     * When succeed is false the fetch failed, and me is the in-memory user, possibly null.
     */
    public interface FetchMeCallback {
        void onFetchedMe(LZUser me, boolean succeed);
    }

    /**
     * Adapter target for login: exactly one of the two methods is called per sign-in attempt.
     */
    public interface LoginCallback {
        void onLoginCallback(LZLoginUser user);

        void onError(ErrorData errorData);
    }

    /**
     * Adapter target for register and registerWithCode. onRegisterCallback is always given true,
     * because failures go to onError.
     */
    public interface RegisterCallback {
        void onRegisterCallback(boolean success);

        void onError(ErrorData errorData);
    }

    /**
     * Adapter target for updateUserProfile: the boolean is the parsed "result" of the update.
     */
    public interface UpdateUserProfileCallback {
        void onUpdateUserProfileCallback(boolean success);

        void onError(ErrorData errorData);
    }

    /** Told whether a user is logged in. */
    public interface CheckLoginCallback {
        /**
         * isLogin comes straight from checkLogin's synchronous test.
         */
        void onCheckLogin(boolean isLogin);
    }

    /** The login user of the device, fetched anew from the server (stored when it comes). */
    private void fetchLoginUserFromServer(final GetUserInfoCallback callback) {
        // With no in-memory user, this reports an ErrorData holding one LZError with code 20201
        // and returns without a request, so callback must be non-null on that path. Otherwise it
        // calls loadUserInfo(long) with that user's id.
        LZUser user = getCurrentUser();
        if (user == null) {
            List<LZError> errors = new ArrayList<LZError>();
            errors.add(new LZError(20201, "not signed in"));
            callback.onErrorResponse(new ErrorData(errors));
            return;
        }
        loadUserInfo(user.getId(), callback);
    }

    /**
     * Each successful reply is saved again with saveLoginUserInfo, even when loadUserInfo already
     * stored it, and is then passed to listener, which must be non-null.
     */
    public void requestCurrentUser(final UserListener listener) {
        fetchLoginUserFromServer(new GetUserInfoCallback() {
            @Override
            public void onResponse(LZUser loginUser) {
                saveLoginUserInfo(loginUser);
                listener.onResponse(loginUser);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                listener.onErrorResponse(errorData);
            }
        });
    }

    /**
     * Another name for requestCurrentUser with the same listener contract.
     */
    public void requestUser(UserListener listener) {
        requestCurrentUser(listener);
    }

    /** Fetches the login user and tells only a failure. */
    public void requestUserError(final UserErrorCallback callback) {
        // The success result is discarded here, but requestCurrentUser has still saved it to the
        // login cache.
        requestCurrentUser(new UserListener() {
            @Override
            public void onResponse(LZUser user) {
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onError(errorData);
            }
        });
    }

    /**
     * Bridges UserListener to UserCallback2 by forwarding both methods unchanged.
     */
    public void fetchCurrentUser(final UserCallback2 callback) {
        requestCurrentUser(new UserListener() {
            @Override
            public void onResponse(LZUser user) {
                callback.onResponse(user);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        });
    }

    /** The login user, fetched anew from the server. */
    public void getCurrentUser(UserCallback2 callback) {
        // Despite sharing a name with the no-argument getCurrentUser, this overload goes to the
        // network through fetchCurrentUser.
        fetchCurrentUser(callback);
    }

    /**
     * Another name for fetchCurrentUser.
     */
    public void fetchLoginUser(UserCallback2 callback) {
        fetchCurrentUser(callback);
    }

    /**
     * Example: signed in but offline, the request fails and the callback gets (in-memory user,
     * false). With no user in memory, fetchLoginUserFromServer fails at once and the callback gets
     * (null, false).
     */
    public void fetchMe(final FetchMeCallback callback) {
        requestCurrentUser(new UserListener() {
            @Override
            public void onResponse(LZUser user) {
                callback.onFetchedMe(user, true);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onFetchedMe(getCurrentUser(), false);
            }
        });
    }

    /**
     * Logged in means both an in-memory user and a non-null "access_token" preference. The
     * callback runs synchronously, and a user kept only on disk counts as logged out until the
     * cache is loaded.
     */
    public void checkLogin(CheckLoginCallback callback) {
        callback.onCheckLogin(getCurrentUser() != null && AppSettings.loadStringPreferenceByKey("access_token", null) != null);
    }

    /** A user by nickname. */
    public void getUserInfo(String nickname, final UserCallback2 callback) {
        // Looks the user up by nickname through loadUserInfo(String), so the result is not cached.
        // callback must be non-null.
        loadUserInfo(nickname, new GetUserInfoCallback() {
            @Override
            public void onResponse(LZUser loginUser) {
                callback.onResponse(loginUser);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        });
    }

    /**
     * Goes through signInByPhone, which uses a fixed URL and sends no device parameters, unlike
     * signInWithMobile.
     */
    public void login(String phone, String password, final LoginCallback callback) {
        signInByPhone(phone, password, new SigninCallback() {
            @Override
            public void callback(ErrorData error, LZLoginUser user) {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onLoginCallback(user);
                }
            }
        });
    }

    /**
     * Passes a null nickname, so signupByPhone leaves it out. Success is reported as
     * onRegisterCallback(true).
     */
    public void register(String phone, String password, final RegisterCallback callback) {
        signupByPhone(phone, password, null, new SignupCallback() {
            @Override
            public void callback(ErrorData error) {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onRegisterCallback(true);
                }
            }
        });
    }

    /** Signs up with the phone, its SMS code and a password (nickname may be null). */
    public void registerWithCode(String phone, String password, String nickname, String code, final RegisterCallback callback) {
        // Unlike signupByPhone, this sends the SMS code and parses the reply as LZLoginUser,
        // saving the sign-in info and user when the reply carries a user. onRegisterCallback(true)
        // is called even when it does not.
        Map<String, String> params = new HashMap<String, String>();
        params.put("area_code", "86");
        params.put("phone", phone);
        params.put("password", password);
        params.put("code", code);
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        String url = Define.REQUEST_BASEURL + "/auth/signup/mobile";
        RequestManager.addToRequestQueue(new GsonRequest<LZLoginUser>(1, url, params, LZLoginUser.class,
                new GsonRequest.LZSuccessListener<LZLoginUser>() {
                    @Override
                    public void onResponse(LZLoginUser response) {
                        if (response != null && response.getUser() != null) {
                            AppSettings.saveUserSigninInfo(response.getToken(), response.getUser().getId(), response.getExpireIn());
                            saveLoginUserInfo(response.getUser());
                        }
                        callback.onRegisterCallback(true);
                    }
                }, new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        callback.onError(error);
                    }
                }), url);
    }

    /**
     * Boolean.parseBoolean maps "true" in any letter case to true, and anything else, including
     * null, to false.
     */
    public void resetPassword(String phone, String newPassword, String code, final ChangePasswordCallbcak callback) {
        resetPassword(phone, newPassword, code, new StringCallback() {
            @Override
            public void onResponse(String result) {
                callback.onChangePasswordCallback(Boolean.parseBoolean(result));
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onError(errorData);
            }
        });
    }

    /** Sends an SMS code to the phone; verifyUsed "1" for a sign-up, "0" for a password reset. */
    public void sendVerifyCode(String areaCode, String phone, String verifyUsed, final SmsCodeManager.SendCodeCallback callback) {
        // When sendSmsCode returns early for an empty argument, neither method of callback is
        // called. A null callback is tolerated here.
        sendSmsCode(areaCode, phone, verifyUsed, new OperationCallback() {
            @Override
            public void onResponse(boolean isSuccess) {
                if (callback != null) {
                    callback.sendSMSCodeCallback(isSuccess);
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onError(errorData);
                }
            }
        });
    }

    /** Changes the login user's nickname and/or gender (a null value is left as it is). */
    public void updateUserProfile(String nickname, String gender, final UpdateUserProfileCallback callback) {
        // Avatar and cover are passed as null and therefore left out. The stored signature is
        // passed along because updateUserInfo always puts one; with no in-memory user it is null.
        // callback must be non-null.
        LZUser user = getCurrentUser();
        updateUserInfo(nickname, user == null ? null : user.getSignature(), null, null, gender, new OperationCallback() {
            @Override
            public void onResponse(boolean isSuccess) {
                callback.onUpdateUserProfileCallback(isSuccess);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onError(errorData);
            }
        });
    }

    /**
     * After the call, onBlackCallback(true) means the user is blacklisted.
     */
    public void block(String uid, PostBlackCallback callback) {
        addToBlacklist(uid, callback);
    }

    /**
     * After the call, onBlackCallback(false) means the user is no longer blacklisted.
     */
    public void unblock(String uid, PostBlackCallback callback) {
        removeFromBlacklist(uid, callback);
    }

    /**
     * Adapts UserDataCallback to GetUserListCallback. Both calls then run through
     * UserDataCallback's default chain unless the implementer overrides them.
     */
    private GetUserListCallback toUserListCallback(final UserDataCallback callback) {
        return new GetUserListCallback() {
            @Override
            public void onResponse(UserData userData) {
                callback.onResponse(userData);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        };
    }

    /**
     * Post likers are delivered through the adapter, so callback must be non-null once a reply
     * arrives.
     */
    public void getNewsLikers(String pid, String cursor, UserDataCallback callback) {
        getLikerForPost(pid, cursor, toUserListCallback(callback));
    }

    /**
     * Comment likers, with the id sent as "cid" by getLikerForComment.
     */
    public void getCommentLikers(String commentId, String cursor, UserDataCallback callback) {
        getLikerForComment(commentId, cursor, toUserListCallback(callback));
    }

    /** The users the user follows, a page of count from the cursor. */
    public void getFollowingUsers(String uid, String cursor, int count, final BaseResponseCallBack<UserData> callback) {
        // Followees page through UrlBuilder, with cursor and count added after build() and
        // callback as both listener and error listener.
        UrlBuilder builder = new UrlBuilder().setPath("/relation/followees").build();
        builder.addParam("uid", uid);
        builder.addParam("cursor", cursor);
        builder.addParam("count", String.valueOf(count));
        RequestManager.addToRequestQueue(new GsonRequest<UserData>(0, builder.getUrl(), builder.getMap(), UserData.class,
                callback, callback), builder.getUrl());
    }

    /**
     * The list goes straight to UserCallback.onResponse(List), skipping UserListCallback's default
     * chain. Errors go to onErrorResponse.
     */
    private UserListCallback toUserListCallback(final UserCallback callback) {
        return new UserListCallback() {
            @Override
            public void onResponse(List<LZUser> users) {
                callback.onResponse(users);
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                callback.onErrorResponse(errorData);
            }
        };
    }

    /**
     * Phone-contact lookup with results delivered to UserCallback's list form.
     */
    public void getUsersByPhones(String phones, UserCallback callback) {
        findUsersByPhone(phones, toUserListCallback(callback));
    }

    /**
     * Weibo lookup with results delivered to UserCallback's list form.
     */
    public void getUsersByWeiboIds(String uids, UserCallback callback) {
        findUsersByWeibo(uids, toUserListCallback(callback));
    }

    /** A ranking of users ("vip", "active", "bigman"). */
    private void loadRank(String type, BaseResponseCallBack<LZUser[]> callback) {
        // type is appended to the path as given; for example, "vip" gives /ranking/user/vip. The
        // reply is parsed as an array of users.
        UrlBuilder builder = new UrlBuilder().setPath("/ranking/user/" + type).build();
        RequestManager.addToRequestQueue(new GsonRequest<LZUser[]>(0, builder.getUrl(), builder.getMap(), LZUser[].class,
                callback, callback), builder.getUrl());
    }

    /**
     * VIP ranking through loadRank.
     */
    public void loadVipRank(BaseResponseCallBack<LZUser[]> callback) {
        loadRank("vip", callback);
    }

    /**
     * Active-user ranking through loadRank.
     */
    public void loadActiveRank(BaseResponseCallBack<LZUser[]> callback) {
        loadRank("active", callback);
    }

    /**
     * The "bigman" ranking through loadRank.
     */
    public void loadBigManRank(BaseResponseCallBack<LZUser[]> callback) {
        loadRank("bigman", callback);
    }
}
