/*
 * Inflates a login and register form layout into this vertical layout and finds its tab bar, two
 * input rows with side labels, and a two-button sex picker. It also sizes the tab bar and the
 * form's top margin from the screen height. Callers set the form's text and visibility through
 * updateContent, switch to the picker with showSexSelection, and reach the tabs, dividers and edit
 * fields through getters to attach their own behavior. The picker buttons restyle each other on
 * click and report 1 or 2 to the SexSelectCallback, if one is set.
 */
package com.melrerex.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

/**
 * 登录注册表格填写视图
 */
public class LoginRegisterFormView extends LinearLayout {

    private RelativeLayout registerTab; // 注册
    private RelativeLayout loginTab; // 登录
    private LinearLayout tabBar;

    private View registerDivider; // 横线
    private View loginDivider;

    private LinearLayout wholeFormView;

    private TextView typeTips; // 提示

    private EditText firstEdit; //first行

    private TextView firstAddition; // 附加文字1

    private LinearLayout firstEditGroup;
    private LinearLayout secondEditGroup;
    private EditText secondEdit; // second行
    private TextView secondAddition; // 附加文字2
    private LinearLayout sexSelectGroup;
     TextView boyButton;
     TextView girlButton;

     /**
      * Null until setSelectItemCallback is called; until then picker clicks still restyle the
      * buttons but report nothing.
      */
     SexSelectCallback selectItemCallback;

    public LoginRegisterFormView(Context context) {
        this(context, null);
    }

    public LoginRegisterFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated root gets no parent at inflate time, so these params decide its size: full
        // width, height wrapped. This must come before init(), because findViews looks the
        // children up in the inflated hierarchy.
        addView(inflater.inflate(R.layout.login_register_form_view, null), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        findViews();
    }

