/*
 * Shows the no-quota screen, whose single button opens the rule page in an in-app web view built
 * from the stored access token.
 */
package com.melrerex.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrerex.base.define.AppSettings;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

public class NoQuotaActivity extends BaseActivity {

    private Button createTopicRuleButton;

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_quota_view);

        init();
    }

    private void init() {
        initViews();

    }

    private void initViews() {
        setTitleMode(1);
        createTopicRuleButton = (Button) findViewById(R.id.tv_create_topic_rule);
        createTopicRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no token is stored, the literal string "null" goes into the URL.
                String access_token = AppSettings.loadStringPreferenceByKey("access_token", "null");
                // %1$s takes the token, and "#privilege" is added after formatting; token abc
                // gives REQUEST_BASEURL + "/mission/web?access_token=abc#privilege".
                String toRuleUrl = String.format(Define.REQUEST_BASEURL
                        + "/mission/web?access_token=%1$s", access_token) + "#privilege";
                ActivityLauncher.startToSimpleWebviewActivity(NoQuotaActivity.this, toRuleUrl, false, false);
            }
        });
    }
}
