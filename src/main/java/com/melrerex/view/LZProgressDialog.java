/*
 * A loading dialog that shows a message under either an animated LoadingView or a circular
 * percentage view, chosen by setMode. The constructor inflates progress_dialog_view, finds its
 * four child views and starts in MODE_NORMAL. In that mode, percent, start and finish calls are
 * ignored until setMode(MODE_CIRCLE) is called, and the circle styling getters and setters work
 * only in MODE_NORMAL. show and dismiss start and stop the LoadingView animation to match its
 * visibility. clearMemory can release the circle view, after which the circle calls do nothing.
 */
package com.melrerex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.logger.Logger;
import com.melrerex.base.view.CiYuanCircleProgressView;
import com.melrerex.base.view.LoadingView;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LZProgressDialog extends Dialog implements ClearMemoryObject {

    public static final int MODE_CIRCLE = 101;
    public static final int MODE_NORMAL = 85;

    /**
     * Source-retention marker used on the setMode parameter; it does not exist at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressMode {
    }

    private TextView            messageTextView;
    private LoadingView         loadingView;
    private View                rootView;
    /**
     * Only the initial value passed to setCancelable; setCancel changes cancelability without
     * updating this field.
     */
    private boolean             cancelable = false;

    private ImageView           tipIcon;

    // mode参数
    private int                 mode;
    /**
     * Circle percentage view. It becomes null after clearMemory(true), and each use below checks
     * for that.
     */
    private CiYuanCircleProgressView progressView;

    public LZProgressDialog(Context context) {
        this(context, R.string.loading);
    }

    public LZProgressDialog(Context context, int messageId) {
        this(context, messageId, R.style.ProgressDialogTheme);
    }

    public LZProgressDialog(Context context, int messageId, int theme) {
        super(context, theme);
        mode = MODE_NORMAL;
        rootView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_view, null);
        // At least half the screen width wide, however short the message.
        rootView.setMinimumWidth(UIHelper.getScreenWidthPix(context) / 2);
        setContentView(rootView);
        messageTextView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        loadingView = (LoadingView) findViewById(R.id.progressBar);
        progressView = (CiYuanCircleProgressView) findViewById(R.id.ciyo_circle_progressBar);
        tipIcon = (ImageView) findViewById(R.id.iv_tip_icon);
        // The id is resolved to a string here, so an id with no string resource throws
        // Resources.NotFoundException.
        messageTextView.setText(context.getResources().getString(messageId));
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Not cancelable by default, so the back key does not close it unless setCancel(true) is
        // called.
        setCancelable(cancelable);

    }

    public void setDialogBackground(int bgId) {
        if (rootView == null) {
            return;
        }
        // Any positive resource id is used as the background; 0 or a negative value gives a
        // transparent one.
        if (bgId > 0) {
            rootView.setBackgroundResource(bgId);
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置进度条模式
     */
    public void setMode(@ProgressMode int mode) {
        this.mode = mode;
        // A value other than the two constants is stored but changes no visibility. Because the
        // methods below only test for MODE_NORMAL, such a value acts like circle mode for
        // setProgress, setFinish and setStart.
        switch (mode) {
            case MODE_NORMAL:
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    // Restarts the animation, since switching to circle mode stopped it.
                    loadingView.start();
                }
                break;

            case MODE_CIRCLE:
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    //停止加载动画
                    loadingView.stop();
                }
                break;
        }
    }

    /**
     * 设置圆形进度条的进度百分比
     */
    public void setProgress(int percent) {
        // In circle mode the percent is passed through unchanged, with no range check here.
        if (mode == MODE_NORMAL) {
            return;
        }
        if (progressView != null) {
            progressView.setCurrentPresent(percent);
        }
    }

    //结束时 停止动画  恢复状态
    public void setFinish() {
        if (mode == MODE_NORMAL) {
            return;
        }
        if (progressView != null) {
            progressView.setFinish(true);
        }
    }

    //重置动画状态信息
    public void setStart() {
        if (mode == MODE_NORMAL) {
            return;
        }
        if (progressView != null) {
            progressView.setStart();
        }
    }

    public void setMessage(final int messageId) {
        messageTextView.setText(messageId);
    }

    public void setMessage(String message) {
        // A null or empty message hides the text and narrows the padding; a non-empty one shows
        // the text again.
        if (TextUtils.isEmpty(message)) {
            setMessageTextViewVisibility(View.GONE);
        } else {
            setMessageTextViewVisibility(View.VISIBLE);
        }
        messageTextView.setText(message);
    }

    public void setTextColor(final int colorId) {
        if (messageTextView != null) {
            messageTextView.setTextColor(colorId);
        }
    }

    /**
     * Error display: stops and hides the spinner, shows the tip icon (its image comes from
     * setTipIcon) and shows err, or hides the text if err is empty.
     */
    public void showErrorView(String err) {
        setLoadingViewVisibility(View.GONE);
        setTipIconVisibility(View.VISIBLE);
        setMessage(err);
    }

    public void setMessageTextViewVisibility(int visibility) {
        if (visibility == View.GONE) {
            // Without text the box has 15 dp padding on every side; with text the left and right
            // padding doubles to 30 dp.
            rootView.setPadding(UIHelper.dipToPx(15), UIHelper.dipToPx(15),
                    UIHelper.dipToPx(15), UIHelper.dipToPx(15));
        } else {
            rootView.setPadding(UIHelper.dipToPx(30), UIHelper.dipToPx(15),
                    UIHelper.dipToPx(30), UIHelper.dipToPx(15));
        }
        messageTextView.setVisibility(visibility);
    }

    public void setLoadingViewVisibility(final int visiblity) {
        // The animation follows visibility: VISIBLE starts it, and INVISIBLE or GONE stop it.
        loadingView.setVisibility(visiblity);
        if (visiblity == View.VISIBLE) {
            loadingView.start();
        } else {
            loadingView.stop();
        }
    }

    public void setTipIcon(@DrawableRes int iconRid) {
        tipIcon.setImageResource(iconRid);
    }

    private void setTipIconVisibility(int visibility) {
        tipIcon.setVisibility(visibility);
    }

    /**
     * Overridden with an empty body, so the dialog takes no action of its own on focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void setContentViewResource(final int layoutResId) {
        setContentView(layoutResId);
    }

    public void setGravity(int gravity) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = gravity;
    }

    public void setCancel(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void setTheme(int theme) {
        getContext().setTheme(theme);
    }

    public void setCircleColor(int color) {
        if (checkIsNormalMode()) {
            loadingView.setCircleColor(color);
        }
    }

    /**
     * Returns 0 in circle mode or when the loading view is missing.
     */
    public int getCircleColor() {
        if (checkIsNormalMode()) {
            return loadingView.getCircleColor();
        } else {
            return 0;
        }
    }

    public int getSmallCircleSize() {
        if (checkIsNormalMode()) {
            return loadingView.getSmallCircleSize();
        } else {
            return 0;
        }
    }

    public void setSmallCircleSize(int smallCircleSize) {
        if (checkIsNormalMode()) {
            loadingView.setSmallCircleSize(smallCircleSize);
        }
    }

    public int getBigCircleSize() {
        if (checkIsNormalMode()) {
            return loadingView.getBigCircleSize();
        } else {
            return 0;
        }
    }

    public void setBigCircleSize(int bigCircleSize) {
        if (checkIsNormalMode()) {
            loadingView.setBigCircleSize(bigCircleSize);
        }
    }

    public void setStrokeColor(int color) {
        if (checkIsNormalMode()) {
            loadingView.setStrokeColor(color);
        }
    }

    public void setStrokeWidth(int width) {
        if (checkIsNormalMode()) {
            loadingView.setStrokeWidth(width);
        }
    }

    private boolean checkIsNormalMode() {
        // Guard shared by the circle styling accessors: it needs both a loading view and normal
        // mode.
        return loadingView != null && mode == MODE_NORMAL;
    }

    @Override
    public void show() {
        // The animation starts after super.show so the window exists first. A loading view hidden
        // by showErrorView or by circle mode is not restarted.
        super.show();
        // The animation restarts on every show while the loading view is visible.
        if (this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE) {
            this.loadingView.start();
        }

    }

    @Override
    public void dismiss() {
        // Dismissing after the owning window is gone can throw. The exception is logged, and in
        // that case the animation stop is skipped.
        try {
            super.dismiss();
            if (this.loadingView != null) {
                this.loadingView.stop();
            }

        } catch (Exception e) {
            Logger.getInstance().logException(e);
        }

    }

    @Override
    public void clearMemory(boolean isClear) {
        // The flag is always forwarded to the circle view, but only true drops the reference.
        if (progressView != null) {
            progressView.clearMemory(isClear);
        }
        if (isClear) {
            progressView = null;
        }
    }
}
