/*
 * Offers three actions for a web page: open it in a browser, copy its link, or cancel. The three
 * rows share one onClick, which passes the choice to an OpenInBroswerCallback set through
 * setWebviewMoreCallback. The content comes from popup_open_in_webview, and the show and exit
 * animations use the same translate arguments in reverse order.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;

/**
 * 网页更多操作弹窗：在浏览器中打开、复制链接
 * 
 */
public class PopupOpenInBroswer extends BasePopupWindow implements View.OnClickListener {
    /**
     * Null until setWebviewMoreCallback is called. While it is null, every row click is ignored
     * and the rows leave the popup open.
     */
    private OpenInBroswerCallback callback;
    private LinearLayout openInBroswerLayout;
    private LinearLayout copyLinkLayout;
    private TextView cancelView;

    public PopupOpenInBroswer(Activity context) {
        super(context);
        openInBroswerLayout = (LinearLayout) findViewById(R.id.ll_open_in_broswer);
        copyLinkLayout = (LinearLayout) findViewById(R.id.ll_copy_link);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // Makes this popup the listener for all three rows, so each row id must have a matching
        // case in onClick.
        setViewClickListener(this, openInBroswerLayout, copyLinkLayout, cancelView);
    }

    public interface OpenInBroswerCallback {
        public void onOpenInBrowser();

        public void onCopyLink();

        public void onCancel();
    }

    @Override
    protected Animation getShowAnimation() {
        // The arguments 600, 0, 400 here and 0, 600, 400 in getExitAnimation are the same pair
        // swapped, so the exit retraces the entry.
        return getTranslateAnimation(600, 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 600, 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_open_in_webview);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            if (callback != null) {
                callback.onCancel();
                dismiss();
            }
            break;

        case R.id.ll_open_in_broswer:
            if (callback != null) {
                callback.onOpenInBrowser();
                dismiss();
            }
            break;

        case R.id.ll_copy_link:
            if (callback != null) {
                callback.onCopyLink();
                dismiss();
            }
            break;

        default:
            break;
        }
    }

    public OpenInBroswerCallback getWebviewMoreCallback() {
        return callback;
    }

    public void setWebviewMoreCallback(OpenInBroswerCallback callback) {
        this.callback = callback;
    }

}
