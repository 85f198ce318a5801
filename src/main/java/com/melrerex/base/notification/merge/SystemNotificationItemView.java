package com.melrerex.base.notification.merge;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

/**
 * One fixed row in the merged list: icon, title, content and unread badge. A tap on the row hides
 * the badge, then passes the click to the adapter's listener.
 */
public class SystemNotificationItemView extends LinearLayout {
    private Context context;

    private RoundedImageView iconRoundedImageView;

    private TextView titleTextView;

    private TextView contentTextView;

    private TextView unreadCountTextView;

    public SystemNotificationItemView(Context context) {
        super(context);
        this.context = context;
        // Inflated without attaching, then added with MATCH_PARENT width and WRAP_CONTENT height,
        // so the child fills the row's width.
        View view = LayoutInflater.from(context).inflate(R.layout.system_notification_item_view, this, false);
        addView(view, new LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams
                .WRAP_CONTENT));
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
        setOnClickListener(removeUnreadCountOnClickListener);
    }

    public void setData(String title, String content, int unreadCount, int res, long serviceNoticeTime) {
        titleTextView.setText(TextUtils.isEmpty(title) ? "" : title);
        contentTextView.setText(TextUtils.isEmpty(content) ? "" : content);

        // A count of 0 or less makes the badge INVISIBLE, which keeps its space so the row layout
        // does not shift.
        if (unreadCount > 0) {
            unreadCountTextView.setText(String.valueOf(unreadCount));
            unreadCountTextView.setVisibility(VISIBLE);
        } else {
            unreadCountTextView.setVisibility(INVISIBLE);
        }

        iconRoundedImageView.setImageResource(res);
    }

    private OnClickListener clickListener;

    /**
     * The badge is hidden at once on tap. The next setData shows it again if the count is still
     * above 0.
     */
    private  OnClickListener removeUnreadCountOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            unreadCountTextView.setVisibility(GONE);
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
