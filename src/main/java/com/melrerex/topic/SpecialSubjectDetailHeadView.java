/*
 * Head row of the subject detail list: it inflates a layout with a cover image and a description
 * text. bindSubject sizes the cover and then fills both views from the subject.
 */
package com.melrerex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZSpecialSubject;

public class SpecialSubjectDetailHeadView  extends LinearLayout{

	private ImageView coverImage;
	private TextView descriptionView;


	public SpecialSubjectDetailHeadView(Context context) {
		super(context);
		View headView = LayoutInflater.from(context).inflate(R.layout.special_subject_detail_head_view, null);
		this.addView(headView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.initView();
	}

	private void initView() {
		this.findViews();
	}

	private void findViews() {
		coverImage = (ImageView) this.findViewById(R.id.iv_special_subject_cover);
		descriptionView = (TextView) this.findViewById(R.id.tv_special_description);
	}


	public void bindSubject(LZSpecialSubject subject) {
		// The cover height is a third of the screen width after 20 density units are taken off.
		// For example, a width of 1080 at density 3 gives (1080 - 60) / 3 = 340.
		float height = (Define.screenWidth - 20*Define.density) / 3;
		LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
		layoutParams.height = (int) height;
		coverImage.setLayoutParams(layoutParams);

		// A null description shows as empty text.
		String describeText = subject.getDescription()==null?"":subject.getDescription();
		descriptionView.setText(describeText);

		// The same color resource is passed for all three placeholder arguments.
		ImageCacheManager.getInstance().displayImage(subject.getBannerUrl(), coverImage, R.color.hint_color, R.color.hint_color, R.color.hint_color);
	}
}
