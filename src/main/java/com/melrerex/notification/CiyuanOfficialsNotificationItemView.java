/*
 * Builds one summary row for a notification category, either official notices or likes, chosen by
 * the type constant passed to setOfficialsNotification. That call sets the icon, title, preview
 * text and unread badge, and installs a click handler on the row's ll_whole container. It also
 * stores a ReadNotificationCallback in a field. On tap, the handler hides the badge, opens the
 * category's list screen, then reports the read through whichever callback the field holds at that
 * moment, so setReadNotificationCallback can replace it later.
 */
package com.melrerex.notification;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;

public class CiyuanOfficialsNotificationItemView extends LinearLayout {

    /**
     * Row type codes for setOfficialsNotification; any other value leaves the icon, title, content
     * and click handler as they were, and only the badge is updated.
     */
    public static final int OFFICIALS_TYPE = 0;
    public static final int LIKE_TYPE = 1;
    private Context context;

    private RoundedImageView avatarRoundedImageView;// 头像
    private TextView titleTextView;// 标题栏
    private TextView contentTextView;// 消息内容
    private TextView unreadCountTextView;// 未读通知数
    private TextView fromWhoAndWhenTextView;// 从谁那里收到的，什么时候收到的

    /**
     * Read through the outer instance when a click happens rather than captured at bind time; may
     * be null, in which case a click only hides the badge and navigates.
     */
    private ReadNotificationCallback readNotificationCallback;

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

    /**
     * 初始化Views
     */
    private void initViews() {
        avatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        contentTextView = (TextView) findViewById(R.id.tv_content);
        unreadCountTextView = (TextView) findViewById(R.id.tv_unread_count);
        fromWhoAndWhenTextView = (TextView) findViewById(R.id.tv_from_who_and_when);
    }

    /**
     * unreadCount is text; null, empty or "0" hides the badge, and any other value is shown as
     * given.
     */
    public void setOfficialsNotification(int type, String content, String unreadCount, LZUser user, long time,
            ReadNotificationCallback readNotificationCallback) {
        this.readNotificationCallback = readNotificationCallback;

        switch (type) {
            case OFFICIALS_TYPE:
                avatarRoundedImageView.setImageResource(R.drawable.cy_notice);
                titleTextView.setText("官方通知");
                fromWhoAndWhenTextView.setVisibility(View.VISIBLE);

                // Empty content shows a fixed prompt instead of a blank line.
                if (TextUtils.isEmpty(content)) {
                    contentTextView.setText("乔多麻袋，福利正在准备中");
                }
                else {
                    contentTextView.setText(content);
                }

                String from = "";
                if (user != null && !TextUtils.isEmpty(user.getNickName())) {
                    from = user.getNickName();
                }

                String dateText = "";
                // A time of 0 means no date, so the line reads just "name | "; a missing nickname
                // likewise leaves " | date".
                if (time != 0) {
                    dateText = DateUtil.timestampToStr(time, "MM月dd日");
                }

                fromWhoAndWhenTextView.setText(from + " | " + dateText);

                findViewById(R.id.ll_whole).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The badge is hidden on this row immediately; the callback lets the owner
                        // update its own unread counts.
                        unreadCountTextView.setVisibility(View.GONE);
                        ActivityLauncher.startToCiyuanListOfficialActivity(context);
                        if (CiyuanOfficialsNotificationItemView.this.readNotificationCallback != null) {
                            CiyuanOfficialsNotificationItemView.this.readNotificationCallback.onReadOfficials();
                        }
                    }
                });
                break;
            case LIKE_TYPE:
                avatarRoundedImageView.setImageResource(R.drawable.cy_like);
                titleTextView.setText("赞");
                // The sender/date line is hidden explicitly because the same view may earlier have
                // been bound as an officials row, which makes it visible.
                fromWhoAndWhenTextView.setVisibility(View.GONE);

                if (TextUtils.isEmpty(content)) {
                    contentTextView.setText("活跃会得到更多小伙伴的响应哦~");
                }
                else {
                    contentTextView.setText(content);
                }

                findViewById(R.id.ll_whole).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        unreadCountTextView.setVisibility(View.GONE);
                        ActivityLauncher.startToCiyuanLikeActivity(context);
                        if (CiyuanOfficialsNotificationItemView.this.readNotificationCallback != null) {
                            CiyuanOfficialsNotificationItemView.this.readNotificationCallback.onReadLike();
                        }
                    }
                });
                break;

            default:
                break;
        }

        // INVISIBLE keeps the badge's space in the layout when there is nothing unread, while a
        // tap removes it with GONE.
        if (!TextUtils.isEmpty(unreadCount) && !unreadCount.equals("0")) {
            unreadCountTextView.setText(unreadCount);
            unreadCountTextView.setVisibility(View.VISIBLE);
        }
        else {
            unreadCountTextView.setVisibility(View.INVISIBLE);
        }

    }

    public interface ReadNotificationCallback {
        public void onReadOfficials();

        public void onReadLike();
    }

    public ReadNotificationCallback getReadNotificationCallback() {
        return readNotificationCallback;
    }

    public void setReadNotificationCallback(ReadNotificationCallback readNotificationCallback) {
        this.readNotificationCallback = readNotificationCallback;
    }

}
