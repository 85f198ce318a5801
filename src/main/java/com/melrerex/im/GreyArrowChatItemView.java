/*
 * Renders one chat message in a row with an avatar, a user name and a grey-arrow content area,
 * picking the layout by content type: 1 is an image given as "url,width,height", 4 is a shared
 * resource whose body is JSON with an optional "resource_type", and 5 is an expression parsed from
 * JSON with Gson. The constructor inflates the layout and looks up the child views once, so
 * bindMessage can run again on the same view. Each case therefore resets the visibility of the
 * views it does not use. The view is also its own image-loading listener, registered only for type
 * 1 images, so it can resize the image slot when a load fails.
 */
package com.melrerex.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.api.navigation.GroupChatApi;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.InfoCardOpenHelper;
import com.melrerex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONObject;

public class GreyArrowChatItemView extends LinearLayout implements ImageLoadingListener{
	Context context;
	
	private TextView tipsView;
	
	private RoundedImageView avatarView;
	
	private TextView userNameView;
	
	private RoundedImageView contentImage;
	
	private RelativeLayout contentLayout;
	
	private ResourceImItemView resourceItemView;
	
	private LinearLayout wholeLayout;
	
	private LZMessage message;
	
	public GreyArrowChatItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.chat_grey_arrow_background_item_view, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	
	private void initView(){
		findViews();
	}
	
	private void findViews(){
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		resourceItemView = (ResourceImItemView) findViewById(R.id.resourceItemView);
		tipsView = (TextView) findViewById(R.id.tv_resourct_item_tips);
		avatarView = (RoundedImageView) findViewById(R.id.riv_avator);
		contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
		contentImage = (RoundedImageView) findViewById(R.id.iv_content);
		wholeLayout = (LinearLayout) findViewById(R.id.ll_whole_content);
	}

