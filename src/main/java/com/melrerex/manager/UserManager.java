package com.melrerex.manager;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrerex.api.CanParseJsonArrayRequest;
import com.melrerex.api.CustomJsonObjectRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.RequestManager;
import com.melrerex.data.ErrorData;
import com.melrerex.data.LoginUserDataSource;
import com.melrerex.data.UserData;
import com.melrerex.define.AppSettings;
import com.melrerex.define.Define;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.model.LZError;
import com.melrerex.model.LZLoginUser;
import com.melrerex.model.LZUser;
import com.melrerex.util.DownloadPicUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseManager {

    private static UserManager mInstance = null;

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

    public void signIn(final String email, final String username, final String password,
            final SigninCallback callback) {
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signin").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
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
        Uri.Builder builder = Uri.parse("https://api.backend.example/auth/signin/sina_weibo").buildUpon();
        String url = builder.toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("weibo_token", weiboToken);
        params.put("weibo_uid", weiboUserId);
        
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

    public interface SignupCallback {

        public void callback(ErrorData error);
    }

    public interface SigninCallback {

        public void callback(ErrorData error, LZLoginUser user);
    }

    public interface SignoutCallback {

        public void callback(ErrorData error);
    }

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
        LoginUserDataSource.getInstance().saveCacheToDisk(loginUser);
    }

    public void loadUserInfo(long uid, GetUserInfoCallback callback) {
        Uri.Builder builder = Uri.parse("http://api.backend.example/account/get").buildUpon();
        builder.appendQueryParameter("uid", String.valueOf(uid));
        String url = builder.build().toString();

        // only the signed-in user's own profile is cached
        boolean cache = AppSettings.loadLongPreferenceByKey("uid", -1L) == uid;
        if (cache && callback != null) {
            getLoginUserInfo(callback);
        }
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

    public void updateUserInfo(String nickname, String signature, String avatarUrl, String coverUrl, String gender,
            final OperationCallback callback) {

        Uri.Builder builder = Uri.parse("http://api.backend.example/account/profile/update").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);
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
        RequestManager.addToRequestQueue(request, url);
    }

    public void checkVersion() {

    }

    public interface GetUserInfoCallback {

        public void onResponse(LZUser loginUser);

        public void onErrorResponse(ErrorData errorData);
    }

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
        Uri.Builder builder = Uri.parse("http://api.backend.example/social/weibo/find").buildUpon();
        String url = builder.build().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uids", uids);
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
     * 查找已注册的通讯录联系人
     * @param phones
     * @param callback
     */
    public void findUserByPhoneContact(String phones,
            final GetUserByWeiboOrPhoneCallback callback) {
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
                            JsonElement url = response.get("url");
                            final String downloadUrl = url.getAsString();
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

    public interface GetUserByWeiboOrPhoneCallback {

        public void onResponse(List<LZUser> users);

        public void onErrorResponse(ErrorData errorData);
    }

    public interface PostBlackCallback {

        public void onBlackCallback(boolean result);

        public void onErrorResponse(ErrorData errorData);
    }

    public interface PlatformSigninCallback {


        public void callback(ErrorData error, LZLoginUser loginUser, HashMap<String,String> infomation);
    }
}
