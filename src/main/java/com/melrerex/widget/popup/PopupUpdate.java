/*
 * Shows an available app update and starts its download. showUpdateInfo stores an UpdateInfo,
 * fills the title and description from it, and only then shows the popup. The positive button
 * downloads a file named after the version and closes the popup. The negative button is given to
 * the base class as the click-to-dismiss view. Entry uses the base default scale animation, and
 * exit uses a 400 ms decelerating fade.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.UpdateInfo;
import com.melrerex.base.tool.ToolUtil;

/**
 * 应用更新提示弹窗内容
 *
 */
public class PopupUpdate extends BasePopupWindow implements View.OnClickListener {
    /**
     * Holds the views that the constructor looks up once from mPopupView.
     */
    private UpdateViewHolder viewHolder;
    /**
     * Set only by showUpdateInfo, and only with a non-null value. onClick reads it.
     */
    private UpdateInfo updateInfo;

    public PopupUpdate(Activity context) {
        super(context);
        viewHolder = new UpdateViewHolder(mPopupView);

        // Only the positive button goes to onClick. The negative button is handled through
        // getClickToDismissView.
        setViewClickListener(this, findViewById(R.id.btn_positive));
    }

    @Override
    protected Animation getShowAnimation() {
        return getDefaultScaleAnimation();
    }

    @Override
    public Animation getExitAnimation() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(400);
        return fadeOut;
    }

    @Override
    protected View getClickToDismissView() {
        return findViewById(R.id.btn_negative);
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_update);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_container);
    }

    public void showUpdateInfo(UpdateInfo updateInfo) {
        // A null argument is ignored entirely: no text changes, updateInfo keeps its old value,
        // and the popup is not shown. For example, version "X" gives the title 检查到新版本 (X).
        if (updateInfo != null) {
            this.updateInfo = updateInfo;
            viewHolder.titleView.setText("检查到新版本" + " (" + updateInfo.getVersion() + ")");
            viewHolder.descView.setText(updateInfo.getDesc());
            showPopupWindow();
        }
    }

    /**
     * Static, so it holds no reference to the popup. It looks up views only under the root it is
     * given.
     */
    private static class UpdateViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView descView;
        public Button negativeButton;
        public View lineView;
        public Button positiveButton;
        public LinearLayout containerLayout;

        public UpdateViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleView = (TextView) rootView.findViewById(R.id.tv_title);
            this.descView = (TextView) rootView.findViewById(R.id.update_desc);
            this.negativeButton = (Button) rootView.findViewById(R.id.btn_negative);
            this.lineView = rootView.findViewById(R.id.line);
            this.positiveButton = (Button) rootView.findViewById(R.id.btn_positive);
            this.containerLayout = (LinearLayout) rootView.findViewById(R.id.popup_container);
        }
    }

    @Override
    public void onClick(View v) {
        // Expects showUpdateInfo to have run first, since updateInfo is null until then. The
        // download is named 次元社 - followed by the version and ".apk".
        switch (v.getId()) {
        case R.id.btn_positive:
            ToolUtil.downloadFile(mContext, updateInfo.getDownloadUrl(), "次元社 - " + updateInfo.getVersion() + ".apk", false);
            break;

        default:
            break;
        }
        // Runs for every click that reaches onClick, whether or not a case matched.
        dismiss();
    }
}
