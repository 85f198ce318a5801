package com.melrerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apistub.ApiServerRule;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.Wait;
import com.melrerex.view.TitleBarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * (A) The guide's register button, the phone step, and the SMS step, which runs to
 * the SMS stand-in: the code request and the code check are refused and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndRegisterTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @org.junit.Before
    public void device() {
        Wait.deviceId();
        // a fresh install: the app keeps its settings object from an earlier test of this JVM
        com.melrerex.base.define.AppSettings.clearAllPreference();
    }

    /** The title bar's right button ("下一步"). */
    private static void next(android.app.Activity activity) {
        ((TitleBarView) activity.findViewById(R.id.title_bar_view)).getRightButton().performClick();
    }

    @Test
    public void registerRunsToTheSmsServiceWhichRefuses() {
        GuideLoginActivity guide = Robolectric.buildActivity(GuideLoginActivity.class).setup().get();
        guide.findViewById(R.id.tv_register).performClick();
        Intent toStepOne = shadowOf(guide).getNextStartedActivity();
        RegisterStepOneActivity stepOne = Robolectric.buildActivity(RegisterStepOneActivity.class, toStepOne).setup().get();

        // the user agreement reads as text
        stepOne.findViewById(R.id.tv_user_agreement).performClick();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
                shadowOf(stepOne).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.tv_agreement)).getText().toString().startsWith("用户协议"));

        // "next" with no number: the screen asks for it
        next(stepOne);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stepOne).getNextStartedActivity());

        ((EditText) stepOne.findViewById(R.id.et_phone)).setText("13700000001");
        next(stepOne);
        Intent toStepTwo = shadowOf(stepOne).getNextStartedActivity();
        assertEquals("13700000001", toStepTwo.getStringExtra("phone"));

        final RegisterStepTwoActivity stepTwo = Robolectric.buildActivity(RegisterStepTwoActivity.class, toStepTwo).setup().get();
        Wait.idleFor(600); // the code is asked for 500 ms after the screen opens
        Wait.until(() -> "发送短信失败".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) stepTwo.findViewById(R.id.et_verification_code)).setText("123456");
        ((EditText) stepTwo.findViewById(R.id.et_password)).setText("pw1234");
        next(stepTwo);
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(stepTwo).getNextStartedActivity());
        // nothing reached the server: no account for the number
        assertNull(api.server().store.phones.get(apistub.Store.phoneKey("86", "13700000001")));
    }
}
