/*
 * Volley StringRequest that sends its URL unchanged and adds the shared base fields only to the
 * form body. When Volley asks for parameters, the stored map is replaced by
 * GsonRequest.getBaseParams' result and a copy with the token masked is logged. The public static
 * getBaseParams fills a map with the access token (unless one is already present), version, OS,
 * channel and client fields.
 */
package com.melrerex.base.net;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melrerex.api.GsonRequest;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.define.AppSettings;
import com.melrerex.logger.Logger;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.GSONUtil;
import com.melrerex.base.utils.VersionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义StringRequest
 */
public class CustomStringRequest extends StringRequest{

    private static final String TAG = "CustomStringRequest";

    private Map<String, String> map;

    /**
     * The params reach the server only as a request body, for methods that send one, because the
     * URL is never decorated.
     */
    public CustomStringRequest(int method, String url, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.map = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The filled map is kept in the field, so later calls start from the already completed
        // map.
        map = GsonRequest.getBaseParams(map);
        logParams();
        return map;
    }

    protected void logParams() {
        if (map != null) {
            // 不在日志中输出token
            Map<String, String> logged = new HashMap<String, String>(map);
            if (logged.containsKey("access_token")) {
                logged.put("access_token", "***");
            }
            String json = GSONUtil.INSTANCE.toString(logged);
            Logger.getInstance().debug(TAG, json);
        }
    }

    /**
     * Mutates and returns the given map, or a new one for null. A caller's access_token is kept,
     * and the stored token is added only when it is not the literal "null", which is also the
     * default when nothing is saved.
     */
    public static Map<String, String> getBaseParams(Map<String, String> params) {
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
}
