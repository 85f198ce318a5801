/*
 * A round avatar with an optional manager badge, a tag label and a white dot, set up in one of
 * three modes. setUser gives a 29dp list avatar, setUserForAtPeople a padded avatar, and
 * setUserForNewsGallery a 42dp avatar that marks the post author or a commenter. In gallery mode a
 * tap asks the NewsGalleryCallback to reset tags, then shows this view's own tag and a coloured
 * border. Every mode hides the count text and loads the avatar through ImageCacheManager with one
 * default drawable.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.base.utils.ThumbnailUtil;
import com.melrerex.erciyuan.R;

/**
 * 用户头像ImageView,可以获取评论人ID.方便快捷查看头像.
 * @ClassName: PeopleAvatarView
 */
public class PeopleAvatarView extends LinearLayout implements ClearMemoryObject{

	/**
	 * On each tap in gallery mode, onResetTagTextviewcallback is called first, then exactly one of
	 * the other two methods.
	 */
	public interface NewsGalleryCallback{
		
		/**
		 * 显示帖子作者相关标签
		 */
		public void onNewsUserCallback();
		/**
		 * 显示评论相关标签
		 * @param comment 评论实体类,用于判断是否是帖子作者,如果comment如果是null,则为帖子作者.
		 */
		public void onCommentUserCallback(LZComment comment);
		
		/**
		 * 重置标签状态
		 */
		public void onResetTagTextviewcallback();
	}
	
	private RoundedImageView avatorRoundedImageView;
	private ImageView whiteDotImageView;
	private TextView tagTextView;
	private RelativeLayout groupRelativeLayout;
	private ImageView topicManageImageView;//'管'标签
	
	private TextView numberTextView;
	
	private Context context;
	private LZUser user; //用户实体类
	private LZComment comment;//评论实体类
	
	private NewsGalleryCallback galleryCallback;
	
