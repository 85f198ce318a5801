/*
 * Sets up the charge screen once from onCreate: a back button that finishes the activity, a guide
 * text with two coloured clickable ranges that each open a web page through ActionRouter, and a
 * text that opens the charge record list.
 */
package com.melrerex.shop;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrerex.api.router.ActionRouter;
import com.melrerex.erciyuan.R;
import com.melrerex.base.activity.BaseFragmentActivity;
import com.melrerex.util.UIHelper;
import com.melrerex.view.NoUnderlineClickSpan;
import com.melrerex.view.LinkMovementMethodOverride;

public class CiyuanChargeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        initViews();
    }

    private void initViews() {

        ImageView back = (ImageView) findViewById(R.id.back);
        // Widens the back button's touch area by 40 on each side.
        UIHelper.expandViewTouchDelegate(back, 40, 40, 40, 40);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the guide string is shorter than the span offsets, setSpan throws. The catch lets
        // initViews continue, and the record link below sits outside the try, so it is still
        // wired.
        try {

            TextView guideText = (TextView) findViewById(R.id.tv_guide);
            String guideString = getResources().getString(R.string.charge_ciyo_coin_guide);
            int color = getResources().getColor(R.color.ciyuan_blue);
            SpannableString spanString = new SpannableString(guideString);
            // Offsets 6 to 14 and 21 to 27 are character positions in the guide string with the
            // end excluded, so they cover 8 and 6 characters. Each range gets a colour span and a
            // click span over the same characters, and the offsets must match the string resource.
            spanString.setSpan(new ForegroundColorSpan(color), 6, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new NoUnderlineClickSpan() {
                @Override
                public void onClick(View widget) {
                    ActionRouter.openWebPage(CiyuanChargeActivity.this, "http://www.app-host.example/recharge_agreement.html", false, false);
                }
            }, 6, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(color), 21, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new NoUnderlineClickSpan() {
                @Override
                public void onClick(View widget) {
                    ActionRouter.openWebPage(CiyuanChargeActivity.this, "http://www.app-host.example/recharge_problem.html", false, false);
                }
            }, 21, 27, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            guideText.setText(spanString);
            // LinkMovementMethod is what delivers taps to the click spans; the custom touch
            // listener is set after it.
            guideText.setMovementMethod(LinkMovementMethod.getInstance());
            guideText.setOnTouchListener(new LinkMovementMethodOverride());

        } catch (Exception e) {

            e.printStackTrace();

        }

        TextView chargeRecordText = (TextView) findViewById(R.id.tv_charge_record);
        chargeRecordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRouter.openChargeRecord(CiyuanChargeActivity.this);
            }
        });
    }

}
