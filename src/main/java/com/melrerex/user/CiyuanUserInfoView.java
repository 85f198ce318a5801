/*
 * Shows a user's profile header: avatar, cover, gender icon, nickname, signature, friend and
 * follower counts, plus follow and edit buttons. A host calls loadUserInfo for the signed-in user,
 * whose id comes from stored settings, or setUser for another user. Both paths fetch fresh data
 * through UserManager, store it in the shared user field, redraw through setUpData and report the
 * result to the optional completion callback. The follow button toggles the follow state of that
 * stored user and broadcasts the change when the request succeeds.
 */
package com.melrerex.user;


import com.melrerex.base.manager.BaseManager.OperationCallback;
import android.app.Activity;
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
import com.melrerex.login.UserSettingAfterRegister;
import com.melrerex.base.manager.BaseManager;
import com.melrerex.manager.UserManager;
import com.melrerex.base.bean.LZUser;
import com.melrerex.erciyuan.User.setting.activity.PreferenceSettingActivity;
import com.melrerex.view.RoundedImageView;
import com.melrerex.view.TitleBarView;

public class CiyuanUserInfoView extends LinearLayout implements
														TitleBarView.OnTitleBarItemClickListener {
	private RoundedImageView avatarImageView;
	private TextView followerCountTextView;
	private TextView followeesCountTextView;
	private TextView nicknameTextView;
	private TextView descTextView;
	private ImageView editImageView;
	private ImageView sexImageView;
	private ImageView followImageView;
	/**
	 * Must be an Activity for the edit button, which casts it to start a screen for a result.
	 */
	private Context context;
	private ImageView coverImageView;
	private TitleBarView titleBarView;
	private CiyuanUserInfoCompleteCallback callback;
	private CiyuanFinishCallback finishCallback;
	/**
	 * Profile being shown; setUpData, getFollowResId and followUser all read it, so each needs a
	 * prior load or setUser.
	 */
	private LZUser user;
	public interface CiyuanUserInfoCompleteCallback{
		void onUserInfoComplete(boolean isSuccess);
	}
	public interface CiyuanFinishCallback{
		void onFinish();
	}
	public CiyuanUserInfoView(Context context) {
		super(context);
		this.context = context;
		// The layout is inflated without a parent and then added with full width and wrap-content
		// height, so its own root layout params are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.ciyuan_user_info_view, null);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		initView();
	}
	private void initView() {

		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_RIGHT);
		titleBarView.setTitle(getResources().getString(R.string.my));
		titleBarView.setRightButtonDrawable(R.drawable.setting);
		titleBarView.setOnItemClickListener(this);
		
		nicknameTextView = (TextView) findViewById(R.id.tv_nickname);
		
		followerCountTextView = (TextView) findViewById(R.id.tv_follower_count);
		followeesCountTextView = (TextView) findViewById(R.id.tv_followees_count);
		descTextView = (TextView) findViewById(R.id.tv_desc);
		editImageView = (ImageView) findViewById(R.id.iv_edit);
		followImageView = (ImageView) findViewById(R.id.iv_follow);
		avatarImageView = (RoundedImageView) findViewById(R.id.iv_avator);
		sexImageView = (ImageView) findViewById(R.id.iv_sex);
		coverImageView = (ImageView) findViewById(R.id.iv_cover);
		// The cover keeps a height of 0.42 times the screen width: a 1080-pixel width gives 1080
		// by 453, because the int cast drops the .6.
		int width = Define.widthPx;
		int height = (int) (0.42 * width);
		coverImageView.getLayoutParams().width = width;
		coverImageView.getLayoutParams().height = height;
		
		// The edit button stays hidden until loadUserInfo confirms the signed-in user's own
		// profile.
		editImageView.setVisibility(View.INVISIBLE);
		editImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context, UserSettingAfterRegister.class);
				intent.putExtra("isFromUserInfo", true);
				((Activity)context).startActivityForResult(intent, 60001);
			}
		});

		followImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				followUser();
			}
		});
	}

	public void loadUserInfo() {
		long uid = AppSettings.loadLongPreferenceByKey(
				"uid", -1);
		// A missing uid reads as -1, so with no stored uid nothing is requested and the callback
		// is never called.
		if (uid > 0) {
			UserManager.getInstance().loadUserInfo(uid,
					new UserManager.GetUserInfoCallback() {
						@Override
						public void onResponse(LZUser user) {
							if (user != null) {
								CiyuanUserInfoView.this.user = user;
								// On the user's own profile the follow button is hidden and the
								// edit button is shown instead.
								followImageView.setVisibility(View.GONE);
								editImageView.setVisibility(View.VISIBLE);
								setUpData();
								if(callback!=null){
									callback.onUserInfoComplete(true);
								}
							} else {
								if(callback!=null){
									callback.onUserInfoComplete(false);
								}
							}
						}

						@Override
						public void onErrorResponse(ErrorData errorData) {
							// Only the first error message is logged before failure is reported.
							Logger.getInstance().error(
									errorData.getErrors().get(0).getMesssage());
							if(callback!=null){
								callback.onUserInfoComplete(false);
							}
						}
					});
		}
	}

	public void loadOtherInfo(long uid) {
		UserManager.getInstance().loadUserInfo(uid, new UserManager.GetUserInfoCallback() {

			@Override
			public void onResponse(LZUser user) {
				if (user != null) {
					CiyuanUserInfoView.this.user = user;
					// On another user's profile the follow button shows the current relationship.
					followImageView.setImageResource(getFollowResId());
					followImageView.setVisibility(View.VISIBLE);
					setUpData();
					if(callback!=null){
						callback.onUserInfoComplete(true);
					}
				} else {
					if(callback!=null){
						callback.onUserInfoComplete(false);
					}
				}
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				// Errors on this path are only logged; the completion callback is not called.
				Logger.getInstance().error(
						errorData.getErrors().get(0).getMesssage());
			}
		});
	}
	/**
	 * Picks one of three icons: mutual following, followed only, or not followed. A user who
	 * follows us but is not followed back gets the add icon.
	 */
	private int getFollowResId(){
		boolean isFollowed = user.isFollowed();
		boolean isFollowMe = user.isFollowMe();
		int followRes;
		if(isFollowMe&&isFollowed){
			followRes = R.drawable.po_each_other;
		}else if(isFollowed){
			followRes = R.drawable.focus_cancel;
		}else{
			followRes = R.drawable.focus_add;
		}
		return followRes;
	}
	public void setUpData() {
		// A null or empty avatar URL shows the default image instead of starting a fetch.
		if (user.getAvatarUrl() != null&&!user.getAvatarUrl().equals("")) {
			ImageCacheManager.getInstance().getImage(user.getAvatarUrl(),
					avatarImageView, R.drawable.default_250, R.drawable.default_250,
					R.drawable.default_250);
		}else{
			avatarImageView.setImageResource(R.drawable.default_250);
		}
		// A null gender leaves the previous icon in place; any value other than "male" gets the
		// female icon.
		if(user.getGender()!=null){
			if (user.getGender() != null && user.getGender().equals("male")) {
				sexImageView.setImageResource(R.drawable.male_android);
			} else {
				sexImageView.setImageResource(R.drawable.female_android);
			}
		}
		nicknameTextView.setText(user.getNickName());
		descTextView.setText(user.getSignature()==null?"":user.getSignature());
		followerCountTextView.setText("圈: "
				+ String.valueOf(user.getFriendCount()));
		followeesCountTextView.setText("粉: "
				+ String.valueOf(user.getFollowersCount()));
		
		// The listeners read the user field at click time, so they open the lists for whichever
		// user is stored then.
		followerCountTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ListMyFollowActivity.class);
				intent.putExtra("userId", user.getId());
				intent.putExtra("type", ListMyFollowActivity.MY_FOLLOW_TYPE);
				context.startActivity(intent);
			}
		});
		followeesCountTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ListMyFollowActivity.class);
				intent.putExtra("userId", user.getId());
				intent.putExtra("type", ListMyFollowActivity.FOLLOW_ME_TYPE);
				context.startActivity(intent);
			}
		});
	}
	private void followUser(){
		// The stored flag decides which request is sent. On response the flag is set from the
		// outcome, so a failed unfollow leaves it true and a failed follow leaves it false. The
		// icon is redrawn in both cases, and the broadcast is sent only on success.
		if(user.isFollowed()){
			UserManager.getInstance().unfollow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {
				@Override
				public void onResponse(boolean isSuccess) {
					user.setFollowed(isSuccess?false:true);
					followImageView.setImageResource(getFollowResId());
					if(isSuccess){
						sendFocusBroadcast();
					}
				}
				
				@Override
				public void onErrorResponse(ErrorData errorData) {
					Logger.getInstance().debug(errorData.getErrors().get(0).getMesssage());
				}
			});
		}else{
			UserManager.getInstance().follow(String.valueOf(user.getId()), new BaseManager.OperationCallback() {
				
				@Override
				public void onResponse(boolean isSuccess) {
					user.setFollowed(isSuccess?true:false);
					followImageView.setImageResource(getFollowResId());
					if(isSuccess){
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
	 * Switches the title bar to left mode and reloads this user by id; the stored user is replaced
	 * when the fetch returns one.
	 */
	public void setUser(LZUser user){
		this.user = user;
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		loadOtherInfo(this.user.getId());
	}
	
	/**
	 * Announces, under the action "user_focus_change", that this user's follow state changed, and
	 * carries the updated user.
	 */
	private void sendFocusBroadcast() {
		Intent intent = new Intent();
		intent.setAction("user_focus_change");
		intent.putExtra("user", user);
		context.sendBroadcast(intent);
	}
	@Override
	public void onTitleBarItemClick(int index) {
		// Item 2 opens the preference settings; item 1 passes closing to the finish callback, if
		// one is set.
		switch (index) {
		case 2:
			Intent intent = new Intent(context, PreferenceSettingActivity.class);	
			context.startActivity(intent);
			break;
		case 1:
			if(finishCallback!=null){
				finishCallback.onFinish();
			}
			break;
		default:
			break;
		}
		
	}
	public CiyuanUserInfoCompleteCallback getCallback() {
		return callback;
	}
	public void setCallback(CiyuanUserInfoCompleteCallback callback) {
		this.callback = callback;
	}
	public void setFinishCallback(CiyuanFinishCallback finishCallback) {
		this.finishCallback = finishCallback;
	}
	public LZUser getUser() {
		return user;
	}
	
}
