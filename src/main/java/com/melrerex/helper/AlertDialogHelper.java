/*
 * A themed two-button alert dialog. The constructor and setters store the title, message, button
 * texts, positive color, mode and callback. On the first show, onCreate copies them into an
 * LZAlertDialogView. Each button dismisses the dialog and then calls the callback, if one is set.
 * The nested interfaces and the alias setters let callers with other naming styles use the same
 * dialog.
 */
package com.melrerex.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.melrerex.erciyuan.R;
import com.melrerex.view.LZAlertDialogView;

public class AlertDialogHelper extends Dialog {
	private Context context;
	private String title;
	private String message;
	private String positiveText;
	private int positiveColor;
	private String negativeText;
	private DialogCallback callback;
	private int mode;

	public AlertDialogHelper(Context context) {
		this(context, null);
	}

	public AlertDialogHelper(Context context, DialogCallback callback) {
		// Defaults to the app name as the title, no message, and mode 0.
		this(context, context.getResources().getString(R.string.app_name), null, 0, callback);
	}

	public AlertDialogHelper(Context context, String title, String message, int mode, DialogCallback callback) {
		super(context, R.style.LzAlertDialog);
		this.context = context;
		this.title = title;
		this.message = message;
		// Button texts and the positive color start from resources; the setters replace them.
		positiveText = context.getResources().getString(R.string.comfirm);
		negativeText = context.getResources().getString(R.string.cancel);
		this.mode = mode;
		this.callback = callback;
		positiveColor = context.getResources().getColor(R.color.positive_button_color);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LZAlertDialogView alertDialogView = new LZAlertDialogView(context);
		alertDialogView.setTitle(title);
		alertDialogView.setMessage(message);
		alertDialogView.setPositiveText(positiveText);
		alertDialogView.setPositiveTextColor(positiveColor);
		alertDialogView.setNegativeText(negativeText);
		alertDialogView.setMode(mode);
		alertDialogView.setCallback(new LZAlertDialogView.DialogButtonClickCallback() {

			@Override
			public void onPositiveClick() {
				// The dialog is dismissed before the callback runs.
				dismiss();
				if (callback != null) {
					callback.onPositiveClick();
				}
			}

			@Override
			public void onNegativeClick() {
				dismiss();
				if (callback != null) {
					callback.onNegativeClick();
				}
			}
		});
		setContentView(alertDialogView);
	}

	/**
	 * This is a String overload of Dialog's setTitle, not an override: it only stores the text for
	 * onCreate to use.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPositiveText(String positiveText) {
		this.positiveText = positiveText;
	}
	
	public void setPositiveTextColor(int color) {
		this.positiveColor = color;
	}

	public void setNegativeText(String negativeText) {
		this.negativeText = negativeText;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	public interface DialogCallback {

		public void onPositiveClick();

		public void onNegativeClick();
	}

	/** The same two buttons under the name other screens use. */
	public interface AlertDialogListener extends DialogCallback {
	}

	/** The same two buttons under the name other screens use. */
	public interface ButtonClickListener extends DialogCallback {
	}

	/** The two buttons as onPositiveButtonClick/onNegativeButtonClick. */
	public interface ClickCallback extends DialogCallback {

		/**
		 * Implementers supply these two methods; the defaults below forward DialogCallback's
		 * methods to them.
		 */
		void onPositiveButtonClick();

		void onNegativeButtonClick();

		@Override
		default void onPositiveClick() {
			onPositiveButtonClick();
		}

		@Override
		default void onNegativeClick() {
			onNegativeButtonClick();
		}
	}

	/** One answer for both buttons: isYes is true for the positive one. */
	public interface AlertDialogHelperCallback extends DialogCallback {

		/**
		 * The default methods below always pass false for isAlertSelected.
		 */
		void onAlertDialogHelperDone(boolean isYes, boolean isAlertSelected);

		@Override
		default void onPositiveClick() {
			onAlertDialogHelperDone(true, false);
		}

		@Override
		default void onNegativeClick() {
			onAlertDialogHelperDone(false, false);
		}
	}

	/**
	 * These alias setters all write the same fields as the setters above.
	 */
	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setMessageText(String message) {
		setMessage(message);
	}

	/** The mode (LZAlertDialogView.DialogMode): both buttons, the positive or the negative one only. */
	public void setDialogStyle(int mode) {
		setMode(mode);
	}

	public void setConfirmText(String text) {
		setPositiveText(text);
	}

	public void setConfirmButtonText(String text) {
		setPositiveText(text);
	}

	public void setPositiveButtonText(String text) {
		setPositiveText(text);
	}

	public void setCancelText(String text) {
		setNegativeText(text);
	}

	public void setNegativeButtonText(String text) {
		setNegativeText(text);
	}

	/** The text of the one button a single-button dialog shows (mode 1: positive, else negative). */
	public void setSingleButtonText(String text) {
		if (mode == 1) {
			setPositiveText(text);
		} else {
			setNegativeText(text);
		}
	}

	public void setOnlyButtonText(String text) {
		setSingleButtonText(text);
	}

	public void setButtonText(String text) {
		setSingleButtonText(text);
	}
}
