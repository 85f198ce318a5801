/*
 * A small row view that inflates a layout holding a subject name. Once given a subject, it shows
 * the name and opens that subject's detail screen when tapped.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.bean.LZSpecialSubject;

public class SimpleSpecialSubjectView extends LinearLayout {

    Context context;
    LZSpecialSubject subject;
    private TextView nameView;

    public SimpleSpecialSubjectView(Context context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(
                R.layout.simple_special_subject_view,
                null), new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        initialize();
    }

    private void initialize() {
        bindViews();
    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.tv_subject_name);
    }

    public void setSubject(final LZSpecialSubject subject) {
        this.subject = subject;
        // A null name shows as empty text.
        nameView.setText(subject.getName() == null ? "" : subject.getName());
        // The listener reads the field rather than the parameter, so calling setSubject again
        // makes a tap open the newest subject. Each call replaces the previous listener.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityLauncher.startToSpecialSubjcetDetailActivity(context, SimpleSpecialSubjectView.this.subject, false);
            }
        });
    }
}
