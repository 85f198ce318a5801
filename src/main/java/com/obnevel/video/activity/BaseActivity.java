/*
 * Sets up the shared base for the app's screens. On creation it records itself as the current
 * instance, builds a GetServerData bound to itself, and fills public fields with the OS release,
 * device model, app version and SDK level. Two static helpers build image URLs by packing the user
 * ids and key into JSON, URL-encoding it and appending a fixed suffix. Permission request code 1
 * opens the image picker when granted and shows a toast otherwise.
 */
package com.obnevel.video.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnevel.video.business.GetServerData;
import com.obnevel.video.util.AppConstants;
import com.obnevel.video.util.SystemUtil;
import com.obnevel.video.view.GiftSendModel;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    public Intent launchIntent = new Intent();
    public GetServerData serverData; //server call obj

    public Gson gson = new Gson();
    public static boolean sessionActive = true;

    //app and dev info
    public String appVersion, osVersion, deviceModel;
    public int sdkVersion;

    /**
     * Reassigned in both onCreate and onResume, so it refers to whichever BaseActivity subclass
     * was most recently created or resumed.
     */
    public static BaseActivity currentInstance = null;
    private Activity attachedActivity;

    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        // The server helper gets this activity, so each screen has its own instance created before
        // any subclass code after super.onCreate runs.
        serverData = new GetServerData(this);
        // get the app and dev info
        osVersion = getOsVersion();
        deviceModel = getDeviceModel();
        appVersion = SystemUtil.getAppVersion((Context)this);
        Log.i(AppConstants.LOG_TAG,"nativeAppversion:"+appVersion);
        Log.i(AppConstants.LOG_TAG,"devVersion:"+osVersion);
        sdkVersion = SystemUtil.getSdkVersion();
        Log.i(AppConstants.LOG_TAG,"devSdk:"+sdkVersion);
    }

    //get Device model
    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    //get OS version
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * The query value is the whole JSON object URL-encoded as UTF-8, so {"uid":"a",...} is sent as
     * %7B%22uid%22%3A%22a%22... after "param=". Passing a null id or key leaves that key out of
     * the JSON. If encoding throws, param stays null and the URL carries "param=null".
     */
    public static String buildUserImageUrl(String appUID,String userID,String key){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", appUID);
            jsonObject.put("targetUid", userID);
            jsonObject.put("key", key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String param = null;
        try {
            param = URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imgUrlSuffix = "param=" + param+ AppConstants.URL_PARAM_SUFFIX;
        return "http://app.videoapp.example/user/getuserimg?" + imgUrlSuffix;
    }
    /**
     * Builds its query exactly like buildUserImageUrl; only the getliveimg path differs.
     */
    public static String buildLiveImageUrl(String appUID,String targetUID,String key){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", appUID);
            jsonObject.put("targetUid", targetUID);
            jsonObject.put("key", key);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String param = null;
        try {
            param = URLEncoder.encode(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imgUrlSuffix = "param=" + param+ AppConstants.URL_PARAM_SUFFIX;
        return "http://app.videoapp.example/user/getliveimg?" + imgUrlSuffix;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (attachedActivity != null) {
        }
    }

    /**
     * Only read by the null check in onDestroy.
     */
    public void setAttachedActivity(Activity attachedActivity){
        this.attachedActivity=attachedActivity;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled; any other code falls through with nothing done beyond
        // the super call.
        switch (requestCode) {
            case 1:{
                // An empty result array means the request was interrupted, so it counts as denied.
                // Only the first permission's result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
                    innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The picker's result comes back under the same code 1, limited to images in
                    // external storage.
                    startActivityForResult(innerIntent, 1);

                } else {
                    // A short toast asks the user to turn the permission on.
                    Toast.makeText(BaseActivity.this, "需打开权限才可以使用哦~", Toast.LENGTH_SHORT).show();
                    Log.e("12333233", "55555555555555555555-111111111--------------------------------");
                    return;
                }
            }
        }
    }

    /** Shows a gift in the room's gift banners; the live rooms do it, a GiftAnimTask hands them the next waiting gift. */
    public void queueGift(GiftSendModel model) {
    }
}
