/*
 * A lighter base for fragment hosts. It joins the application activity stack from onCreate to
 * onDestroy, tints the status bar on API 19 and above, and forwards pause and resume to the push,
 * analytics and bug-reporting SDKs. Unlike BaseActivity, it registers no broadcast receiver, keeps
 * no visibility or memory flags, looks up no title bar or empty view, and records no analytics
 * page start or end.
 */
package com.melrerex.base.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.bugtags.library.Bugtags;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;
import com.melrerex.base.interfaces.ErciyuanUrlRunable;
import com.melrerex.base.tool.ContentShareUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.utils.SystemBarTintManager;
import com.melrerex.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements ErCiYuanApp.BackgroundCallback, ErciyuanUrlRunable {

    /**
     * Stays empty unless the starting intent carries a lastActivityName extra.
     */
    protected String mLastActivityName = "";
    /**
     * Null below API 19; setStatusBarTintColor then does nothing.
     */
    private SystemBarTintManager mTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with popActivity in onDestroy.
        ErCiYuanApp.getInstance().pushActivity(this);


        if (Build.VERSION.SDK_INT >= 19) {
            if (mTintManager == null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                mTintManager = new SystemBarTintManager(this);
                // enable status bar tint
                mTintManager.setStatusBarTintEnabled(true);
                // enable navigation bar tint
                mTintManager.setNavigationBarTintEnabled(false);

                // set a custom tint color for navigation bar
                mTintManager.setNavigationBarTintColor(getResources().getColor(R.color.black));
                mTintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_gray));
            }
        }

        if (getIntent().hasExtra("lastActivityName")) {
            mLastActivityName = getIntent().getStringExtra("lastActivityName");
        }

        Logger.getInstance().info("simpleName", this.getClass().getSimpleName());


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(this);

        MobclickAgent.onPause(this);

        Bugtags.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume calls makeSureConnect, processes pending share text and lets the application
        // show its splash if needed.
        IMManager.getInstance().makeSureConnect();

        JPushInterface.onResume(this);

        MobclickAgent.onResume(this);

        ContentShareUtil.operateShareText(this);

        ErCiYuanApp.getInstance().showSplashIfNeeded(BaseFragmentActivity.this);

        Bugtags.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes this activity as the BackgroundCallback whose intoBackground stores the time.
        ErCiYuanApp.getInstance().scheduleBackgroundCheck(BaseFragmentActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ErCiYuanApp.getInstance().popActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public SystemBarTintManager getTintManager() {
        return mTintManager;
    }

    public void setStatusBarTintColor(int color) {
        if (getTintManager() != null) {
            getTintManager().setStatusBarTintColor(color);
        }
    }

    public void showOrDimissDialogInBase(Dialog dialog, boolean isShow) {
        if (isShow) {

            // Shows a non-null dialog that is not already up, and dismisses it only when it is
            // showing.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }


        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        }
    }

    @Override
    public void runErciyuanSchemeUrl(String urlString) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        StringUtil.operationWebviewErciyuanUrl(BaseFragmentActivity.this, urlString);
    }

    @Override
    public void intoBackground() {
        Log.i("intoBackground", "intoBackground");
        // Records on the application when the app went to the background.
        ErCiYuanApp.getInstance().setLastBackgroundTime(System.currentTimeMillis());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
