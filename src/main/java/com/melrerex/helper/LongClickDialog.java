/*
 * A themed dialog that lists one centred, clickable text row for each title and listener pair, and
 * stays hidden until at least one set of rows has been added.
 */
package com.melrerex.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

public class LongClickDialog extends Dialog {

	private LinearLayout itemContainer;

	private Context context;

	public LongClickDialog(Context context) {
		this(context, R.style.ProgressDialogTheme);
	}

	public LongClickDialog(Context context, int theme) {
		super(context, theme);

		this.context = context;
		setContentView(R.layout.long_click_dialog_view);
		
		itemContainer = (LinearLayout) findViewById(R.id.ll_group);

	}

	/**
	 * add items
	 * 
	 * @param items
	 *            标题
	 * @param listeners
	 *            点击事件
	 */
	public void addItems(String[] items, View.OnClickListener[] listeners) {
		// Null or mismatched arrays add nothing. If no earlier call added rows, show then stays a
		// no-op.
		if (items == null || listeners == null || items.length != listeners.length) {

		} else {
			itemsAdded = true;
			for (int i = 0; i < items.length; i++) {
				TextView tv = new TextView(context);

				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(16);
				// 9 density-independent pixels of padding on each side, converted to pixels with
				// Define.density.
				tv.setPadding((int) (Define.density * 9), (int) (Define.density * 9),
						(int) (Define.density * 9), (int) (Define.density * 9));
				tv.setText(items[i]);
				tv.setOnClickListener(listeners[i]);
				
				// Each row is six tenths of the screen width; a 1080 px screen gives 648 px rows.
				float screenWidth = UIHelper.getScreenWidthPix(context) / 10 * 6;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) screenWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemContainer.addView(tv, params);
			}
		}

	}

	@Override
	public void show() {
		// Calls made before any rows are added are ignored.
		if (itemsAdded) {
			super.show();
		}
	}

	private boolean itemsAdded = false;
}
