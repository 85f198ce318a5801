package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The type LZ alert dialog view.
 */
public class LZAlertDialogView extends LinearLayout{

	private TextView titleTextView;
	private TextView messageTextView;
	private Button positiveButton;
	private Button negativeButton;
	private DialogButtonClickCallback callback;

	/**
	 * Source retention leaves no trace at runtime, and since this is not an IntDef, any int is
	 * accepted by setMode.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface DialogMode {
		int MODE_BOTH = 0;
		int MODE_POSITIVE = 1;
		int MODE_NEGATIVE = 2;
	}

	/**
	 * Instantiates a new Lz alert dialog view.
	 *
	 * @param context the context
	 */
	public LZAlertDialogView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View wholeView = inflater.inflate(R.layout.alertdialog_view, null);
		// Raw pixels, not dp: on a 1080-pixel-wide screen the content is 930 pixels wide.
		int width = UIHelper.getScreenWidthPix(context) - 150;
		addView(wholeView, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

		init();
	}

	/**
	 * Every view looked up here must exist in alertdialog_view; the listeners read callback at
	 * click time, so replacing it later needs no rebinding.
	 */
	private void init() {
		titleTextView = (TextView) findViewById(R.id.tv_title);
		messageTextView = (TextView) findViewById(R.id.tv_message);
		positiveButton = (Button) findViewById(R.id.btn_positive);
		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps before setCallback, or after it is set to null, do nothing.
				if (callback != null) {
					callback.onPositiveClick();
				}

			}
		});
		negativeButton = (Button) findViewById(R.id.btn_negative);
		negativeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onNegativeClick();
				}

			}
		});
	}

	/**
	 * Set mode.
	 *
	 * @param mode the mode
	 */
	public void setMode(@DialogMode int mode) {
		// Any other value matches no case and leaves the buttons, their backgrounds and the line
		// view as they were.
		switch (mode) {
			case DialogMode.MODE_BOTH: {
				positiveButton.setVisibility(VISIBLE);
				negativeButton.setVisibility(VISIBLE);
				// With both buttons shown they take the left and right backgrounds, and the line
				// view between them is visible.
				positiveButton.setBackgroundResource(R.drawable.selector_dialog_click_left);
				negativeButton.setBackgroundResource(R.drawable.selector_dialog_click_right);
				findViewById(R.id.line).setVisibility(View.VISIBLE);
				break;
			}
			case DialogMode.MODE_POSITIVE: {
				positiveButton.setVisibility(VISIBLE);
				negativeButton.setVisibility(GONE);
				// A lone button uses the single-button background and the line view is hidden.
				positiveButton.setBackgroundResource(R.drawable.selector_dialog_single_click);
				findViewById(R.id.line).setVisibility(View.GONE);
				break;
			}
			case DialogMode.MODE_NEGATIVE: {
				positiveButton.setVisibility(GONE);
				negativeButton.setVisibility(VISIBLE);
				negativeButton.setBackgroundResource(R.drawable.selector_dialog_single_click);
				findViewById(R.id.line).setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Sets callback.
	 *
	 * @param callback the callback
	 */
	public void setCallback(DialogButtonClickCallback callback) {
		this.callback = callback;
	}

	/**
	 * Set title.
	 *
	 * @param title the title
	 */
	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * Set message.
	 *
	 * @param message the message
	 */
	public void setMessage(String message) {
		messageTextView.setText(message);
	}

	/**
	 * Set positive text.
	 *
	 * @param text the text
	 */
	public void setPositiveText(String text) {
		positiveButton.setText(text);
	}

	/**
	 * Set positive text color.
	 *
	 * @param color the color
	 */
	public void setPositiveTextColor(int color) { positiveButton.setTextColor(color);}

	/**
	 * Set negative text.
	 *
	 * @param text the text
	 */
	public void setNegativeText(String text) {
		negativeButton.setText(text);
	}



	/**
	 * The interface Dialog button click callback.
	 */
	public interface DialogButtonClickCallback {
		/**
		 * On positive click.
		 */
		public void onPositiveClick();

		/**
		 * On negative click.
		 */
		public void onNegativeClick();
	}
}
