package com.melrerex.erciyuan.User.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import apistub.ApiServerRule;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.util.SdcardUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: clearing the cache empties the picture cache; the update check with no newer release says so. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void signIn() {
        Wait.deviceId();
        AppSettings.clearAllPreference();
        long me = api.server().store.createUser("86", "13800000031", "pw", "设置者").get("id").getAsLong();
        AppSettings.saveUserSigninInfo(api.server().store.issueToken(me), me, 3600);
    }

    @Test
    public void clearCacheEmptiesPictureCache() throws Exception {
        PreferenceSettingActivity activity = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        // the start screen sets the storage paths before any other screen opens
        SdcardUtils.getInstance().initStoragePath(activity);
        File cached = new File(SdcardUtils.getInstance().getPicPath(), "cached.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();

        activity.findViewById(R.id.ll_cache).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> !cached.exists());

        assertFalse(cached.exists());
        TextView size = (TextView) activity.findViewById(R.id.tv_cache);
        // the size is measured again off the UI thread once the clearing finished
        Wait.until(() -> size.getText().length() > 0);
        assertTrue(size.getText().length() > 0);
    }

    @Test
    public void updateCheckWithoutNewerReleaseSaysUpToDate() {
        PreferenceSettingActivity activity = Robolectric.buildActivity(PreferenceSettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_version).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // the app's toasts carry their text in their own view (UIHelper: toast_msg)
        TextView msg = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals("已经是最新版本", msg.getText().toString());
    }
}
