/*
 * Renders one row of a group chat list: cover image with a topic-coloured border, name, and
 * creation time or a join button. The row and the join button each forward the bound
 * LZGroupChatData to their own listener. Clicks are ignored until both setGroupChat and the
 * matching listener setter have been called.
 */
package com.melrerex.im.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.util.DateUtil;
import com.melrerex.view.RoundedImageView;

/**
 * Inflates its layout once in the constructor; setGroupChat can be called again to rebind the row
 * to other data.
 */
public class GroupChatItemView extends LinearLayout {
    private Context context;
    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView joinButton;

    private LZGroupChatData groupChatData;
    private OnGroupChatSelectListener selectListener;
    private OnJoinClickListener joinListener;

    /**
     * Fires only for the join button. Whole-row taps go through rowClickListener instead.
     */
    private OnClickListener joinClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (joinListener != null && groupChatData != null) {
                joinListener.onJoinClick(groupChatData);
            }
        }
    };

    private OnClickListener rowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectListener != null && groupChatData != null) {
                selectListener.onGroupChatSelect(groupChatData);
            }
        }
    };

    /**
     * 点击加入的回调接口
     */
    public static interface OnJoinClickListener {
        public void onJoinClick(LZGroupChatData data);
    }

    public static interface OnGroupChatSelectListener {
        public void onGroupChatSelect(LZGroupChatData data);
    }

    public GroupChatItemView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.group_chat_item_view, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        bindViews();
    }

    /**
     * Must run after the layout has been added in the constructor, or the lookups return null.
     */
    private void bindViews() {
        avatarView = (RoundedImageView) findViewById(R.id.riv_group_chat_avatar);
        nameView = (TextView) findViewById(R.id.tv_group_chat_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        joinButton = (TextView) findViewById(R.id.tv_join);

        setOnClickListener(rowClickListener);
        joinButton.setOnClickListener(joinClickListener);
    }

    /**
     * 设置加入按钮的可显示状态
     *
     * @param visible
     */
    public void setJoinBtnVisibility(boolean visible) {
        if (visible) {
            this.joinButton.setVisibility(View.VISIBLE);
            this.timeView.setVisibility(View.GONE);
        } else {
            this.joinButton.setVisibility(View.GONE);
            this.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The data must be non-null, because its getters are called without a check. The same default
     * icon is passed in all three drawable arguments.
     */
    public void setGroupChat(LZGroupChatData data) {
        groupChatData = data;
        nameView.setText(data.getName() == null ? "" : data.getName());
        avatarView.setBorderColor(data.getTopicColor());
        timeView.setText(DateUtil.timeDistanceStringForSpeCialYear(data.getCreateTime()));
        ImageLoader.getInstance().displayImage(data.getCoverUrl(), avatarView, R.drawable.group_chat_default_icon,
                R.drawable.group_chat_default_icon, R.drawable.group_chat_default_icon);
    }

    public OnGroupChatSelectListener getGroupChatSelectListener() {
        return selectListener;
    }

    public void setGroupChatSelectListener(OnGroupChatSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public OnJoinClickListener getOnJoinClickListener() {
        return joinListener;
    }

    public void setOnJoinClickListener(OnJoinClickListener joinListener) {
        this.joinListener = joinListener;
    }

}
