/*
 * A full-size introduction page whose enter button reports clicks to an
 * IntroduceActivity.EnterCallback. The callback can be set or replaced at any time because it is
 * read on each click.
 */
package com.melrerex.erciyuan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.introduce.IntroduceActivity;

public class IntroduceFirstView extends LinearLayout {
	private IntroduceActivity.EnterCallback enterCallback;
	private Context context;
	private Button enterButton;
	public IntroduceFirstView(Context context) {
		super(context);
		// The layout is inflated without a parent and then added with match-parent params so it
		// fills this LinearLayout.
		addView(LayoutInflater.from(context).inflate(R.layout.introduce_view_first, null), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		init();
	}
	
	private void init() {
		initViews();
	}

	private void initViews() {
		enterButton = (Button) findViewById(R.id.btn_enter);
		enterButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks made before a callback is set are ignored.
				if (enterCallback != null) {
					enterCallback.onEnter();
				}
			}
		});
	}

	public IntroduceActivity.EnterCallback getEnterCallback() {
		return enterCallback;
	}

	public void setEnterCallback(IntroduceActivity.EnterCallback enterCallback) {
		this.enterCallback = enterCallback;
	}
}
