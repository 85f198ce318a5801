/*
 * Shows a news item's picture with an optional edit button, a loading logo and a video marker, and
 * sizes the picture area to the picture's aspect ratio. setUpData first sizes the outer container
 * from the annotation's stored width and height, so space is reserved before the download. It then
 * starts an image load whose listener resizes the cover and the container again from the decoded
 * bitmap. Taps open the picture viewer, the pinup picture screen or the video player. isInDetail
 * chooses the full screen width instead of the width minus 24 density-scaled pixels used in lists.
 */
package com.melrerex.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.activity.VideoPlayActivity;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.LZNews;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NewsItemPicView extends LinearLayout {
	private Context context;
	private ImageView coverImageView;
	private ImageView logoImageView;
	private ImageView markImageView;
	private ImageView editImageView;
	private TextView longPicTextView;
	private RelativeLayout wholeRelativeLayout;
	public NewsItemPicView(Context context) {
		this(context,null);
	}

	public NewsItemPicView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public NewsItemPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.news_item_pic_view, null),new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		initView();
	}
	private void initView(){
		longPicTextView = (TextView) findViewById(R.id.tv_long_pic);
		coverImageView = (ImageView) findViewById(R.id.iv_cover);
		editImageView = (ImageView) findViewById(R.id.iv_edit_image);
		wholeRelativeLayout = (RelativeLayout) findViewById(R.id.rl_whole);
		logoImageView = (ImageView) findViewById(R.id.iv_pic_logo);
		int coverImageViewHeight = (int) (0.6 * (int) (Define.widthPx-24*Define.DENSITY));
		markImageView = (ImageView) findViewById(R.id.iv_pic_mark);
	}
	private void setCoverImageViewHeight(){
		coverImageView.setBottom(1150);
		coverImageView.setTop(5);
	}
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE from the caller and applies it unchanged to the
	 * long-picture label.
	 */
	public void setLongPictureVisible(int visibility){
		longPicTextView.setVisibility(visibility);
	}
	public void setUpData(final LZNews news,final boolean isInDetail,boolean isForFarwad){
		// A null or empty image URL hides the cover and the edit button. The cover click listener
		// and the video marker are still set further down.
		if(news.getImageUrl()==null||news.getImageUrl().equals("")){
			coverImageView.setVisibility(View.GONE);
			editImageView.setVisibility(View.GONE);
		}else{
			coverImageView.setVisibility(View.VISIBLE);
			if(news.getAnnotation()!=null){
				// The annotation's numbers go through String and back to float, which leaves their
				// values unchanged for the ratio below.
				String imageWidth = String.valueOf(news.getAnnotation().getImageWidth());
				String imageHeight = String.valueOf(news.getAnnotation().getImageHeight());
				float linearlayoutWidth = Define.widthPx - 24 * Define.DENSITY;//外部LinearLayout 布局的填充，及总体宽度。
				if(isInDetail){
					linearlayoutWidth = Define.widthPx;
				}
				float bitmapWidth = (float)(Float.valueOf(imageWidth));
				float bitmapHeight = (float)(Float.valueOf(imageHeight));
				// Height keeps the picture's ratio. For example, a 1080 by 720 annotation on a
				// 1080px wide screen with density 3 gives a width of 1080 - 72 = 1008 and a height
				// of 720 / 1080 * 1008 = 672, or 720 in detail view.
				float linearlayoutHeight = bitmapHeight / bitmapWidth * linearlayoutWidth;
				// Results of 10px or less leave the previous height in place; a NaN from a 0 by 0
				// annotation also fails this test.
				if (linearlayoutHeight > 10) {
					wholeRelativeLayout.getLayoutParams().height = (int) linearlayoutHeight;
				}		
			}
			// The edit button appears only when the annotation carries an original picture URL.
			if(news.getAnnotation()!=null&&!TextUtils.isEmpty(news.getAnnotation().getOriginalPicUrl())){
				editImageView.setVisibility(View.VISIBLE);
				if(isForFarwad) {
					editImageView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
						}
					});
				} else {
					editImageView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The original picture URL is sent together with the news id, which
							// the target screen receives under the key replyId.
							Intent intent = new Intent(context,PinupPictureActivity.class);
							intent.putExtra("originalPicUrl", news.getAnnotation().getOriginalPicUrl());
							intent.putExtra("replyId",news.getId());
							context.startActivity(intent);
						}
					});
				}

			}else{
				editImageView.setVisibility(View.GONE);
			}
			setCoverImageViewHeight();
			// The same color resource is passed for all three fallback slots, and the listener
			// drives the logo and the final sizing.
			ImageCacheManager.getInstance().getImageHasListener(news.getImageUrl(), coverImageView,R.color.news_item_background,R.color.news_item_background, R.color.news_item_background, new ImageLoadingListener() {
				
				
				public void onLoadingStarted(String imageUri, View view) {
					logoImageView.setVisibility(View.VISIBLE);
				}
				
				
				// On failure a "clearFragment" broadcast is sent and garbage collection is
				// requested. The logo stays visible, because only onLoadingComplete hides it.
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					Intent intent = new Intent();
					intent.setAction("clearFragment");
					context.sendBroadcast(intent);
					System.gc();
				}
				
				
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					logoImageView.setVisibility(View.GONE);
					// Repeats the annotation formula using the decoded bitmap's real size. For
					// example, a 500 by 1000 bitmap at width 1008 gives 2016. Both the cover and
					// the container get this height, overriding the earlier estimate.
					float linearlayoutWidth = Define.widthPx - 24 * Define.DENSITY;//外部LinearLayout 布局的填充，及总体宽度。
					if(isInDetail){
						linearlayoutWidth = Define.widthPx;
					}
					float bitmapWidth = loadedImage.getWidth();
					float bitmapHeight = loadedImage.getHeight();
					float linearlayoutHeight = bitmapHeight / bitmapWidth * linearlayoutWidth;
					if (linearlayoutHeight > 10) {
						coverImageView.getLayoutParams().height = (int) linearlayoutHeight;
						wholeRelativeLayout.getLayoutParams().height = (int) linearlayoutHeight;
					}		
				}
				
				
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
		}
		// Both branches open NewsPictureViewActivity with the same extras. Passing the news object
		// itself compiles only because LZNews is Serializable or Parcelable.
		if(isInDetail){
			coverImageView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent  = new Intent(context,NewsPictureViewActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("pictureUrl",news.getImageUrl());
					intent.putExtra("newsId", news.getId());
					intent.putExtra("news", news);
					context.startActivity(intent);
					
				}
			});
		}else{
			coverImageView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(context,NewsPictureViewActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("pictureUrl",news.getImageUrl());
					intent.putExtra("newsId",news.getId());
					intent.putExtra("news", news);
					context.startActivity(intent);
					
				}
			});
		}
		// A null or empty video URL hides the marker. Otherwise the marker shows the video icon
		// and opens the full-screen player with that URL.
		if(news.getVideoUrl()==null||news.getVideoUrl().equals("")){
			markImageView.setVisibility(View.GONE);
		}else{
			markImageView.setVisibility(View.VISIBLE);
			markImageView.setImageResource(R.drawable.vedio_mark);
			markImageView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoPlayActivity.class);
					intent.putExtra("url", news.getVideoUrl());
					context.startActivity(intent);
					
				}
			});
		}
	}
}
