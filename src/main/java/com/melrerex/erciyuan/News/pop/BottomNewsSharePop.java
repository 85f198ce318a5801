/*
 * Bottom popup that offers share targets and, optionally, actions on a post or a user. showForNews
 * or showForUser records the subject and builds a share row, with in-app sharing only when logged
 * in. When showForApp is true it also builds an action row whose buttons depend on whether the
 * saved uid is the post's author, its topic manager or one of the inviters. Each button carries an
 * integer id, and onClick logs an analytics event, then switches on the clicked view's id to call
 * shareCallback or operateCallback and dismiss. A click whose callback has not been set through
 * its setter leaves the popup open.
 */
package com.melrerex.erciyuan.News.pop;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.melrerex.model.ClickEventObj;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.github.basepopup.BasePopupWindow;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.News.listener.CiyoPageListener;
import com.melrerex.erciyuan.News.listener.NewsShareCallback;
import com.melrerex.erciyuan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BottomNewsSharePop extends BasePopupWindow implements
        android.view.View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private NewsShareCallback shareCallback;
    private CiyoPageListener operateCallback;

    /**
     * Which of user and news is set decides both the menu and the analytics event; onClick logs an
     * event only when exactly one of them is non-null.
     */
    private LZUser user;
    private LZNews news;

    public BottomNewsSharePop(Activity context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Cancel only closes the popup; it never reaches onClick, so no event is logged and no
        // callback runs.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showForNews(LZNews news, @Nullable List<LZUser> inviterList, boolean showForApp) {
        this.news = news;
        // The share row does not depend on the post; the action row is built only when showForApp
        // is true, so operateOptions stays null otherwise.
        List<ClickEventObj> shareOptions = buildShareOptions();
        List<ClickEventObj> operateOptions = null;
        if (showForApp) {
            operateOptions = buildOperateOptions(news, null, inviterList);
        }

        // One pageCount list collects counts for both rows and is then passed to both
        // createButtonToViewgroup calls.
        ArrayList<Integer> pageCount = new ArrayList<>();
        UIHelper.addSameKindViewGroupCount(pageCount, shareOptions);
        UIHelper.addSameKindViewGroupCount(pageCount, operateOptions);

        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        UIHelper.createButtonToViewgroup(inflater, (HorizontalScrollView) findViewById(R.id.hs_share), shareOptions, shareLayout, this, pageCount);

        LinearLayout operateLayout = (LinearLayout) findViewById(R.id.ll_operate);
        if (showForApp) {
            UIHelper.createButtonToViewgroup(inflater, (HorizontalScrollView) findViewById(R.id.hs_operate), operateOptions, operateLayout, this, pageCount);
        } else {
            // With no action row, only the divider is hidden; ll_operate is left without buttons.
            findViewById(R.id.v_divider).setVisibility(View.GONE);
        }
    }

    /**
     * 生成分享按钮
     */
    private List<ClickEventObj> buildShareOptions() {
        ShareButtonBuilder builder;
        // Logged-in users get six buttons, the five external targets plus in-app sharing at the
        // end; logged-out users get the five only.
        if (ToolUtil.isAlreadyLogin()) {
            builder = new ShareButtonBuilder();
            builder.addShareToQq();
            builder.addShareToQzone();
            builder.addShareToWechat();
            builder.addShareToWechatCircle();
            builder.addShareToWeibo();
            builder.addShareInApp();
        } else {
            builder = new ShareButtonBuilder();
            builder.addShareToQq();
            builder.addShareToQzone();
            builder.addShareToWechat();
            builder.addShareToWechatCircle();
            builder.addShareToWeibo();
        }
        return builder.getButtons();
    }

    /**
     * 生成动态可选的按钮,分享应该为固定显示的按钮
     */
    private List<ClickEventObj> buildOperateOptions(LZNews news, LZUser user, @Nullable List<LZUser> inviterList) {

        // Current user id from preferences, -1 when none is stored; it is compared against author,
        // topic manager and inviter ids.
        long currentUid = AppSettings.loadLongPreferenceByKey("uid", -1L);

        ShareButtonBuilder builder = null;

        if (news != null && user == null) {
            // Both checks guard each getter against null, so a post with no user or no topic
            // manager just counts as not matching.
            boolean isAuthor = (news.getUser() != null) && news.getUser().getId() == currentUid;
            boolean isTopicManager = (news.getTopic() != null) && (news.getTopic().getManager() != null) && (news.getTopic().getManager().getId() == currentUid);
            boolean isInvite = false;

            // Linear scan that stops at the first inviter whose id equals currentUid.
            if (inviterList != null && inviterList.size() > 0) {
                for (int i = 0; i < inviterList.size(); i++) {
                    if (inviterList.get(i).getId() == currentUid) {
                        isInvite = true;
                        break;
                    }
                }
            }

            // Managers and inviters are checked before the author, so an author who is also the
            // topic manager gets this menu, which adds stick to the author's buttons; order: copy
            // link, collect, report, stick, block, delete.
            if (isTopicManager || isInvite) {
                builder = new ShareButtonBuilder();
                builder.addCopyLink();
                builder.addCollect(news.isFavorited());
                builder.addReport();

                builder.addStick(news.isSticky());
                builder.addBlock(news.getUser() != null && news.getUser().isBlocked());
                builder.addDelete();
            } else if (isAuthor) {

                // Author menu: collect, copy link, report, block, delete, with no stick button.
                builder = new ShareButtonBuilder();
                builder.addCollect(news.isFavorited());
                builder.addCopyLink();
                builder.addReport();

                // news.getUser() cannot be null here, because isAuthor was true only when it was
                // non-null.
                builder.addBlock(news.getUser().isBlocked());
                builder.addDelete();
            } else {
                // Everyone else gets collect, copy link, report and block, without stick or
                // delete.
                builder = new ShareButtonBuilder();
                builder.addCollect(news.isFavorited());
                builder.addCopyLink();
                builder.addReport();

                builder.addBlock(news.getUser() != null && news.getUser().isBlocked());
            }
        }

        /*
         * 只传入用户时，只有复制链接和拉黑
         */
        if (news == null && user != null) {
            builder = new ShareButtonBuilder();
            builder.addCopyLink();
            builder.addBlock(user.isBlocked());
        }

        // builder stays null when news and user are both null or both set, and then this call
        // throws a NullPointerException, so callers must pass exactly one of them.
        return builder.getButtons();
    }

    /**
     * Same steps as showForNews, but for a user, whose action row holds only copy link and block.
     */
    public void showForUser(LZUser user, boolean showForApp) {
        this.user = user;

        List<ClickEventObj> shareOptions = buildShareOptions();
        List<ClickEventObj> operateOptions = null;
        if (showForApp) {
            operateOptions = buildOperateOptions(null, user, null);
        }

        ArrayList<Integer> pageCount = new ArrayList<>();
        UIHelper.addSameKindViewGroupCount(pageCount, shareOptions);
        UIHelper.addSameKindViewGroupCount(pageCount, operateOptions);

        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        UIHelper.createButtonToViewgroup(inflater, (HorizontalScrollView) findViewById(R.id.hs_share), shareOptions, shareLayout, this, pageCount);

        LinearLayout operateLayout = (LinearLayout) findViewById(R.id.ll_operate);
        if (showForApp) {
            UIHelper.createButtonToViewgroup(inflater, (HorizontalScrollView) findViewById(R.id.hs_operate), operateOptions, operateLayout, this, pageCount);
        } else {
            findViewById(R.id.v_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Each add appends a ClickEventObj of icon, label and integer id and returns the builder;
     * onClick compares view ids with these same numbers (96 to 102 for sharing; 17, 18, 20, 21 and
     * 22 for actions), so both must change together.
     */
    class ShareButtonBuilder {

        private List<ClickEventObj> shareOptions;

        public ShareButtonBuilder() {
            shareOptions = new ArrayList<>();
        }

        public ShareButtonBuilder addShareInApp() {
            ClickEventObj obj = new ClickEventObj(R.drawable.ic_share_to_friend, R.string.share_in_ciyuan, 96);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addShareToQq() {
            ClickEventObj obj = new ClickEventObj(R.drawable.qq_share_invite_ciyuan, R.string.share_to_qq, 97);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addShareToQzone() {
            ClickEventObj obj = new ClickEventObj(R.drawable.qq_zone_invite_ciyuan, R.string.share_to_qzone_ciyo, 98);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addShareToWechat() {
            ClickEventObj obj = new ClickEventObj(R.drawable.wechat_color_invite_ciyuan, R.string.share_to_wechat, 99);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addShareToWechatCircle() {
            ClickEventObj obj = new ClickEventObj(R.drawable.friend_share_invite_ciyuan, R.string.share_to_wechat_circle, 100);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addShareToWeibo() {
            ClickEventObj obj = new ClickEventObj(R.drawable.sina_share_invite_ciyuan, R.string.share_to_weibo, 101);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addCopyLink() {
            ClickEventObj obj = new ClickEventObj(R.drawable.cy_social_invite_copy_link, R.string.popup_copy_link, 102);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addReport() {
            ClickEventObj obj = new ClickEventObj(R.drawable.ic_report, R.string.report, 17);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addStick(boolean isSticky) {
            // Label flips between cancel-stick and stick according to the post's current state;
            // the icon stays the same.
            ClickEventObj obj = new ClickEventObj(R.drawable.ic_stick, (isSticky ? R.string.stick_cancel : R.string.stick_news), 18);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addDelete() {
            ClickEventObj obj = new ClickEventObj(R.drawable.ic_delete, R.string.delete, 20);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addCollect(boolean isCollect) {
            // Both icon and label flip: a favorited post shows the highlighted icon and the
            // remove-favorite text.
            ClickEventObj obj = new ClickEventObj((isCollect ? R.drawable.collect_highlight : R.drawable.collect_normal), (isCollect ? R.string.delete_collect : R.string.collect), 21);
            shareOptions.add(obj);
            return this;
        }

        public ShareButtonBuilder addBlock(boolean isBlock) {
            // Only the label flips between block and unblock; the icon is the same for both.
            ClickEventObj obj = new ClickEventObj(R.drawable.do_black_list, (isBlock ? R.string.unblack : R.string.black), 22);
            shareOptions.add(obj);
            return this;
        }

        /**
         * Returns the builder's own list, not a copy.
         */
        public List<ClickEventObj> getButtons() {
            return shareOptions;
        }

    }

    @Override
    protected Animation getShowAnimation() {
        // Exit uses the same three numbers with the first two swapped, so the popup leaves the way
        // it came in.
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    protected View getClickToDismissView() {
        // The whole popup view is the area a click on which dismisses the popup.
        return mPopupView;
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_news_operate);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public void setShareCallback(NewsShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void setOperateCallback(CiyoPageListener operateCallback) {
        this.operateCallback = operateCallback;
    }

    @Override
    public void onClick(View v) {
        // Analytics event for the kind of subject; it is sent before the id check, so every click
        // on a button reaching this listener is counted.
        if (news != null && user == null) {
            MobclickAgent.onEvent(context, "share_post_click");
        }

        if (news == null && user != null) {
            MobclickAgent.onEvent(context, "share_user_click");
        }
        switch (v.getId()) {
            case 96:
                if (shareCallback != null) {
                    shareCallback.onShareInApp();
                    dismiss();
                }
                break;
            case 97:
                if (shareCallback != null) {
                    shareCallback.onShareToQq();
                    // QQ sharing closes the popup without the exit animation; the other cases call
                    // dismiss().
                    dismissWithOutAnima();
                }
                break;
            case 98:
                if (shareCallback != null) {
                    shareCallback.onShareToQzone();
                    dismiss();
                }
                break;
            case 99:
                if (shareCallback != null) {
                    shareCallback.onShareToWechat();
                    dismiss();
                }
                break;
            case 100:
                if (shareCallback != null) {
                    shareCallback.onShareToWechatCircle();
                    dismiss();
                }
                break;
            case 101:
                if (shareCallback != null) {
                    shareCallback.onShareToWeibo();
                    dismiss();
                }
                break;
            case 102:
                if (shareCallback != null) {
                    shareCallback.onCopyLink();
                    dismiss();
                }
                break;
            case 103:
                if (shareCallback != null) {
                    shareCallback.onShareMore();
                    dismiss();
                }
                break;

            // Action ids are sent to operateCallback: 17 report to onRefresh, 18 stick to
            // onLoadingChanged, 20 delete to onClickMore, 21 collect to onDataReady and 22 block
            // to onEmpty.
            case 17:
                if (operateCallback != null) {
                    operateCallback.onRefresh();
                    dismiss();
                }
                break;
            case 18:
                if (operateCallback != null) {
                    // Passes the sticky state from when the post was stored, so the receiver can
                    // tell stick from unstick; news is non-null here, since stick buttons are
                    // built only for a post.
                    operateCallback.onLoadingChanged(news.isSticky());
                    dismiss();
                }
                break;
            case 19:
                if (operateCallback != null) {
                    operateCallback.onLoadMore();
                    dismiss();
                }
                break;
            case 20:
                if (operateCallback != null) {
                    operateCallback.onClickMore();
                    dismiss();
                }
                break;
            case 21:
                if (operateCallback != null) {
                    operateCallback.onDataReady();
                    dismiss();
                }
                break;
            case 22:
                if (operateCallback != null) {
                    operateCallback.onEmpty();
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
