/*
 * Renders one user row (name, signature, avatar and optional chat, remove, edit, drag and select
 * controls) and routes taps on it to listeners the caller supplies. The constructor inflates the
 * row layout, then initViews looks up the child views, sizes the avatar from the screen height
 * and, only when isSetListenerAtInit is true, wires the tap handlers; the follow button is wired
 * either way. setUser fills the views and stores the user that every handler reads later. A
 * successful follow hides the button, posts a NewsStateHolder on EventBus and sends a broadcast so
 * other screens see the change.
 */
package com.melrerex.erciyuan.News.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZError;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.base.push.PopupPushTips;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.TopicAndNewsPrivacyUtil;
import com.melrerex.base.utils.TopicColorUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

public class UserItemView extends LinearLayout {

    /**
     * Gets the bound user when the whole row is tapped; it is called before any select toggle
     * runs.
     */
    public interface SelectUserListener{
        void onSelectUser(LZUser user);
    }

    /**
     * Gets the new selected state of the circle icon with the bound user, which may be null if
     * setUser was never called.
     */
    public interface SelectOrUnSelectUserListener{
        void onSelect(boolean select, LZUser user);
    }

    /**
     * Replaces the default chat action; with no listener set, a chat tap opens the IM screen
     * directly.
     */
    public interface ChatUserListener{
        void onChat(LZUser user);
    }
    public interface RemoveMemberListener{
        void onRemove(LZUser user);
    }
    public interface EditMemberListener {
        void onEdit(LZUser user);
    }

    private Context context;
    private ImageView circleImageView;
    private ImageView chattoImageView;
    private ImageView dragHandleImageView;
    private TextView removeMemberTextView;
    private TextView editMemberTextView;
    private RelativeLayout layout_follow;
    private RemoveMemberListener removeMemberListener;
    private SelectUserListener selectUserListener;
    private ChatUserListener chatUserListener;
    private SelectOrUnSelectUserListener selectOrUnSelectUserListener;
    private EditMemberListener editMemberListener;
    private LZUser user;
    private LZTopic topic;
    private RoundedImageView userAvatarRoundedImageView;
    private TextView userNameTextView;
    private TextView describeTextView;
    private RelativeLayout rightOptionRelativeLayout;
    /**
     * Stays true unless the constructor argument is false; only initViews reads it, so changing it
     * after construction has no effect.
     */
    private boolean isSetListenerAtInit = true;
    private GradientDrawable titleShape;

    public UserItemView(Context context, boolean isSetListenerAtInit) {
        super(context);

        this.isSetListenerAtInit = isSetListenerAtInit;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false and then calling addView lets the row set its own
        // MATCH_PARENT width and WRAP_CONTENT height on the child.
        View view = inflater.inflate(R.layout.user_item_two_point_view, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Must run after addView, because every findViewById in initViews searches the child that
        // was just added.
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        titleShape = new GradientDrawable();
        titleShape.setShape(GradientDrawable.RECTANGLE);
        // The radius is 20dp turned into pixels, so with DENSITY 3 the corners are 60 px.
        titleShape.setCornerRadius(20 * Define.DENSITY);

        circleImageView = (ImageView) findViewById(R.id.iv_circle);
        userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        describeTextView = (TextView) findViewById(R.id.tv_describe);
        chattoImageView = (ImageView) this.findViewById(R.id.iv_chatto);
        dragHandleImageView = (ImageView) this.findViewById(R.id.drag_handle);
        removeMemberTextView = (TextView) this.findViewById(R.id.tv_remove_member);
        editMemberTextView = (TextView) this.findViewById(R.id.tv_edit_member);
        rightOptionRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_right_option);
        layout_follow = (RelativeLayout) this.findViewById(R.id.layout_follow);
        // Set outside the isSetListenerAtInit check, so the follow button responds even when every
        // other handler is left unwired.
        layout_follow.setOnClickListener(followOnClickListener);
        // Avatar size scales with screen height once it exceeds 32dp
        double rawTrusteeShit = 0.0699f;
        // For example, a 1920 px tall screen gives 1920 × 0.0699 ≈ 134.2, which is cut to 134 px;
        // with DENSITY 3 the limit is 96 px, so the avatar grows to 134 × 134.
        float f = UIHelper.getScreenHeightPix(getContext()) * (float) rawTrusteeShit;
        if (f > 32 * Define.DENSITY) {
            LayoutParams layoutParams = (LayoutParams) userAvatarRoundedImageView.getLayoutParams();
            // Setting height and width to the same value keeps the avatar square, and the cast
            // needs the avatar's parent in the layout to be a LinearLayout.
            layoutParams.height =  layoutParams.width = (int) f;
            userAvatarRoundedImageView.setLayoutParams(layoutParams);
        }

        if (isSetListenerAtInit) {
            chattoImageView.setOnClickListener(chatToClickListener);
            removeMemberTextView.setOnClickListener(removeMemberClickListener);
            editMemberTextView.setOnClickListener(editMemberClickListener);
            circleImageView.setOnClickListener(selectOrUnSelectClickListener);
            userAvatarRoundedImageView.setOnClickListener(openUserCardClickListener);
            // The whole-row handler forwards to the select listener and to the toggle, so one tap
            // anywhere can both choose a user and flip the circle.
            setOnClickListener(wholeViewClickListener);
        }
    }

