/*
 * Shows the topic-creation rules, with the create button visible only when the "showCreateButton"
 * extra is true. Tapping the button clears the "isFirstCreateTopic" preference, opens the create
 * screen and closes this one without the vertical transition. Every other finish plays that
 * transition.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrerex.base.define.AppSettings;
import com.melrerex.base.utils.SwitchActivityTransitionUtil;
import com.melrerex.erciyuan.R;

public class CreateTopicRulesActivity extends BaseActivity{
	
	@Override
	protected void clearMemory() {}
	@Override
	protected void reLoadAfterMemory() {}
	
	private boolean needShowCreateButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before `initview`, which uses it to set the button's visibility.
		needShowCreateButton = getIntent().getBooleanExtra("showCreateButton", false);
		initview();
	}
	
	private void initview(){
		setContentView(R.layout.create_topic_rules);
		setTitle(R.string.create_topic_rules_title);
		setTitleMode(1);
		titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
		Button createButton = (Button) findViewById(R.id.btn_create_topic);
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppSettings.saveBooleanPreferenceByKey("isFirstCreateTopic", false);
				ActivityLauncher.startToCreateTopicActivityFromShowRules(CreateTopicRulesActivity.this);
				// Calls `super.finish` directly, skipping the vertical transition added by the
				// overridden `finish`.
				finishWithOutAnima();
			}
		});
		
		if(needShowCreateButton){
			createButton.setVisibility(View.VISIBLE);
		}else {
			createButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onTitleLeftClick() {
		super.onTitleLeftClick();
	}
	
	private void finishWithOutAnima(){
		super.finish();
	}
	@Override
	public void finish() {
		super.finish();
		// Runs after the base `finish`, so back and title-bar exits leave with the vertical
		// transition.
		SwitchActivityTransitionUtil.transitionVerticalOnFinish(this);
	}
}
