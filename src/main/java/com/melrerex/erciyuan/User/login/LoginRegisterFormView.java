/*
 * A reusable form that inflates login_register_form_view into itself. It has a tab bar, a tip
 * line, two edit groups with hint and extra text, and a two-button sex picker. Callers fill it
 * with setForm, or switch it to the picker with showSelectSexLayout, and wire tabs and fields
 * through the getters. The view handles only the picker styling and reports the choice to an
 * optional callback. Tab bar height and form top margin are fractions of screen height.
 */
package com.melrerex.erciyuan.User.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

/**
 * Description: 登录和注册形式的表单
 */
public class LoginRegisterFormView extends LinearLayout {
  private EditText firstEditText; // 第一项编辑框
  private EditText secondEditText; // 第二项编辑框
  /**
   * Optional; while null, a picker click only restyles the two buttons.
   */
  private SelectSexCallback selectSexCallback; // 选择性别回调接口
  /**
   * Passed to SelectSexCallback.onSelect to tell which button was tapped.
   */
  public static final int SELECT_SEX_MAN = 1; // 选择性别男
  public static final int SELECT_SEX_WOMAN = 2; // 选择性别女

  /**************
   * 表单view
   **************/
  private LinearLayout tabBarLinearLayout; // tab栏容器
  /**
   * Exposed through getters with the dividers so the caller can handle tab switching.
   */
  private RelativeLayout registerTabRelativeLayout; // 注册tab
  private RelativeLayout loginTabRelativeLayout; // 登录tab
  private View registerDividerView; // 注册分割线
  private View loginDividerView; // 登录分割线


  private LinearLayout wholeFormViewLinearLayout; //整个表单容器
  private TextView typeTipsTextView; //类型提示


  private LinearLayout wholeFirstEditGroupLinearLayout; // 第一项编辑组整体布局
  private TextView additionFirstTextView; // 第一项附加描述
  private LinearLayout wholeSecondEditGroupLinearLayout; // 第二项编辑组整体布局
  private TextView additionSecondTextView; // 第二项附加描述

  private LinearLayout selectSexLinearLayout; //选择性别的容器栏
  private TextView selectManTextView; //选择男性
  private TextView selectWomanTextView; //选择女性

  public LoginRegisterFormView(Context context) {
    // Passes null attributes so code-built and XML-inflated instances share one setup path.
    this(context, null);
  }

