/*
 * A Dialog that keeps the title, message, button texts, positive button color, mode and callback
 * in fields, and copies them into a new LZAlertDialogView only inside onCreate. The chained
 * setters change only the fields, so they take effect only if called before onCreate runs (on the
 * first show). Each button click dismisses the dialog and then forwards to the optional
 * DialogCallback.
 */
package com.melrerex.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.melrerex.base.view.LZAlertDialogView;
import com.melrerex.erciyuan.R;

public class AlertDialogHelper extends Dialog {

    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private int positiveColor;
    private String negativeText;
    private int mode;
    private DialogCallback callback;

    public AlertDialogHelper(Context context) {
        this(context, null);
    }

    public AlertDialogHelper(Context context, DialogCallback callback) {
        // Defaults to the app_name string as title, a null message and mode 0.
        this(context, context.getResources().getString(R.string.app_name), null, 0, callback);
    }

    public AlertDialogHelper(Context context, String title, String message, int mode, DialogCallback callback) {
        // The LzAlertDialog style is the window theme for every instance.
        super(context, R.style.LzAlertDialog);
        this.context = context;
        this.title = title;
        this.message = message;
        // Button texts and the positive color start from resources and can be replaced through the
        // setters before showing.
        this.positiveText = context.getResources().getString(R.string.comfirm);
        this.negativeText = context.getResources().getString(R.string.cancel);
        this.mode = mode;
        this.callback = callback;
        positiveColor = context.getResources().getColor(R.color.positive_button_color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built from whatever the fields hold at this moment.
        LZAlertDialogView dialogView = new LZAlertDialogView(context);
        dialogView.setTitle(title);
        dialogView.setMessage(message);
        dialogView.setPositiveText(positiveText);
        dialogView.setPositiveTextColor(positiveColor);
        dialogView.setNegativeText(negativeText);
        dialogView.setMode(mode);
        dialogView.setCallback(new LZAlertDialogView.DialogButtonClickCallback() {
            @Override
            public void onPositiveClick() {
                // Dismiss runs before the callback, and with a null callback the click only closes
                // the dialog.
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

        setContentView(dialogView);
    }

    /**
     * This takes a String, so it is a new overload beside Dialog's setTitle(CharSequence); a
     * String argument binds here and only stores the field instead of changing the window title.
     */
    public AlertDialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogHelper setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public AlertDialogHelper setPositiveTextColor(int positiveColor) {
        this.positiveColor = positiveColor;
        return this;

    }

    public AlertDialogHelper setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public AlertDialogHelper setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public AlertDialogHelper setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Receives which button closed the dialog, after dismiss has been called.
     */
    public interface DialogCallback {

        void onPositiveClick();

        void onNegativeClick();
    }
}
