/*
 * A process-wide singleton that wraps the notification, push-setting and app-recommendation HTTP
 * endpoints. Each fetch builds a URL from Define.REQUEST_BASEURL, puts its parameters in a map,
 * wraps a typed success listener and an error listener around the caller's callback, and queues
 * the request through RequestManager tagged with its URL; results reach the caller only through
 * those callbacks. The ungrouped system-notification list is also written to a disk cache named
 * "system_notification", which the no-argument getters read back through the shared
 * NotificationDataSource under a lock on its class.
 */
package com.melrerex.base.notification;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melrerex.ads.bean.LZAdApp;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.model.LZLikeNotificationData;
import com.melrerex.base.bean.LZOfficialNotificationData;
import com.melrerex.model.LZUnReadNotification;
import com.melrerex.base.data.ErrorData;
import com.melrerex.data.NotificationData;
import com.melrerex.data.NotificationDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.net.CanParseJsonArrayRequest;
import com.melrerex.base.net.GsonRequest;
import com.melrerex.base.net.RequestManager;
import com.melrerex.base.push.PushSet;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.base.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {

	private static NotificationManager mInstance;

	/**
	 * Creates the single instance on first use; the second null test inside the lock keeps two
	 * racing first calls from both constructing one.
	 */
	public static NotificationManager getInstance() {
		if (null == mInstance) {
			synchronized (NotificationManager.class) {
				if (null == mInstance) {
					mInstance = new NotificationManager();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Each callback interface pairs a success method carrying the parsed result with an error
	 * method carrying ErrorData; the listeners below forward to one or the other.
	 */
	public interface GetISsuccessCallback {

		public void onResponse(Boolean isSeccess);

		public void onErrorResponse(ErrorData error);
	}

	public interface GetNotificationsCallback {

		public void onResponse(NotificationData data);

		public void onErrorResponse(ErrorData error);
	}

	public interface GetLikeNotificationsCallback {

		public void onResponse(LZLikeNotificationData data);

		public void onErrorResponse(ErrorData error);
	}

	public interface GetUnreadCountCallback {

		public void onResponse(LZUnReadNotification data);

		public void onErrorResponse(ErrorData error);
	}

	public interface GetPushSetCallback {

		public void onResponse(PushSet data);

		public void onErrorResponse(ErrorData error);
	}

	public interface GetLZAdAppCallback {

		public void onResponse(List<LZAdApp> adApps);

		public void onErrorResponse(ErrorData error);
	}

	public interface GetOfficialNotificationCallback {

		public void onResponse(LZOfficialNotificationData data);

		public void onErrorResponse(ErrorData error);
	}

	// 从缓存读取系统通知
	public NotificationData getSystemNotifications() {
		// Reads the cache that getSystemNotifications writes after a network response.
		return loadCacheNotificationData("system_notification");
	}

	public NotificationData getLikeNotifications() {
		// Returns whatever NotificationData the data source loads from the "like_notification"
		// cache path.
		return loadCacheNotificationData("like_notification");

	}

	// 获取系统通知
	public void getSystemNotifications(String cursor, int count, final GetNotificationsCallback callback) {

		// Parsing and rebuilding the URI with no changes yields base URL plus path as a string;
		// every endpoint below uses the same pattern.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/notification/event").buildUpon().build().toString();

		// With no stored uid the request sends "-1" as the uid parameter.
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("cursor", cursor);
		params.put("count", String.valueOf(count));

		// GsonRequest gets method code 0 here and in the other fetches; only updatePushSet passes
		// 1.
		GsonRequest<NotificationData> request = new GsonRequest<NotificationData>(0, url, params,
		                                                                          NotificationData.class,
		                                                                          new GsonRequest.LZSuccessListener<NotificationData>() {

			@Override
			public void onResponse(NotificationData data) {

				if (callback != null) {
					callback.onResponse(data);

					// The cache is written after the callback returns and only when a callback was
					// given, so with a null callback the fresh list is neither delivered nor
					// cached.
					saveCacheNotificationData(data, "system_notification");
				}
			}
		},
		                                                                          new GsonRequest.LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData error) {

				if (callback != null) {
					callback.onErrorResponse(error);
				}
			}
		});

		RequestManager.addToRequestQueue(request, url);
	}


	// 获取分组的系统通知
	public void getSystemNotificationsGroup(String cursor, int count, String id,
	                                        final GetNotificationsCallback callback) {

		// The group id is appended to the path as given, and no uid is sent, unlike the ungrouped
		// call.
		String url = Uri.parse(Define.REQUEST_BASEURL + "/notification/event/" + id).buildUpon().build().toString();

		Map<String, String> params = new HashMap<String, String>();
		params.put("cursor", cursor);
		params.put("count", String.valueOf(count));

		GsonRequest<NotificationData> request = new GsonRequest<NotificationData>(0, url, params,
		                                                                          NotificationData.class,
		                                                                          new GsonRequest.LZSuccessListener<NotificationData>() {

			@Override
			public void onResponse(NotificationData data) {

				if (callback != null) {
					callback.onResponse(data);

					// The group is not cached, so the "system_notification" cache of
					// getSystemNotifications keeps the ungrouped list.
				}
			}
		},
		                                                                          new GsonRequest.LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData error) {

				if (callback != null) {
					callback.onErrorResponse(error);
				}
			}
		});

		RequestManager.addToRequestQueue(request, url);
	}

	// 获取赞通知
	public void getLikeNotifications(String cursor, int count, final GetLikeNotificationsCallback callback) {

		String url = Uri.parse(Define.REQUEST_BASEURL + "/notification/like").buildUpon().build().toString();

		long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("cursor", cursor);
		params.put("count", String.valueOf(count));

		GsonRequest<LZLikeNotificationData> request = new GsonRequest<LZLikeNotificationData>(
		                                                                                      0,
		                                                                                      url,
		                                                                                      params,
		                                                                                      LZLikeNotificationData.class,
		                                                                                      new GsonRequest.LZSuccessListener<LZLikeNotificationData>() {

			@Override
			public void onResponse(LZLikeNotificationData data) {

				// Unlike the system-notification calls, callback is used without a null check, so
				// callers must pass one; the same holds for getPushSet and getAdApps.
				callback.onResponse(data);
			}
		},
		                                                                                      new GsonRequest.LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData error) {

				callback.onErrorResponse(error);
			}
		});

		RequestManager.addToRequestQueue(request, url);
	}

	// 获取未读消息
	public void getUnreadNotificationCount(final GetUnreadCountCallback callback) {

		String url = Uri.parse(Define.REQUEST_BASEURL + "/notification/unread_count").buildUpon().build().toString();

		Map<String, String> params = new HashMap<String, String>();
		// Sends the app start time, not the current clock; integer division by 1000 drops the
		// remainder, so 12345678 becomes 12345.
		long currentTime = ErCiYuanApp.getInstance().getAppStartTime() / 1000L;
		params.put("last_update_time", String.valueOf(currentTime));

		GsonRequest<LZUnReadNotification> request = new GsonRequest<LZUnReadNotification>(0, url, params,
		                                                                                   LZUnReadNotification.class,
		                                                                                   new GsonRequest.LZSuccessListener<LZUnReadNotification>() {

			@Override
			public void onResponse(LZUnReadNotification data) {
				if (callback != null) {
					callback.onResponse(data);
				}
			}
		},
		                                                                                   new GsonRequest.LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData error) {

				if (callback != null) {
					callback.onErrorResponse(error);
				}
			}
		});

		RequestManager.addToRequestQueue(request, url);
	}

	// 获取推送设置
	public void getPushSet(final GetPushSetCallback callback) {

		String url = Uri.parse(Define.REQUEST_BASEURL + "/notification/push/setting").buildUpon().build().toString();

		// The map stays empty, so this request carries no parameters.
		HashMap<String, String> params = new HashMap<>();

		GsonRequest<PushSet> request = new GsonRequest<PushSet>(0, url, params, PushSet.class,
		                                                        new GsonRequest.LZSuccessListener<PushSet>() {

			@Override
			public void onResponse(PushSet data) {

				callback.onResponse(data);
			}
		},
		                                                        new GsonRequest.LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData error) {

				callback.onErrorResponse(error);
			}
		});

		RequestManager.addToRequestQueue(request, url);
	}

	// 更新推送设置
	public void updatePushSet(PushSet data) {


		// Each of the eight switches is turned into its string form by switchStateForString and
		// sent as its own parameter; build() yields the URL and the map used below.
		UrlBuilder builder = new UrlBuilder().setPath("/notification/push/setting/update")
		                                     .addParam("like", data.switchStateForString(data.getLike()))
		                                     .addParam("mention", data.switchStateForString(data.getMention()))
		                                     .addParam("comment", data.switchStateForString(data.getComment()))
		                                     .addParam("message", data.switchStateForString(data.getMessage()))
		                                     .addParam("schedule", data.switchStateForString(data.getSchedule()))
		                                     .addParam("topic_apply", data.switchStateForString(data.getTopicApply()))
		                                     .addParam("followee_post",
		                                               data.switchStateForString(data.getFolloweePost()))
		                                     .addParam("followee_anchor",
		                                               data.switchStateForString(data.getFolloweeAnchor())).build();

		// The outcome is not passed back to the caller: success only logs and failure only shows a
		// toast, so callers cannot learn whether the setting was saved.
		GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(1, builder.getUrl(), builder.getMap(), JsonObject.class,
		                                            new GsonRequest.LZSuccessListener<JsonObject>() {

			@Override
			public void onResponse(JsonObject data) {

				Logger.getInstance().info("推送设置保存成功o(^▽^)o");
			}
		},
		                                            new GsonRequest.LZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData error) {

				UIHelper.ToastBadMessage("推送设置保存失败T_T");
			}
		});

		RequestManager.addToRequestQueue(request, builder.getUrl());
	}

	// 获取广告应用
	public void getAdApps(final GetLZAdAppCallback callback) {

		String url = Uri.parse(Define.REQUEST_BASEURL + "/recommendation/apps").buildUpon().build().toString();

		HashMap<String, String> params = new HashMap<>();

		CanParseJsonArrayRequest request = new CanParseJsonArrayRequest(0, url, params,
		                                                              JSONArray.class,
		                                                              new CanParseJsonArrayRequest.CanJsonArrayLZSuccessListener<JSONArray>() {

			@Override
			public void onResponse(JSONArray data) {

				// The list exists before the null check, so a null array reaches the callback as
				// an empty list rather than null.
				List<LZAdApp> adApps = new ArrayList<LZAdApp>();

				if (data != null) {
					for (int index = 0; index < data.length(); index++) {
						try {
							// An element that is not a JSON object throws JSONException; it is
							// logged and skipped, so the list can be shorter than the array.
							JSONObject appObject = data.getJSONObject(index);
							String appJsonString = appObject.toString();
							Gson gson = new Gson();
							// Each element goes back through its JSON string so Gson can map it
							// onto LZAdApp.
							adApps.add(gson.fromJson(appJsonString, LZAdApp.class));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				callback.onResponse(adApps);
			}
		},
		                                                              new CanParseJsonArrayRequest.CanJsonArrayLZErrorListener() {

			@Override
			public void onErrorResponse(ErrorData error) {

				callback.onErrorResponse(error);
			}
		});

		RequestManager.addToRequestQueue(request, url);
	}

	// 获取官方通知
	public void getOfficialNotification(String cursor, final GetOfficialNotificationCallback callback) {

		String url = Uri.parse(Define.REQUEST_BASEURL + "/notification/official").buildUpon().build().toString();

		Map<String, String> params = new HashMap<>();
		// Only the cursor is sent; this endpoint gets neither a count nor a uid here.
		params.put("cursor", cursor);

		GsonRequest<LZOfficialNotificationData> request = new GsonRequest<LZOfficialNotificationData>(0, url,
		                                                                                              params,
		                                                                                              LZOfficialNotificationData.class,
		                                                                                              new GsonRequest.LZSuccessListener<LZOfficialNotificationData>() {

			@Override
			public void onResponse(LZOfficialNotificationData data) {

				if (callback != null) {
					callback.onResponse(data);
				}
			}
		},
		                                                                                              new GsonRequest.LZErrorListener() {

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
	 * NotificationDataSource is one shared instance whose path is switched per call, so setting
	 * the path, loading and reading must happen under one lock; otherwise a concurrent save could
	 * change the path between steps and this call would return another cache's data.
	 */
	public NotificationData loadCacheNotificationData(String cacheFilePath) {

		NotificationDataSource notificationDataSource = null;
		NotificationData notificationData = null;

		synchronized (NotificationDataSource.class) {
			notificationDataSource = NotificationDataSource.getInstance();
			notificationDataSource.setCachePath(cacheFilePath);
			notificationDataSource.loadCacheFromDisk();

			notificationData = notificationDataSource.getNotificationData();
		}

		return notificationData;
	}

	/**
	 * Holds the same class lock as loadCacheNotificationData, so path, data and write happen
	 * together and a load cannot switch the path partway through a save.
	 */
	public void saveCacheNotificationData(NotificationData notificationData, String cacheFilePath) {

		NotificationDataSource notificationDataSource = null;

		synchronized (NotificationDataSource.class) {
			notificationDataSource = NotificationDataSource.getInstance();
			notificationDataSource.setCachePath(cacheFilePath);
			notificationDataSource.setNotificationData(notificationData);
			notificationDataSource.saveCacheToDisk();
		}
	}
}
