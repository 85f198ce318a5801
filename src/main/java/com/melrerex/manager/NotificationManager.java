/*
 * Singleton that fetches notification data from HTTP endpoints and hands each result to a
 * caller-supplied callback. Each fetch builds a Volley request (GsonRequest, or
 * CanParseJsonArrayRequest for the app list) with a parameter map and queues it through
 * RequestManager; the matching callback interface pairs a success type with ErrorData. System
 * notifications are also written to a disk cache on success, and both the system and like lists
 * can be read back from that cache without a network call. Cache reads and writes go through the
 * shared NotificationDataSource singleton: it is pointed at a cache path first, then loaded or
 * saved, all under one class-wide lock.
 */
package com.melrerex.manager;

import android.net.Uri;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrerex.base.net.CanParseJsonArrayRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.api.GsonRequest.LZErrorListener;
import com.melrerex.api.GsonRequest.LZSuccessListener;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NotificationData;
import com.melrerex.data.NotificationDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.ads.bean.LZAdApp;
import com.melrerex.model.LZLikeNotificationData;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.model.PushSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {

	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static NotificationManager mInstance;

	public interface GetNotificationsCallback {
		void onResponse(NotificationData notificationData);

		void onErrorResponse(ErrorData errorData);
	}

	public interface GetLikeNotificationsCallback {
		void onResponse(LZLikeNotificationData result);

		void onErrorResponse(ErrorData errorData);
	}

	public interface GetISsuccessCallback {
		void onResponse(Boolean issuccess);

		void onErrorResponse(ErrorData errorData);
	}

	public interface GetUnreadCountCallback {
		void onResponse(LZUnReadNotification result);

		void onErrorResponse(ErrorData errorData);
	}

	public interface GetPushSetCallback {
		void onResponse(PushSet pushSet);

		void onErrorResponse(ErrorData errorData);
	}

	public interface GetLZAdAppCallback {
		void onResponse(List<LZAdApp> appList);

		void onErrorResponse(ErrorData errorData);
	}

	/**
	 * The second null check inside the lock matters when two threads both pass the first check:
	 * only the first to enter creates the instance, and the other finds it already set.
	 */
	public static NotificationManager getInstance() {
		if (null == mInstance) {
			synchronized (NotificationManager.class) {
				if (null == mInstance)
					mInstance = new NotificationManager();
			}
		}

		return mInstance;
	}

	/**
	 * Returns whatever was last saved under "system_notification" on disk, with no network
	 * request.
	 */
	public NotificationData getSystemNotifications() {
		return loadCacheNotificationData("system_notification");
	}

	/**
	 * Reads the cache path "like_notification"; getLikeNotifications(String, int, ...) below does
	 * not save to it.
	 */
	public NotificationData getLikeNotifications() {
		return loadCacheNotificationData("like_notification");
	}

	/**
	 * Pages with cursor and count, and identifies the user by the "uid" preference.
	 */
	public void getSystemNotifications(String cursor, int count, final GetNotificationsCallback callback) {
		Uri.Builder builder = Uri.parse("http://api.app.example/notification/event").buildUpon();
		String url = builder.build().toString();
		// A missing "uid" preference yields -1, which is still sent as the "uid" parameter.
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("cursor", cursor);
		params.put("count", String.valueOf(count));

		GsonRequest<NotificationData> gsonRequest = new GsonRequest<NotificationData>(Request.Method.GET, url, params,
				NotificationData.class, new LZSuccessListener<NotificationData>() {

					@Override
					public void onResponse(NotificationData notificationData) {
						// With a null callback the response is dropped entirely, including the
						// cache save, so the disk cache is refreshed only when someone is
						// listening.
						if (null != callback) {
							callback.onResponse(notificationData);
							// The callback receives the data before it is written to disk, so a
							// slow save does not delay delivery.
							saveCacheNotificationData(notificationData, "system_notification");
						}
					}
				}, new LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
						if (null != callback) {
							callback.onErrorResponse(errorData);
						}
					}
				});
		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	/**
	 * 喜欢的提高通知.
	 * 
	 * @param cursor
	 * @param count
	 * @param callback
	 */
	public void getLikeNotifications(String cursor, int count, final GetLikeNotificationsCallback callback) {
		// Same query shape as the system-notification call, but the callback is called without a
		// null check, so it must be non-null. Results are not cached.
		Uri.Builder builder = Uri.parse("http://api.app.example/notification/like").buildUpon();
		String url = builder.build().toString();
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("cursor", cursor);
		params.put("count", String.valueOf(count));

		GsonRequest<LZLikeNotificationData> gsonRequest = new GsonRequest<LZLikeNotificationData>(Request.Method.GET,
				url, params, LZLikeNotificationData.class, new LZSuccessListener<LZLikeNotificationData>() {

					@Override
					public void onResponse(LZLikeNotificationData result) {
						callback.onResponse(result);
					}
				}, new LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
						callback.onErrorResponse(errorData);
					}
				});
		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	/**
	 * Sends an empty parameter map, with no uid; the callback must be non-null.
	 */
	public void getUnreadNotificationCount(final GetUnreadCountCallback callback) {
		Uri.Builder builder = Uri.parse("http://api.app.example/notification/unread_count").buildUpon();
		String url = builder.build().toString();
		Map<String, String> params = new HashMap<String, String>();
		GsonRequest<LZUnReadNotification> gsonRequest = new GsonRequest<LZUnReadNotification>(Request.Method.GET, url,
				params, LZUnReadNotification.class, new LZSuccessListener<LZUnReadNotification>() {

					@Override
					public void onResponse(LZUnReadNotification result) {
						callback.onResponse(result);
					}
				}, new LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
						callback.onErrorResponse(errorData);
					}
				});
		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	/**
	 * Reads the current push settings with an empty parameter map; the callback must be non-null.
	 */
	public void getPushSet(final GetPushSetCallback callback) {
		Uri.Builder builder = Uri.parse("http://api.app.example/notification/push/setting").buildUpon();
		String url = builder.build().toString();
		Map<String, String> params = new HashMap<String, String>();
		GsonRequest<PushSet> gsonRequest = new GsonRequest<PushSet>(Request.Method.GET, url, params, PushSet.class,
				new LZSuccessListener<PushSet>() {

					@Override
					public void onResponse(PushSet result) {
						callback.onResponse(result);
					}
				}, new LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
						callback.onErrorResponse(errorData);
					}
				});
		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	/**
	 * Sends the given settings as a POST. Both listeners are empty, so the caller learns nothing
	 * of success or failure.
	 */
	public void updatePushSet(PushSet pushSet) {
		Uri.Builder builder = Uri.parse("http://api.app.example/notification/push/setting/update").buildUpon();
		String url = builder.build().toString();
		Map<String, String> params = new HashMap<String, String>();
		// A non-null no-disturb window turns the mode on and sends the device's time zone ID with
		// the from/to strings as given. A null window sends "0" and no window fields.
		if (pushSet.getNoDisturbForPush() != null) {
			params.put("no_disturb", "1");
			params.put("nd_timezone", TimeZone.getDefault().getID());
			params.put("nd_from", pushSet.getNoDisturbForPush().getFrom());
			params.put("nd_to", pushSet.getNoDisturbForPush().getTo());
		} else {
			params.put("no_disturb", "0");
		}
		// The per-type flags are sent whatever the no-disturb state; a flag the caller left unset is left out, so
		// the server keeps its value.
		params.put("mention", pushSet.getMention());
		params.put("comment", pushSet.getComment());
		params.put("image_comment", pushSet.getImageComment());
		params.put("follow", pushSet.getFollow());
		params.put("like", pushSet.getLike());
		params.put("message", pushSet.getMessage());
		params.put("followee_post", pushSet.getFolloweePost());
		// Removing through the values() view deletes whole entries. Collections.singleton(null)
		// matches every null value, so all unset flags go in one call. For example, if only
		// getLike() is null, "like" is dropped and the other six flags stay.
		params.values().removeAll(Collections.singleton(null));

		// The body is parsed as a generic JsonObject only so the request completes; the result is
		// not read.
		GsonRequest<JsonObject> gsonRequest = new GsonRequest<JsonObject>(Request.Method.POST, url, params,
				JsonObject.class, new LZSuccessListener<JsonObject>() {

					@Override
					public void onResponse(JsonObject result) {
					}
				}, new LZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
					}
				});
		RequestManager.addToRequestQueue(gsonRequest, url);
	}

	/**
	 * The app list arrives as a raw JSON array, and each element is converted to LZAdApp with Gson
	 * one at a time.
	 */
	public void getAdApps(final GetLZAdAppCallback callback) {
		Uri.Builder builder = Uri.parse("http://api.app.example/recommendation/apps").buildUpon();
		String url = builder.build().toString();
		Map<String, String> params = new HashMap<String, String>();
		CanParseJsonArrayRequest<JSONArray> request = new CanParseJsonArrayRequest<JSONArray>(Request.Method.GET, url,
				params, JSONArray.class, new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						// The list is created before the null check, so a null response still
						// reaches the callback as an empty list.
						List<LZAdApp> appList = new ArrayList<LZAdApp>();
						if (null != response) {
							for (int i = 0; i < response.length(); i++) {
								// Each element has its own try. A non-object element is logged and
								// skipped while the rest are kept, so a 3-element array whose
								// second item is a number yields a list of 2.
								try {
									JSONObject jsonObject = response.getJSONObject(i);
									String jsonData = jsonObject.toString();
									Gson gson = new Gson();
									LZAdApp adApp = gson.fromJson(jsonData, LZAdApp.class);
									appList.add(adApp);
								} catch (JSONException e) {

									e.printStackTrace();
								}
							}
						}
						// The callback is called without a null check, so it must be non-null.
						callback.onResponse(appList);
					}
				}, new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener() {

					@Override
					public void onErrorResponse(ErrorData errorData) {
						callback.onErrorResponse(errorData);
					}
				});
		RequestManager.addToRequestQueue(request, url);
	}

	/**
	 * 加载固定缓存的消息信息.
	 * 
	 * @return
	 */
	public NotificationData loadCacheNotificationData(String cachePath) {
		// The data source is one shared object whose path is set and then used. Without the lock,
		// another thread could change the path between setCachePath and loadCacheFromDisk and this
		// call would return the other list's data.
		synchronized (NotificationDataSource.class) {
			NotificationDataSource dataSource = NotificationDataSource.getInstance();
			dataSource.setCachePath(cachePath);
			dataSource.loadCacheFromDisk();

			return dataSource.getNotificationData();
		}
	}

	/**
	 * 固定缓存消息.
	 * 
	 * @param notificationData
	 */
	public void saveCacheNotificationData(NotificationData notificationData, String cachePath) {
		// Holding the same lock as the load keeps the path, the data and the disk write together,
		// so a concurrent load cannot switch the path mid-save.
		synchronized (NotificationDataSource.class) {
			NotificationDataSource dataSource = NotificationDataSource.getInstance();
			dataSource.setCachePath(cachePath);
			dataSource.setNotificationData(notificationData);
			dataSource.saveCacheToDisk();
		}
	}

}
