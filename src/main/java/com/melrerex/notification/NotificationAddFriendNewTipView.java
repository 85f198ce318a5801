/*
 * Builds a full-size overlay that places a friend tip image at a caller-given pixel offset from
 * the top and calls DismissCallback.onDismiss when anywhere on it is tapped.
 */
package com.melrerex.notification;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;

public class NotificationAddFriendNewTipView extends LinearLayout {
	private ImageView friendTipsImageView;
	private DismissCallback callback;
	private int topMargin = 0;

	/**
	 * 
	 * @param context
	 * @param topMargin :px
	 */
	public NotificationAddFriendNewTipView(Context context, int topMargin, DismissCallback callback) {
		super(context);
		this.topMargin = topMargin;
		this.callback = callback;
		// If inflation runs out of memory, a "clearFragment" broadcast is sent and a garbage
		// collection is requested. init is then skipped, so the view stays empty and has no click
		// listener.
		try{
			View view = LayoutInflater.from(context).inflate(R.layout.notification_add_friend_tip, null);
			this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			init();
		}catch(OutOfMemoryError e){	
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			context.sendBroadcast(intent);
			System.gc();
		}
		
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		friendTipsImageView = (ImageView) this.findViewById(R.id.iv_friend_tips);
		// The cast assumes the image's parent is a LinearLayout; the margin is set on its existing
		// params object, before the view is first laid out.
		LayoutParams layoutParams = (LayoutParams) friendTipsImageView.getLayoutParams();
		layoutParams.topMargin = topMargin;
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onDismiss();
			}
		});
	}

	public interface DismissCallback {
		public void onDismiss();
	}
}
