/*
 * Holds the views of one certification section and, when a TopicListItemView is clicked, opens the
 * topic detail screen for that item's topic title. recycle(true) drops the view references and
 * empties contentLayout; recycle(false) keeps everything.
 */
package com.melrerex.topic.selected;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;
import com.melrerex.base.view.TopicListItemView;
import com.melrerex.view.Recyclable;

public class CertificationCiyuanHolder implements View.OnClickListener, Recyclable {
	Context context;
	public LinearLayout contentLayout;
	public TextView titleView;
	public RelativeLayout containerLayout;
	public View itemView;
	ClickDelegate clickDelegate;

	@Override
	public void recycle(boolean removeView) {
		if (removeView) {
			itemView = null;
			titleView = null;
			containerLayout = null;
			// contentLayout must still be set at this point, because its children are removed
			// before the reference is dropped.
			contentLayout.removeAllViews();
			contentLayout = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other kind of view are ignored.
		if (v instanceof TopicListItemView) {
			LZTopic topic = ((TopicListItemView) v).getTopic();
			ActivityLauncher.startToCiyuanTopicDetailActivity(context, topic.getTitle(), true);
		}
	}

	public interface ClickDelegate extends View.OnClickListener {

	}

}
