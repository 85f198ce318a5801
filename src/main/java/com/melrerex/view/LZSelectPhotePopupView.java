/*
 * Shows a photo-source popup offering take-photo, pick-photo, cancel and an optional delete row,
 * forwarding taps to an optional SelectPhotoCallback by the clicked view's id. The constructor
 * only inflates the layout. init(showDelete) must be called afterwards to attach listeners and
 * decide whether delete shows; until then no row reacts.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class LZSelectPhotePopupView extends LinearLayout implements View.OnClickListener {
	
	private SelectPhotoCallback selectPhotoCallback;

	public LZSelectPhotePopupView(Context context) {
		this(context, null);
	}

	public LZSelectPhotePopupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LZSelectPhotePopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// No listeners are attached here; they are added in init.
		addView(inflater.inflate(R.layout.select_photo_popup_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Also installs a touch listener that treats touches outside the rows as cancel and consumes
	 * them. Calling init again replaces these listeners rather than adding more.
	 */
	public void init(boolean showDelete) {
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (selectPhotoCallback != null) {
					selectPhotoCallback.cancel();
				}
				return true;
			}
		});
		
		findViewById(R.id.ll_take_photo).setOnClickListener(this);
		findViewById(R.id.ll_select_photo).setOnClickListener(this);
		findViewById(R.id.ll_cancel).setOnClickListener(this);
		
		// The delete row gets a listener only in this branch, so when hidden it has none. The
		// select-photo background is the middle-item one when delete is shown and the top-item one
		// otherwise.
		if (showDelete) {
			findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.divider).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_delete).setOnClickListener(this);
			findViewById(R.id.ll_select_photo).setBackgroundResource(R.drawable.popup_menu_middle_item_selector);
			
		} else {
			findViewById(R.id.ll_delete).setVisibility(View.GONE);
			findViewById(R.id.divider).setVisibility(View.GONE);
			findViewById(R.id.ll_select_photo).setBackgroundResource(R.drawable.popup_menu_top_item_selector);
		}
	}

	@Override
	public void onClick(View v) {
		
		if (selectPhotoCallback != null) {
			
			switch (v.getId()) {
			case R.id.ll_take_photo:
				selectPhotoCallback.takePhoto();
				break;
				
			case R.id.ll_select_photo:
				selectPhotoCallback.selectPhoto();
				break;
				
			case R.id.ll_cancel:
				selectPhotoCallback.cancel();
				break;
				
			case R.id.ll_delete:
				selectPhotoCallback.delete();
				break;

			default:
				break;
			}
		}
	}

	public void setSelectPhotoCallback(
			SelectPhotoCallback selectPhotoCallback) {
		this.selectPhotoCallback = selectPhotoCallback;
	}
	
	public interface SelectPhotoCallback {
		public void takePhoto();
		public void selectPhoto();
		public void cancel();
		public void delete();
	}
}