    private void findViews() {
        tabBar = (LinearLayout) findViewById(R.id.ll_tab_bar);
        registerTab = (RelativeLayout) findViewById(R.id.rl_register_tab);
        loginTab = (RelativeLayout) findViewById(R.id.rl_login_tab);
        registerDivider = findViewById(R.id.v_register_divider);
        loginDivider = findViewById(R.id.v_login_divider);
        wholeFormView = (LinearLayout) findViewById(R.id.ll_whole_form_view);
        typeTips = (TextView) findViewById(R.id.tv_type_tips);
        firstEdit = (EditText) findViewById(R.id.et_first);
        firstAddition = (TextView) findViewById(R.id.tv_addition_first);
        firstEditGroup = (LinearLayout) findViewById(R.id.ll_whole_first_edit_group);
        secondEditGroup = (LinearLayout) findViewById(R.id.ll_whole_second_edit_group);
        secondEdit = (EditText) findViewById(R.id.et_second);
        secondAddition = (TextView) findViewById(R.id.tv_addition_second);
        sexSelectGroup = (LinearLayout) findViewById(R.id.ll_select_sex);
        boyButton = (TextView) findViewById(R.id.tv_select_frist);
        girlButton = (TextView) findViewById(R.id.tv_select_second);

        // The cast requires the tab bar's parent in the layout to be a LinearLayout. Its height is
        // 5% of Define.screenHeight, for example 1920 gives 96 px. If the screen height is still 0
        // when this view is built, the bar gets zero height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabBar.getLayoutParams();
        params.height = (int) (Define.screenHeight * 0.05f);
        tabBar.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) wholeFormView.getLayoutParams();
        // The top margin is 6% of the screen height, truncated: 1920 * 0.06 = 115.2, giving 115
        // px.
        params2.topMargin = (int) (Define.screenHeight * 0.06f);
        wholeFormView.setLayoutParams(params2);
        boyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selecting the first button gives it the filled shape and white text and gives
                // the second button the unselected shape and gray text; the callback then receives
                // 1.
                boyButton.setBackgroundResource(R.drawable.register_select_sex_boy_shape);
                boyButton.setTextColor(getResources().getColor(R.color.white));
                girlButton.setBackgroundResource(R.drawable.register_not_select_sex_shape);
                girlButton.setTextColor(getResources().getColor(R.color.gray_text));
                if (selectItemCallback != null) {
                    selectItemCallback.onSexSelected(1);
                }
            }
        });

        girlButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is the mirror of the first button's handler; the callback receives 2.
                boyButton.setBackgroundResource(R.drawable.register_not_select_sex_shape);
                boyButton.setTextColor(getResources().getColor(R.color.gray_text));
                girlButton.setBackgroundResource(R.drawable.register_select_sex_shape);
                girlButton.setTextColor(getResources().getColor(R.color.white));
                if (selectItemCallback != null) {
                    selectItemCallback.onSexSelected(2);
                }
            }
        });
    }

    /**
     * 根据当前状态 更新内容
     */
    public void updateContent(boolean visibility, boolean isLogin, String typeTip, String firstHint, String secondHint, String firstText, String secondText) {
        // INVISIBLE rather than GONE keeps the bar's space, so the form below does not move when
        // the tabs are hidden.
        if (visibility) {
            tabBar.setVisibility(VISIBLE);
        } else {
            tabBar.setVisibility(INVISIBLE);
        }
        // Only the login state shows the second row; in the other state the row is hidden but
        // still takes up space.
        if (isLogin) {
            secondEditGroup.setVisibility(VISIBLE);
        } else {
            secondEditGroup.setVisibility(INVISIBLE);
        }

        // Null or empty strings clear the tip and the hints, so text from an earlier state does
        // not stay behind.
        if (TextUtils.isEmpty(typeTip)) {
            typeTips.setText("");
        } else {
            typeTips.setText(typeTip);
        }

        if (TextUtils.isEmpty(firstHint)) {
            firstEdit.setHint("");
        } else {
            firstEdit.setHint(firstHint);
        }

        if (TextUtils.isEmpty(secondHint)) {
            secondEdit.setHint("");
        } else {
            secondEdit.setHint(secondHint);
        }

        // An empty side text only hides the label and leaves its old text in place; text is
        // written only when it is non-empty.
        if (TextUtils.isEmpty(firstText)) {
            firstAddition.setVisibility(INVISIBLE);
        } else {
            firstAddition.setText(firstText);
            firstAddition.setVisibility(VISIBLE);
        }

        if (TextUtils.isEmpty(secondText)) {
            secondAddition.setVisibility(INVISIBLE);
        } else {
            secondAddition.setText(secondText);
            secondAddition.setVisibility(VISIBLE);
        }
    }
    
    /**
     * GONE collapses both input rows so the picker takes their place. Later, updateContent can
     * make the second row visible again, but nothing here makes the first row visible.
     */
    public void showSexSelection() {
    	firstEditGroup.setVisibility(View.GONE);
    	secondEditGroup.setVisibility(View.GONE);
    	sexSelectGroup.setVisibility(View.VISIBLE);
    }

    public View getRegisterDivider() {
        return registerDivider;
    }

    public View getLoginDivider() {
        return loginDivider;
    }

    public EditText getFirstEdit() {
        return firstEdit;
    }

    public EditText getSecondEdit() {
        return secondEdit;
    }

    /**
     * The tabs get no listeners in this class; callers fetch them and their dividers here to
     * handle tab switching.
     */
    public RelativeLayout getRegisterTab() {
        return registerTab;
    }

    public RelativeLayout getLoginTab() {
        return loginTab;
    }

    public TextView getFirstAddition() {
        return firstAddition;
    }

    public TextView getSecondAddition() {
        return secondAddition;
    }
    
    public SexSelectCallback getSelectItemCallback() {
		return selectItemCallback;
	}

	public void setSelectItemCallback(SexSelectCallback selectItemCallback) {
		this.selectItemCallback = selectItemCallback;
	}
	

	/**
	 * Receives 1 when the first picker button is tapped and 2 when the second is tapped.
	 */
	public static interface SexSelectCallback {
		public void onSexSelected(int sex);
	}
}
