/*
 * Binds each watcher to an inflated head picture, reusing convertView when given. The picture
 * loads through Picasso, or falls back to the head drawable when the path is empty or null.
 */
package com.obnevel.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnevel.video.R;
import com.obnevel.video.models.WatchersModel;
import com.obnevel.video.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The row of people watching a live room: one round head picture each. The viewer's own head
 * (uid) gets a border.
 */
public class WatcherAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<WatchersModel> watchers;
	private final String uid;

	public WatcherAdapter(Context context, ArrayList<WatchersModel> watchers, String uid) {
		this.context = context;
		this.watchers = watchers;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return watchers.size();
	}

	@Override
	public WatchersModel getItem(int position) {
		return watchers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.watcher_head_item, parent, false);
		}
		WatchersModel watcher = watchers.get(position);
		CircleImageView head = (CircleImageView) convertView.findViewById(R.id.iv_watcher_head);
		if (watcher.userPhotoPath != null && watcher.userPhotoPath.length() > 0) {
			Picasso.with(context).load(watcher.userPhotoPath).placeholder(R.drawable.head).into(head);
		} else {
			head.setImageResource(R.drawable.head);
		}
		// The selected state is set on each call and is true only for the viewer's own entry, so a
		// recycled head never keeps the mark; a null uid selects no head.
		head.setSelected(uid != null && uid.equals(watcher.uid));
		return convertView;
	}
}
