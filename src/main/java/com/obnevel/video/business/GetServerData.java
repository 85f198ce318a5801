/*
 * Wraps each server call of the live-streaming app in one method: it packs the arguments into a
 * JSON object, URL-encodes that JSON as the value of a "param" form field, and passes the body to
 * HttpUtils.request. Most calls add AppConstants.commonParams and hand back the raw response
 * string unparsed. The sdk registration and online-lives calls send the pid through the
 * three-argument request, parse the reply themselves and record it in static fields. Those fields
 * are shared by every instance.
 */
package com.obnevel.video.business;

import android.content.Context;
import android.util.Log;

import com.obnevel.video.common.ApiConstants;
import com.obnevel.video.common.LiveUser;
import com.obnevel.video.util.AppConstants;
import com.obnevel.video.models.LivesResultModel;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerData {

	private Context context;

	/**
	 * Shared by all instances; sdkRegister, getOnlineLiveNum and getOnlineLives each replace it
	 * with their latest parsed reply, so it holds whichever of them ran last.
	 */
	static JSONObject lastResponse = new JSONObject();
	/**
	 * Holds the uid from the last successful sdkRegister; it stays 0 until then and keeps its old
	 * value when a later registration fails.
	 */
	static int registeredUid = 0;
	/**
	 * Kept as the string the server sent, not a number; null until getOnlineLiveNum succeeds.
	 */
	static String onlineLiveNum;

	public GetServerData(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns the server's reply text as is, or whatever HttpUtils.request yields when the call
	 * does not succeed.
	 */
	public String getUserInfo(String uid, String targetUid) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", uid);
			jo.put("targetUid", targetUid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String param = null;
		try {
			// The whole JSON text becomes one form value, e.g. {"uid":"5"} is sent as
			// %7B%22uid%22%3A%225%22%7D.
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/user/getuserinfo";
		// Nothing is inserted between the encoded param and commonParams, so any field separator
		// has to come from commonParams itself.
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);

	}

	/**
	 * Same payload keys as removeFollower; only the endpoint differs, so the two can be swapped
	 * for follow/unfollow toggles.
	 */
	public String addFollower(String uid, String followerUid) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", uid);
			jo.put("followerUid", followerUid);

		} catch (Exception e) {
			e.printStackTrace();
		}

		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/follower/addfollower";
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);

	}

	public String removeFollower(String uid, String followerUid) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", uid);
			jo.put("followerUid", followerUid);

		} catch (Exception e) {
			e.printStackTrace();
		}

		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/follower/removefollower";
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);

	}

	public String getGiftList(String uid) {

		String param = null;

		String url = "http://api.live.example/gift/getgiftlist";
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);
	}

	public String sendGift(String uid, String targetUid, String giftId, int count) {
		JSONObject jo = new JSONObject();
		try {
			// A count of 0 leaves the "count" key out of the payload entirely; e.g. count 3 adds
			// "count":3 beside uid, targetUid, giftId and giftPlatform.
			if (count == 0) {
				jo.put("uid", uid);
				jo.put("targetUid", targetUid);
				jo.put("giftId", giftId);
				jo.put("giftPlatform", ApiConstants.platform);
			} else {
				jo.put("uid", uid);
				jo.put("targetUid", targetUid);
				jo.put("giftId", giftId);
				jo.put("count", count);
				jo.put("giftPlatform", ApiConstants.platform);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/gift/sendGift";
		String body = "param=" + param + AppConstants.commonParams;
		Log.e("param---", body);
		Log.e("param1---", param);
		return HttpUtils.request(url, body);

	}

	/**
	 * The payload carries targetUid plus the paging values, with pageNum and pageSize written as
	 * JSON numbers, not strings.
	 */
	public String getMasterCreditBoard(String uid, String targetUid, int pageNum, int pageSize) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("targetUid", targetUid);
			jo.put("pageNum", pageNum);
			jo.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/gift/getmastercreditboard";
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);
	}

	/**
	 * Pairs with stopWatchLive, which sends the identical uid/liveId payload to the stop endpoint.
	 */
	public String startWatchLive(String uid, String liveId) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", uid);
			jo.put("liveId", liveId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/live/startwatchliveNew";
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);

	}

	public String stopWatchLive(String uid, String liveId) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", uid);
			jo.put("liveId", liveId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/live/stopwatchlive";
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);
	}

	/**
	 * Paging values go in as JSON numbers next to the uid and liveId.
	 */
	public String getWatchersByNew(String uid, String liveId, int pageNum, int pageSize) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("uid", uid);
			jo.put("liveId", liveId);
			jo.put("pageNum", pageNum);
			jo.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/live/getwatchersByNew";
		return HttpUtils.request(url, "param=" + param + AppConstants.commonParams);

	}

	public String sendRongyMsg(String pid, String message, String uname, String sendTime) {
		// Builds ordinary form fields instead of a JSON param; only message and uname pass through
		// encodeValue, while pid and sendTime are inserted raw.
		String param = "pid=" + pid + "&message=" + encodeValue(message) + "&uname=" + encodeValue(uname) + "&sendTime=" + sendTime;
		// URLEncoder has already escaped quotes, braces and spaces in message and uname, so these
		// replacements only change the raw pid and sendTime text, e.g. a sendTime of "a b" becomes
		// "a%20b".
		param = param.toString().replace("\"", "%22").replace("{", "%7b").replace("}", "%7d").replace(" ", "%20");
		String url = "http://api.live.example/live/sendRongyMsg";
		Log.e("param---SendRongyMsg", param);
		return HttpUtils.request(url, param);
	}

	/**
	 * On any encoding exception the unencoded value is returned; a null value makes URLEncoder
	 * throw, so null comes back as null.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return value;
		}
	}

	// 是否房管
	public String isGroupAdmin(String masterId, String userId) {
		// Payload pairs the room owner's id with the user being checked; the raw reply is returned
		// for the caller to interpret.
		JSONObject jo = new JSONObject();
		try {
			jo.put("masterId", masterId);
			jo.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---GoldAndTicket", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/group/userIsAdmin";
		String body = "param=" + param + AppConstants.commonParams;
		Log.e("param---", body);
		return HttpUtils.request(url, body);

	}

	// sdk登录
	public String sdkLogin(int pid, String name, String phone, int sex, String headUrl) {
		JSONObject jo = new JSONObject();
		try {
			// pid is sent as a JSON string here, while sdkGetPlatformGold sends it as a number.
			jo.put("pid", pid + "");
			jo.put("name", name);
			jo.put("sex", sex);
			// phone and headUrl are added only when non-null and non-empty, so the server sees the
			// key absent rather than blank.
			if (phone != null && !phone.equals("")) {
				jo.put("phone", phone);
			}
			if (headUrl != null && !headUrl.equals("")) {
				jo.put("headUrl", headUrl);
			}
			Log.e("param1---SdkLogin", "111111111111111");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---SdkLogin", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike most calls, the sdk endpoints get only the param field, without commonParams.
		String body = "param=" + param;
		String url = "http://api.live.example/sdk/sdkLogin";
		return HttpUtils.request(url, body);

	}

	// sdk获取平台金币
	public String sdkGetPlatformGold(int pid, String platform) {
		JSONObject jo = new JSONObject();
		try {
			// pid goes in as a JSON number here.
			jo.put("pid", pid);
			jo.put("platform", platform);
			Log.e("param1---SdkLogin", "111111111111111");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---SdkLogin", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String body = "param=" + param;
		String url = "http://api.live.example/sdk/sdkGetPlatformGold";
		return HttpUtils.request(url, body);

	}

	// sdk注册
	public int sdkRegister(LiveUser user, int pid) throws JSONException {
		// Returns the new uid, or 0 when the reply is empty or reports a non-"0" status; also
		// updates lastResponse and, on success, registeredUid.
		JSONObject jo = new JSONObject();
		try {
			// Name and sex always go in; the pid argument is not part of this JSON.
			jo.put("name", user.name);
			jo.put("sex", user.sex);
			jo.put("platform", ApiConstants.platform);
			if (user.phone != null && !user.phone.equals("")) {
				jo.put("phone", user.phone);
			}
			if (user.headUrl != null && !user.headUrl.equals("")) {
				jo.put("headUrl", user.headUrl);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---SdkLogin", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String body = "param=" + param;
		String url = "http://api.live.example/sdk/sdkRegister";
		// The pid reaches the server only through this three-argument request.
		String result = HttpUtils.request(url, body, pid);
		Log.e("SdkRegisterResult---", String.valueOf(result));
		if (result == null || result.equals("")) {
			return 0;
		} else {
			lastResponse = new JSONObject(result);
			// A status "s" of "0" means success; a reply without "s" throws JSONException to the
			// caller.
			if (lastResponse.getString("s").toString().equals("0")) {
				String data = lastResponse.getString("data").toString();
				// The data field must be a decimal integer, e.g. {"s":"0","data":"1234"} returns
				// 1234; a non-numeric value throws NumberFormatException, which is not caught
				// here.
				registeredUid = Integer.valueOf(data);
				return registeredUid;
			} else {
				return 0;
			}
		}
	}

	// sdk获取直播房数量
	public static String getOnlineLiveNum(int pid) throws JSONException {
		// Static, so it can be called without an instance; it sends an empty body and identifies
		// itself only through pid.
		String body = "";
		String url = "http://api.live.example/sdk/onlineLiveNum";
		String result = HttpUtils.request(url, body, pid);
		Log.e("SdkOnlineLiveNum---", String.valueOf(result));
		if (result == null || result.equals("")) {
			// Empty replies give null, the same as a non-"0" status, so callers cannot tell the
			// two apart.
			return null;
		} else {
			lastResponse = new JSONObject(result);
			if (lastResponse.getString("s").toString().equals("0")) {
				onlineLiveNum = lastResponse.getString("data").toString();
				return onlineLiveNum;
			} else {
				return null;
			}
		}
	}

	// sdk获取正在直播房信息
	public ArrayList<LivesResultModel> getOnlineLives(int pid) throws JSONException {
		// Returns null for an empty reply or non-"0" status, but an empty list when the data array
		// has no entries.
		ArrayList<LivesResultModel> Lives_list = new ArrayList<LivesResultModel>();
		String body = "";
		String url = "http://api.live.example/sdk/getOnlineLives";
		String result = HttpUtils.request(url, body, pid);
		Log.e("SdkGetOnlineLives---", String.valueOf(result));
		if (result == null || result.equals("")) {
			return null;
		} else {
			lastResponse = new JSONObject(result);
			if (lastResponse.getString("s").toString().equals("0")) {
				JSONArray array = lastResponse.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					// Every entry must contain all eight keys; one missing key throws
					// JSONException and the whole call fails with no partial list.
					JSONObject jsonObject = array.getJSONObject(i);
					LivesResultModel model = new LivesResultModel();
					model.id = jsonObject.getString("id").toString();
					model.name = jsonObject.getString("name").toString();
					model.liveName = jsonObject.getString("liveName").toString();
					model.liveImagePath = jsonObject.getString("liveImagePath").toString();
					model.userPhotoPath = jsonObject.getString("userPhotoPath").toString();
					model.liveType = jsonObject.getString("liveType").toString();
					model.watchingCount = jsonObject.getString("watchingCount").toString();
					// pid is read as an int, so a non-numeric value in any entry also aborts the
					// parse.
					model.pid = jsonObject.getInt("pid");
					Lives_list.add(model);
				}
				return Lives_list;
			} else {
				return null;
			}
		}
	}

	// 取消房管
	public String cancelAdmin(String masterId, String adminId) {
		// Same masterId/adminId payload as setAdmin; only the endpoint decides whether admin
		// rights are removed or granted.
		JSONObject jo = new JSONObject();
		try {
			jo.put("masterId", masterId);
			jo.put("adminId", adminId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---GoldAndTicket", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/group/cancelAdmin";
		String body = "param=" + param + AppConstants.commonParams;
		Log.e("param---", body);
		return HttpUtils.request(url, body);

	}

	// 指定房管员
	public String setAdmin(String masterId, String adminId) {
		// Counterpart of cancelAdmin with the identical payload shape.
		JSONObject jo = new JSONObject();
		try {
			jo.put("masterId", masterId);
			jo.put("adminId", adminId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---GoldAndTicket", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/group/setAdmin";
		String body = "param=" + param + AppConstants.commonParams;
		Log.e("param---", body);
		return HttpUtils.request(url, body);

	}

	// 禁言某个用户
	public String gagUser(String liveId, String adminId, String userId) {
		// Carries the room, the acting admin and the target user; the raw reply is returned
		// unparsed.
		JSONObject jo = new JSONObject();
		try {
			jo.put("liveId", liveId);
			jo.put("adminId", adminId);
			jo.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---GoldAndTicket", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/group/gagUser";
		String body = "param=" + param + AppConstants.commonParams;
		Log.e("param---", body);
		return HttpUtils.request(url, body);

	}

	// 是否被禁言
	public String isUserGag(String liveId, String userId) {
		// Checks one user in one room, using the same liveId/userId keys that gagUser sends.
		JSONObject jo = new JSONObject();
		try {
			jo.put("liveId", liveId);
			jo.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---UserIsGag", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/group/userIsGag";
		String body = "param=" + param + AppConstants.commonParams;
		Log.e("param---", body);
		return HttpUtils.request(url, body);

	}
	// 是否关注
	public String isFollower(String followerUid, String uid) {
		// The argument order puts followerUid first, unlike addFollower, which takes uid first.
		JSONObject jo = new JSONObject();
		try {
			jo.put("followerUid", followerUid);
			jo.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = null;
		try {
			param = URLEncoder.encode(jo.toString(), "utf-8");
			Log.e("param1---GoldAndTicket", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "http://api.live.example/follower/isFollower";
		String body = "param=" + param + AppConstants.commonParams;
		Log.e("param---", body);
		return HttpUtils.request(url, body);

	}

}
