/*
 * Shows a popup for a web page URL fixed at construction and offers to open it in a browser or
 * copy it to the clipboard. showSharePopup creates the popup on the first call and registers this
 * helper as its callback, and each callback hides the popup before acting.
 */
package com.melrerex.base.helper;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrerex.widget.popup.PopupOpenInBroswer;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;

//webviewMore操作的类
public class CiyuanWebviewMoreHelper implements PopupOpenInBroswer.OpenInBroswerCallback{
    
    private PopupOpenInBroswer popupOpenInBroswer;
    private Activity context;
    private String url;
    
    public CiyuanWebviewMoreHelper(Activity context, String url){
        this.context = context;
        this.url = url;
    }
    
    /**
     * 显示SharePopup
     */
    public void showSharePopup() {
        if (this.popupOpenInBroswer == null) {
            this.popupOpenInBroswer = new PopupOpenInBroswer(context);
            this.popupOpenInBroswer.setWebviewMoreCallback(this);
        }
        // Later calls reuse the same popup instance.
        popupOpenInBroswer.showPopupWindow();
    }
    
    /**
     * 隐藏SharePopup
     */
    public void hideSharePopup() {
        if (this.popupOpenInBroswer != null && popupOpenInBroswer.isShowing()) {
            this.popupOpenInBroswer.dismiss();
        }
    }

    @Override
    public void onCancel() {
        hideSharePopup();
    }

    @Override
    public void onOpenInBrowser() {
        hideSharePopup();
        // 打开网页
        Intent intent = new Intent();
        // With the parsed URL as data, the system picks an app that can view it; if none can,
        // startActivity throws ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

    @Override
    public void onCopyLink() {
        hideSharePopup();
        
        // 复制链接到剪切板
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the URL as plain text, replacing the current clipboard content, and then confirms
        // with a success toast.
        cmb.setText(url);
        UIHelper.ToastGoodMessage(StringUtil.getResourceString(R.string.toast_copy_link_success));
    }

}