	public void bindMessage(final LZMessage message,final LZUser user,boolean isShowTime){
		this.message = message;
		// Adds a 10dp bottom margin, rounded to whole pixels, when a time label is shown; at
		// density 3 that is (int)(30.5) = 30 px. Both branches set the margin so a reused view
		// does not keep an earlier value.
		if (isShowTime) {
			((LinearLayout.LayoutParams) wholeLayout.getLayoutParams()).bottomMargin = (int) (10 * Define.density + 0.5f);
		}else{
			((LinearLayout.LayoutParams) wholeLayout.getLayoutParams()).bottomMargin = 0;
		}
		// Hidden here and shown again only in the resource case, so a row reused from a type 4
		// message loses its tip.
		tipsView.setVisibility(View.GONE);
		// The listener captures this call's user; with a null user a tap does nothing.
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user!=null) {
					InfoCardOpenHelper.openUserCard(context, user.getId());
				}
			}
		});
		
		switch (message.getContentType()) {
		case 1:
			contentLayout.setBackgroundResource(R.drawable.chat_grey_arrow_background);
			contentImage.setVisibility(View.VISIBLE);
			resourceItemView.setVisibility(View.GONE);
			String content = message.getContentBody();
			// Only exactly three comma-separated parts lead to sizing and loading; any other count
			// leaves the image slot as it was.
			String[] contentStrings = content.split(",");
			if (user!=null) {
				ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
				userNameView.setText(user.getNickName()==null?"":user.getNickName());
			}else{
				avatarView.setImageResource(R.drawable.default_146px_dark);
				userNameView.setText("");
			}
			if (contentStrings.length==3) {
				final String url = contentStrings[0];
				String widthString = contentStrings[1];
				String heightString = contentStrings[2];
				
				// Both sizes must parse as numbers, or Float.valueOf throws NumberFormatException;
				// trim drops spaces around the commas.
				float width = Float.valueOf(widthString.trim());
				float height = Float.valueOf(heightString.trim());
				
				// The slot is a fifth of the screen wide and keeps the image's aspect ratio: with
				// screenWidth 1080 it is 216 px, and a 400x300 image gets height 300/400*216 =
				// 162. A zero width skips sizing and keeps the slot's earlier size.
				float contentWidth = Define.screenWidth/5;
				
				if (width != 0) {
					contentImage.getLayoutParams().height = (int) (height/width*contentWidth);
					contentImage.getLayoutParams().width = (int)contentWidth;
				}
				contentLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				
				contentImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GroupChatApi.openImage(context, url, 2);
					}
				});
				
				// This view is the listener, so a failed load runs onLoadingFailed and sets a
				// fallback size.
				ImageCacheManager.getInstance().displayImageWithListener(url, contentImage, R.drawable.hui,R.drawable.im_load_fail_picture,R.drawable.im_load_fail_picture,this);
			}
			break;
		case 4:
			tipsView.setVisibility(View.VISIBLE);
			contentLayout.setBackgroundResource(R.drawable.chat_grey_arrow_background);
			resourceItemView.setVisibility(View.VISIBLE);
			contentImage.setVisibility(View.GONE);
			// Stays "0" when the body is not JSON or has no resource_type key, because the
			// exception is swallowed.
			String resourceType = "0";
			try {
				String body = message.getContentBody();
				JSONObject jsonObject = new JSONObject(body);
				if (jsonObject.has("resource_type")) {
					resourceType = jsonObject.getString("resource_type");
				}
			} catch (Exception e) {
				
			}
			
			// Only resource type "8" gets a different tip text; every other value, including the
			// default "0", gets the same one.
			if (resourceType.equals("6")) {
				tipsView.setText("分享了一个帖子");
			}else if (resourceType.equals("1")) {
				tipsView.setText("分享了一个帖子");
			}else if (resourceType.equals("5")) {
				tipsView.setText("分享了一个帖子");
			}else if (resourceType.equals("7")) {
				tipsView.setText("分享了一个帖子");
			}else if (resourceType.equals("8")) {
				tipsView.setText("分享了一个次元");
			}else{
				tipsView.setText("分享了一个帖子");
			}

			resourceItemView.setMessage(message);
			
			// Resource cards get a fixed width of six tenths of the screen plus 15dp, in integer
			// pixels: with screenWidth 1080 and density 3 that is 1080/10*6 + 45 = 693.
			contentLayout.getLayoutParams().width = Define.screenWidth/10*6+(int) (15 * Define.density + 0.5f);
			
			if (user!=null) {
				ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
				userNameView.setText(user.getNickName()==null?"":user.getNickName());
			}else{
				avatarView.setImageResource(R.drawable.default_146px_dark);
				userNameView.setText("");
			}
			break;
		case 5:
			// Expressions show with no bubble, because 0 clears the background.
			contentLayout.setBackgroundResource(0);
			contentImage.setVisibility(View.VISIBLE);
			resourceItemView.setVisibility(View.GONE);
			String emotion = message.getContentBody();
			Gson gson = new Gson();
			LZExpression expression = gson.fromJson(emotion, LZExpression.class);
			float expressionWidth = Float.valueOf(expression.getWidth());
			float expressionHeight = Float.valueOf(expression.getHeight());
			
			// Expressions get a third of the screen width: with screenWidth 1080 that is 360 px,
			// and a 200x100 expression gets height 100/200*360 = 180. Sizing and the margins below
			// apply only when both sizes are non-zero.
			float contentWidth = Define.screenWidth/3;
			
			if (expressionWidth!=0&&expressionHeight!=0) {
				contentImage.getLayoutParams().height = (int) (expressionHeight/expressionWidth*contentWidth);
				contentImage.getLayoutParams().width = (int)contentWidth;
				
				RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) contentImage.getLayoutParams();
				param.rightMargin = (int) (5 * Define.density + 0.5f);
				param.leftMargin = (int) (10 * Define.density + 0.5f);
				param.topMargin = (int) (6 * Define.density + 0.5f);
				contentImage.setLayoutParams(param);
				contentLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}
			// Replaces any tap handler set by an earlier image binding, so tapping an expression
			// does nothing.
			contentImage.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						
					}
			});	
				
			if (user!=null) {
				ImageCacheManager.getInstance().displayImage(user.getAvatarUrl(), avatarView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
				userNameView.setText(user.getNickName()==null?"":user.getNickName());
			}else{
				avatarView.setImageResource(R.drawable.default_146px_dark);
				userNameView.setText("");
			}
				
			// This load has no listener, so a failure keeps the sizes computed above.
			ImageCacheManager.getInstance().displayImage(expression.getUrl(), contentImage, R.drawable.white_bg, R.drawable.white_bg,R.drawable.white_bg);
			
			
			break;

		// Other types change only the margin, the tip visibility and the avatar tap handler; the
		// name, avatar and content keep their earlier values.
		default:
			break;
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Falls back to a box a fifth of the screen wide and about 11/12 of that tall: with
		// screenWidth 1080 it is 216 by 198 px.
		if (contentImage!=null&&contentImage.getLayoutParams()!=null) {
			float contentWidth = Define.screenWidth/5;
			contentImage.getLayoutParams().height = (int) (0.9166666666666f*contentWidth);
			contentImage.getLayoutParams().width = (int)contentWidth;
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

}
