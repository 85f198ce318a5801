/*
 * Wraps a click listener so that, after the listener runs, the given dialog is dismissed if it is
 * still showing; either part may be null and is then skipped.
 */
package com.melrerex.base.helper;

import android.app.Dialog;
import android.view.View;

public class DefaultOnClickListener implements View.OnClickListener{
    protected View.OnClickListener onClickListener;
    protected Dialog dialog;
    public DefaultOnClickListener(View.OnClickListener onClickListener,Dialog dialog){
        this.onClickListener=onClickListener;
        this.dialog=dialog;
    }
    @Override
    public void onClick(View v) {
        if(onClickListener!=null){
            onClickListener.onClick(v);
        }
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
