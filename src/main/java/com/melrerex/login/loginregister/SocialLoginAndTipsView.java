/*
 * Lays out the social login area and tips text, and at construction sizes its brand image, icon
 * buttons and gaps from the screen width and height. The three social icons share square params
 * built by createIconLayoutParams. Each click passes a fixed code, 1, 2 or 3, to the
 * SocialLoginListener if one is set. The host changes the tips text through its getter.
 */
package com.melrerex.login.loginregister;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

/**
 * 第三方登录及提示View
 */
public class SocialLoginAndTipsView extends LinearLayout {

    private TextView operationTipsTextView;
    private ImageView wechatLoginView;
    private ImageView sinaLoginView;
    private ImageView qqLoginView;
    private ImageView ciyoIconView;

    /**
     * May stay null; each click handler checks it before calling.
     */
    private SocialLoginListener socialLoginListener;

    public SocialLoginAndTipsView(Context context) {
        this(context, null);
    }

    public SocialLoginAndTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Unlike the form view, which wraps its height, this view fills its parent in both
        // directions. Inflating with a null root drops the XML root's own layout_ attributes.
        addView(LayoutInflater.from(context).inflate(R.layout.social_login_and_tips_view, null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        operationTipsTextView = (TextView) findViewById(R.id.tv_operation_tips);
        wechatLoginView = (ImageView) findViewById(R.id.iv_wechat_login);
        sinaLoginView = (ImageView) findViewById(R.id.iv_sina_login);
        qqLoginView = (ImageView) findViewById(R.id.iv_qq_login);
        ciyoIconView = (ImageView) findViewById(R.id.iv_ciyo_icon);

        // 按照屏幕宽度比例动态设置ciyoIconView宽高
        LinearLayout.LayoutParams ciyoIconViewLParams = (LinearLayout.LayoutParams) ciyoIconView.getLayoutParams();
        // Width is 34% of the screen width, and the height keeps a 1.76 width-to-height ratio. On
        // a 1080 px wide screen the width is 367.2, stored as 367, and the height is 367.2 / 1.76
        // ≈ 208.6, stored as 208.
        float ciyoIconViewWidth = UIHelper.getScreenWidthPix(getContext()) * 0.34f;
        ciyoIconViewLParams.width = (int) ciyoIconViewWidth;
        ciyoIconViewLParams.height = (int) (ciyoIconViewWidth / 1.76f);
        ciyoIconView.setLayoutParams(ciyoIconViewLParams);

        // 动态设置第三方登录tips文字margin
        RelativeLayout.LayoutParams socialLoginTipsLParams = (RelativeLayout.LayoutParams) findViewById(R.id.tv_social_login).getLayoutParams();
        // Gaps scale with screen height: on a 1920 px tall screen this margin is 134 px and the
        // button group's margin below is 71 px. Both views need RelativeLayout parents or the
        // casts fail.
        socialLoginTipsLParams.topMargin = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.07f);
        findViewById(R.id.tv_social_login).setLayoutParams(socialLoginTipsLParams);

        // 动态布局第三方登录按钮margin
        RelativeLayout.LayoutParams socialKButtonGroupLayoutLParams = (RelativeLayout.LayoutParams) findViewById(R.id.ll_login_button_group).getLayoutParams();
        socialKButtonGroupLayoutLParams.topMargin = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.037f);
        findViewById(R.id.ll_login_button_group).setLayoutParams(socialKButtonGroupLayoutLParams);

        // Only the second and third icons get a left margin, so gaps fall between the icons and
        // none before the first.
        wechatLoginView.setLayoutParams(createIconLayoutParams(false));
        sinaLoginView.setLayoutParams(createIconLayoutParams(true));
        qqLoginView.setLayoutParams(createIconLayoutParams(true));

        // 设置第三方登录监听：1 微信，2 新浪，3 QQ
        wechatLoginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialLoginListener != null) {
                    socialLoginListener.onSocialLoginSelected(1);
                }
            }
        });

        sinaLoginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialLoginListener != null) {
                    socialLoginListener.onSocialLoginSelected(2);
                }
            }
        });

        qqLoginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socialLoginListener != null) {
                    socialLoginListener.onSocialLoginSelected(3);
                }
            }
        });
    }

    /**
     * Builds fresh params on each call so every icon owns its own object. Size and gap both come
     * from the screen width: at 1080 px the square side is 118.8, truncated to 118, and the left
     * margin is 75.6, truncated to 75.
     */
    private LinearLayout.LayoutParams createIconLayoutParams(boolean hasMargin) {
        // 第三方登录iconView宽高
        float iconViewWidth = UIHelper.getScreenWidthPix(getContext()) * 0.11f;
        // 同级左侧的leftMargin
        float leftMargin = UIHelper.getScreenWidthPix(getContext()) * 0.07f;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) iconViewWidth, (int) iconViewWidth);

        if (hasMargin) {
            layoutParams.leftMargin = (int) leftMargin;
        }

        return layoutParams;
    }

    /* ********************************************************************************************
     * getter and setter method
     ******************************************************************************************** */

    public TextView getOperationTipsTextView() {
        return operationTipsTextView;
    }

    public SocialLoginListener getSocialLoginListener() {
        return socialLoginListener;
    }

    /**
     * Replaces any earlier listener; with null, icon taps do nothing.
     */
    public void setSocialLoginListener(SocialLoginListener socialLoginListener) {
        this.socialLoginListener = socialLoginListener;
    }

    /* ********************************************************************************************
     * interface and callback
     ******************************************************************************************** */

    // 第三方登录点击监听事件
    public interface SocialLoginListener {
        /**
         * This view sends socialLoginType 1, 2 or 3 in the order of the handlers above.
         */
        void onSocialLoginSelected(int socialLoginType);
    }
}
