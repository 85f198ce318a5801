/*
 * Draws one cell of the group member grid, either a member or the invite button, as recorded in
 * itemType. The owner first sizes the cell with setWholeLayoutWidth, then calls bindUser or
 * setInvite. A member cell opens the user's info card on a tap anywhere. An invite cell reacts
 * only on its avatar and reports to the OnInviteClickListener.
 */
package com.melrerex.im.groupchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageLoader;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZGroupChatData;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.Recyclable;

public class GroupChatSingleUserItemView extends LinearLayout implements Recyclable {

    /**
     * Computed once when the class loads, so Define.density must already be set by then. For
     * example, density 2 gives a limit of 120.5 px.
     */
    private final static float avatarMaxSize = 60 * Define.density + 0.5f;

    private Context context;
    private RelativeLayout wholeLayout;
    private RoundedImageView avatarView;
    private TextView nameView;

    private long groupId = 0l;
    private LZUser user;
    private LZNews news;
    private OnInviteClickListener inviteListener;
    // 0: 邀请按钮, 1: 成员
    public int itemType = 1;


    /**
     * Does nothing when user is null, which setInvite enforces for invite cells.
     */
    private OnClickListener userClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (user != null) {
                InfoCardOpenHelper.openUserCard(context, user.getId());
            }
        }
    };

    private OnClickListener inviteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (inviteListener != null) {
                inviteListener.onInviteClick();
            }
        }
    };

    public static interface OnInviteClickListener {
        public void onInviteClick();
    }

    public GroupChatSingleUserItemView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.group_chat_single_user_item_view, null);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        bindViews();
    }

    private void bindViews() {
        wholeLayout = (RelativeLayout) findViewById(R.id.rl_whole);
        avatarView = (RoundedImageView) findViewById(R.id.riv_avator);
        nameView = (TextView) findViewById(R.id.tv_user_name);
    }

    /**
     * Avatar side equals the cell width minus 10 dp of padding on each side, capped at
     * avatarMaxSize. For example, at density 2 a 270 px cell gives 270 - 41 = 229, which is capped
     * to 120.5, then cast to 120.
     */
    public void setWholeLayoutWidth(float width) {
        LinearLayout.LayoutParams lp = (LayoutParams) wholeLayout.getLayoutParams();
        lp.width = (int) width;
        wholeLayout.setLayoutParams(lp);
        float needSize = width - 2 * (10 * Define.density + 0.5f);
        if (needSize > avatarMaxSize) {
            needSize = avatarMaxSize;
        }
        RelativeLayout.LayoutParams plp = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
        plp.width = (int) needSize;
        plp.height = (int) needSize;
        avatarView.setLayoutParams(plp);
        RelativeLayout.LayoutParams nlp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        // The name label is given the same width as the avatar.
        nlp.width = (int) needSize;
    }

    /**
     * A null user leaves the cell unchanged. Otherwise both the cell and its avatar open the
     * user's card.
     */
    public void bindUser(LZUser user, long groupId, LZGroupChatData data) {
        if (user == null) {
            return;
        }
        if (data != null) {
            news = data.getNews();
        }
        itemType = 1;
        this.user = user;
        this.groupId = groupId;
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatarView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
        nameView.setText(user.getNickName() == null ? "" : user.getNickName());
        setOnClickListener(userClickListener);
        avatarView.setOnClickListener(userClickListener);
    }

    /**
     * Sets user to null and removes the cell's own click listener, so only the avatar responds,
     * and only with the invite callback.
     */
    public void setInvite(LZGroupChatData data) {
        if (data != null) {
            news = data.getNews();
        }
        itemType = 0;
        avatarView.setImageResource(R.drawable.add_for_group_chat);
        nameView.setText("");
        avatarView.setOnClickListener(inviteClickListener);
        setOnClickListener(null);
        this.user = null;
    }

    public OnInviteClickListener getInviteListener() {
        return inviteListener;
    }

    public void setInviteListener(OnInviteClickListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    @Override
    public void recycle(boolean flag) {
        avatarView.setImageBitmap(null);
        context = null;
        user = null;
        news = null;
        wholeLayout = null;
        nameView = null;
        avatarView = null;
    }

}
