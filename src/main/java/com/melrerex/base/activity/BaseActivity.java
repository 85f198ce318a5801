/*
 * Base activity that screen subclasses build on. On create it joins the application's activity
 * stack, registers one receiver for app-wide broadcasts and, on API 19 and above, tints the status
 * bar. The receiver's choices depend on the isResume flag that onResume and onPause maintain.
 * Memory release is deferred: a release broadcast that arrives while the activity is hidden calls
 * the subclass's clearMemory and sets a flag, so the next onResume calls reLoadAfterMemory. One
 * that arrives while the activity is visible becomes an image-cache clear at the next onPause.
 * Each setContentView overload looks up the shared title bar, empty view and loading view by id,
 * so the title, empty-state and loading helpers only act once content is set.
 */
package com.melrerex.base.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.bugtags.library.Bugtags;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.data.LoginUserDataSource;
import com.melrerex.base.define.AppSettings;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.logger.Logger;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.base.interfaces.ErciyuanUrlRunable;
import com.melrerex.base.interfaces.GetNextCursorable;
import com.melrerex.base.interfaces.MultiClickListener;
import com.melrerex.base.notification.UnreadNotificationManager;
import com.melrerex.pulltorefresh.PullToRefreshAdapterViewBase;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.base.tool.ContentShareUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.FileUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.utils.SystemBarTintManager;
import com.melrerex.util.UIHelper;
import com.melrerex.base.utils.UpgradeTipsUtil;
import com.melrerex.base.view.CiYuanCommonEmptyView;
import com.melrerex.view.LZCopyTextViewDialog;
import com.melrerex.view.LZProgressDialog;
import com.melrerex.view.RefreshLoadingGroupView;
import com.melrerex.view.TitleBarView;
import com.melrerex.db.DatabaseControl;
import com.melrerex.manager.IMManager;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.login.NewLoginAndRegisterActivity;
import com.melrerex.manager.UserManager;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Subclasses must implement clearMemory and reLoadAfterMemory. The lifecycle overrides here keep
 * the receiver registration, the visibility flags and the SDK pause/resume calls in step, so
 * subclass overrides should still call super.
 */
public abstract class BaseActivity extends FragmentActivity implements ErCiYuanApp.BackgroundCallback, ErciyuanUrlRunable {

    /**
     * Tag names matched exactly in onCreateView. Only these unqualified framework layout tags are
     * swapped for their auto-layout versions; a fully qualified tag name is not equal to them and
     * is left to the framework.
     */
    private static final String LAYOUT_FRAMELAYOUT = "FrameLayout";
    private static final String LAYOUT_LINEARLAYOUT = "LinearLayout";
    private static final String LAYOUT_RELATIVELAYOUT = "RelativeLayout";

    /**********************************************************************
     * 默认继承变量
     **********************************************************************/
    /**
     * 首次进入
     */
    protected boolean isFirstIn = true;

    /**********************************************************************
     * 界面变量
     **********************************************************************/
    protected String lastActivityName = "   ";

    /**
     * 是否恢复了
     */
    private boolean isResume;

    /**
     * 在上一个变量中是否进行了内存回收
     */
    private boolean isClearMemoryBefore = false;

    /**
     * 需要忽略一次释放内存的广播
     */
    private boolean isIgnoreNextClearBroadcast = false;

    /**
     * 需要停止一次释放view内存的广播
     */
    private boolean isBlockAClearMemoryBroadcast = false;

    /**
     * Set by initEmptyViewAndTitlebar after each setContentView. It is null when the layout has no
     * title_bar_view, and the title helpers then return without doing anything.
     */
    public TitleBarView titleBar;

    /**
     * Null unless the current layout contains ciyo_empty_view; both updateEmptyView overloads
     * check it before toggling visibility.
     */
    protected CiYuanCommonEmptyView emptyView;

    /**
     * Started as soon as it is found at content-set time; setRefreshLoadingGroupViewState later
     * stops or restarts it.
     */
    protected RefreshLoadingGroupView refreshLoadingGroupView;

    /**
     * Created only on API 19 and above in onCreate. On older devices it stays null and the color
     * setters skip silently.
     */
    private SystemBarTintManager tintManager;

