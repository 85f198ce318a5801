/*
 * Builds a profile page for the user id saved under "uid". It asks UserManager for that user and
 * fills in the name, gender icon, counts and avatar from the answer. onCreateView stores the
 * activity as context, inflates the layout and runs init, which wires the click targets before
 * loading data. The entries open settings, user info, friend search, a share popup, created topics
 * and the black list, each reading the uid field at click time. The count views get click
 * listeners only when a positive uid is found.
 */
package com.melrerex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.helper.CiyuanSettingSharePopupHelper;
import com.melrerex.logger.Logger;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZError;
import com.melrerex.base.bean.LZUser;
import com.melrerex.news.NewsPictureViewActivity;
import com.melrerex.notification.FindFriendActivity;
import com.melrerex.erciyuan.User.setting.activity.PreferenceSettingActivity;
import com.melrerex.view.RoundedImageView;

/**
 * @Title: MyInfomationFragment.java
 * @Package com.melrerex.user
 * @Description: 个人信息页面
 */

public class MyInfomationFragment extends BaseFragment {

    private View myInfomationView;

    /**
     * The hosting activity, taken in onCreateView. Every screen this fragment opens, except friend
     * search, is started through it.
     */
    private Context context;

    private LinearLayout recommentLinearLayout;

    private TextView infomationTextView;

    private LinearLayout myCreateTopicLinearLayout;

    private LinearLayout addFriendLinearLayout;

    private LinearLayout settingLinearLayout;

    private ImageView sexImageView;

    private RoundedImageView avatorImageView;

    private TextView followerCountTextView;
    private TextView followeesCountTextView;

    private TextView nicknameTextView;

    private LinearLayout myBlackListLinearLayout;

    /**
     * 0 until loadUserInfo runs, then the saved value or -1. The click listeners read this field
     * when clicked, not when they are created, so they pass the loaded id.
     */
    private long uid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Inflated first, because initViews finds every child inside this view.
        myInfomationView = inflater.inflate(R.layout.my_infomation_view, null);
        init();
        return myInfomationView;
    }

    private void init() {
        // initViews only finds views and sets listeners, so it can run before the user loads;
        // loadUserInfo then fills the views it found.
        initViews();
        initData();
    }

    private void initData() {
        loadUserInfo();
    }

    private void initViews() {
        myBlackListLinearLayout = (LinearLayout) myInfomationView.findViewById(R.id.ll_my_black_list);
        avatorImageView = (RoundedImageView) myInfomationView.findViewById(R.id.iv_avator);
        nicknameTextView = (TextView) myInfomationView.findViewById(R.id.tv_nickname);
        sexImageView = (ImageView) myInfomationView.findViewById(R.id.iv_sex);
        infomationTextView = (TextView) myInfomationView.findViewById(R.id.tv_infomation);
        recommentLinearLayout = (LinearLayout) myInfomationView.findViewById(R.id.ll_recomment);
        addFriendLinearLayout = (LinearLayout) myInfomationView.findViewById(R.id.ll_add_friend);
        settingLinearLayout = (LinearLayout) myInfomationView.findViewById(R.id.ll_setting);
        myCreateTopicLinearLayout = (LinearLayout) myInfomationView.findViewById(R.id.ll_my_create_topic);
        followerCountTextView = (TextView) myInfomationView.findViewById(R.id.tv_follower_count);
        followeesCountTextView = (TextView) myInfomationView.findViewById(R.id.tv_followees_count);

        settingLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreferenceSettingActivity.class);
                context.startActivity(intent);
            }
        });

        infomationTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // loadUserInfo has already run during init, so this is the saved id, or -1 when
                // none is stored.
                intent.putExtra("uid", uid);
                context.startActivity(intent);

            }
        });
        addFriendLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindFriendActivity.class);
                getActivity().startActivity(intent);
            }
        });
        recommentLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new helper is made on each click and is given the page's root view.
                CiyuanSettingSharePopupHelper ciyuanSettingShareHelper = new CiyuanSettingSharePopupHelper(context);
                ciyuanSettingShareHelper.showSharePopup(myInfomationView);
            }
        });
        myCreateTopicLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FollowTopicActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("type", FollowTopicActivity.MY_CREATE_TOPIC_TYPE);
                context.startActivity(intent);
            }
        });

        myBlackListLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ListMyFollowActivity.class);
                // ListMyFollowActivity's black-list request takes only a cursor, so it does not
                // use the userId extra passed here.
                intent.putExtra("userId", uid);
                intent.putExtra("type", ListMyFollowActivity.BLACK_LIST_TYPE);
                context.startActivity(intent);

            }
        });
    }

    private void loadUserInfo() {
        // A missing preference gives -1. Any id of 0 or below skips the request and leaves the
        // count views without click listeners.
        uid = AppSettings.loadLongPreferenceByKey("uid", -1);
        if (uid > 0) {
            UserManager.getInstance().loadUserInfo(uid, new UserManager.GetUserInfoCallback() {

                @Override
                public void onResponse(final LZUser user) {
                    // Gender "male" picks the male icon and any other non-null value picks the
                    // female one. A null gender leaves the layout's image in place.
                    if (user.getGender() != null) {
                        if (user.getGender().equals("male")) {
                            sexImageView.setImageResource(R.drawable.male_android);
                        } else {
                            sexImageView.setImageResource(R.drawable.female_android);
                        }
                    }
                    // The "圈" label shows getFriendCount and opens MY_FOLLOW_TYPE. The "粉" label
                    // shows getFollowersCount and opens FOLLOW_ME_TYPE.
                    followerCountTextView.setText("圈: " + String.valueOf(user.getFriendCount()));
                    followeesCountTextView.setText("粉: " + String.valueOf(user.getFollowersCount()));
                    nicknameTextView.setText(user.getNickName());
                    // The avatar opens the full picture only when a URL exists; with an empty URL
                    // no listener is set, though the image is still requested below.
                    if (!TextUtils.isEmpty(user.getAvatarUrl())) {
                        avatorImageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, NewsPictureViewActivity.class);
                                intent.putExtra("pictureUrl", user.getAvatarUrl());
                                intent.putExtra("type", 1);
                                context.startActivity(intent);
                            }
                        });
                    }
                    // Runs whether or not the URL is empty, with the same placeholder drawable in
                    // all three drawable slots.
                    ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorImageView,
                                                             R.drawable.default_146px_dark, R.drawable.default_146px_dark,
                                                             R.drawable.default_146px_dark);
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    // Reads only the first error, so it expects getErrors() to hold at least one
                    // entry. The views are left unchanged on error.
                    Logger.getInstance().error(error.getErrors().get(0).getMesssage());
                }
            });
            // Set right after the request starts rather than in its callback, so the counts are
            // clickable before the answer arrives.
            followerCountTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListMyFollowActivity.class);
                    intent.putExtra("userId", uid);
                    intent.putExtra("type", ListMyFollowActivity.MY_FOLLOW_TYPE);
                    context.startActivity(intent);
                }
            });

            followeesCountTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ListMyFollowActivity.class);
                    intent.putExtra("userId", uid);
                    intent.putExtra("type", ListMyFollowActivity.FOLLOW_ME_TYPE);
                    context.startActivity(intent);
                }
            });
        }
    }
}
