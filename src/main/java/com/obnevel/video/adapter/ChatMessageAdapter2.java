/*
 * Maps each message of the list to a single TextView row built in code, with no layout inflation.
 * The list is held by reference, so its owner adds messages and then calls notifyDataSetChanged
 * for them to show. getView picks the text and the colour from the message's type string.
 */
package com.obnevel.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnevel.video.models.RCMsgModel;

import java.util.ArrayList;

/**
 * The live room's chat list: notices of the room (type "-1"), chat lines (type "1": "name: text")
 * and gifts (type "2": "name gift"). The viewer's own lines (targetUid = uid) are told apart by colour.
 */
public class ChatMessageAdapter2 extends BaseAdapter {

	private static final int NOTICE_COLOR = Color.parseColor("#FF9500");
	private static final int OWN_COLOR = Color.parseColor("#FF5A8C");
	private static final int OTHER_COLOR = Color.parseColor("#333333");

	private final Context context;
	private final ArrayList<RCMsgModel> messages;
	private final String uid;

	public ChatMessageAdapter2(Context context, ArrayList<RCMsgModel> messages, String uid) {
		this.context = context;
		this.messages = messages;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public RCMsgModel getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any recycled TextView is reused; its text and colour are set again on each call, so
		// nothing carries over from the row it showed before.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Gives 4dp vertical and 8dp horizontal padding, e.g. 8px and 16px at density 2.
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad * 2, pad, pad * 2, pad);
		RCMsgModel message = messages.get(position);
		String name = message.name == null ? "" : message.name;
		if ("-1".equals(message.type)) {
			// A notice shows its text alone, without the sender's name.
			row.setText(message.m);
			row.setTextColor(NOTICE_COLOR);
		} else {
			if ("2".equals(message.type)) {
				row.setText(name + " " + (message.giftsDesc == null ? "" : message.giftsDesc));
			} else {
				row.setText(name + ": " + (message.m == null ? "" : message.m));
			}
			// A null uid matches nothing, so every line then takes the other colour. Any type
			// other than -1 and 2 is shown as a chat line.
			row.setTextColor(uid != null && uid.equals(message.targetUid) ? OWN_COLOR : OTHER_COLOR);
		}
		return row;
	}
}
