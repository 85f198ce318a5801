/*
 * Inflates the row layout and binds one topic through setTopic. Tapping the star calls
 * TopicManager to add or remove the favourite by the topic id as a string, flips the local state
 * at once without waiting for a result, then tells the callback the new state. setShowBubble and
 * setFavourite are only stored or drawn; setTopic does not read the favourite state, and the
 * bubble is decided inside setTopic, so setShowBubble must come before it. The drag handle stays
 * hidden until setAllowDrag(true).
 */
package com.melrerex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;

/**
 * One topic row of the topic lists (followed topics, hot topics, search results): cover, title,
 * follower count, a bubble with the posts not read yet, a star that marks the topic a favourite
 * (kept on the server) and a drag handle where the list can be reordered. Tapping the row opens
 * the topic.
 */
public class CiyuanHotTopicItemView extends LinearLayout {

	/**
	 * Gets the state after the toggle and the row's topic.
	 */
	public interface FavouriteOrUnFavouriteCallback {
		void onFavourite(boolean isFavourite, LZTopic topic);
	}

	private ImageView coverImageView;
	private TextView titleTextView;
	private TextView followersTextView;
	private TextView bubbleTextView;
	private ImageView favouriteImageView;
	private View dragView;

	private LZTopic topic;
	/**
	 * Not taken from the topic, so the caller must set it for each bind; a reused row otherwise
	 * keeps the old value.
	 */
	private boolean favourite;
	private boolean showBubble;
	private FavouriteOrUnFavouriteCallback favouriteCallback;

	public CiyuanHotTopicItemView(Context context) {
		super(context);
		// Inflating without a parent drops the root's layout params, so the child is added with
		// explicit ones.
		addView(LayoutInflater.from(context).inflate(R.layout.ciyuan_hot_topic_item_view, null),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		coverImageView = (ImageView) findViewById(R.id.iv_topic_cover);
		titleTextView = (TextView) findViewById(R.id.tv_topic_title);
		followersTextView = (TextView) findViewById(R.id.tv_topic_followers);
		bubbleTextView = (TextView) findViewById(R.id.tv_topic_bubble);
		favouriteImageView = (ImageView) findViewById(R.id.iv_topic_favourite);
		dragView = findViewById(R.id.iv_topic_drag);
		dragView.setVisibility(View.GONE);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before setTopic is called a tap does nothing.
				if (topic != null) {
					ActivityLauncher.startToCiyuanTopicDetailActivity(getContext(), topic.getId(), false);
				}
			}
		});
		favouriteImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topic == null) {
					return;
				}
				if (favourite) {
					TopicManager.getInstance().removeFavoriteTopic(String.valueOf(topic.getId()));
				} else {
					TopicManager.getInstance().addFavoriteTopic(String.valueOf(topic.getId()));
				}
				// Flips the state before the server call's outcome is known: a favourite calls
				// removeFavoriteTopic, becomes false, and the callback gets false.
				setFavourite(!favourite);
				if (favouriteCallback != null) {
					favouriteCallback.onFavourite(favourite, topic);
				}
			}
		});
	}

	public void setTopic(LZTopic topic) {
		this.topic = topic;
		// topic must not be null here.
		titleTextView.setText(topic.getTitle());
		followersTextView.setText(topic.getFollowersCount() + "人关注");
		ImageCacheManager.getInstance().displayImage(topic.getIndexUrl(), coverImageView,
				R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
		int unread = topic.getTopicUnReadPostCount();
		// 150 unread shows "99+", 7 shows "7", 0 hides the bubble; with showBubble false it is
		// hidden whatever the count.
		if (showBubble && unread > 0) {
			bubbleTextView.setText(unread > 99 ? "99+" : String.valueOf(unread));
			bubbleTextView.setVisibility(View.VISIBLE);
		} else {
			bubbleTextView.setVisibility(View.GONE);
		}
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
		favouriteImageView.setSelected(favourite);
	}

	public void setShowBubble(boolean showBubble) {
		// Takes effect only at the next setTopic.
		this.showBubble = showBubble;
	}

	public void setAllowDrag(boolean allowDrag) {
		// GONE rather than INVISIBLE, so a hidden handle takes no space.
		dragView.setVisibility(allowDrag ? View.VISIBLE : View.GONE);
	}

	public void setFavouriteCallback(FavouriteOrUnFavouriteCallback favouriteCallback) {
		this.favouriteCallback = favouriteCallback;
	}
}
