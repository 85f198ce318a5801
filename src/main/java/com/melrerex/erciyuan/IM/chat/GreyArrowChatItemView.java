/*
 * A chat-list row that shows one message beside the sender's avatar and name, with a picture, an
 * expression image or a shared-resource card, chosen by the message's content type. The
 * constructor inflates the row layout and looks up its child views, so setMessage can then be
 * called, once or again for each message shown. Each call re-sets the margin, tip visibility,
 * scale type, avatar click and the views for its content type. The row passes itself as the image
 * loader's listener for pictures, so a failed picture load resizes the image to a fixed fallback
 * shape.
 */
package com.melrerex.erciyuan.IM.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZExpression;
import com.melrerex.model.LZMessage;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.infoCard.InfoCardManager;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.view.RoundedImageView;
import com.melrerex.erciyuan.IM.ResourceImItemView;
import com.melrerex.erciyuan.R;

import org.json.JSONObject;

public class GreyArrowChatItemView extends LinearLayout implements RequestListener<String, Bitmap>{
	
	private LZMessage message;
	
	/**
	 * Kept for the click handlers and the screen-width lookups in setMessage and onException.
	 */
	private Context context;
	
	private TextView userNameTextView;
	
	private ResourceImItemView resourceImItemView;
	
	private TextView resourctItemTipsTextView;
	
	private RoundedImageView avatorRoundedImageView;
	
	private RoundedImageView contentImageView;
	
	private RelativeLayout contentRelativeLayout;
	
	private LinearLayout wholeContentLinearLayout;

	public GreyArrowChatItemView(Context context) {
		super(context);
		this.context = context;
		// The layout is inflated with no parent, so its own root layout params are dropped and the
		// MATCH_PARENT by WRAP_CONTENT params passed to addView apply instead.
		LinearLayout itemLinearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.chat_grey_arrow_background_item_view, null);
		addView(itemLinearLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Must run after addView, because findViewById only searches views already attached below
		// this row.
		init();
	}
	
	private void init() {
		initViews();
	}
	
	private void initViews() {
		userNameTextView = (TextView)findViewById(R.id.tv_user_name);
		resourceImItemView = (ResourceImItemView)findViewById(R.id.resourceItemView);
		resourctItemTipsTextView = (TextView)findViewById(R.id.tv_resourct_item_tips);
		
		avatorRoundedImageView = (RoundedImageView)findViewById(R.id.riv_avator);
		contentRelativeLayout = (RelativeLayout)findViewById(R.id.ll_content);
		contentImageView = (RoundedImageView)findViewById(R.id.iv_content);
		wholeContentLinearLayout = (LinearLayout)findViewById(R.id.ll_whole_content);
	}
	
