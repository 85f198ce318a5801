/*
 * Shows the game centre screen from its layout and wires a back button that closes the activity.
 */
package com.melrerex.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.util.UIHelper;

public class GameCenterActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_center);
		this.initBackButton();
	}

	private void initBackButton() {
		ImageView backView = (ImageView) this.findViewById(R.id.back);
		// Enlarges the back icon's touch area by 40 on each side, so it is easier to hit than its
		// drawn size.
		UIHelper.expandViewTouchDelegate(backView, 40, 40, 40, 40);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GameCenterActivity.this.finish();
			}
		});
		
	}

}
