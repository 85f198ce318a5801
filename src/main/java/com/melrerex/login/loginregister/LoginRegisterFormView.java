/*
 * Builds the middle login/register form as a LinearLayout that inflates its own layout, looks up
 * each child view once in the constructor, and scales the tab bar height and form spacing to the
 * screen height. Hosts reshape this one form for each step through updateForm, which sets the tab
 * bar and second input visibility, the tip text, both hints and both addition labels.
 * showSexSelection instead hides both input groups and shows the sex picker. The two sex buttons
 * restyle each other on click and pass 1 or 2 to the registered SelectSexListener. Getters hand
 * out tabs, dividers, edit texts and labels so the host can attach its own handlers.
 */
package com.melrerex.login.loginregister;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

/**
 * 登录注册中间form表单
 */
public class LoginRegisterFormView extends LinearLayout {

    // 登录/注册tab栏
    private LinearLayout tabBarLayout;
    /**
     * The tab containers get no click handlers in this class; the host reaches them through
     * getRegisterTabRelativeLayout and getLoginTabRelativeLayout and wires them itself.
     */
    private RelativeLayout registerTabLayout;
    private RelativeLayout loginTabLayout;
    /**
     * Divider views under each tab are only exposed by getters; nothing in this class changes
     * their visibility.
     */
    private View registerDividerView;
    private View loginDividerView;

    // 整个输入表单层
    private LinearLayout wholeFormLayout;
    // 类型介绍文字
    private TextView typeTipsTextView;
    /**
     * Gets its hint from updateForm, where a null or empty hint clears any earlier one.
     */
    private EditText firstEditText;
    private TextView additionFirstTextView;
    // 包含第一个编辑框的整个输入框层
    private LinearLayout firstEditGroupLayout;
    /**
     * updateForm shows or hides this group, and showSexSelection hides it with GONE;
     * firstEditGroupLayout is changed only by showSexSelection.
     */
    private LinearLayout secondEditGroupLayout;
    private EditText secondEditText;
    private TextView additionSecondTextView;
    // 选择性别
    private LinearLayout selectSexLayout;
    /**
     * Tapping one option gives it the selected background and white text and resets the other to
     * the unselected look, so after any tap just one of the two looks selected.
     */
    private TextView selectFirstTextView;
    private TextView selectSecondTextView;

    // 选择性别监听
    private SelectSexListener selectItemCallback;

    /**
     * Code-created instances take the same path as XML-inflated ones, with a null attribute set.
     */
    public LoginRegisterFormView(Context context) {
        this(context, null);
    }

    public LoginRegisterFormView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with a null root drops the layout_ attributes of the XML root, so these
        // explicit params set the width to match this view and the height to wrap the content.
        addView(LayoutInflater.from(context).inflate(R.layout.login_register_form_view, null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Has to run after addView, because findViewById in initViews searches only children that
        // are already attached.
        init();
    }

    private void init() {
        initViews();
    }

    /**
     * Runs once, from the constructor. Each cast assumes the id has exactly that view type in the
     * layout; a different type throws ClassCastException during construction.
     */
    private void initViews() {
        // 登录/注册tab栏
        tabBarLayout = (LinearLayout) findViewById(R.id.ll_tab_bar);
        registerTabLayout = (RelativeLayout) findViewById(R.id.rl_register_tab);
        loginTabLayout = (RelativeLayout) findViewById(R.id.rl_login_tab);
        registerDividerView = findViewById(R.id.v_register_divider);
        loginDividerView = findViewById(R.id.v_login_divider);

        // 整个输入表单层
        wholeFormLayout = (LinearLayout) findViewById(R.id.ll_whole_form_view);
        // 类型介绍文字
        typeTipsTextView = (TextView) findViewById(R.id.tv_type_tips);
        firstEditText = (EditText) findViewById(R.id.et_first);
        additionFirstTextView = (TextView) findViewById(R.id.tv_addition_first);
        // 包含第一个编辑框的整个输入框层
        firstEditGroupLayout = (LinearLayout) findViewById(R.id.ll_whole_first_edit_group);
        secondEditGroupLayout = (LinearLayout) findViewById(R.id.ll_whole_second_edit_group);
        secondEditText = (EditText) findViewById(R.id.et_second);
        additionSecondTextView = (TextView) findViewById(R.id.tv_addition_second);
        // 选择性别
        selectSexLayout = (LinearLayout) findViewById(R.id.ll_select_sex);
        selectFirstTextView = (TextView) findViewById(R.id.tv_select_frist);
        selectSecondTextView = (TextView) findViewById(R.id.tv_select_second);

        // 动态设置tab栏高度
        LinearLayout.LayoutParams tabBarLParams = (LinearLayout.LayoutParams) tabBarLayout.getLayoutParams();
        // Height is 5% of the screen height in pixels, truncated by the int cast: a 1920 px tall
        // screen gives 96 px. The cast above needs the tab bar's parent to be a LinearLayout.
        tabBarLParams.height = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.05f);
        tabBarLayout.setLayoutParams(tabBarLParams);

        // 动态设置整个表单层topMargin
        LinearLayout.LayoutParams wholeFormLayoutLParams = (LinearLayout.LayoutParams) wholeFormLayout.getLayoutParams();
        // The top margin is 6% of the screen height, truncated: 1920 × 0.06 = 115.2, so 115 px.
        wholeFormLayoutLParams.topMargin = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.06f);
        wholeFormLayout.setLayoutParams(wholeFormLayoutLParams);

