/*
 * Shows a special subject's name and, once setSpecialSubject is called, opens that subject's
 * detail screen through ActivityLauncher when tapped. Before that call the view has no click
 * listener.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.bean.LZSpecialSubject;
import com.melrerex.erciyuan.R;

public class SimpleSpecialSubjectView extends LinearLayout {

	private TextView subjectNameTextView;

	private Context context;
	private LZSpecialSubject specialSubject;

	public SimpleSpecialSubjectView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.simple_special_subject_view, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		subjectNameTextView = (TextView) findViewById(R.id.tv_subject_name);
	}

	/**
	 * 设置专刊信息，点击后跳转到专刊的详情界面
	 * 
	 * @param specialSubject
	 */
	public void setSpecialSubject(LZSpecialSubject specialSubject) {
		this.specialSubject = specialSubject;
		// The subject must be non-null; a null name is shown as empty text.
		subjectNameTextView.setText(specialSubject.getName() == null ? "" : specialSubject.getName());
		// Each call replaces the listener. The click reads the field at tap time, so it opens the
		// most recently set subject.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLauncher.startToSpecialSubjcetDetailActivity(context,
						SimpleSpecialSubjectView.this.specialSubject, false);
			}
		});
	}
}
