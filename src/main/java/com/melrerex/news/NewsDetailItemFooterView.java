/*
 * A row of small placeholder avatar images below a news detail item. The constructor inflates the
 * footer layout and clears the ll_support_user row. setUpData clears the row again and calls
 * addFollower seven times. addFollower drops the last image whenever the next one would not fit in
 * the row's measured width.
 */
package com.melrerex.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZUser;

import java.util.List;

/**
 * 
 * @ClassName:NewsDetailItemFooterView
 * @Description:新消息详细页面FooterView
 */
public class NewsDetailItemFooterView extends LinearLayout {

	private LinearLayout supportLinearLayout;
	
	
	private Context context;

	public NewsDetailItemFooterView(Context context) {
		this(context,null);
	}

	public NewsDetailItemFooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NewsDetailItemFooterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, then added at full width and wrapped height.
		// initView runs after this because its findViewById searches that child.
		this.addView(inflater.inflate(R.layout.news_detail_item_footer_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		initView();
	}
	
	private void initView(){
		supportLinearLayout = (LinearLayout)this.findViewById(R.id.ll_support_user);
		supportLinearLayout.removeAllViews();
	}
	
	public void setUpData(List<LZUser> users){
		supportLinearLayout.removeAllViews();
		// Always builds seven default-image placeholders.
		for(int i = 0; i < 7; i++){
			addFollower();
		}
	}
	
	private void addFollower(){
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each image is 35dp square with a 7dp right margin, so one slot takes 42dp, the figure
		// used in the fit check below. At density 2 that is 70px plus 14px, 84px.
		LayoutParams params = new LayoutParams(Float.valueOf(Define.DENSITY * 35).intValue(), Float.valueOf(Define.DENSITY * 35).intValue());
		params.setMargins(0, 0, Float.valueOf(7 * Define.DENSITY).intValue(), 0);
		
		imageView.setImageResource(R.drawable.default_img_org);
		// Width is 0 before the row has been laid out, so the check is skipped and all seven
		// images are added.
		int width = supportLinearLayout.getWidth();
		if(width > 0){
			// New images go in at index 0, so the image removed is the oldest one, at the end.
			// Example: width 300px at density 2, with 3 children, gives 4*84=336 > 300, so the
			// last image is removed and the row stays at 3.
			if((supportLinearLayout.getChildCount() + 1) * Float.valueOf(42 * Define.DENSITY).intValue() > width){
				supportLinearLayout.removeViewAt(supportLinearLayout.getChildCount() -1);
			}
		}
		supportLinearLayout.addView(imageView, 0, params);
		
	}

}
