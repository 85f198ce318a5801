package com.melrerex.notification.merge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrerex.base.bean.LZNotification;
import com.melrerex.notification.CiyuanNotificationItemView;

import java.util.List;

/**
 * The rows of one kind of notification (at me, comments, topic affairs) in
 * ClassifyNotificationActivity, each shown by a CiyuanNotificationItemView.
 */
public class ClassifyNotificationAdapter extends BaseAdapter {

	private final ClassifyNotificationActivity activity;
	private List<LZNotification> notifications;

	public ClassifyNotificationAdapter(ClassifyNotificationActivity activity) {
		this.activity = activity;
	}

	public void setNotifications(List<LZNotification> notifications) {
		this.notifications = notifications;
	}

	@Override
	public int getCount() {
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public LZNotification getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CiyuanNotificationItemView itemView;
		if (convertView instanceof CiyuanNotificationItemView) {
			itemView = (CiyuanNotificationItemView) convertView;
		} else {
			itemView = new CiyuanNotificationItemView(activity);
		}
		itemView.setNotification(getItem(position));
		return itemView;
	}
}
