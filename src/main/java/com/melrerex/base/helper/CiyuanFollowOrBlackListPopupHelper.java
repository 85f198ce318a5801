/*
 * Runs the follow, unfollow, block and unblock actions offered by a user popup.
 * showFollowOrBlackPopup stores the user and shows the popup, and the popup calls back onFollow or
 * onBlock. Those hide the popup and call UserManager with one of this helper's own result
 * handlers. The handlers update the stored user's flags, show toasts and then pass results to the
 * optional outside callbacks and listener. Blocking asks for confirmation first, while unblocking
 * and follow changes do not, and the context must be an Activity because the popup is built from
 * it by cast.
 */
package com.melrerex.base.helper;

import android.app.Activity;
import android.content.Context;

import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.ErrorCodeTable;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.widget.popup.PopupCiyoBlockList;
import com.melrerex.base.utils.BroadCastUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.News.state.NewsStateHolder;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.User.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

public class CiyuanFollowOrBlackListPopupHelper implements PopupCiyoBlockList.OnBlockListClickListener {

    private Context context;
    private LZUser user;
    private PopupCiyoBlockList ciyoBlockPopup; // 拉黑取关的pop
    private AlertDialogHelper alertDialogHelper; // 拉黑时弹出的确认dialog
    private UserManager.PostBlackCallback blackCallback; // 拉黑或取消拉黑操作之后的回调
    private BaseManager.OperationCallback unFollowCallback; // 取消关注操作之后的回调
    /**
     * Internal block result handler: it writes the new blocked flag onto the current user before
     * forwarding to the outside blackCallback, so the outside code already sees the updated user.
     */
    private UserManager.PostBlackCallback postBlackCallback = new UserManager.PostBlackCallback() {
        @Override
        public void onBlackCallback(boolean black) {
            if (user != null) {
                user.setBlocked(black);
            }
            if (blackCallback != null) {
                blackCallback.onBlackCallback(black);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            if (blackCallback != null) {
                blackCallback.onErrorResponse(errorData);
            }
        }
    };
    private OnFollowChangeListener onFollowChangeListener; // 关注状态改变之后回调
    /**
     * The unfollow result is forwarded to unFollowCallback whether or not it succeeded. The user
     * flag, success toast and listener change only when success is true and a user is set.
     */
    private BaseManager.OperationCallback myUnfollowCallback = new BaseManager.OperationCallback() {
        @Override
        public void onResponse(boolean success) {
            if (success && user != null) {
                UIHelper.ToastGoodMessage("取关成功");
                user.setFollowed(false);
                if (onFollowChangeListener != null) {
                    onFollowChangeListener.onChange(false);
                }
            }
            if (unFollowCallback != null) {
                unFollowCallback.onResponse(success);
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            // Only the first error in the list is turned into a toast message.
            LZError error = errorData.getErrors().get(0);
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error));
            if (unFollowCallback != null) {
                unFollowCallback.onErrorResponse(errorData);
            }
        }
    };
    /**
     * Follow results update only the user and the listener, since there is no outside follow
     * callback to forward to.
     */
    private BaseManager.OperationCallback myFollowCallback = new BaseManager.OperationCallback() {
        @Override
        public void onResponse(boolean success) {
            if (success && user != null) {
                UIHelper.ToastGoodMessage("关注成功");
                user.setFollowed(true);
                if (onFollowChangeListener != null) {
                    onFollowChangeListener.onChange(true);
                }
            }
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            LZError error = errorData.getErrors().get(0);
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error));
        }
    };

    public CiyuanFollowOrBlackListPopupHelper(Context mContext) {
        this.context = mContext;
    }

    /**
     * 弹出拉黑取关的pop
     */
    public void showFollowOrBlackPopup(LZUser mUser) {
        // The user is replaced on every call, while the popup is built once and reused, receiving
        // the new user before it shows.
        user = mUser;
        // 初始化取关拉黑弹窗
        if (ciyoBlockPopup == null) {
            ciyoBlockPopup = new PopupCiyoBlockList((Activity) context);
            ciyoBlockPopup.setOnBlockListClickListener(this);
        }
        ciyoBlockPopup.setUser(user);
        ciyoBlockPopup.showPopupWindow();
    }

    /**
     * 隐藏拉黑取关的pop
     */
    public void hidePopup() {
        if (ciyoBlockPopup != null) {
            ciyoBlockPopup.dismiss();
        }
    }

    @Override
    public void onFollow(boolean follow) {
        hidePopup();

        // The state is built with -1L, the user id and the new follow flag, and is set before the
        // server answers. Other screens therefore see the change right away through the event bus
        // post and the broadcast below.
        NewsState newsState = new NewsState(-1L);
        newsState.setUserid(user.getId());
        if (follow) {
            // 点击关注，执行关注
            UserManager.getInstance().followUser(String.valueOf(user.getId()), myFollowCallback);
            newsState.setFollowed(true);
        } else {
            // 如果点击取消关注，执行取消关注
            UserManager.getInstance().unfollowUser(String.valueOf(user.getId()), myUnfollowCallback);
            newsState.setFollowed(false);
        }
        EventBus.getDefault().post(new NewsStateHolder(newsState));
        BroadCastUtil.refreshTopicLikeCount(context, newsState);
    }

    @Override
    public void onBlock(boolean block) {
        hidePopup();
        if (user == null) {
            return;
        }
        if (block) {
            // 如果点击拉黑，弹窗提示确定拉黑
            if (alertDialogHelper == null) {
                // The dialog is created once, and its positive action reads the user field at
                // click time, so after a later showFollowOrBlackPopup with another user it blocks
                // that newer user. Cancelling does nothing.
                alertDialogHelper = new AlertDialogHelper(context, context.getResources().getString(R.string.app_name), "拉黑后Ta不能和你聊天和评论，聊天会话也会被删除喔~", 0, new AlertDialogHelper.DialogCallback() {

                    @Override
                    public void onPositiveClick() {
                        UserManager.getInstance().addToBlacklist(String.valueOf(user.getId()), postBlackCallback);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                alertDialogHelper.setNegativeText("取消");
                alertDialogHelper.setPositiveText("确定");
            }

            alertDialogHelper.show();
        } else {
            // Unblocking skips the confirmation and goes straight to UserManager with the same
            // result handler as blocking.
            UserManager.getInstance().removeFromBlacklist(String.valueOf(user.getId()), postBlackCallback);
        }
    }

    public LZUser getUser() {
        return user;
    }

    public void setUser(LZUser user) {
        this.user = user;
    }

    public UserManager.PostBlackCallback getBlackCallback() {
        return blackCallback;
    }

    public void setBlackCallback(UserManager.PostBlackCallback blackCallback) {
        this.blackCallback = blackCallback;
    }

    public BaseManager.OperationCallback getUnFollowCallback() {
        return unFollowCallback;
    }

    public void setUnFollowCallback(BaseManager.OperationCallback unFollowCallback) {
        this.unFollowCallback = unFollowCallback;
    }

    /**
     * 关注状态改变之后回调
     * @param onFollowChangeListener
     */
    public void setOnFollowChangeListener(OnFollowChangeListener onFollowChangeListener) {
        this.onFollowChangeListener = onFollowChangeListener;
    }

    public interface OnFollowChangeListener {
        void onChange(boolean followed);
    }
}
