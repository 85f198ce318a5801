/*
 * Handles connectivity-change broadcasts by reading the mobile and wifi network states. It returns
 * early when the connectivity service, the mobile network info or the active network is missing,
 * and only then tests which network is connected.
 */
package com.melrerex.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.melrerex.erciyuan.ErCiYuanApp;

public class NetStateChangedReceiver extends BroadcastReceiver{  
    @Override  
    public void onReceive(Context context, Intent intent) {  
    if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){  
            //获取各种网络连接的当前状态   
            ConnectivityManager connectivityManager = (ConnectivityManager)ErCiYuanApp.getAppContext().  
                    getSystemService(Context.CONNECTIVITY_SERVICE);   
            if (connectivityManager == null) {
                return;
            }
            NetworkInfo mobileInfo =  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Without mobile network info the receiver stops here, so the wifi state is not read
            // in that case.
            if (mobileInfo == null) {
                return;
            }
            State mobileType = mobileInfo.getState();  
            // Stays null when there is no wifi info, and null never equals CONNECTED.
            State wifiType = null;  
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo!=null) {  
                wifiType = wifiInfo.getState();  
            }  
            if (connectivityManager.getActiveNetworkInfo()==null) {  
                return;
            }
            // Mobile is tested first, so when both networks report CONNECTED only the mobile
            // branch runs.
            if (State.CONNECTED == mobileType)  
            {  
            	//移动网络
            } else if (State.CONNECTED == wifiType){
            	//wifi
            }
      }  
    }
}
