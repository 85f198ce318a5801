/*
 * Update prompt. showWithData fills the title and description from an UpdateInfo and shows the
 * popup. The positive button starts a download, and the negative button is returned as the
 * click-to-dismiss view. updateInfo is stored by showWithData and read by onClick, so onClick
 * depends on showWithData having run first.
 */
package com.melrerex.base.pop;

import com.github.basepopup.BasePopupWindow;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.bean.UpdateInfo;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;

public class PopupUpdate extends BasePopupWindow implements View.OnClickListener {

	/**
	 * Resolves the popup's child views once from the root view passed in.
	 */
	@SuppressWarnings("unused")
	private static class ViewHolder {
		public View rootView;
		public TextView tv_title;
		public TextView update_desc;
		public Button btn_negative;
		public View line;
		public Button btn_positive;
		public LinearLayout popup_container;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
			this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
			this.update_desc = (TextView) rootView
					.findViewById(R.id.update_desc);
			this.btn_negative = (Button) rootView
					.findViewById(R.id.btn_negative);
			this.line = rootView.findViewById(R.id.line);
			this.btn_positive = (Button) rootView
					.findViewById(R.id.btn_positive);
			this.popup_container = (LinearLayout) rootView
					.findViewById(R.id.popup_container);

		}

	}

	private ViewHolder vh;
	private UpdateInfo updateInfo;
	public PopupUpdate(Activity context) {
		super(context);
		// mPopupView is already set when super returns, so the holder can be built here. Only the
		// positive button is registered with onClick.
		vh= new ViewHolder(mPopupView);
		setViewClickListener(this, findViewById(R.id.btn_positive));
	}


	@Override
	protected Animation getShowAnimation() {
		return getDefaultScaleAnimation();
	}

	@Override
	public Animation getExitAnimation() {
		// Exit is a decelerating fade from full to zero opacity over 400 ms, while entry uses the
		// base class's default scale animation.
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(400);
		return anim;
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

	public void showWithData(UpdateInfo updateInfo) {
		// A null info leaves the popup hidden and keeps any info stored earlier.
		if(updateInfo==null){
			return;
		}
		this.updateInfo=updateInfo;
		vh.tv_title.setText("检查到新版本 ("+updateInfo.getVersion()+")");
		vh.update_desc.setText(updateInfo.getDesc());
		showPopupWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positive: {
			// The download name joins a fixed prefix with the version string.
			ToolUtil.downloadFile(mContext, updateInfo.getDownloadUrl(), "次元社 - "+updateInfo.getVersion(), false);
			break;
		}
		default: {
			break;
		}
		}
		// Runs after the switch, so any click routed here closes the popup, whether or not it
		// started a download.
		dismiss();
	}
}
