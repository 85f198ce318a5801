/*
 * Builds a centred, non-cancelable loading dialog from a layout that holds a message text, a
 * LoadingView spinner, a circular progress view and a tip icon. The mode field picks which
 * indicator is in use. In MODE_NORMAL the spinner runs and the progress calls are ignored. In
 * MODE_CIRCLE the spinner is hidden and stopped, and setProgress, setStart and setFinish drive the
 * circular view. The spinner's look setters and getters act only in MODE_NORMAL. show and dismiss
 * start and stop the spinner together with the window, and showErrorView replaces the spinner with
 * the tip icon and a message.
 */
package com.melrerex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LZProgressDialog extends Dialog implements ClearMemoryObject {

	private LoadingView loadingView;
	private CiYuanCircleProgressView progressView; //展示环形进度
	private TextView messageTextView;
	/**
	 * Starts false and is applied in the constructor, so the dialog cannot be cancelled with Back
	 * until setCancel(true) is called.
	 */
	private boolean cancelable = false;
	/**
	 * Starts as MODE_NORMAL, but the constructor never calls setMode, so each view keeps its
	 * layout visibility until setMode runs.
	 */
	private int mode = MODE_NORMAL;
	private ImageView tipIcon;
	private View rootView;

	/**
	 * The two mode values only need to be distinct. setMode's switch ignores any other value: it
	 * stores the mode but leaves the views unchanged.
	 */
	public final static int MODE_NORMAL = 0x55;
	public final static int MODE_CIRCLE = 0x65;

	/**
	 * Forwards the call to the progress view. When clear is true it also drops the reference, so
	 * later progress calls fall through their null checks and do nothing.
	 */
	@Override
	public void clearMemory(boolean clear) {
		if (progressView != null) {
			progressView.clearMemory(clear);
		}
		if (clear) {
			progressView = null;
		}
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface ProgressMode {
	}


	public LZProgressDialog(Context context) {
		this(context, R.string.loading);
	}

	public LZProgressDialog(Context context, int message) {
		this(context, message, R.style.ProgressDialogTheme);
	}

	/**
	 * message must be a string resource id. It is resolved right away, so an unknown id throws
	 * Resources.NotFoundException here.
	 */
	public LZProgressDialog(Context context, int message, int style) {
		super(context, style);
		rootView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_view, null);
		// Minimum width is half the screen width in pixels; for example, a 1080-pixel-wide screen
		// gives 540.
		rootView.setMinimumWidth(UIHelper.getScreenWidthPix(context) / 2);
		this.setContentView(rootView);
		// These lookups need setContentView to have run first, because they search the inflated
		// rootView.
		messageTextView = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
		loadingView = (LoadingView) this.findViewById(R.id.progressBar);
		progressView = (CiYuanCircleProgressView) this.findViewById(R.id.ciyo_circle_progressBar);
		tipIcon = (ImageView) this.findViewById(R.id.iv_tip_icon);
		messageTextView.setText(context.getResources().getString(message));
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setCancelable(cancelable);
	}

	public void setDialogBackground(int id) {
		if (rootView != null) {
			// An id of 0 or less means no resource, so the background is set to colour 0 instead.
			if (id > 0) {
				rootView.setBackgroundResource(id);
			} else {
				rootView.setBackgroundColor(0);
			}
		}
	}

	/**
	 * Switching modes toggles the visibility of the two indicators and starts or stops the spinner
	 * to match, so an indicator that is not shown does not keep animating.
	 */
	public void setMode(@ProgressMode int mode) {
		this.mode = mode;
		switch (this.mode) {
			case MODE_NORMAL:
				if (progressView != null) {
					progressView.setVisibility(View.GONE);
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.start();
				}
				break;
			case MODE_CIRCLE:
				if (progressView != null) {
					progressView.setVisibility(View.VISIBLE);
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
					loadingView.stop();
				}
				break;
		}
	}

	/**
	 * Ignored in MODE_NORMAL. Otherwise the value is passed on unchanged, so any range check is up
	 * to the progress view.
	 */
	public void setProgress(int progress) {
		if (mode == MODE_NORMAL) {
			return;
		}
		if (progressView != null) {
			progressView.setCurrentPresent(progress);
		}
	}

	public void setFinish() {
		if (mode == MODE_NORMAL) {
			return;
		}
		if (progressView != null) {
			progressView.setFinish(true);
		}
	}

	public void setStart() {
		if (mode == MODE_NORMAL) {
			return;
		}
		if (progressView != null) {
			progressView.setStart();
		}
	}

	public void setMessage(int message) {
		messageTextView.setText(message);
	}

	/**
	 * Null or empty text hides the message and narrows the padding through
	 * setMessageTextViewVisibility. The text is still set in both cases.
	 */
	public void setMessage(String message) {
		if (TextUtils.isEmpty(message)) {
			setMessageTextViewVisibility(View.GONE);
		} else {
			setMessageTextViewVisibility(View.VISIBLE);
		}
		messageTextView.setText(message);
	}

	public void setTextColor(int color) {
		if (messageTextView != null) {
			messageTextView.setTextColor(color);
		}
	}

	/**
	 * Only the spinner is hidden and stopped; the circular view is left as it is. The message then
	 * goes through setMessage, so an empty msg hides the text as well.
	 */
	public void showErrorView(String msg) {
		setLoadingViewVisibility(View.GONE);
		setTipIconVisibility(View.VISIBLE);
		setMessage(msg);
	}

	/**
	 * Without text, padding is 15 dp on every side; with text it is 30 dp left and right and 15 dp
	 * top and bottom. Any value other than GONE, including INVISIBLE, gets the wider padding.
	 */
	public void setMessageTextViewVisibility(int visibility) {
		if (visibility == View.GONE) {
			rootView.setPadding(UIHelper.dipToPx(15), UIHelper.dipToPx(15), UIHelper.dipToPx(15), UIHelper.dipToPx(15));
		} else {
			rootView.setPadding(UIHelper.dipToPx(30), UIHelper.dipToPx(15), UIHelper.dipToPx(30), UIHelper.dipToPx(15));
		}
		messageTextView.setVisibility(visibility);
	}

	/**
	 * Any value other than VISIBLE stops the animation, so INVISIBLE halts it too.
	 */
	public void setLoadingViewVisibility(int visibility) {
		loadingView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			loadingView.start();
		} else {
			loadingView.stop();
		}
	}

	public void setTipIcon(int id) {
		tipIcon.setImageResource(id);
	}

	private void setTipIconVisibility(int visibility) {
		tipIcon.setVisibility(visibility);
	}

	public void setContentViewResource(int resource) {
		this.setContentView(resource);
	}

	public void setGravity(int gravity) {
		this.getWindow().getAttributes().gravity = gravity;
	}

	public void setCancel(boolean cancel) {
		this.setCancelable(cancel);
	}

	public void setTheme(int resource) {
		getContext().setTheme(resource);
	}

	public void setCircleColor(int color) {
		if (checkIsNormalMode()) {
			loadingView.setCircleColor(color);
		}
	}

	/**
	 * Returns 0 in MODE_CIRCLE or when there is no spinner. Callers cannot tell this apart from a
	 * real value of 0. The other size getters behave the same way.
	 */
	public int getCircleColor() {
		if (checkIsNormalMode()) {
			return loadingView.getCircleColor();
		}
		return 0;
	}

	public int getSmallCircleSize() {
		if (checkIsNormalMode()) {
			return loadingView.getSmallCircleSize();
		}
		return 0;
	}

	public void setSmallCircleSize(int size) {
		if (checkIsNormalMode()) {
			loadingView.setSmallCircleSize(size);
		}
	}

	public int getBigCircleSize() {
		if (checkIsNormalMode()) {
			return loadingView.getBigCircleSize();
		}
		return 0;
	}

	public void setBigCircleSize(int size) {
		if (checkIsNormalMode()) {
			loadingView.setBigCircleSize(size);
		}
	}

	public void setStrokeColor(int color) {
		if (checkIsNormalMode()) {
			loadingView.setStrokeColor(color);
		}
	}

	public void setStrokeWidth(int size) {
		if (checkIsNormalMode()) {
			loadingView.setStrokeWidth(size);
		}
	}

	/**
	 * Every spinner look setter and getter depends on this check, so in MODE_CIRCLE they silently
	 * do nothing.
	 */
	private boolean checkIsNormalMode() {
		return loadingView != null && mode == MODE_NORMAL;
	}

	/**
	 * Restarts the spinner only when it is visible, so it stays stopped if setMode(MODE_CIRCLE) or
	 * showErrorView has hidden it.
	 */
	@Override
	public void show() {
		super.show();
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.start();
		}
	}

	/**
	 * Exceptions from the base dismiss are logged instead of thrown. Because stop comes after
	 * super.dismiss inside the try, an exception there means stop is not reached.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			if (loadingView != null) {
				loadingView.stop();
			}
		} catch (Exception e) {
			Logger.getInstance().error(e);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus changes are deliberately ignored.
	}

}
