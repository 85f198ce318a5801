/*
 * Shows one summary row in the notifications list, either the official-notices entry or the likes
 * entry, chosen by a type constant. setOfficialsNotification sets a fixed icon and title for the
 * type. It falls back to built-in content text when content is empty and updates an unread badge.
 * It also makes a tap on ll_whole hide the badge, open the matching list screen and tell the
 * stored ReadNotificationCallback which entry was read. The listener, the getter and the setter
 * all share that callback field, so setting another callback later changes what a tap reports.
 */
package com.melrerex.base.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.utils.DateUtil;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.R;

public class CiyuanOfficialsNotificationItemView extends LinearLayout {
    
    /**
     * Accepted values for setOfficialsNotification's type. Any other value sets no texts and no
     * listener, and only updates the badge.
     */
    public static final int OFFICIALS_TYPE = 0;
    public static final int LIKE_TYPE = 1;

    private TextView titleTextView;
    private TextView contentTextView;
    private TextView unreadCountTextView;
    private TextView fromWhoAndWhenTextView;

    private RoundedImageView avatarRoundedImageView;
    
    private Context context;
    
    /**
     * Read when the row is tapped rather than when it is bound, and it may be null.
     */
    private ReadNotificationCallback readNotificationCallback;
    
    public interface ReadNotificationCallback {
        void onReadOfficials();
        void onReadLike();
    }

    public CiyuanOfficialsNotificationItemView(Context context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.officials_notification_item_view, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        unreadCountTextView = (TextView) findViewById(R.id.tv_unread_count);
        fromWhoAndWhenTextView = (TextView) findViewById(R.id.tv_from_who_and_when);
    }
    
    public void setOfficialsNotification(int type, String content, String unreadCount, LZUser from, 
            long time, ReadNotificationCallback cb) {
        // Replaces any callback given earlier through setReadNotificationCallback.
        this.readNotificationCallback = cb;
        switch (type) {
        case OFFICIALS_TYPE: {
            avatarRoundedImageView.setImageResource(R.drawable.cy_notice);
            titleTextView.setText("官方通知");
            fromWhoAndWhenTextView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(content)) {
                contentTextView.setText("乔多麻袋，福利正在准备中");
            } else {
                contentTextView.setText(content);
            }
            String fromNickName = "";
            if (from != null && !TextUtils.isEmpty(from.getNickName())) {
                fromNickName = from.getNickName();
            }
            String when = "";
            // A time of 0 leaves the date empty. With no nickname as well, the line reads " | ",
            // because the separator is always added.
            if (time != 0) {
                when = DateUtil.timestampToStr(time, "MM月dd日");
            }
            String fromWhoAndWhen = fromNickName + " | " + when;
            fromWhoAndWhenTextView.setText(fromWhoAndWhen);
            
            OnClickListener listener = new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // On a tap the badge becomes GONE, so it takes no space until the next bind
                    // makes it visible or invisible again.
                    unreadCountTextView.setVisibility(View.GONE);
                    ActivityLauncher.startToCiyuanListOfficialActivity(context);
                    if (readNotificationCallback != null) {
                        readNotificationCallback.onReadOfficials();
                    }
                }
            };
            // The listener goes on the inner ll_whole layout, not on this view, and each bind
            // replaces it.
            findViewById(R.id.ll_whole).setOnClickListener(listener);
            break;
        }
        case LIKE_TYPE: {
            avatarRoundedImageView.setImageResource(R.drawable.cy_like);
            titleTextView.setText("赞");
            // Like rows have no sender or date line, so that view is removed from the layout
            // instead of being left blank.
            fromWhoAndWhenTextView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(content)) {
                contentTextView.setText("活跃会得到更多小伙伴的响应哦~");
            } else {
                contentTextView.setText(content);
            }
            
            OnClickListener listener = new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    unreadCountTextView.setVisibility(View.GONE);
                    ActivityLauncher.startToCiyuanLikeActivity(context);
                    if (readNotificationCallback != null) {
                        readNotificationCallback.onReadLike();
                    }
                }
            };
            findViewById(R.id.ll_whole).setOnClickListener(listener);
            break;
        }
        default:
            break;
        }
        // An empty or null count, or "0", makes the badge INVISIBLE, which keeps its space.
        // Otherwise the string is shown as given, for example "12".
        if (!TextUtils.isEmpty(unreadCount) && !unreadCount.equals("0")) {
            unreadCountTextView.setText(unreadCount);
            unreadCountTextView.setVisibility(View.VISIBLE);
        } else {
            unreadCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    public ReadNotificationCallback getReadNotificationCallback() {
        return readNotificationCallback;
    }

    public void setReadNotificationCallback(
            ReadNotificationCallback readNotificationCallback) {
        this.readNotificationCallback = readNotificationCallback;
    }
}
