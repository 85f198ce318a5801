/*
 * Shows a popup with delete, reply and cancel rows and forwards taps to an optional
 * DeleteCallback. The view itself is the click listener for its rows and picks the action from the
 * clicked view's id. Touches that land outside the rows count as cancel.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class LZDeleteOrCommentPopupView extends LinearLayout implements View.OnClickListener {
	
	private DeleteCallback deleteCallback;

	public LZDeleteOrCommentPopupView(Context context) {
		this(context, null);
	}

	public LZDeleteOrCommentPopupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LZDeleteOrCommentPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		
		addView(inflater.inflate(R.layout.delete_popup, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		init();
	}
	
	private void init() {
		// Rows with click listeners consume their own touches, so only touches elsewhere reach
		// this listener. Returning true consumes each such event, and cancel runs for every event
		// of the gesture, possibly more than once per tap.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (deleteCallback != null) {
					deleteCallback.cancel();
				}
				return true;
			}
		});
		
		findViewById(R.id.ll_delete).setOnClickListener(this);
		findViewById(R.id.ll_cancel).setOnClickListener(this);
		findViewById(R.id.ll_reply).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no callback set, taps on the rows do nothing.
		if (deleteCallback != null) {
			
			switch (v.getId()) {
			case R.id.ll_cancel:
				deleteCallback.cancel();
				break;
				
			case R.id.ll_delete:
				deleteCallback.delete();
				break;
				
			case R.id.ll_reply:
				deleteCallback.reply();
				
			default:
				break;
			}
		}
	}
	
	public void setDeleteCallback(DeleteCallback deleteCallback) {
		this.deleteCallback = deleteCallback;
	}
	
	public interface DeleteCallback {

		public void delete();
		
		public void cancel();
		
		public void reply();
	}
}
