/*
 * Shows a user's profile header (avatar, name, signature and topic, followee and fan counts) under
 * a cover image sized from Define.widthPx. It has two modes. loadUserInfo fetches the signed-in
 * user and shows the setting rows. setUser shows another user and the follow button. Both store
 * the user in the shared user field and then call setUpData, and onClick and followUser read that
 * same field. Taps open settings, topic or user-list screens, or toggle following. A successful
 * follow or unfollow sends a "user_focus_change" broadcast.
 */
package com.melrerex.user;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.data.ErrorData;
import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.UserManager;
import com.melrerex.model.LZTopic;
import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.User.setting.activity.PreferenceSettingActivity;
import com.melrerex.preference.UserSettingActivity;
import com.melrerex.topic.TopicListActivity;

public class UserInfoView extends LinearLayout implements View.OnClickListener {

	/**
	 * Used to start activities and to send the follow broadcast.
	 */
	private Context context;

	/**
	 * Null until loadUserInfo gets a response or setUser runs. The list rows in onClick check for
	 * null and do nothing until then.
	 */
	private LZUser user;
	
	private ImageView coverImageView;
	
	public UserInfoView(Context context) {
		super(context);
		this.context = context;
		
		// The layout is inflated with no parent, so its size is given here: full width and its own
		// height.
		addView(LayoutInflater.from(context).inflate(R.layout.user_info_view, null), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		initView();
	}

	private void initView() {
		findViewById(R.id.ll_follow).setOnClickListener(this);
		findViewById(R.id.ll_user_setting).setOnClickListener(this);
		findViewById(R.id.ll_system_setting).setOnClickListener(this);
		findViewById(R.id.ll_event).setOnClickListener(this);
		findViewById(R.id.ll_follow_user).setOnClickListener(this);
		findViewById(R.id.ll_fan).setOnClickListener(this);
		
		coverImageView = (ImageView)findViewById(R.id.iv_cover);
		// Height is 0.42 of the width, truncated. For example, a width of 1080 gives 453.6, which
		// becomes 453.
		int width = Define.widthPx;
        int height = (int)(0.42 * width);
        // The existing layout params are changed in place. This happens in the constructor, before
        // the view is first measured.
        coverImageView.getLayoutParams().width = width;
        coverImageView.getLayoutParams().height = height;
	}
	
	public void loadUserInfo(){
		// A uid that is missing or not positive (default -1) skips the request, so the header
		// keeps whatever it showed before.
		long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
		if( uid > 0 ){
			UserManager.getInstance().loadUserInfo(uid, new UserManager.GetUserInfoCallback() {
				
				@Override
				public void onResponse(LZUser user) {
					// A null user is ignored, and the view stays as it was.
					if (user != null) {
						UserInfoView.this.user = user;
						// This is the own-profile mode: setting rows are shown and the follow
						// button is hidden. setUser does the opposite.
						findViewById(R.id.ll_setting).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_follow).setVisibility(View.GONE);
						
						setUpData();
					}
				}
				
				@Override
				public void onErrorResponse(ErrorData errorData) {
					// Only the first error's message is logged, which expects the error list to
					// have at least one entry.
					Logger.getInstance().error(errorData.getErrors().get(0).getMesssage());
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		// Stays null for the follow row and for list rows tapped before the user is loaded, so no
		// activity is started.
		Intent intent = null;
		switch (v.getId()) {
        case R.id.ll_follow:
            followUser();
            break;
        case R.id.ll_user_setting:
            intent = new Intent(context, UserSettingActivity.class);
            intent.putExtra("user", user);
            break;
        case R.id.ll_system_setting:
            intent = new Intent(context, PreferenceSettingActivity.class);
            break;
        case R.id.ll_event:
            if (user == null) {
                break;
            }
            intent = new Intent(context, TopicListActivity.class);
            intent.putExtra("type", LZTopic.TopicType.FOLLOW.type);
            intent.putExtra("uid", user.getId());
            break;
        case R.id.ll_follow_user:
            if (user == null) {
                break;
            }
            intent = new Intent(context, UserListActivity.class);
            intent.putExtra("type", UserListFragment.UserType.FOLLOW.type);
            intent.putExtra("uid", user.getId());
            break;
        case R.id.ll_fan:
            if (user == null) {
                break;
            }
            intent = new Intent(context, UserListActivity.class);
            intent.putExtra("type", UserListFragment.UserType.FAN.type);
            intent.putExtra("uid", user.getId());
            break;
		default:
			break;
		}
		
		if( intent != null){
		    context.startActivity(intent);
		}
	}
	
    public LZUser getUser() {
        return user;
    }

    public void setUser(LZUser user) {
        this.user = user;
        
        findViewById(R.id.ll_setting).setVisibility(View.GONE);
        findViewById(R.id.ll_follow).setVisibility(View.VISIBLE);
        
        ((TextView)findViewById(R.id.tv_follow)).setText(getResources().getString(user.isFollowed() ? R.string.unfollow : R.string.follow));
        setUpData();
    }

    /**
     * Needs a non-null user. A null or empty avatar URL shows the default image directly;
     * otherwise the cache loader uses the same default for all three of its image slots. A null
     * signature is shown as empty text. The follow count comes from getFriendCount.
     */
    public void setUpData(){
		if (user.getAvatarUrl() != null && !user.getAvatarUrl().equals("")) {
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), (ImageView) findViewById(R.id.iv_avator),
					R.drawable.default_img_org, R.drawable.default_img_org, R.drawable.default_img_org);
		} else {
			((ImageView) findViewById(R.id.iv_avator)).setImageResource(R.drawable.default_img_org);
		}
		((TextView) findViewById(R.id.tv_name)).setText(user.getNickName());
		((TextView) findViewById(R.id.tv_desc)).setText((user.getSignature() == null ? "" : user.getSignature()));

		((TextView) findViewById(R.id.tv_event_count)).setText(String.valueOf(user.getTopicsCount()));
		((TextView) findViewById(R.id.tv_follow_count)).setText(String.valueOf(user.getFriendCount()));
		((TextView) findViewById(R.id.tv_fan_count)).setText(String.valueOf(user.getFollowersCount()));
	}
	
	/**
	 * Chooses unfollow or follow from the user's current isFollowed value, so repeated taps
	 * toggle. Errors only log and leave the state and label unchanged.
	 */
	private void followUser(){
        if (user.isFollowed()) {
            UserManager.getInstance().unfollow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {
                
                @Override
                public void onResponse(boolean isSuccess) {
                    // After a successful unfollow, followed becomes false, the label reads
                    // "follow" and the button is unselected. On failure the user stays followed.
                    user.setFollowed(!isSuccess);
                    ((TextView) findViewById(R.id.tv_follow)).setText(getResources().getString(
                            user.isFollowed() ? R.string.unfollow : R.string.follow));
                    ((TextView) findViewById(R.id.tv_follow)).setSelected(!isSuccess);
                    if (isSuccess) {
                        sendFocusBroadcast();
                    }
                }
                
                @Override
                public void onErrorResponse(ErrorData errorData) {
                    Logger.getInstance().debug(errorData.getErrors().get(0).getMesssage());
                }
            });
        } else {
            UserManager.getInstance().follow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {

                @Override
                public void onResponse(boolean isSuccess) {
                    // After a successful follow, followed becomes true, the label reads "unfollow"
                    // and the button is selected. On failure nothing changes.
                    user.setFollowed(isSuccess);
                    ((TextView) findViewById(R.id.tv_follow)).setText(getResources().getString(
                            user.isFollowed() ? R.string.unfollow : R.string.follow));
                    ((TextView) findViewById(R.id.tv_follow)).setSelected(isSuccess);
                    if (isSuccess) {
                        sendFocusBroadcast();
                    }
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    Logger.getInstance().debug(errorData.getErrors().get(0).getMesssage());
                }
            });
        }
    }

	/**
	 * UserListFragment listens for this action and reloads its list when it arrives.
	 */
	private void sendFocusBroadcast(){
		Intent intent = new Intent();
		intent.setAction("user_focus_change");
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}
}
