/*
 * A one-line cell that shows a special subject's name and opens that subject's detail page when
 * tapped. setSpecialSubject must be called with a non-null subject before a tap, because the click
 * handler reads the stored subject.
 */
package com.melrerex.topic.specialsubject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZSpecialSubject;

public class SimpleSpecialSubjectView extends LinearLayout {
	
	private Context context;
	private TextView subjectNameTextView;
	private LZSpecialSubject specialSubject;
	
	public SimpleSpecialSubjectView(Context context) {
		super(context);

		this.context = context;
		
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated without a parent, so the match-parent params are given when it is added.
		View view = layoutInflater.inflate(R.layout.simple_special_subject_view, null);
		
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		init();
	}
	
	private void init() {
		
		initViews();
		
	}
	
	private void initViews() {
		
		subjectNameTextView = (TextView)findViewById(R.id.tv_subject_name);
		
	}
	
	public void setSpecialSubject(LZSpecialSubject specialSubject) {
		
		this.specialSubject = specialSubject;
		
		// A null name is shown as an empty string, so a reused view never keeps an old name.
		subjectNameTextView.setText(specialSubject.getName() == null ? "" : specialSubject.getName());
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Passes the stored subject object itself, read at tap time.
				ActivityLauncher.startToSpecialSubjcetDetailActivity(context, SimpleSpecialSubjectView.this.specialSubject, false);
			}
		});
		
	}
}
