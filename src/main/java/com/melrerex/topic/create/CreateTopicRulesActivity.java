/*
 * Shows the topic-creation rules page, with a button that leads on to topic creation only when the
 * launching intent sets "showCreateButton" (default false). Pressing it stores
 * "isFirstCreateTopic" as false, opens topic creation and closes this page through
 * finishWithOutAnima. That path skips the vertical transition that the finish override adds to
 * every other close.
 */
package com.melrerex.topic.create;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;
import com.melrerex.base.utils.SwitchActivityTransitionUtil;

public class CreateTopicRulesActivity extends BaseActivity {

    private boolean needShowCreateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needShowCreateButton = getIntent().getBooleanExtra("showCreateButton", false);

        initview();
    }

    private void initview() {
        setContentView(R.layout.create_topic_rules);

        setTitle(R.string.create_topic_rules_title);
        setTitleBarMode(1);
        titleBar.setLeftButtonDrawable(R.drawable.cy_title_bar_back);
        Button createTopicButton = (Button) findViewById(R.id.btn_create_topic);
        createTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.putBoolean("isFirstCreateTopic", false);
                ActivityLauncher.startToCreateTopicActivityFromShowRules(CreateTopicRulesActivity.this);
                CreateTopicRulesActivity.this.finishWithOutAnima();
            }
        });
        createTopicButton.setVisibility(needShowCreateButton ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLeftButtonClick() {
        super.onLeftButtonClick();
    }

    /**
     * Calls the parent finish directly, bypassing this class's finish override, so no vertical
     * transition plays.
     */
    private void finishWithOutAnima() {
        super.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after the parent finish.
        SwitchActivityTransitionUtil.transitionVerticalOnFinish(this);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
