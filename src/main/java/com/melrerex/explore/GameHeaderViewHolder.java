/*
 * Holds the views of a game header (a title, four screenshots and eight info texts) and the click
 * handling behind them. recycle(true) clears the screenshot images and drops every view reference
 * so they can be collected. The description listener opens a web page for the game's id through
 * ActionRouter, using the holder's weakly held Context. The download listener starts
 * ToolUtil.downloadFile when the game has an Android link and otherwise shows a dialog that the
 * holder builds once and reuses. Each listener reaches the holder through its own holder field,
 * which must be set before any click.
 */
package com.melrerex.explore;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.model.LZGame;
import com.melrerex.util.StringUtil;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.Recyclable;

import java.lang.ref.WeakReference;

/**
 * 游戏Header
 * 
 */
public class GameHeaderViewHolder implements Recyclable {

	public View rootView;// 根
	public LinearLayout container;// 容器
	public TextView title;// 标题
	public RoundedImageView screenshot1;// 截图1
	public RoundedImageView screenshot2;// 截图2
	public RoundedImageView screenshot3;// 截图3
	public RoundedImageView screenshot4;// 截图4
	// GAME INFO
	public TextView infoText1;
	public TextView infoText2;
	public TextView infoText3;
	public TextView infoText4;
	public TextView infoText5;
	public TextView infoText6;
	public TextView infoText7;
	public TextView infoText8;
	/**
	 * Weak so the holder does not keep the Context alive; once it is cleared, description clicks
	 * do nothing.
	 */
	private WeakReference<Context> contextRef;
	private AlertDialogHelper dialogHelper;
	/**
	 * Read by GameListLinkListener to choose between the game centre and the recommended apps.
	 */
	boolean isGameList;

	@Override
	public void recycle(boolean isGarbage) {
		// With false nothing is released, so the views stay bound for reuse.
		if (isGarbage) {
			rootView = null;
			container = null;
			title = null;
			// Images are cleared before the references are dropped, because afterwards the views
			// cannot be reached; the screenshots must still be set here, so recycle(true) works
			// once per holder.
			screenshot1.setImageBitmap(null);
			screenshot1.setImageResource(0);
			screenshot2.setImageBitmap(null);
			screenshot2.setImageResource(0);
			screenshot3.setImageBitmap(null);
			screenshot3.setImageResource(0);
			screenshot4.setImageBitmap(null);
			screenshot4.setImageResource(0);
			screenshot1 = null;
			screenshot2 = null;
			screenshot3 = null;
			screenshot4 = null;
			// game info
			infoText1 = null;
			infoText2 = null;
			infoText3 = null;
			infoText4 = null;
			infoText5 = null;
			infoText6 = null;
			infoText7 = null;
			infoText8 = null;
		}
	}

	private void showUnsupportedDialog(Context context) {
		// Built on the first unsupported click and then reused, so later clicks only call show().
		if (dialogHelper == null) {
			dialogHelper = new AlertDialogHelper(context, "",
					"该应用暂不支持你手姬哦~", 0, new AlertDialogHelper.AlertDialogListener() {

						@Override
						public void onPositiveClick() {
							// Only the positive button acts, by closing the dialog; the negative
							// callback is empty.
							dialogHelper.dismiss();
						}

						@Override
						public void onNegativeClick() {
						}
					});
			dialogHelper.setPositiveText("好~");
		}
		dialogHelper.show();
	}

	private class OnDescClickListener implements View.OnClickListener {

		private LZGame game;
		GameHeaderViewHolder holder;

		@Override
		public void onClick(View v) {
			// The click is ignored unless a game is bound and the Context has not been collected.
			if (null != game && null != holder.contextRef.get()) {
				ActionRouter.openUrl(holder.contextRef.get(), "https://api.app-host.example"
						+ "/app/web?id=" + game.getId(),
						false, false);
			}
		}

	}

	private class OnDownloadClickListener implements View.OnClickListener {
		private LZGame game;
		GameHeaderViewHolder holder;

		@Override
		public void onClick(View v) {
			if (null != game) {
				// Uses the clicked view's Context rather than contextRef, so a collected holder
				// Context does not block downloads.
				Context context = v.getContext();
				String url = game.getAndroid_link();
				// A null or empty link falls through to the unsupported dialog instead of a
				// download.
				if (StringUtil.noEmpty(url)) {
					ToolUtil.downloadFile(context, url, game.getAppName(), false);
				} else {
					holder.showUnsupportedDialog(context);
				}
			}
		}

	}
}
