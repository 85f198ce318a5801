/*
 * A screen with a single button that opens a privilege web page in the in-app web view. The page
 * address carries the stored access token.
 */
package com.melrerex.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;

public class NoQuotaActivity extends BaseActivity {

    private Button createRuleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_quota_view);
        initViews();
    }

    private void initViews() {
        setupViews();
    }

    private void setupViews() {
        setTitleBarMode(1);
        createRuleButton = (Button) findViewById(R.id.tv_create_topic_rule);
        createRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time and is put in for %1$s. If no token is saved,
                // the literal text "null" is used. "#privilege" is added after the query string as
                // a fragment.
                String target = String.format("https://api.app.example/mission/web?access_token=%1$s", AppSettings.getString("access_token", "null")) + "#privilege";
                ActivityLauncher.startToSimpleWebviewActivity(NoQuotaActivity.this, target, false, false);
            }
        });
    }

    /**
     * Both memory hooks are empty because this screen holds no data to release or reload.
     */
    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
