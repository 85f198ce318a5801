/*
 * Shows the screen for a user without quota. Its single button opens a mission web page in a
 * simple web view, and the request carries the stored access token.
 */
package com.melrerex.topic.create;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;

public class NoQuotaActivity extends BaseActivity {
    private Button createTopicRuleButton;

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
                // Builds the address each time it is clicked, so it uses the token stored at that
                // moment; if none is stored, the literal text "null" is sent.
                String url = String.format("https://api.community.example/mission/web?access_token=%1$s",
                        AppSettings.getString("access_token", "null")) + "#privilege";
                // Opens the page with both flags false.
                ActivityLauncher.startToSimpleWebviewActivity(NoQuotaActivity.this, url, false, false);
            }
        });
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