    private View.OnClickListener followOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Visitors are sent to log in and no follow request is made.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
                return;
            }
            // Reads user with no null check, so setUser must have been called before the follow
            // button can be tapped.
            UserManager.getInstance().followUser(String.valueOf(user.getId()),
                    new BaseManager.OperationCallback() {
                        @Override
                        public void onResponse(boolean success) {
                            if (success) {
                                UIHelper.ToastGoodMessage("关注成功");
                                user.setFollowed(true);
                                layout_follow.setVisibility(View.GONE);
                                // Carries only the user id and the followed flag; -1L is the id
                                // given to the NewsState, with no news item behind it.
                                NewsState newsState = new NewsState(-1L);
                                newsState.setUserid(user.getId());
                                newsState.setFollowed(true);
                                EventBus.getDefault().post(new NewsStateHolder(newsState));
                                BroadCastUtil.refreshTopicLikeCount(context,newsState);

                                // The flag defaults to true and is saved as false right after the
                                // popup, so the push prompt appears on the first successful follow
                                // only; the cast requires the row's context to be an Activity.
                                if (AppSettings.loadBooleanPreferenceByKey("first_show_push_by_follow",
                                        true)) {
                                    new PopupPushTips((Activity) context).showPopupWindow();
                                    AppSettings.saveBooleanPreferenceByKey("first_show_push_by_follow", false);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {
                            // Shows a tip for the first error only, so the error list is expected
                            // to hold at least one entry.
                            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                        }
                    });
        }
    };

    private View.OnClickListener chatToClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no chat listener the row opens the IM screen itself; otherwise the choice is
            // left to the listener, and a null user does nothing in both branches.
            if (chatUserListener == null) {
                if (user != null)
                    ActivityLauncher.startToIMActivity(context, user);
            } else {
                if (chatUserListener != null && user != null) {
                    chatUserListener.onChat(user);
                }
            }
        }
    };

    private View.OnClickListener removeMemberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (removeMemberListener != null && user != null) {
                removeMemberListener.onRemove(user);
            }
        }
    };

    private View.OnClickListener editMemberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editMemberListener != null && user != null) {
                editMemberListener.onEdit(user);
            }
        }
    };

    private View.OnClickListener wholeViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectUserListener != null && user != null) {
                selectUserListener.onSelectUser(user);
            }
            if (selectOrUnSelectUserListener != null) {
                // Passes circleImageView rather than the row, so the selected state is kept on the
                // icon even when the icon is hidden.
                selectOrUnSelectClickListener.onClick(circleImageView);
            }
        }
    };

    private View.OnClickListener selectOrUnSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the view's current state: an unselected icon becomes selected, switches to the
            // select drawable, and the listener gets true.
            boolean isSelected = !v.isSelected();
            if (v instanceof ImageView) {
                ((ImageView) v).setImageResource(isSelected ? R.drawable.voting_select_icon : R.drawable.voting_un_select_icon);
            }
            v.setSelected(isSelected);
            if (selectOrUnSelectUserListener != null) {
                selectOrUnSelectUserListener.onSelect(isSelected, user);
            }
        }
    };


    /**
     * Read on each avatar tap, so turning it off later stops the user card from opening without
     * rewiring.
     */
    private boolean isShowUsercardOnClickAvatar = true;
    private View.OnClickListener openUserCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowUsercardOnClickAvatar) {
                if (user != null) {
                    InfoCardManager.openUserCard(context, user.getId());
                }
            }
        }
    };

    /**
     * Replaces the bound user and topic, then refreshes the name, signature, follow button and
     * avatar; the three drawable arguments all use the same default image.
     */
    public void setUser(LZUser user, LZTopic topic) {
        this.user = user;
        this.topic = topic;
        // 名字
        if (TextUtils.isEmpty(user.getNickName())) {
            userNameTextView.setText("");
        } else {
            userNameTextView.setText(user.getNickName());
        }

        // Passes no keyword; the signature view is filled the same way as in the search overload.
        setUserSigntureAndUserId(user, null);
        if (!TextUtils.isEmpty(user.getTopicTitle()))
            titleShape.setColor(TopicColorUtil.getTopicColor(topic));

        // The follow button is shown only for users not yet followed, and a successful follow
        // hides it again.
        layout_follow.setVisibility(user.isFollowed() ? View.GONE : View.VISIBLE);
        // 头像
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
                userAvatarRoundedImageView, R.drawable.default_146px_light, R.drawable.default_146px_light,R.drawable.default_146px_light);

        userAvatarRoundedImageView.setShowCertificationIcon(user.isCertificate(), 15);
    }

    /**
     * Unlike the two-argument overload, this one leaves the follow button's visibility as it is
     * and highlights keyWord inside the nickname.
     */
    public void setUser(LZUser user, LZTopic topic, String keyWord, boolean isCertify) {
        this.user = user;
        this.topic = topic;
        // 名字
        if (TextUtils.isEmpty(user.getNickName())) {
            userNameTextView.setText("");
        } else {
            // The highlight colour is a fixed value when isCertify is true, otherwise the topic's
            // colour from TopicColorUtil.
            CharSequence s = StringUtil.highLightKeyWord(keyWord,
                    isCertify ? Color.parseColor("#24c7fc") : TopicColorUtil.getTopicColor(topic),
                    user.getNickName());
            userNameTextView.setText(s);
        }
        setUserSigntureAndUserId(user, keyWord);
        if (!TextUtils.isEmpty(user.getTopicTitle()))
            titleShape.setColor(TopicColorUtil.getTopicColor(topic));
        // 头像
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
                userAvatarRoundedImageView, R.drawable.default_146px_light, R.drawable.default_146px_light,R.drawable.default_146px_light);

        userAvatarRoundedImageView.setShowCertificationIcon(user.isCertificate(), 15);
    }

    /**
     * An empty or null signature clears the text and sets the view to GONE, so the row shrinks
     * instead of keeping a blank line.
     */
    private void setUserSigntureAndUserId(LZUser user, @Nullable String keyWord) {
        if (TextUtils.isEmpty(user.getSignature())) {
            describeTextView.setText("");
            describeTextView.setVisibility(GONE);
        } else {
            describeTextView.setText(user.getSignature());
            describeTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Reads the bound user, so call it after setUser; asking for VISIBLE on the signed-in user's
     * own row gives GONE, while INVISIBLE or GONE pass through unchanged.
     */
    public void setChatToImageViewVisibilityAndCheckIsMe(int visibility) {
        if (isMe() && visibility == View.VISIBLE) {
            chattoImageView.setVisibility(View.GONE);
        } else {
            chattoImageView.setVisibility(visibility);
        }
    }

    public void setDragHandleViewVisibility(int Visibility) {
        dragHandleImageView.setVisibility(Visibility);
    }

    /**
     * Same rule as for the chat icon: the signed-in user's row never shows a remove action, even
     * if VISIBLE is asked for.
     */
    public void setRemoveMemberTextViewVisibilityAndCheckIsMe(int visibility) {
        if (isMe() && visibility == View.VISIBLE) {
            removeMemberTextView.setVisibility(View.GONE);
        } else {
            removeMemberTextView.setVisibility(visibility);
        }
    }

    public void setEditMemberTextViewVisibility(int visibility) {
        editMemberTextView.setVisibility(visibility);
    }

    public void setCircleImageviewVisibility(int Visibility) {
        circleImageView.setVisibility(Visibility);
    }

    /**
     * Sets the icon and the selected flag that the toggle reads, so a tap flips from this state.
     */
    public void setCircleImageSelected(boolean isSelected) {
        circleImageView.setImageResource(isSelected ? R.drawable.voting_select_icon : R.drawable.voting_un_select_icon);
        circleImageView.setSelected(isSelected);
    }

    /**
     * Returns false when no user is bound; otherwise it compares the user's id with the stored
     * "uid" preference, which defaults to 0.
     */
    private boolean isMe() {
        if (user != null) {
            long uid = AppSettings.loadLongPreferenceByKey("uid", 0);
            if (user.getId() == uid) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowUsercardOnClickAvatar() {
        return isShowUsercardOnClickAvatar;
    }

    public void setShowUsercardOnClickAvatar(boolean showUsercardOnClickAvatar) {
        isShowUsercardOnClickAvatar = showUsercardOnClickAvatar;
    }

    public RemoveMemberListener getRemoveMemberListener() {
        return removeMemberListener;
    }

    /**
     * Listeners are read at tap time and can be set before or after setUser, but they only fire if
     * the matching views were wired when the row was built.
     */
    public void setRemoveMemberListener(RemoveMemberListener removeMemberListener) {
        this.removeMemberListener = removeMemberListener;
    }

    public EditMemberListener getEditMemberListener() {
        return editMemberListener;
    }

    public void setEditMemberListener(EditMemberListener editMemberListener) {
        this.editMemberListener = editMemberListener;
    }

    public SelectUserListener getSelectUserListener() {
        return selectUserListener;
    }

    public void setSelectUserListener(SelectUserListener selectUserListener) {
        this.selectUserListener = selectUserListener;
    }

    public SelectOrUnSelectUserListener getSelectOrUnSelectUserListener() {
        return selectOrUnSelectUserListener;
    }

    public void setSelectOrUnSelectUserListener(SelectOrUnSelectUserListener selectOrUnSelectUserListener) {
        this.selectOrUnSelectUserListener = selectOrUnSelectUserListener;
    }

    public ChatUserListener getChatUserListener() {
        return chatUserListener;
    }

    public void setChatUserListener(ChatUserListener chatUserListener) {
        this.chatUserListener = chatUserListener;
    }
}
