/*
 * Header row at the top of the special subject detail list: it inflates its layout once, looks up
 * the cover image and description views, and on each setSpecialSubjcet call sizes the cover and
 * fills both from the given subject.
 */
package com.melrerex.topic.specialsubject;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.base.image.ImageLoader;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.util.UIHelper;

public class SpecialSubjectDetailHeadView extends LinearLayout{
	
	private ImageView specialSubjectCoverImageView; // 专题的图片封面
	private TextView specialSubjcetDescriptionTextView; // 专题的描述信息

	public SpecialSubjectDetailHeadView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		this.addView(inflater.inflate(R.layout.special_subject_detail_head_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}
	
	private void init(){
		initViews();
	}
	
	private void initViews(){
		specialSubjectCoverImageView = (ImageView) findViewById(R.id.iv_special_subject_cover);
		specialSubjcetDescriptionTextView = (TextView) findViewById(R.id.tv_special_description);
	}
	
	public void setSpecialSubjcet(LZSpecialSubject specialSubject){
		// The cover height is one third of the screen width minus 20 density-scaled pixels; for
		// 1080 pixels at density 3, that gives (1080 - 60) / 3 = 340.
		float itemWidth = (UIHelper.getScreenWidthPix(getContext()) - 10 * 2 * Define.density) / 3;
		// The cast requires the cover image's parent in the inflated layout to be a LinearLayout.
		LayoutParams layoutParams = (LayoutParams) specialSubjectCoverImageView.getLayoutParams();
		layoutParams.height = (int) itemWidth;
		specialSubjectCoverImageView.setLayoutParams(layoutParams);
		
		// A null description is shown as an empty text.
		specialSubjcetDescriptionTextView.setText(specialSubject.getDescription() == null ? "" : specialSubject.getDescription());
		// The hint colour is passed for all three image states, so the cover shows it until the
		// banner loads or if loading fails.
		ImageLoader.getInstance().displayImage(specialSubject.getBannerUrl(), specialSubjectCoverImageView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
	}
}
