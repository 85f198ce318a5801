/*
 * Requests ad lists for numbered slots and returns them to the caller grouped by slot name. Each
 * slot number becomes a JSON object with a slot name, a limit and optional conditions. These
 * objects are posted as one JSON array, and the same array is read again when the reply comes back
 * to decide which keys to pull from the result. Every callback event is relayed to the caller
 * through a wrapper, which decodes each slot's list with Gson. A reply without error_code 0 and a
 * result object is reported as an error.
 */
package com.melrerex.ads.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrerex.ads.bean.AdsCondition;
import com.melrerex.ads.bean.LZAds;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.api.GsonRequest;
import com.android.volley.Request;
import com.melrerex.base.net.RequestManager;
import com.melrerex.util.UIHelper;
import com.melrerex.base.utils.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsFetcher {
    private static AdsFetcher instance;

    /**
     * Created lazily on first use; the lock and the second null check stop two threads that race
     * here from each making an instance.
     */
    public static AdsFetcher getInstance() {
        if (instance == null) {
            synchronized (AdsFetcher.class) {
                if (instance == null) instance = new AdsFetcher();
            }
        }
        return instance;
    }

    /**
     * The same as loadAdsWithConditions, but no slot gets conditions.
     */
    public void loadAds(final BaseResponseCallBack<Map<String, List<LZAds>>> callBack, Integer... slots) {
        loadAdsWithConditions(callBack, null, slots);
    }

    public void loadAdsWithConditions(final BaseResponseCallBack<Map<String, List<LZAds>>> callBack,
                                      final Map<Integer, AdsCondition> conditions,
                                      Integer... slots) {
        // With no slots, it returns without sending a request or calling any callback method.
        if (slots == null || slots.length <= 0) return;

        // The response handler captures this array so that it reads only the slot names that were
        // asked for.
        final JSONArray slotArray = buildSlotArray(conditions, slots);

        UrlBuilder urlBuilder = new UrlBuilder().setHost("http://203.0.113.10:8888").setPath("/api/v1/ads/").build();

        BaseResponseCallBack baseResponseCallBack = new BaseResponseCallBack() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(final JSONObject jsStr) {
                // With no caller callback, the reply is dropped.
                if (callBack == null) return;
                if (jsStr != null) {
                    try {
                        // A missing error_code, or any value other than 0, falls through to the
                        // generic error at the end.
                        if (jsStr.has("error_code") && jsStr.getInt("error_code") == 0) {
                            if (jsStr.has("result")) {
                                Gson gson = new Gson();
                                JSONObject resultObject = jsStr.getJSONObject("result");
                                if (resultObject != null) {
                                    Map<String, List<LZAds>> resultMap = new HashMap<>();
                                    // For example, requesting slots 0 and 5 makes this loop look
                                    // up "home_timeline_banner" and "splash". A name that is
                                    // missing from result leaves no key in the map, so the map can
                                    // be empty yet still be reported as success.
                                    for (int i = 0; i < slotArray.length(); i++) {
                                        try {
                                            String slot = slotArray.getJSONObject(i).getString("slot");
                                            if (resultObject.has(slot)) {
                                                resultMap.put(slot, gson.<List<LZAds>>fromJson(resultObject.getString(slot), new TypeToken<List<LZAds>>() {
                                                }.getType()));
                                            }
                                        } catch (JSONException e) {
                                            // An object without a slot key, as built for an
                                            // unlisted slot number, throws here and is skipped, so
                                            // the other slots are still read.
                                            e.printStackTrace();
                                        }
                                    }
                                    callBack.onResponse(resultMap);
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for a null reply, a failed status, a missing result or a JSON error,
                // each reported as an empty ErrorData.
                callBack.onErrorResponse(new ErrorData());
            }

            @Override
            public void onCancel() {
                if (callBack != null) callBack.onCancel();
            }

            @Override
            public void onStart() {
                if (callBack != null) callBack.onStart();
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                if (callBack != null) {
                    callBack.onErrorResponse(error);
                    // The error message is shown as a toast only when there is a callback to
                    // forward the error to.
                    UIHelper.ToastBadMessage(error.getErrorMsg());
                }
            }
        };

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // method 1 = POST
        GsonRequest request = new GsonRequest(Request.Method.POST, urlBuilder.getUrl(), (slotArray.toString()), headers, JSONObject.class, baseResponseCallBack, baseResponseCallBack);
        RequestManager.addToRequestQueue(request);
    }

    private JSONArray buildSlotArray(Map<Integer, AdsCondition> conditions, Integer... slots) {
        if (slots == null || slots.length <= 0) return null;

        JSONArray jsonArray = new JSONArray();
        for (Integer slot : slots) {
            JSONObject slotObject = buildSlotRequest(conditions, slot);
            // buildSlotRequest never returns null, so every slot is added, and unknown numbers are
            // added as empty objects.
            if (slotObject != null) {
                jsonArray.put(slotObject);
            }
        }
        return jsonArray;
    }

    private JSONObject buildSlotRequest(Map<Integer, AdsCondition> conditions, int slot) {
        JSONObject slotObject = new JSONObject();
        // Maps slot numbers 0 to 5 to a server slot name and a maximum count. Any other number
        // matches no case and leaves the object without a name or limit.
        switch (slot) {
            case 0:
                try {
                    slotObject.put("slot", "home_timeline_banner");
                    slotObject.put("limit", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    slotObject.put("slot", "home_timeline_app");
                    slotObject.put("limit", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    slotObject.put("slot", "home_timeline");
                    slotObject.put("limit", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    slotObject.put("slot", "ciyuan_banner");
                    slotObject.put("limit", 4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    slotObject.put("slot", "ciyuan_detail_app");
                    slotObject.put("limit", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    slotObject.put("slot", "splash");
                    slotObject.put("limit", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // The slot's condition string is parsed as one JSON object and sent as a one-element
        // conditions array. If parsing throws, the slot is sent without conditions.
        if (conditions != null && (conditions.containsKey(slot))) {
            try {
                AdsCondition adsCondition = conditions.get(slot);
                JSONArray conditionList = new JSONArray();
                conditionList.put(new JSONObject(adsCondition.getCondition()));
                slotObject.put("conditions", conditionList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return slotObject;
    }
}
