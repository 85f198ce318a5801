/*
 * Bottom popup of member actions: invite, core member ordering, member tag editing, removing core
 * or normal members, and cancel. When a MemberManagementCallback is set, each action row calls the
 * matching callback method and then closes the popup. Cancel closes it in every case.
 * setManagerSectionVisible can hide the core-sort, tag and remove-core rows together with their
 * dividers.
 */
package com.melrerex.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.github.basepopup.BasePopupWindow;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

/**
 * @FileName: PopupMemberManagement
 * @Description: 圈子成员管理
 */
public class PopupMemberManagement extends BasePopupWindow implements View.OnClickListener {

    private Context context;
    private MemberManagementCallback memberManagementCallback;
    private TextView inviteView,coreSortView,editTagView,removeNormalView,removeCoreView,cancelView;

    public PopupMemberManagement(Activity context) {
        super(context);
        this.context = context;

        inviteView = (TextView) findViewById(R.id.invite_member);
        coreSortView = (TextView) findViewById(R.id.core_member_sort);
        editTagView = (TextView) findViewById(R.id.edit_member_tag);
        removeCoreView = (TextView) findViewById(R.id.remove_core_member);
        removeNormalView = (TextView) findViewById(R.id.remove_normal_member);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        // All six rows share this listener, and onClick tells them apart by view id.
        setViewClickListener(this,inviteView,coreSortView,editTagView,removeNormalView,removeCoreView,cancelView);

    }

    public void setManagerSectionVisible(boolean isTopicMember){
        // Passing true changes nothing, so rows hidden by an earlier false call stay hidden for
        // the life of this instance.
        if(!isTopicMember){
            coreSortView.setVisibility(View.GONE);
            // Divider views are looked up by id each time because no field holds them.
            findViewById(R.id.v_core_member_divider).setVisibility(View.GONE);

            editTagView.setVisibility(View.GONE);
            findViewById(R.id.v_member_tag_divider).setVisibility(View.GONE);

            // The remove-core row is hidden along with its divider, leaving invite, remove normal
            // member and cancel.
            removeCoreView.setVisibility(View.GONE);
            findViewById(R.id.v_remove_core_member_divider).setVisibility(View.GONE);
        }
    }

    @Override
    protected Animation getShowAnimation() {
        // The show offset is converted from dp to pixels before the popup slides up into place.
        return getTranslateAnimation(UIHelper.dipToPx(1200), 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(UIHelper.dipToPx(0), 1200, 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_member_management);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                // Cancel closes the popup whether or not a callback is set.
                dismiss();
                break;
            case R.id.invite_member:
                // Without a callback the click is ignored and the popup stays open. The same rule
                // holds for every action row below.
                if(memberManagementCallback != null){
                    memberManagementCallback.onInviteMember();
                    dismiss();
                }
                break;
            case R.id.core_member_sort:
                if(memberManagementCallback != null){
                    memberManagementCallback.onCoreMemberSort();
                    dismiss();
                }

                break;
            case R.id.edit_member_tag:

                if(memberManagementCallback != null){
                    memberManagementCallback.onEditMemberTag();
                    dismiss();
                }

                break;
            case R.id.remove_core_member:

                if(memberManagementCallback != null){
                    memberManagementCallback.onRemoveCoreMember();
                    dismiss();
                }
                break;
            case R.id.remove_normal_member:

                if(memberManagementCallback != null){
                    memberManagementCallback.onRemoveNormalMember();
                    dismiss();
                }

                break;
        }
    }

    public MemberManagementCallback getMemberManagementCallback() {
        return memberManagementCallback;
    }

    /**
     * 设置成员管理按钮点击回调
     * @param memberManagementCallback
     */
    public void setMemberManagementCallback(MemberManagementCallback memberManagementCallback) {
        // The callback can be replaced at any time. Whichever one is set at click time is the one
        // called.
        this.memberManagementCallback = memberManagementCallback;
    }

    /**
     * Each method matches one action row, and the popup closes right after the call returns.
     */
    public interface MemberManagementCallback{
        /**
         * 邀请成员
         */
        void onInviteMember();

        /**
         * 核心成员排序
         */
        void onCoreMemberSort();

        /**
         * 编辑成员标签
         */
        void onEditMemberTag();

        /**
         * 移除核心成员
         */
        void onRemoveCoreMember();

        /**
         * 移除普通成员
         */
        void onRemoveNormalMember();
    }

}