  public LoginRegisterFormView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated with a null root, then added with full width and wrapped height; init must follow
    // addView because findViewById only searches children already attached.
    View view = inflater.inflate(R.layout.login_register_form_view, null);
    addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT));
    init();
  }


  /**
   * 初始化数据
   */
  private void init() {
    initViews();
  }

  /**
   * 初始化View
   */
  private void initViews() {
    tabBarLinearLayout = (LinearLayout) findViewById(R.id.ll_tab_bar);
    registerTabRelativeLayout = (RelativeLayout) findViewById(R.id.rl_register_tab);
    loginTabRelativeLayout = (RelativeLayout) findViewById(R.id.rl_login_tab);
    registerDividerView = findViewById(R.id.v_register_divider);
    loginDividerView = findViewById(R.id.v_login_divider);

    wholeFormViewLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_form_view);
    typeTipsTextView = (TextView) findViewById(R.id.tv_type_tips);
    firstEditText = (EditText) findViewById(R.id.et_first);
    additionFirstTextView = (TextView) findViewById(R.id.tv_addition_first);
    wholeFirstEditGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_first_edit_group);
    wholeSecondEditGroupLinearLayout = (LinearLayout) findViewById(R.id.ll_whole_second_edit_group);
    secondEditText = (EditText) findViewById(R.id.et_second);
    additionSecondTextView = (TextView) findViewById(R.id.tv_addition_second);
    selectSexLinearLayout = (LinearLayout) findViewById(R.id.ll_select_sex);
    selectManTextView = (TextView) findViewById(R.id.tv_select_frist);
    selectWomanTextView = (TextView) findViewById(R.id.tv_select_second);

    // 5% of screen height; on a 1920 px screen the tab bar is 96 px tall.
    LayoutParams layoutParams = (LayoutParams) tabBarLinearLayout.getLayoutParams();
    layoutParams.height = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.05f);
    tabBarLinearLayout.setLayoutParams(layoutParams);


    layoutParams = (LayoutParams) wholeFormViewLinearLayout.getLayoutParams();
    // 6% of screen height; on 1920 px this gives a 115 px top margin.
    layoutParams.topMargin = (int) (UIHelper.getScreenHeightPix(getContext()) * 0.06f);
    wholeFormViewLinearLayout.setLayoutParams(layoutParams);

    // Each button marks itself selected and the other unselected, so after the first click exactly
    // one looks selected.
    selectManTextView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        selectManTextView.setBackgroundResource(R.drawable.register_select_sex_boy_shape);
        selectManTextView.setTextColor(getResources().getColor(R.color.white));
        selectWomanTextView.setBackgroundResource(R.drawable.register_not_select_sex_shape);
        selectWomanTextView.setTextColor(getResources().getColor(R.color.gray_text));
        // The callback is read at click time, so one set after construction still receives clicks.
        if (selectSexCallback != null) {
          selectSexCallback.onSelect(SELECT_SEX_MAN);
        }
      }
    });

    selectWomanTextView.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {

        selectManTextView.setBackgroundResource(R.drawable.register_not_select_sex_shape);
        selectManTextView.setTextColor(getResources().getColor(R.color.gray_text));
        // The woman button uses a different selected shape from the man button's boy shape.
        selectWomanTextView.setBackgroundResource(R.drawable.register_select_sex_shape);
        selectWomanTextView.setTextColor(getResources().getColor(R.color.white));
        if (selectSexCallback != null) {
          selectSexCallback.onSelect(SELECT_SEX_WOMAN);
        }
      }
    });
  }

  /**
   * 设置表单通用属性项
   *
   * @param isShowTabBar          是否显示tab栏
   * @param additionSecondVisible 是否显示第二项编辑组
   * @param typeTips              类型提示
   * @param firstHint             第一项提示文本
   * @param secondHint            第二项提示文本
   * @param firstAddition         第一项附加描述文本
   * @param secondAddition        第二项附加描述文本
   */
  public void setForm(boolean isShowTabBar, boolean additionSecondVisible, String typeTips, String firstHint, String secondHint, String firstAddition, String secondAddition) {
    //处理tabbar栏
    if (isShowTabBar) {
      // INVISIBLE keeps the bar's space in the layout; only showSelectSexLayout uses GONE.
      tabBarLinearLayout.setVisibility(VISIBLE);
    } else {
      tabBarLinearLayout.setVisibility(INVISIBLE);
    }

    //处理第二项编辑框的隐藏
    if (additionSecondVisible) {
      wholeSecondEditGroupLinearLayout.setVisibility(VISIBLE);
    } else {
      // INVISIBLE keeps the row's height, so the views below do not move.
      wholeSecondEditGroupLinearLayout.setVisibility(INVISIBLE);
    }


    // 配置提示信息
    if (TextUtils.isEmpty(typeTips)) {
      // Null and empty both go through TextUtils.isEmpty, so either clears the tip.
      typeTipsTextView.setText("");
    } else {
      typeTipsTextView.setText(typeTips);
    }


    // 配置Edit组
    if (TextUtils.isEmpty(firstHint)) {
      // A null or empty hint clears any earlier hint, so the form can be reused.
      firstEditText.setHint("");
    } else {
      firstEditText.setHint(firstHint);
    }

    if (TextUtils.isEmpty(secondHint)) {
      secondEditText.setHint("");
    } else {
      secondEditText.setHint(secondHint);
    }

    // 配置附加描述
    if (TextUtils.isEmpty(firstAddition)) {
      // Hiding keeps the old text; a later call with text sets it and shows it again.
      additionFirstTextView.setVisibility(INVISIBLE);
    } else {
      additionFirstTextView.setText(firstAddition);
      additionFirstTextView.setVisibility(VISIBLE);
    }

    if (TextUtils.isEmpty(secondAddition)) {
      additionSecondTextView.setVisibility(INVISIBLE);
    } else {
      additionSecondTextView.setText(secondAddition);
      additionSecondTextView.setVisibility(VISIBLE);
    }
  }

  /**
   * 显示选择性别的样式
   */
  public void showSelectSexLayout() {
    // setForm changes only the second group's visibility, so the first group stays gone after this
    // call.
    wholeFirstEditGroupLinearLayout.setVisibility(View.GONE);
    wholeSecondEditGroupLinearLayout.setVisibility(GONE);
    selectSexLinearLayout.setVisibility(View.VISIBLE);
  }

  /**
   * 获取注册分隔线
   *
   * @return 注册分隔线
   */
  public View getRegisterDividerView() {
    // Returns the live view, not a copy.
    return registerDividerView;
  }

  /**
   * 获取登录分隔线
   *
   * @return 登录分隔线
   */
  public View getLoginDividerView() {
    return loginDividerView;
  }

  /**
   * 获取第一项编辑框
   *
   * @return 第一项编辑框
   */
  public EditText getFirstEditText() {
    return firstEditText;
  }

  /**
   * 获取第二项编辑框
   *
   * @return 第二项编辑框
   */
  public EditText getSecondEditText() {
    return secondEditText;
  }

  /**
   * 获取注册tab
   *
   * @return 注册tab
   */
  public RelativeLayout getRegisterTabRelativeLayout() {
    return registerTabRelativeLayout;
  }

  /**
   * 获取登录tab
   *
   * @return 登录tab
   */
  public RelativeLayout getLoginTabRelativeLayout() {
    return loginTabRelativeLayout;
  }

  /**
   * 获取选择第一项选项按钮
   *
   * @return 获取选择第一项的按钮
   */
  public TextView getSelectFristTextView() {
    // Returns the man button, the one that reports SELECT_SEX_MAN.
    return selectManTextView;
  }

  /**
   * 获取选择第二项选项按钮
   *
   * @return 获取选择第二项的按钮
   */
  public TextView getSelectSecondTextView() {
    // Returns the woman button, the one that reports SELECT_SEX_WOMAN.
    return selectWomanTextView;
  }

  /**
   * 获取第一项附加描述
   *
   * @return 第一项附加描述
   */
  public TextView getAdditionFirstTextView() {
    return additionFirstTextView;
  }

  /**
   * 获取第二项附加描述
   *
   * @return 第二项附加描述
   */
  public TextView getAdditionSecondTextView() {
    return additionSecondTextView;
  }

  /**
   * 选择性别回调接口
   */
  public interface SelectSexCallback {
    /**
     * type is SELECT_SEX_MAN or SELECT_SEX_WOMAN, the only values this view passes.
     */
    public void onSelect(int type);
  }

  /**
   * 获取选择性别回调接口
   *
   * @return 性别回调接口
   */
  public SelectSexCallback getSelectItemCallback() {
    // Null unless setSelectSexCallback was called with a callback.
    return selectSexCallback;
  }

  /**
   * 设置选择性别回调
   *
   * @param selectSexCallback 选择性别回调
   */
  public void setSelectSexCallback(SelectSexCallback selectSexCallback) {
    // Replaces any earlier callback; passing null turns off reporting.
    this.selectSexCallback = selectSexCallback;
  }


}
