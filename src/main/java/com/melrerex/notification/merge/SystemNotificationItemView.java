/*
 * A row view with an icon, a title, a content line and an unread-count badge, filled by setData. A
 * click hides the badge and then forwards the click to the listener set through setClickListener.
 */
package com.melrerex.notification.merge;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.view.RoundedImageView;

public class SystemNotificationItemView extends LinearLayout {

    private TextView titleTextView;
    private TextView contentTextView;
    private RoundedImageView iconRoundedImageView;
    private TextView unreadCountTextView;
    private Context context;
    private OnClickListener clickListener;

    public SystemNotificationItemView(Context context) {
        super(context);
        this.context = context;
        // Inflated without attaching, then added explicitly with full width and wrapped height.
        addView(LayoutInflater.from(context).inflate(R.layout.system_notification_item_view, this, false), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        iconRoundedImageView = (RoundedImageView) findViewById(R.id.riv_icon);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        unreadCountTextView = (TextView) findViewById(R.id.tv_unread_count);
        // The internal listener is registered on the view itself, so outside code must use
        // setClickListener. Calling setOnClickListener would replace it and stop the badge from
        // hiding.
        setOnClickListener(removeUnreadCountOnClickListener);
    }

    private OnClickListener removeUnreadCountOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            unreadCountTextView.setVisibility(GONE);
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    /**
     * A null or empty title or content shows as blank text. A count above zero is shown as a
     * number, so 3 shows "3". A count of zero or below makes the badge INVISIBLE, which keeps its
     * space, while a click makes it GONE.
     */
    public void setData(String title, String content, int unreadCount, int icon, long time) {
        titleTextView.setText(TextUtils.isEmpty(title) ? "" : title);
        contentTextView.setText(TextUtils.isEmpty(content) ? "" : content);
        if (unreadCount > 0) {
            unreadCountTextView.setText(String.valueOf(unreadCount));
            unreadCountTextView.setVisibility(VISIBLE);
        } else {
            unreadCountTextView.setVisibility(View.INVISIBLE);
        }
        iconRoundedImageView.setImageResource(icon);
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
