/*
 * Inflates a layout that holds a logo, an operations tip text and three social login icons, and
 * sizes each of them as a fraction of the screen. A tap on an icon is passed on as a numbered
 * login type to the optional LoginTypeCallback. The tip text is exposed through a getter for the
 * caller to fill.
 */
package com.melrerex.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

/**
 * 第三方登录 、logo、运营文字
 */
public class SocialLoginAndTipsView extends LinearLayout {

    private TextView operationTips; // 运营文字
    private ImageView wechatLogin;
    private ImageView sinaLogin;
    private ImageView qqLogin;

    private ImageView ciyoIcon;

    /**
     * Null until setLoginTypeCallback is called; icon taps are ignored until then.
     */
    LoginTypeCallback loginTypeCallback;
    public SocialLoginAndTipsView(Context context) {
        this(context, null);
    }

    public SocialLoginAndTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.social_login_and_tips_view, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        init();
    }

    private void init() {
        findViews();
    }

    private void findViews() {
        operationTips = (TextView) findViewById(R.id.tv_operation_tips);
        wechatLogin = (ImageView) findViewById(R.id.iv_wechat_login);
        sinaLogin = (ImageView) findViewById(R.id.iv_sina_login);
        qqLogin = (ImageView) findViewById(R.id.iv_qq_login);
        ciyoIcon = (ImageView) findViewById(R.id.iv_ciyo_icon);

        // The logo width is 34% of the screen width and the height keeps a 1.76:1 ratio. For a
        // 1080 px width: 367.2 gives 367 wide, and 367.2 / 1.76 = 208.6 gives 208 high. The cast
        // requires a LinearLayout parent.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ciyoIcon.getLayoutParams();
        params.width = (int) (Define.screenWidth * 0.34f);
        params.height = (int) (Define.screenWidth * 0.34f / 1.76f);
        ciyoIcon.setLayoutParams(params);

        // These casts require the label and the button group to sit in a RelativeLayout. The
        // label's top margin is 7% of the screen height: 1920 gives 134 px.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) findViewById(R.id.tv_social_login).getLayoutParams();
        params1.topMargin = (int) (Define.screenHeight * 0.07f);
        findViewById(R.id.tv_social_login).setLayoutParams(params1);


        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) findViewById(R.id.ll_login_button_group).getLayoutParams();
        // The button group's top margin is 3.7% of the screen height: 1920 * 0.037 = 71.04, giving
        // 71 px.
        params2.topMargin = (int) (Define.screenHeight * 0.037f);
        findViewById(R.id.ll_login_button_group).setLayoutParams(params2);

        // Each icon's XML params are replaced with new LinearLayout params, so the icons' parent
        // must be a LinearLayout. Only the first icon goes without a left margin, which spaces the
        // row evenly.
        wechatLogin.setLayoutParams(createIconParams(false));
        sinaLogin.setLayoutParams(createIconParams(true));
        qqLogin.setLayoutParams(createIconParams(true));

        // The three icons report types 1, 2 and 3, matching the mapping documented on the
        // callback.
        wechatLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginTypeCallback != null) {
                    loginTypeCallback.onLoginTypeSelected(1);
                }
            }
        });

        sinaLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginTypeCallback != null) {
                    loginTypeCallback.onLoginTypeSelected(2);
                }
            }
        });

        qqLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loginTypeCallback != null) {
                    loginTypeCallback.onLoginTypeSelected(3);
                }
            }
        });
    }

    /**
     * The icon side is 11% of the screen width and the gap is 7%, each truncated on its own. For a
     * 1080 px width: 118.8 gives a 118 px square, and 75.6 gives a 75 px margin.
     */
    private LayoutParams createIconParams(boolean left) {
        float iconSize = Define.screenWidth * 0.11f;
        float leftMargin = Define.screenWidth * 0.07f;
        LayoutParams params = new LayoutParams((int) iconSize, (int) iconSize);
        if (left) {
            params.leftMargin = (int) leftMargin;
        }
        return params;
    }

    public TextView getOperationTips() {
        return operationTips;
    }


    public void setLoginTypeCallback(LoginTypeCallback loginTypeCallback) {
        this.loginTypeCallback = loginTypeCallback;
    }


    public interface LoginTypeCallback{
        /**
         * @param type id [1, 2, 3] 表示微信、微博、QQ
         */
        public void onLoginTypeSelected(int type);
    }
}
