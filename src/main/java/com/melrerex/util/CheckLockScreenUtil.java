/*
 * Decides whether to show the gesture lock screen using a deadline stored in AppSettings under
 * "nextLockScreenTime". saveNextLockScreenTime sets that deadline five minutes ahead, and
 * checkLockScreen compares it with the current time.
 */
package com.melrerex.util;

import android.content.Context;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.base.define.AppSettings;
import com.melrerex.login.lockpattern.LockPatternValidatePasswordActivity;
import com.melrerex.preference.PrivacySetActivity;

import java.util.Date;

public class CheckLockScreenUtil{

    public static void checkLockScreen(Context context) {
        boolean isCreateGesturesPasswordSuccess = AppSettings.get("is_create_gestures_password_success", false);
        long nextLockScreenTime = AppSettings.get("nextLockScreenTime", 0L);
        boolean isLockScreen = false;
        // A stored 0 means no deadline, so nothing locks; a check made more than 300000 ms after
        // the last save counts as past it.
        if(nextLockScreenTime != 0){
            Date date = new Date();
            long now = date.getTime();
            if(now > nextLockScreenTime){
                isLockScreen = true;
            }
        }
        // A deadline not yet reached is cleared, so a later check locks only after a new save.
        if(!isLockScreen){
            AppSettings.put("nextLockScreenTime", 0L);
        }
        // When a gesture password exists but the context is the pattern validation or privacy
        // settings screen, a passed deadline is left stored.
        if(isCreateGesturesPasswordSuccess && !(context instanceof LockPatternValidatePasswordActivity) && !(context instanceof PrivacySetActivity)){
        	if(isLockScreen){
        	    AppSettings.put("nextLockScreenTime", 0L);
        		ActionRouter.openLockScreen(context);
        	}
        }
    }
	
	public static void saveNextLockScreenTime() {
	    Date date = new Date();
        long now = date.getTime();
        // 5 * 60 * 1000 = 300000 ms, five minutes from now.
        AppSettings.put("nextLockScreenTime", (now+5 * 60 * 1000));
	}
}