    /**
     * Created lazily by getCallbackPool; onDestroy calls cancel on each callback in it.
     */
    protected WeakReference<List<BaseResponseCallBack>> callbackPool;

    /**
     * Strong reference to the list wrapped by callbackPool, so the weakly referenced list stays
     * reachable for as long as this activity is.
     */
    private List<BaseResponseCallBack> callbackList;

    /**
     * One receiver handles every action added in onCreate. Most branches check isResume, so only
     * the visible activity shows dialogs or toasts while background ones finish or release memory.
     * It is unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver clearMemeryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both memory actions share one path. The activity that sent the broadcast through
            // sendBroadcastClearInvisibleViewMemory has set isIgnoreNextClearBroadcast, so it
            // drops its own copy once and resets the flag.
            if (intent.getAction().equals("clearFragment")
                    || intent.getAction().equals("release_memory_of_invisible_view")) {

                if (isIgnoreNextClearBroadcast) {
                    isIgnoreNextClearBroadcast = false;
                    return;
                }

                // A visible activity keeps its views and only marks that the image cache should be
                // cleared at its next onPause. A hidden one calls clearMemory now and marks
                // isClearMemoryBefore, so onResume rebuilds it.
                if (isResume) {
                    isBlockAClearMemoryBroadcast = true;
                } else {
                    isClearMemoryBefore = true;
                    clearMemory();

                    Log.i("BaseActivity", "clearMemory");
                }
            } else if (intent.getAction().equals("upgrade")) {
                if (isResume) {
                    // Falls back to UPGRADE_EXPERIENCE when the sender put no type extra. The
                    // toast shows only in the resumed activity, so it appears once even though
                    // every registered activity receives the broadcast.
                    int upgradeType = intent.getIntExtra("type", UpgradeTipsUtil.UPGRADE_EXPERIENCE);

                    String scoreOrLevel = intent.getStringExtra("scoreOrLevel");

                    UpgradeTipsUtil.upgradeToast(BaseActivity.this, scoreOrLevel, upgradeType);
                }

            } else if (intent.getAction().equals("reLogin")) {
                // The login screen ignores this broadcast, so it neither stacks a dialog over
                // itself nor finishes.
                if (BaseActivity.this instanceof NewLoginAndRegisterActivity || BaseActivity.this instanceof NewLoginAndRegisterActivity) {
                    /* 本已经处于登录页面，则不进入 */
                    return;
                }

                // The resumed activity shows a dialog that cannot be cancelled. Its positive
                // button signs out and its negative button does nothing. Each background activity
                // just finishes.
                if (isResume) {
                    AlertDialogHelper reloginDialog = new AlertDialogHelper(BaseActivity.this, getResources().getString(R.string.app_name),
                            "登录超时，请重新登录", 1, new AlertDialogHelper.DialogCallback() {

                                @Override
                                public void onPositiveClick() {
                                    signoutAndStartLoginActivty();
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });

                    reloginDialog.setCancelable(false);
                    reloginDialog.show();

                } else {
                    finish();
                }
            } else if (intent.getAction().equals("open_message_tab_action")) {
                // Every registered activity, visible or not, releases memory and finishes.
                // clearMemory runs again from onDestroy, so subclass implementations must tolerate
                // being called more than once.
                clearMemory();
                finish();
            } else if (intent.getAction().equals("closeBaseActivityAction")) {
                // Only background activities close; the resumed one stays on screen.
                if (!isResume) {
                    finish();
                }
            } else if (intent.getAction().equals("showCopyTextAction")) {
                if (isResume) {
                    // A missing extra falls back to an empty string rather than null before it
                    // reaches the dialog.
                    String copyText = intent.hasExtra("copyText") ? intent.getStringExtra("copyText") : "";
                    LZCopyTextViewDialog dialog = new LZCopyTextViewDialog(BaseActivity.this);
                    dialog.setCopyText(copyText);
                    dialog.show();
                }
            }
        }
    };

    /**
     * Maps title bar item ids to the overridable handlers: 1 goes to onTitleLeftClick, 2 goes to
     * onTitleRightClick, and any other id is ignored.
     */
    private TitleBarView.OnTitleBarItemClickListener onTitleBarItemClickListener = new TitleBarView.OnTitleBarItemClickListener() {

        @Override
        public void onTitleBarItemClick(int itemId) {
            switch (itemId) {
                case 1:
                    onTitleLeftClick();
                    break;
                case 2:
                    onTitleRightClick();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with popActivity at the end of onDestroy.
        ErCiYuanApp.getInstance().pushActivity(this);

        // Each action handled in clearMemeryReceiver has to be added here, or its branch never
        // fires.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clearFragment");
        intentFilter.addAction("release_memory_of_invisible_view");
        intentFilter.addAction("upgrade");
        intentFilter.addAction("reLogin");
        intentFilter.addAction("open_message_tab_action");
        intentFilter.addAction("closeBaseActivityAction");
        intentFilter.addAction("showCopyTextAction");
        registerReceiver(clearMemeryReceiver, intentFilter);

        Logger.getInstance().info("simpleName", this.getClass().getSimpleName());
        // Sets the translucent status flag and adds a tint: the status bar is drawn gray and
        // navigation bar tint is turned off. Below API 19, tintManager stays null.
        if (Build.VERSION.SDK_INT >= 19) {
            if (tintManager == null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                tintManager = new SystemBarTintManager(this);
                // enable status bar tint
                tintManager.setStatusBarTintEnabled(true);
                // enable navigation bar tint
                tintManager.setNavigationBarTintEnabled(false);

                // set a custom tint color for navigation bar
                tintManager.setNavigationBarTintColor(getResources().getColor(R.color.black));
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_gray));
            }
        }

        // Without a lastActivityName extra, the three-space default is kept.
        if (getIntent().hasExtra("lastActivityName")) {
            lastActivityName = getIntent().getStringExtra("lastActivityName");
        }

    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Called for each tag during inflation. The three plain layout tags become auto-layout
        // views; any other tag leaves view null and falls through to the framework's own
        // inflation.
        View view = null;
        if (name.equals(LAYOUT_FRAMELAYOUT)) {
            view = new AutoFrameLayout(context, attrs);
        }

        if (name.equals(LAYOUT_LINEARLAYOUT)) {
            view = new AutoLinearLayout(context, attrs);
        }

        if (name.equals(LAYOUT_RELATIVELAYOUT)) {
            view = new AutoRelativeLayout(context, attrs);
        }

        if (view != null) {
            return view;
        } else {
            return super.onCreateView(name, context, attrs);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the shared progress dialog if it is showing. If it was never created, the null
        // dialog is ignored.
        showOrDimissDialogInBase(baseProgressDialog, false);

        // Nulling the field after unregistering makes a repeated call skip unregisterReceiver,
        // which throws IllegalArgumentException for a receiver that is not registered.
        if (clearMemeryReceiver != null) {
            unregisterReceiver(clearMemeryReceiver);
            clearMemeryReceiver = null;
        }

        // Calls cancel on each pooled callback. The list is cleared and the pool dropped only when
        // the list had entries.
        if (null != callbackPool) {
            List<BaseResponseCallBack> tempCallbackList = callbackPool.get();
            if (!ToolUtil.isListEmpty(tempCallbackList)) {
                for (BaseResponseCallBack responseCallBack : tempCallbackList) {
                    responseCallBack.cancel();
                }

                tempCallbackList.clear();
                callbackPool.clear();
                callbackPool = null;
            }
        }

        // Subclass cleanup runs after the receiver and callbacks are released, and before the
        // activity leaves the app stack.
        clearMemory();

        ErCiYuanApp.getInstance().popActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A release request that arrived while this activity was visible was postponed until now.
        // As it leaves the foreground, the image memory cache is cleared once and the flag is
        // reset.
        if (isBlockAClearMemoryBroadcast) {
            ImageCacheManager.clearMemory();
            isBlockAClearMemoryBroadcast = false;
        }

        // isFirstIn turns false at the first pause. After that,
        // isFirstInThenSendBroadcastClearInvisibleViewMemory never sends again.
        isResume = false;
        isFirstIn = false;

        // Push, analytics and bug-reporting SDKs are paused here and resumed in onResume.
        // Analytics page start and end are keyed by the class simple name.
        JPushInterface.onPause(this);

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());

        Bugtags.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If memory was released while the activity was hidden, the subclass rebuilds its content
        // and the content view re-requests system window fitting before the flag is cleared.
        if (isClearMemoryBefore) {
            reLoadAfterMemory();
            requestFitSystemWindows();
            isClearMemoryBefore = false;
        }

        // From here on, the receiver treats this activity as the visible one.
        isResume = true;
        IMManager.getInstance().makeSureConnect();

        JPushInterface.onResume(this);

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());

        // Each resume announces itself with an activityResume broadcast, after the IM connection
        // check and the SDK resume calls.
        Intent intent = new Intent();
        intent.setAction("activityResume");
        sendBroadcast(intent);

        ContentShareUtil.operateShareText(this);

        ErCiYuanApp.getInstance().showSplashIfNeeded(BaseActivity.this);

        Bugtags.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes this activity as the BackgroundCallback whose intoBackground records the time.
        ErCiYuanApp.getInstance().scheduleBackgroundCheck(BaseActivity.this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Adds the request code as a requestCode extra so the started activity can read it. A null
        // intent is passed to super unchanged.
        if (intent != null) {
            intent.putExtra("requestCode", requestCode);
        }
        super.startActivityForResult(intent, requestCode);
    }

    //Android 4.4以上的沉浸式实现
    private void requestFitSystemWindows() {
        // Does nothing below KitKat or when no tint manager was created. Any exception from the
        // lookup or the request is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && tintManager != null) {
            try {
                findViewById(android.R.id.content).requestFitSystemWindows();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same effect as setStatusBarTintColor; ignored when tintManager is null.
     */
    public void setStatusBarTransparent(int color) {
        if (getTintManager() != null) {
            getTintManager().setStatusBarTintColor(color);
        }
    }

    /**
     * Creates the list on first call and wraps it. Because callbackList holds it strongly, get()
     * returns it while the activity lives. After onDestroy has dropped a non-empty pool, a later
     * call builds a fresh one.
     */
    protected List<BaseResponseCallBack> getCallbackPool() {
        if (null == callbackPool) {
            callbackList = new ArrayList<BaseResponseCallBack>();
            callbackPool = new WeakReference<List<BaseResponseCallBack>>(callbackList);
        }

        return callbackPool.get();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    @Override
    public void setContentView(int layoutResID) {
        // Each of the three overloads calls initEmptyViewAndTitlebar after super, because the
        // findViewById lookups need the new content in place.
        super.setContentView(layoutResID);
        initEmptyViewAndTitlebar();
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initEmptyViewAndTitlebar();
    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initEmptyViewAndTitlebar();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before finishing. This also applies when finish comes from the
        // receiver or from the left title item.
        UIHelper.hideInputMethod(getWindow().getDecorView());
        super.finish();
    }

    @Override
    public void setTitle(int resId) {
        // Does nothing when there is no title bar or when the resource id is 0.
        if (titleBar == null) return;
        if (resId != 0)
            titleBar.setTitle(StringUtil.getResourceString(resId));
    }


    /**********************************************************************
     * 抽象方法
     **********************************************************************/

    protected abstract void reLoadAfterMemory();

    /**
     * Called from the receiver while the activity is hidden, from the open_message_tab_action
     * branch and again in onDestroy.
     */
    protected abstract void clearMemory();

    /**********************************************************************
     * 新方法
     **********************************************************************/

    public void setPaint() {
    }

    /**
     * Re-run after every setContentView, so the three fields point at views in the current content
     * or are null when an id is absent. A loading view that is found starts animating immediately.
     */
    private void initEmptyViewAndTitlebar() {
        emptyView = (CiYuanCommonEmptyView) findViewById(R.id.ciyo_empty_view);
        titleBar = (TitleBarView) findViewById(R.id.title_bar_view);
        if (titleBar != null) {
            // MultiClickListener routes single and double taps on the bar to the overridable
            // onTitleSingleClick and onTitleDoubleClick.
            titleBar.setOnClickListener(new MultiClickListener() {

                @Override
                public void onSingleClick() {
                    onTitleSingleClick();
                }

                @Override
                public void onDoubleClick() {
                    onTitleDoubleClick();
                }
            });

            titleBar.setOnItemClickListener(onTitleBarItemClickListener);
        }

        refreshLoadingGroupView = (RefreshLoadingGroupView) findViewById(R.id.ciyo_refresh_loading);

        if (refreshLoadingGroupView != null) {
            refreshLoadingGroupView.start();
        }
    }

    public void onTitleDoubleClick() {

    }

    public void onTitleSingleClick() {

    }

    public void onTitleLeftClick() {
        // Default action of the left title item; subclasses override it to change that.
        finish();
    }

    public void onTitleRightClick() {

    }

    private void signoutAndStartLoginActivty() {
        // All of the cleanup below runs only when sign-out reports no error. On an error, nothing
        // else happens and the user stays on the current screen.
        UserManager.getInstance().signOut(new UserManager.SignOutCallback() {
            @Override
            public void callback(ErrorData error) {
                if (error == null) {
                    // Clears the push alias by setting it to an empty string; the result code is
                    // only logged.
                    JPushInterface.setAlias(BaseActivity.this, "", new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                            Log.i("MyJPushReceiver", String.valueOf(code));
                        }
                    });
                    // 移除新浪微博授权
                    ShareSDK.initSDK(BaseActivity.this);
                    // After initializing ShareSDK, removes the stored accounts of both social
                    // platforms.
                    Platform sinaplatform = ShareSDK.getPlatform("SinaWeibo");
                    Platform QQPlatform = ShareSDK.getPlatform(QQ.NAME);
                    QQPlatform.removeAccount();
                    sinaplatform.removeAccount();

                    // Sent through the application context so that receivers reset unread
                    // counters.
                    Intent intent = new Intent();
                    intent.setAction("cancleUnreadCountAction");
                    ErCiYuanApp.getInstance().sendBroadcast(intent);

                    // Resets per-user counters and stored sign-in info in preferences, then
                    // disconnects IM.
                    AppSettings.saveIntegerPreferenceByKey("inviteFriendCount", 0);
                    AppSettings.saveLongPreferenceByKey("lastSignTime", 0L);
                    AppSettings.saveIntegerPreferenceByKey("followTopicCount", 0);
                    AppSettings.clearUserSigninInfo();// 退出的时候，清空本地存储的用户信息
                    IMManager.getInstance().disConnectIm();

                    // 清除未读消息缓存
                    File unreadNotifyCacheFile = new File(UnreadNotificationManager.CACHE_PATH);
                    // Deletes the cached unread notifications if present, then the logged-in user
                    // cache.
                    if (unreadNotifyCacheFile.exists()) {
                        FileUtil.safelyDelete(unreadNotifyCacheFile);
                    }

                    LoginUserDataSource.getInstance().deleteCacheFile();
                    // Clears the conversation cache and deletes the database file before
                    // reopenDatabase is called.
                    DatabaseControl.clearConversationCache();
                    File file = new File("/data/data/com.melrerex.erciyuan/databases/erciyuan.sqlite");
                    if (file.exists()) {
                        file.delete();
                    }
                    DatabaseControl.reopenDatabase();
                    // Starts the login screen first, then finishes all registered activities.
                    ActivityLauncher.startToLoginAndRegisterActivity(BaseActivity.this, true, -1, false);
                    ErCiYuanApp.getInstance().finishAllActivities();
                }
            }
        });
    }

    /**
     * Sends the release broadcast at most once, and only while isFirstIn is still true, which
     * means before the first onPause.
     */
    protected void isFirstInThenSendBroadcastClearInvisibleViewMemory() {
        if (isFirstIn) {
            sendBroadcastClearInvisibleViewMemory();// 释放掉看不见的view的内存，降低内存压力
            isFirstIn = false;
        }
    }

    protected void sendBroadcastClearInvisibleViewMemory() {
        // The flag is set before sending, so this activity's own receiver drops the copy it is
        // about to get while the other registered activities handle it.
        isIgnoreNextClearBroadcast = true;
        Intent intent = new Intent();
        intent.setAction("release_memory_of_invisible_view");
        sendBroadcast(intent);
    }


    public boolean isResume() {
        return isResume;
    }

    public boolean isClearMemoryBefore() {
        return isClearMemoryBefore;
    }

    // show keyboard
    public void showKeyboardInBase() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is showing, so
        // this is not a pure show.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    // show keyboard
    public void showKeyboardForceInBase(View view) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up for the given view.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }


    public void hideKeyBoardInBse(View mFocusView) {
        // A null view is ignored. Otherwise the window token of the given view is used to hide the
        // keyboard.
        if (mFocusView == null)
            return;

        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFocusView.getWindowToken(), 0);
    }


    public void showOrDimissDialogInBase(Dialog dialog, boolean isShow) {
        if (isShow) {

            // Showing is skipped while the activity is finishing. Dismiss only runs for a dialog
            // that is currently showing, and a null dialog is ignored either way.
            if (dialog != null && !this.isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Created on first use by the one-argument showOrDimissDialogInBase and dismissed in
     * onDestroy.
     */
    private LZProgressDialog baseProgressDialog;

    /**
     * Builds the shared progress dialog lazily, even on a hide request, then shows or dismisses it
     * only when its state differs from the one asked for.
     */
    public void showOrDimissDialogInBase(boolean isShow) {
        if (baseProgressDialog == null) {
            baseProgressDialog = new LZProgressDialog(this);
        }

        if (isShow) {
            if (!baseProgressDialog.isShowing()) {
                baseProgressDialog.show();
            }
        } else {
            if (baseProgressDialog.isShowing()) {
                baseProgressDialog.dismiss();
            }
        }
    }


    public void setStatusBarTintColor(int color) {
        if (getTintManager() != null) {
            getTintManager().setStatusBarTintColor(color);
        }
    }

    public void setTitle(String title) {
        if (titleBar == null) return;
        if (!TextUtils.isEmpty(title))
            titleBar.setTitle(title);
    }

    public void setTitleMode(int mode) {
        if (titleBar == null) return;
        titleBar.setMode(mode);
    }

    public SystemBarTintManager getTintManager() {
        return tintManager;
    }

    /**
     * An empty list, as judged by ToolUtil.isListEmpty, shows the empty view and makes the content
     * INVISIBLE, so it keeps its layout space. A non-empty list hides the empty view with GONE.
     * Nothing changes unless both views exist.
     */
    public void updateEmptyView(List<?> list, View view) {
        if (ToolUtil.isListEmpty(list)) {
            if (emptyView != null && view != null) {
                emptyView.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            if (emptyView != null && view != null) {
                emptyView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateEmptyView(List<?> list, View view, boolean isShowEmptyImgButton,
                                CiYuanCommonEmptyView.OnEmptyViewButtonClickListener emptyButtonClickListener) {
        // Same toggling with an inline null-or-size check. The click listener is then set only
        // when the empty view exists and isShowEmptyImgButton is true.
        if (list == null || list.size() == 0) {
            if (emptyView != null && view != null) {
                emptyView.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            if (emptyView != null && view != null) {
                emptyView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }
        }

        if (emptyView != null && isShowEmptyImgButton) {
            emptyView.setOnEmptyViewButtonClickListener(emptyButtonClickListener);
        }
    }

    /**
     * Ends the refresh animation, then picks the pull mode from the paging cursor. A null object,
     * a null cursor or a cursor of "0" allows only pull-from-start; any other value also enables
     * pulling from the end. For example, cursor "25" gives BOTH and cursor "0" gives
     * PULL_FROM_START.
     */
    protected void changeListViewMode(GetNextCursorable object, PullToRefreshAdapterViewBase refreshAbsListView) {
        refreshAbsListView.onRefreshComplete();
        if (object != null && object.getCursor() != null) {
            String cursor = object.getCursor();
            if (cursor.equals("0")) {
                refreshAbsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshAbsListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            refreshAbsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * Does nothing when the layout has no loading view.
     */
    public void setRefreshLoadingGroupViewState(boolean isStart) {
        if (refreshLoadingGroupView != null) {
            if (isStart) {
                refreshLoadingGroupView.start();
            } else {
                refreshLoadingGroupView.stop();
            }
        }

    }

    @Override
    public void runErciyuanSchemeUrl(String urlString) {
        // Null or empty URLs are ignored before handing off to StringUtil.
        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        StringUtil.operationWebviewErciyuanUrl(BaseActivity.this, urlString);
    }

    @Override
    public void intoBackground() {
        Log.i("intoBackground", "intoBackground");
        // Stores on the application the wall-clock time at which the app went to the background.
        ErCiYuanApp.getInstance().setLastBackgroundTime(System.currentTimeMillis());
    }
}
