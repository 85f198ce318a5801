/*
 * Shows the feedback for a user's level or experience gain. Type 0 opens a level-up popup showing
 * value, and type 1 shows a short toast with a sun icon whose text is value formatted into a
 * string resource. Any other type does nothing.
 */
package com.melrerex.base.utils;


import com.melrerex.util.StringUtil;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.melrerex.base.pop.PopupCiyoLevelUp;
import com.melrerex.base.view.LZToast;
import com.melrerex.erciyuan.R;

/**
 * 升级tips
 */
public class UpgradeTipsUtil {
    public  static final int UPGRADE_LEVEL_TYPE = 0;
    public static final int UPGRADE_EXPERIENCE = 1;

    public static void upgradeToast(Context context, String value, int type) {
        switch (type) {
            case UPGRADE_LEVEL_TYPE:
                // The cast requires context to be an Activity for this type; any other Context
                // throws ClassCastException here.
                new PopupCiyoLevelUp((Activity) context)
                        .setLevel(value)
                        .showPopupWindow();
                break;
            case UPGRADE_EXPERIENCE:
                // value fills the placeholder of R.string.toast_add_ex through
                // StringUtil.getResourceStringAndFormat.
                LZToast toast = LZToast.makeText(context, StringUtil.getResourceStringAndFormat(context, R.string.toast_add_ex, value), Toast.LENGTH_SHORT);
                toast.setIcon(R.drawable.sun_level);
                toast.show();
                break;
            default:

                break;
        }

    }
}
