/*
 * List row for one special subject, showing its name and a cover image. bindSubject sizes the
 * cover to a third of the screen width minus 20 density units, fills the views, and sets a click
 * listener that opens the detail screen for the subject held in the field.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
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

public class SpecialSubjectItemView extends LinearLayout{
	Context context;
	private TextView titleView;
	private ImageView coverView;
	LZSpecialSubject subject;

	public SpecialSubjectItemView(Context context) {
		super(context);
		this.context=context;
		View itemView = LayoutInflater.from(context)
				.inflate(R.layout.special_subject_item_view, null);
		addView(itemView,new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		initView();
	}

	private void initView() {
		findViews();
	}
	private void findViews() {
		titleView = (TextView)findViewById(R.id.tv_special_subject);
		coverView = (ImageView)findViewById(R.id.iv_special_subject_cover);
	}

	public void bindSubject(LZSpecialSubject subject) {
		// The click listener reads this field when a click happens. A recycled row therefore opens
		// the subject it shows at that time.
		this.subject=subject;
		// Same sizing as the detail head view. For example, width 1080 at density 3 gives a height
		// of 340.
		float height = (Define.screenWidth - 20*Define.density) / 3;
		LayoutParams layoutParams = (LayoutParams) coverView.getLayoutParams();
		layoutParams.height = (int) height;
		coverView.setLayoutParams(layoutParams);

		titleView.setText(subject.getName());

		ImageCacheManager.getInstance().displayImage(subject.getBannerUrl(), coverView, R.color.hint_color, R.color.hint_color, R.color.hint_color);
		// Each bind sets a new listener, which replaces the one set before.
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityLauncher.startToSpecialSubjcetDetailActivity(context, SpecialSubjectItemView.this.subject, false);
			}
		});
	}
}