	public PeopleAvatarView(Context context) {
		super(context);
		this.context = context;
		// If inflation runs out of memory, the error is swallowed and the view is left with no
		// inflated children.
		try {
			addView(LayoutInflater.from(context).inflate(R.layout.people_avatar_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} catch (OutOfMemoryError e) {
		}
		
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		
		topicManageImageView = (ImageView) findViewById(R.id.iv_topic_manage);
		whiteDotImageView = (ImageView) findViewById(R.id.iv_white_dot);
		tagTextView = (TextView) findViewById(R.id.tv_tag);
		groupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_group);
		avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
		numberTextView = (TextView) findViewById(R.id.tv_number);
	}
	
	/**
	 * 设置文字标签显示与否
	 * @param visibility 标签及白点的可见性
	 */
	public void setBelowAvatorTagTextViewVisibility(int visibility){
		tagTextView.setVisibility(visibility);
		whiteDotImageView.setVisibility(visibility);
	}
	
	/**
	 * 头像边框设为白色
	 */
	public void setAvatorBorderGone(){
		// Only the colour changes; the border width stays as it was.
		avatorRoundedImageView.setBorderColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * 显示头像四周的边框
	 */
	public void showAvatorBorder(int colorResId, int widthPixel){
		// Despite the parameter name, the value goes straight to setBorderColor. Every caller here
		// passes a colour already resolved with getResources().getColor.
		avatorRoundedImageView.setBorderWidth(widthPixel);
		avatorRoundedImageView.setBorderColor(colorResId);
	}
	
	/**
	 * 设置圆形用户头像
	 * @param user 要设置的用户实体类
	 * @param showTopicManage 是否显示帖子管理人标签
	 * @param hideAvatar 是否开启匿名头像显示
	 */
	public void setUser(LZUser user, boolean showTopicManage, boolean hideAvatar) {
		
		this.user = user;
		
		//隐藏数量TextView
		numberTextView.setVisibility(INVISIBLE);
		
		//重设头像的宽高
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatorRoundedImageView.getLayoutParams();
		params.width = (int) (29 * Define.DENSITY);
		params.height = (int) (29 * Define.DENSITY);
		avatorRoundedImageView.setLayoutParams(params);
		
		//显示管理标签
		if (showTopicManage) {
			topicManageImageView.setVisibility(VISIBLE);
		} else {
			topicManageImageView.setVisibility(GONE);
		}
		
		// user must not be null. The thumbnail is requested at 36dp while the avatar is drawn at
		// 29dp, so at density 2 that is 72px for a 58px view.
		String thumbnailUrl = ThumbnailUtil.getThumbnailUrl(this.user.getAvatarUrl(), (int)(36 * Define.DENSITY), (int)(36 * Define.DENSITY)); 
		if(hideAvatar){
			ImageCacheManager.getInstance().getImage(null, avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		}else {
			ImageCacheManager.getInstance().getImage(thumbnailUrl, avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
		}
		
	}
	
	/**
	 * @Description: 设置第一个用户头像的位置，
	 */
	public void setFirstUserLayoutParams() {
		LayoutParams layoutParams = (LayoutParams) groupRelativeLayout.getLayoutParams();
		layoutParams.width = (int) (29 * Define.DENSITY);
		layoutParams.leftMargin = 0;
		groupRelativeLayout.setLayoutParams(layoutParams);
	}
	
	/**
	 * 设置用户圆形用户头像
	 * @param user 要设置的用户实体类
	 */
	public void setUserForAtPeople(LZUser user) {
		
		this.user = user;
		
		//隐藏数量TextView
		numberTextView.setVisibility(INVISIBLE);
		
		//设置头像容器的外边距
		LayoutParams layoutParams = (LayoutParams) groupRelativeLayout.getLayoutParams();
		layoutParams.leftMargin = (int) (7 * Define.DENSITY);
		layoutParams.rightMargin = (int) (7 * Define.DENSITY);
		layoutParams.topMargin = (int) (8 * Define.DENSITY);
		layoutParams.bottomMargin = (int) (8 * Define.DENSITY);
		
		//显示头像
		ImageCacheManager.getInstance().getImage(this.user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
	}
	
	/**
	 * 设置圆形用户头像(在显示原图Gallery中显示)
	 * @param user 要显示标签的用户实体类
	 * @param comment 要显示标签的评论实体类
	 * @param galleryCallback 相关调用实现接口
	 */
	public void setUserForNewsGallery(LZUser user, LZComment comment, NewsGalleryCallback galleryCallback) {
		
		this.user = user;
		this.comment = comment;
		this.galleryCallback = galleryCallback;
		
		// A null comment marks the post author, whose tag shows at once with a blue border. A
		// commenter's tag starts hidden behind a white border until the view is tapped.
		if (this.comment == null) {
			tagTextView.setText("楼主");
			tagTextView.setBackgroundResource(R.drawable.blue_button_shape);
			tagTextView.setVisibility(VISIBLE);
			// The border width is 2dp rounded to the nearest pixel. At density 1.5, 3.0 + 0.5
			// truncates to 3px; at density 2.75, 5.5 + 0.5 gives 6px.
			whiteDotImageView.setVisibility(VISIBLE);
			//尺寸与显示后保持一致
			showAvatorBorder(getResources().getColor(R.color.ciyuan_blue), (int)(2 * Define.DENSITY + 0.5f));
		} else {
			tagTextView.setText("改图");
			tagTextView.setBackgroundResource(R.drawable.green_button_shape);
			
			//第一次显示的时候不显示标签,尺寸与显示后保持一致
			tagTextView.setVisibility(GONE);
			// INVISIBLE rather than GONE keeps the dot's space in the layout.
			whiteDotImageView.setVisibility(INVISIBLE);
			//尺寸与显示后保持一致
			showAvatorBorder(getResources().getColor(R.color.white), (int)(2 * Define.DENSITY + 0.5f));
		}
		
		//隐藏数量TextView
		numberTextView.setVisibility(INVISIBLE);
		
		//重设头像的宽高
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatorRoundedImageView.getLayoutParams();
		params.width = (int) (42 * Define.DENSITY);
		params.height = (int) (42 * Define.DENSITY);
		avatorRoundedImageView.setLayoutParams(params);
		
		//重设头像容器的宽高
		LayoutParams layoutParams = (LayoutParams) groupRelativeLayout.getLayoutParams();
		layoutParams.height = (int) (49 * Define.DENSITY);
		layoutParams.width = (int) (52 * Define.DENSITY);
		groupRelativeLayout.setLayoutParams(layoutParams);
		
		//显示头像
		ImageCacheManager.getInstance().getImage(this.user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
	
		// Each call sets a new listener. It reads the fields at tap time, so it follows the latest
		// user, comment and callback.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Without a callback a tap does nothing. The reset runs before this view shows its
				// own tag and dot, so this view ends with its tag visible even if the reset hid
				// it.
				if (PeopleAvatarView.this.galleryCallback != null) {
					PeopleAvatarView.this.galleryCallback.onResetTagTextviewcallback();
					tagTextView.setVisibility(VISIBLE);
					whiteDotImageView.setVisibility(VISIBLE);
					if (PeopleAvatarView.this.comment == null) {
						PeopleAvatarView.this.galleryCallback.onNewsUserCallback();
						//尺寸与显示后保持一致
						showAvatorBorder(getResources().getColor(R.color.ciyuan_blue), (int)(2 * Define.DENSITY + 0.5f));
					} else {
						PeopleAvatarView.this.galleryCallback.onCommentUserCallback(PeopleAvatarView.this.comment);
						//尺寸与显示后保持一致
						showAvatorBorder(getResources().getColor(R.color.green), (int)(2 * Define.DENSITY + 0.5f));
					}
				}
			}
		});
	}

	public LZComment getComment() {
		return comment;
	}
	
	/**
	 * 设置点击监听事件
	 */
	public void setVisitorClickListener(OnClickListener clickListener){
		// Attaches only to the avatar image, apart from the whole-view listener that gallery mode
		// sets.
		if(avatorRoundedImageView != null){
			avatorRoundedImageView.setOnClickListener(clickListener);
		}
	}

	@Override
	public void clearMemory(boolean needToSaveInstanceState) {
		// Only the avatar image is cleared, by setting a null bitmap.
		avatorRoundedImageView.setImageBitmap(null);
	}
	
	
}
