/*
 * Inflates the notification row layout and keeps references to its avatar, title, operation,
 * message and time views. LikeNotificationFragment's adapter creates one per list row and calls
 * setUpData for each position.
 */
package com.melrerex.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZNotification;

public class NotificationItemView extends LinearLayout {
	private Context context;
	private ImageView avatorImageView;
	private TextView titleTextView;
	private TextView operationTextView;
	private TextView timeTextView;
	private TextView msgTextView;

	public NotificationItemView(Context context) {
		super(context);
		this.context = context;
		View viewGroup = LayoutInflater.from(context).inflate(R.layout.notification_item_view, null);
		// The null-root inflate drops the layout's root params, so full width with wrapped height
		// is set here.
		this.addView(viewGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}

	private void initView() {
		avatorImageView = (ImageView) this.findViewById(R.id.iv_avator);
		titleTextView = (TextView) this.findViewById(R.id.tv_title);
		operationTextView = (TextView) this.findViewById(R.id.tv_operation);
		msgTextView = (TextView) this.findViewById(R.id.tv_msg);
		timeTextView = (TextView) this.findViewById(R.id.tv_time);
	}

	public void setUpData(LZNotification lzNotification) {
		
	}
}
