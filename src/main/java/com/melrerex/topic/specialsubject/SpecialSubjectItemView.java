/*
 * Tile for one special subject: it shows the subject's name and cover and opens that subject's
 * detail screen when tapped. setSpecialSubject stores the subject, sizes the cover, fills the
 * views and sets the click handler, so it must be called before the tile is usable.
 */
package com.melrerex.topic.specialsubject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.util.UIHelper;

public class SpecialSubjectItemView extends LinearLayout{
	
	private Context context;
	/**
	 * Read by the click handler when it fires, so a reused tile opens the subject bound to it most
	 * recently.
	 */
	private LZSpecialSubject specialSubject; // 当前项所代表的专题
	
	private TextView specialSubjectNameTextView; // 专题的名称
	private ImageView specialSubjectCoverImageView; // 专题的图片封面

	public SpecialSubjectItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		this.addView(inflater.inflate(R.layout.special_subject_item_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init(){
		initViews();
	}
	
	private void initViews(){
		specialSubjectNameTextView = (TextView) findViewById(R.id.tv_special_subject);
		specialSubjectCoverImageView = (ImageView) findViewById(R.id.iv_special_subject_cover);
	}
	
	public void setSpecialSubject(LZSpecialSubject specialSubject){
		this.specialSubject = specialSubject;
		// The cover height is one third of the screen width minus 20 density-scaled pixels; at 720
		// pixels and density 2 it is (720 - 40) / 3, about 226.
		float itemWidth = (UIHelper.getScreenWidthPix(context) - 10 * 2 * Define.density) / 3;
		// The cast requires the cover image's parent in the inflated layout to be a LinearLayout.
		LayoutParams layoutParams = (LayoutParams) specialSubjectCoverImageView.getLayoutParams();
		layoutParams.height = (int) itemWidth;
		specialSubjectCoverImageView.setLayoutParams(layoutParams);
		specialSubjectNameTextView.setText(specialSubject.getName());
		ImageLoader.getInstance().displayImage(specialSubject.getBannerUrl(), specialSubjectCoverImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
		
		// Each call replaces the earlier listener; the handler reads the field, not the argument,
		// so it always follows the latest subject.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLauncher.startToSpecialSubjcetDetailActivity(context, SpecialSubjectItemView.this.specialSubject, false);
			}
		});
	}
}
