package com.melrerex.notification;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.model.LZUnReadNotification;

/**
 * The row at the head of the notification list that tells how many new likes came in; tapping it
 * marks them read through the ReadedCallback.
 */
public class UnreadItemView extends LinearLayout {

	public interface ReadedCallback {
		void onRead();
	}

	private final TextView unreadText;
	private final ReadedCallback readedCallback;

	public UnreadItemView(Context context, ReadedCallback readedCallback) {
		super(context);
		this.readedCallback = readedCallback;
		setGravity(Gravity.CENTER);
		unreadText = new TextView(context);
		addView(unreadText);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UnreadItemView.this.readedCallback != null) {
					UnreadItemView.this.readedCallback.onRead();
				}
			}
		});
	}

	/** Shows the count of new likes; with none the row takes no room. */
	public void setUnReadLike(int unreadLikeCount, LZUnReadNotification unReadNotification) {
		if (unreadLikeCount > 0) {
			unreadText.setText(unreadLikeCount + "条新的赞");
			setVisibility(View.VISIBLE);
		} else {
			unreadText.setText("");
			setVisibility(View.GONE);
		}
	}
}
