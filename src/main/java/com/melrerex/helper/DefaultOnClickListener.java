/*
 * Runs a wrapped click listener and then closes a dialog if it is showing; either one may be null.
 */
package com.melrerex.helper;

import android.app.Dialog;
import android.view.View;

/**
 * 默认点击事件的封装
 */
public class DefaultOnClickListener implements View.OnClickListener {

    protected View.OnClickListener listener;
    protected Dialog dialog;

    public DefaultOnClickListener(View.OnClickListener listener, Dialog mDialog) {
        this.listener = listener;
        dialog = mDialog;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }

        // Dismissed after the listener runs, so the listener still sees the dialog open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
