/*
 * Lets the user switch notification sound and vibration on or off and applies the choice to JPush.
 * initView reads both flags from preferences, shows them on two toggles, and only then attaches
 * listeners. Each toggle change saves its own flag and calls updateBasicPushNotificationBuilder,
 * which reads both flags back and installs a new default notification builder.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.R;

public class MessageSetActiovity extends BaseActivity {

    private ToggleButton tb_voice;
    private ToggleButton tb_vibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_set_view);
        initUI();
    }

    private void initUI() {
        findView();
        initView();
    }

    private void findView() {
        setTitle("消息设置");
        tb_voice = (ToggleButton) findViewById(R.id.tb_voice);
        tb_vibration = (ToggleButton) findViewById(R.id.tb_vibration);
    }

    private void initView() {
        // Both flags default to true, so a user who has never changed them starts with sound and
        // vibration on.
        boolean hasVoice = AppSettings.loadBooleanPreferenceByKey("isMessageOpenVoice", true);
        boolean hasVibration = AppSettings.loadBooleanPreferenceByKey("isMessageOpenVibration", true);

        // The toggles are set before the listeners are attached, so restoring the saved state does
        // not save anything or rebuild the builder.
        tb_voice.setChecked(hasVoice);
        tb_vibration.setChecked(hasVibration);

        tb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is saved before the rebuild, because updateBasicPushNotificationBuilder
                // reads the stored flags rather than the toggle states.
                AppSettings.saveBooleanPreferenceByKey("isMessageOpenVoice", b);
                updateBasicPushNotificationBuilder();
            }
        });
        tb_vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppSettings.saveBooleanPreferenceByKey("isMessageOpenVibration", b);
                updateBasicPushNotificationBuilder();
            }
        });
    }

    private void updateBasicPushNotificationBuilder(){
        boolean hasVoice = AppSettings.loadBooleanPreferenceByKey("isMessageOpenVoice", true);
        boolean hasVibration = AppSettings.loadBooleanPreferenceByKey("isMessageOpenVibration", true);

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);

        // The four combinations map to distinct defaults: both off gives 4, both on gives -1,
        // voice only gives 1, and vibration only gives 2.
        if(!hasVibration && !hasVoice)
            builder.notificationDefaults = 4;
        else if(hasVibration && hasVoice)
            builder.notificationDefaults = -1;
        else {
            // Only one of these two branches can be true here, because the both-on and both-off
            // cases were handled above.
            if(hasVoice)
                builder.notificationDefaults = 1;
            if(hasVibration)
                builder.notificationDefaults = 2;
        }

        builder.statusBarDrawable = R.drawable.ciyo_icon_round72;
        // Replaces the builder JPush uses for later notifications; an existing notification is not
        // changed.
        JPushInterface.setDefaultPushNotificationBuilder(builder);

    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
