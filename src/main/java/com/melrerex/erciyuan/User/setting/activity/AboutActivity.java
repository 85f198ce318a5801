/*
 * Shows the About screen: the app version, a line with the distribution channel and the review
 * flag, and rows that copy contact text to the clipboard or open the user agreement. onCreate
 * inflates the layout before init wires the views, because every findViewById here needs that
 * layout. The activity itself listens for clicks on all four views and dispatches on the view id.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.base.utils.VersionUtil;
import com.melrerex.erciyuan.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		init();
	}
	
	private void init() {
		initViews();
	}

	private void initViews() {
		setTitleMode(1);
		setTitle(getResources().getString(R.string.about));

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		// Puts a prefix before the version name, so 1.2.0 is shown as "V 1.2.0".
		tv_version.setText("V " + VersionUtil.getAppVersionName());
        // The channel lookup and the review flag sit inside a catch-all. If either fails, only the
        // review-state text stays unset, and the rest of the screen still gets its listeners.
        try {
            // The format gives text such as "store, review: false": the channel meta-data value
            // first, then the review flag as text.
            String desc = "%1$s, review: %2$s";
            String channelString = String.format(desc,
                    ToolUtil.getAppMetaData(ErCiYuanApp.getInstance(), "UMENG_CHANNEL"),
                    String.valueOf(ErCiYuanApp.getInstance().isInReview()));
            TextView tvReviewState = (TextView) findViewById(R.id.tv_review_state);
            tvReviewState.setText(channelString);
        } catch (Exception e) {
            e.printStackTrace();
        }


		RelativeLayout layout_about_wechat = (RelativeLayout) findViewById(R.id.layout_about_wechat);
		RelativeLayout layout_about_weibo = (RelativeLayout) findViewById(R.id.layout_about_weibo);
		RelativeLayout layout_about_website = (RelativeLayout) findViewById(R.id.layout_about_website);
		
		TextView tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);

		layout_about_wechat.setOnClickListener(this);
		layout_about_weibo.setOnClickListener(this);
		layout_about_website.setOnClickListener(this);
		
		tv_user_agreement.setOnClickListener(this);
	}

	/**
	 * BaseActivity requires these memory hooks, and this screen has nothing to release or reload.
	 */
	@Override
	protected void clearMemory() {}

	@Override
	protected void reLoadAfterMemory() {}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The three contact rows each copy a different resource string and show a toast. Only the
		// agreement link leaves this screen.
		switch (v.getId()) {
		case R.id.layout_about_wechat:
			ToolUtil.copyToClipboardAndToast(this,
					StringUtil.getResourceString(R.string.about_wechat_desc));
			break;
		case R.id.layout_about_weibo:
			ToolUtil.copyToClipboardAndToast(this,
					StringUtil.getResourceString(R.string.about_weibo_desc));
			break;
		case R.id.layout_about_website:
			ToolUtil.copyToClipboardAndToast(this,
					StringUtil.getResourceString(R.string.about_web_desc));
			break;
		case R.id.tv_user_agreement:
				ActivityLauncher.startToUserAgreeMentActivity(this);
			break;
		default:
			break;
		}
	}

}
