/*
 * Lets the user edit one profile text field, chosen by the type extra, and returns the text to the
 * caller. onCreate reads the type and the starting content. setupView then sets the title, icon,
 * hint and size for types 0 to 7, and for type 7 adds a 100-character cap while typing. The title
 * bar's left button leaves without a result. The right button checks the text when the type is
 * nickname (6) and otherwise returns it as typed under the content extra with RESULT_OK.
 */
package com.melrerex.user.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.helper.AlertDialogHelper;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;

public class EditMyInfoActivity extends BaseActivity {
	private EditText contentEdit;
	private ImageView tipIcon;
	private TextView tipText;
	
	/**
	 * Values 0 to 7 are handled in setupView and any other value gets no type-specific setup; 6
	 * also triggers the checks on save.
	 */
	private int editType = 0;		//编辑类型：0=本命；1=签名。
	private String initialContent = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_info_view);
		
		editType = getIntent().getIntExtra("type", 0);
		// May be null when the extra is absent; the TextUtils.isEmpty checks below treat null and
		// empty alike.
		initialContent = getIntent().getStringExtra("content");
		showEditor();
	}

	@Override
	protected void clearMemory() {
		
	}

	@Override
	protected void reLoadAfterMemory() {
		
	}
	
	private void showEditor()
	{
		setupView();
		//自动显示输入框。
		UIHelper.showInputMethod(titleBar,500);
	}
	
	private void setupView()
	{
		contentEdit = (EditText)findViewById(R.id.et_content);
		tipIcon = (ImageView)findViewById(R.id.iv_tip);
		tipText = (TextView)findViewById(R.id.tv_tip);
		
		setTitleBarMode(0);
		titleBar.setRightButtonText("保存");
		
		if(!TextUtils.isEmpty(initialContent))
		{
			// The text is filled in before the type 7 watcher is attached, so a starting text
			// longer than 100 characters is not cut.
			contentEdit.setText(initialContent);
			contentEdit.setSelection(initialContent.length());
		}
		
		switch(editType)
		{
		case 0:
			setTitleText("本命");
			tipIcon.setImageResource(R.drawable.cy_0_4);
			contentEdit.setHint("添加你的本命吧~~");
			break;
		case 1:
			setTitleText("签名");
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentEdit.getLayoutParams();
			// Height is 150 times Define.density, e.g. a density of 2.0 gives 300 px, with 20 px
			// of padding on the left and top.
			layoutParams.height = (int)(Define.density*150.0f);
			contentEdit.setPadding((int)(Define.density*10.0f), (int)(Define.density*10.0f), 0, 0);
			tipText.setVisibility(View.INVISIBLE);
			tipIcon.setImageResource(R.drawable.cy_2_5);
			break;
		case 2:
			setTitleText("社团");
			tipIcon.setImageResource(R.drawable.cy_2_4);
			contentEdit.setHint("添加你的社团吧~~");
			break;
		case 3:
			setTitleText("星座");
			tipIcon.setImageResource(R.drawable.cy_2_0);
			contentEdit.setHint("添加你的星座吧~~");
			break;
		case 4:
			setTitleText("学校");
			tipIcon.setImageResource(R.drawable.cy_2_3);
			contentEdit.setHint("添加你的学校吧~~");
			break;
		case 5:
			setTitleText("血型");
			tipIcon.setImageResource(R.drawable.cy_2_1);
			contentEdit.setHint("添加你的血型吧~~");
			break;
		case 6:
			setTitleText("昵称");
			tipIcon.setImageResource(R.drawable.cy_0_1);
			contentEdit.setHint("添加你的昵称吧~~");
			contentEdit.setSingleLine(true);
			// Moves the cursor to the end again after switching to single-line mode.
			if(!TextUtils.isEmpty(initialContent))
				contentEdit.setSelection(initialContent.length());
			break;
		case 7:
			setTitleText("次元简介");
			LinearLayout.LayoutParams cyParse = (LinearLayout.LayoutParams)contentEdit.getLayoutParams();
			cyParse.height = (int)(Define.density*150.0f);
			contentEdit.setPadding((int)(Define.density*10.0f), (int)(Define.density*10.0f), 0, 0);
			tipIcon.setImageResource(R.drawable.cy_topic_des);
			
			contentEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					// Runs after every edit. Pasting 130 characters shows the dialog and keeps the
					// first 100. That setText fires this watcher again, but at length 100 the
					// check fails, so it does not loop.
					if(s.toString().length()>100)
					{
						AlertDialogHelper mAlertDialogHelper = new AlertDialogHelper(
								EditMyInfoActivity.this,
								EditMyInfoActivity.this.getResources().getString(
										R.string.app_name), "太多字看的人会晕掉的(´～`)",
								2, null);
						mAlertDialogHelper.setConfirmButtonText("好");
						mAlertDialogHelper.show();
					
						contentEdit.setText(contentEdit.getText().toString().substring(0,100));
						contentEdit.setSelection(contentEdit.getText().toString().length());
					}
				}
			});
			break;
		}
	}
	
	private void hideInputMethod()
	{
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
	}

	@Override
	public void onLeftButtonClick() {
		hideInputMethod();
		// No result is set, so the caller receives RESULT_CANCELED.
		EditMyInfoActivity.this.finish();
	}

	@Override
	public void onRightButtonClick() {
		// Stays null for every type but 6, and a null or empty value makes the result below fall
		// back to the raw text.
		String nicknameInput = null;
		
		//如果是昵称，先剔除空白字符，再检查非法字符和长度。
		if(editType == 6)
		{
			nicknameInput = StringUtil.replaceEmptyChar(contentEdit.getText().toString(), "");
			// Rejects input that is empty or only whitespace. This check and the two dialog checks
			// below return without closing, so the user can correct the text.
			if(TextUtils.isEmpty(nicknameInput)||TextUtils.isEmpty(nicknameInput.trim()))
			{
				UIHelper.ToastBadMessage(R.string.toast_empty_nick);
				return;
			}
			if(StringUtil.hasIlleglalString(nicknameInput))
			{
				//使用弹窗告诉用户不能输入非法字符。
				AlertDialogHelper mAlertDialogHelper = new AlertDialogHelper(
						EditMyInfoActivity.this,
						EditMyInfoActivity.this.getResources().getString(
								R.string.app_name), "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦~",
						2, null);
				mAlertDialogHelper.setConfirmButtonText("知道了");
				mAlertDialogHelper.show();
				return;
			}
			// Bounds are inclusive: 2 and 12 characters pass, 1 or 13 fail. Length is counted
			// after replaceEmptyChar has processed the text.
			if(nicknameInput.length()<2||nicknameInput.length()>12)
			{
				//使用弹窗告诉用户昵称长度不合法。
				AlertDialogHelper mAlertDialogHelper = new AlertDialogHelper(
						EditMyInfoActivity.this,
						EditMyInfoActivity.this.getResources().getString(
								R.string.app_name), "ID名字必须在2到12个字符之间哦",
						2, null);
				mAlertDialogHelper.setConfirmButtonText("知道了");
				mAlertDialogHelper.show();
				return;
			}
		}
		
		hideInputMethod();
		
		Intent data = new Intent();
		// For type 6 the cleaned nickname is returned, since it passed the checks and is not
		// empty. Other types return the field text unchanged, possibly empty.
		data.putExtra("content", TextUtils.isEmpty(nicknameInput)?contentEdit.getText().toString():nicknameInput);
		EditMyInfoActivity.this.setResult(RESULT_OK, data);
		
		this.finish();
	}
}