        // 选择性别监听
        selectFirstTextView.setOnClickListener(new OnClickListener() {
            // Selects the first option, using the boy shape, and reports index 1.
            @Override
            public void onClick(View v) {
                selectFirstTextView.setBackgroundResource(R.drawable.register_select_sex_boy_shape);
                selectFirstTextView.setTextColor(getResources().getColor(R.color.white));

                selectSecondTextView.setBackgroundResource(R.drawable.register_not_select_sex_shape);
                selectSecondTextView.setTextColor(getResources().getColor(R.color.gray_text));

                // The restyling above runs even with no listener set; only the callback is
                // skipped.
                if (selectItemCallback != null) {
                    selectItemCallback.onSexSelected(1);
                }
            }
        });

        // Mirrors the first handler with the looks swapped: the second option gets
        // register_select_sex_shape and reports index 2.
        selectSecondTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFirstTextView.setBackgroundResource(R.drawable.register_not_select_sex_shape);
                selectFirstTextView.setTextColor(getResources().getColor(R.color.gray_text));

                selectSecondTextView.setBackgroundResource(R.drawable.register_select_sex_shape);
                selectSecondTextView.setTextColor(getResources().getColor(R.color.white));

                if (selectItemCallback != null) {
                    selectItemCallback.onSexSelected(2);
                }
            }
        });
    }

    /**
     * Reconfigures the shared form for one step. Hidden parts use INVISIBLE rather than GONE, so
     * the tab bar, second group and labels keep their space and the layout does not shift between
     * steps. Text the user has already typed is left as it is; only hints change.
     */
    public void updateForm(boolean isShowTabBar,
                           boolean isShowSecondEditTextGroup,
                           String typeTips,
                           String firstEditTextHint,
                           String secondEditTextHint,
                           String firstAdditionText,
                           String secondAdditionText) {
        if (isShowTabBar) {
            tabBarLayout.setVisibility(View.VISIBLE);
        } else {
            tabBarLayout.setVisibility(View.INVISIBLE);
        }

        if (isShowSecondEditTextGroup) {
            secondEditGroupLayout.setVisibility(View.VISIBLE);
        } else {
            secondEditGroupLayout.setVisibility(View.INVISIBLE);
        }

        // Null and empty both clear the tip, so text from an earlier step never remains.
        if (TextUtils.isEmpty(typeTips)) {
            typeTipsTextView.setText("");
        } else {
            typeTipsTextView.setText(typeTips);
        }

        if (TextUtils.isEmpty(firstEditTextHint)) {
            firstEditText.setHint("");
        } else {
            firstEditText.setHint(firstEditTextHint);
        }

        if (TextUtils.isEmpty(secondEditTextHint)) {
            secondEditText.setHint("");
        } else {
            secondEditText.setHint(secondEditTextHint);
        }

        // A label is shown only when it has non-empty text; when hidden, its old text stays set
        // but is not visible.
        if (TextUtils.isEmpty(firstAdditionText)) {
            additionFirstTextView.setVisibility(View.INVISIBLE);
        } else {
            additionFirstTextView.setText(firstAdditionText);
            additionFirstTextView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(secondAdditionText)) {
            additionSecondTextView.setVisibility(View.INVISIBLE);
        } else {
            additionSecondTextView.setText(secondAdditionText);
            additionSecondTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE collapses both input groups so the picker takes their place. updateForm never shows
     * firstEditGroupLayout or hides selectSexLayout, so it does not undo this switch, although it
     * can make the second group visible again.
     */
    public void showSexSelection() {
        firstEditGroupLayout.setVisibility(View.GONE);
        secondEditGroupLayout.setVisibility(View.GONE);
        selectSexLayout.setVisibility(View.VISIBLE);
    }

    public View getRegisterDividerView() {
        return registerDividerView;
    }

    public View getLoginDividerView() {
        return loginDividerView;
    }

    public EditText getFirstEditText() {
        return firstEditText;
    }

    public EditText getSecondEditText() {
        return secondEditText;
    }

    /* ********************************************************************************************
     * getter and setter method
    ******************************************************************************************** */

    public RelativeLayout getRegisterTabRelativeLayout() {
        return registerTabLayout;
    }

    public RelativeLayout getLoginTabRelativeLayout() {
        return loginTabLayout;
    }

    public TextView getSelectFristTextView() {
        return selectFirstTextView;
    }

    public TextView getSelectSecondTextView() {
        return selectSecondTextView;
    }

    public TextView getAdditionFirstTextView() {
        return additionFirstTextView;
    }

    public TextView getAdditionSecondTextView() {
        return additionSecondTextView;
    }

    public SelectSexListener getSelectItemCallback() {
        return selectItemCallback;
    }

    /**
     * Replaces any earlier listener; with null, sex taps still restyle the buttons but report
     * nothing.
     */
    public void setSelectItemCallback(SelectSexListener selectItemCallback) {
        this.selectItemCallback = selectItemCallback;
    }

    /* ********************************************************************************************
     * interface and callback
    ******************************************************************************************** */

    // 选择性别监听
    public interface SelectSexListener {
        /**
         * This view passes only 1 for the first option and 2 for the second.
         */
        void onSexSelected(int selectSexIndex);
    }
}
