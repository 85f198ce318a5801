package com.melrerex.helper;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melrerex.view.LZMemoPopupView;
import com.melrerex.view.MemoItemView;

import java.util.List;

/**
 * The sticker picker of the pin-a-sticker screen: a pager of the sticker pictures (LZMemoPopupView)
 * in a popup of the given height, shown at the bottom of the window above the anchor bar; picking
 * a sticker goes to the callback.
 */
public class MemoPopupHelper {

	private final PopupWindow popupWindow;

	public MemoPopupHelper(Activity activity, int height, List<String> memoPaths,
			PopupWindow.OnDismissListener onDismissListener, MemoItemView.MemoResCallback callback) {
		LZMemoPopupView memoPopupView = new LZMemoPopupView(activity, memoPaths);
		memoPopupView.setCallback(callback);
		popupWindow = new PopupWindow(memoPopupView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/** Shows the picker over the bottom of the window, from the anchor's window. */
	public void showReportPopup(View anchor) {
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		}
	}

	public void hideReportPopup() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