	/**
	 * isNotFirst adds a bottom margin of 10 dp and false sets it to 0; both branches assign it so
	 * a reused row drops a margin from an earlier call. At density 2 the margin is (int)(20 + 0.5)
	 * = 20 px.
	 */
	public void setMessage(final LZMessage m, final LZUser sendUser, boolean isNotFirst){
		message = m;
		
		if (isNotFirst) {
			((LinearLayout.LayoutParams)wholeContentLinearLayout.getLayoutParams()).bottomMargin = (int)(10*Define.DENSITY+0.5f);
		}
		else {
			((LinearLayout.LayoutParams)wholeContentLinearLayout.getLayoutParams()).bottomMargin = 0;
		}
		
		// Hidden on every call, including type 4 which only sets its text.
		resourctItemTipsTextView.setVisibility(View.GONE);
		contentImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The listener captures this call's sendUser; a null user makes the tap do nothing.
		avatorRoundedImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sendUser != null) {
					InfoCardManager.openUserCard(context, sendUser.getId());
				}
			}
		});
		switch (m.getContentType()) {
		case 1:
			contentRelativeLayout.setBackgroundResource(R.drawable.chat_grey_arrow_background);
			contentImageView.setVisibility(View.VISIBLE);
			resourceImItemView.setVisibility(View.GONE);
			// content body is "url,width,height"
			String contentImageUrlString = m.getContentBody();
			// Only an exact three-part body is laid out and loaded. Any other count leaves the
			// image as it was.
			String[] contentImgUrlStrings = contentImageUrlString.split(",");
			if (sendUser!=null) {
				ImageCacheManager.getInstance().getImage(sendUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
				userNameTextView.setText(sendUser.getNickName()==null?"":sendUser.getNickName());
			}
			else {
				avatorRoundedImageView.setImageResource(R.drawable.default_146px_dark);
				userNameTextView.setText("");
			}
			if (contentImgUrlStrings.length == 3) {
				final String picUrl = contentImgUrlStrings[0];
				String picWidth = contentImgUrlStrings[1];
				String picHeight = contentImgUrlStrings[2];
				// A width or height that is not a number makes Float.valueOf throw
				// NumberFormatException, which this method does not catch.
				float originalWidth = Float.valueOf(picWidth.trim());
				float originalHeight = Float.valueOf(picHeight.trim());
				float realItemWidth = UIHelper.getScreenWidthPix(context)/5;
				// The picture is shown at one fifth of the screen width, keeping its aspect ratio.
				// A 1080 px screen and a body of "url,400,300" give 216 by 162 px.
				float realItemHeight = (float)(originalHeight/originalWidth*realItemWidth);
				
				// With a width of 0 the height division is not finite, so the size is not applied
				// and the image keeps its old size.
				if (originalWidth != 0) {
					contentImageView.getLayoutParams().height = (int)realItemHeight;
					contentImageView.getLayoutParams().width = (int)realItemWidth;
				}
				// WRAP_CONTENT lets the bubble shrink to the picture, undoing the fixed width a
				// type 4 message may have set on a reused row.
				contentRelativeLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
				contentImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityLauncher.startToNewsPictureViewActivity(context, picUrl, 2);
					}
				});
				
				// Passing this makes onException run when the picture fails to load.
				ImageCacheManager.getInstance().getImage(picUrl , contentImageView, R.drawable.hui, R.drawable.im_load_fail_picture, R.drawable.im_load_fail_picture, this);
			}
			
			break;
			
		case 5:
			
			// Resource 0 removes the bubble background, so the expression image stands on its own.
			contentRelativeLayout.setBackgroundResource(0);
			contentImageView.setVisibility(View.VISIBLE);
			contentImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			resourceImItemView.setVisibility(View.GONE);
			
			String contentBody = m.getContentBody();
			Gson gson = new Gson();
			LZExpression expression = gson.fromJson(contentBody, LZExpression.class);
			float width = Float.valueOf(expression.getWidth());
			float height = Float.valueOf(expression.getHeight());
			// The expression is drawn at one third of the screen width with its own ratio: on a
			// 1080 px screen a 200 by 100 expression becomes 360 by 180 px. When either size is 0,
			// no size, margins or wrap width are set and the earlier ones stay.
			float w =UIHelper.getScreenWidthPix(context)/3;
			float h = 0;
			if (width != 0 && height != 0) {
				h = height / width*w;
				contentImageView.getLayoutParams().height = (int)h;
				contentImageView.getLayoutParams().width = (int)w;
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)contentImageView.getLayoutParams();
				lParams.rightMargin = (int)(5*Define.DENSITY+0.5f);
				lParams.leftMargin = (int)(10*Define.DENSITY+0.5f);
				lParams.topMargin = (int)(6*Define.DENSITY+0.5f);
				contentImageView.setLayoutParams(lParams);
				contentRelativeLayout.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			}
			
			// The empty listener replaces any picture-viewer listener left from a type 1 message
			// on a reused row, so tapping an expression does nothing.
			contentImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			if (sendUser!=null) {
				ImageCacheManager.getInstance().getImage(sendUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
				userNameTextView.setText(sendUser.getNickName()==null?"":sendUser.getNickName());
			}
			else {
				avatorRoundedImageView.setImageResource(R.drawable.default_146px_dark);
				userNameTextView.setText("");
			}
			
			ImageCacheManager.getInstance().getImage(expression.getUrl() , contentImageView, R.drawable.white_bg, R.drawable.white_bg, R.drawable.white_bg);
			
			break;
		case 4:
			resourctItemTipsTextView.setVisibility(View.GONE);
			contentRelativeLayout.setBackgroundResource(R.drawable.chat_grey_arrow_background);
			resourceImItemView.setVisibility(View.VISIBLE);
			contentImageView.setVisibility(View.GONE);

			// resource_type defaults to "0"; a body that is not valid JSON, or lacks the key,
			// keeps that default because the exception is swallowed.
			String cBody = m.getContentBody();
			String resourceType = "0";
			
			try {
				JSONObject contentJsonObject = new JSONObject(cBody);
				
				if (contentJsonObject.has("resource_type")) {
					resourceType = contentJsonObject.getString("resource_type");
				}
			} catch (Exception e) {
			}
			
			// Only "8" gets its own tip text; every other value, the default "0" included, gets
			// the same post-share text.
			if (resourceType.equals("6")) {
				resourctItemTipsTextView.setText("分享了一个帖子");
			}
			else if (resourceType.equals("1")) {
				resourctItemTipsTextView.setText("分享了一个帖子");
			}
			else if (resourceType.equals("5")) {
				resourctItemTipsTextView.setText("分享了一个帖子");
			}
			else if (resourceType.equals("7")) {
				resourctItemTipsTextView.setText("分享了一个帖子");
			}
			else if (resourceType.equals("8")) {
				resourctItemTipsTextView.setText("分享了一个次元");
			}
			else {
				resourctItemTipsTextView.setText("分享了一个帖子");
			}
			
			resourceImItemView.setMessage(m);
			
			// The card width is six tenths of the screen plus 15 dp. On a 1080 px screen at
			// density 2 this is 108 * 6 + (int)(30.5) = 648 + 30 = 678 px.
			contentRelativeLayout.getLayoutParams().width = (int)(UIHelper.getScreenWidthPix(context)/10)*6+(int)(15*Define.DENSITY+0.5f);
			
			if (sendUser!=null) {
				ImageCacheManager.getInstance().getImage(sendUser.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
				userNameTextView.setText(sendUser.getNickName()==null?"":sendUser.getNickName());
			}
			else {
				avatorRoundedImageView.setImageResource(R.drawable.default_146px_dark);
				userNameTextView.setText("");
			}
			
			break;
			
		// Any other content type only gets the margin, tip, scale-type and avatar changes made
		// above the switch; the rest of the row stays as an earlier message left it.
		default:
			break;
		}
	}
	
	/**
	 * On a failed picture load the image is resized to one fifth of the screen width with a
	 * 110:120 height ratio, so on a 1080 px screen it becomes 216 by 198 px.
	 */
	@Override
	public boolean onException(Exception exception, String model,
			Target<Bitmap> target, boolean isFirstResource) {
		
		if (contentImageView!=null && contentImageView.getLayoutParams()!=null) {
			float realItemWidth = UIHelper.getScreenWidthPix(context)/5;
			float realItemHeight = (float)(realItemWidth*(110f/120));
			
			contentImageView.getLayoutParams().height = (int)realItemHeight;
			contentImageView.getLayoutParams().width = (int)realItemWidth;
		}
		
		// Returning false leaves the failure to the loader's own handling, which shows the error
		// drawable given in setMessage.
		return false;
	}

	/**
	 * Returning false lets the loader put the bitmap into the image view itself; the size set in
	 * setMessage is kept.
	 */
	@Override
	public boolean onResourceReady(Bitmap resource, String model,
			Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
		
		return false;
	}
}
