/*
 * Edits one profile text field and hands the result back to the caller. The intent's int "type"
 * (default HONMEI_TYPE) picks the title, tip icon and hint, and its "content" string pre-fills the
 * box. One title-bar button returns the text as the "content" extra with RESULT_OK; the other
 * finishes without setting a result.
 */
package com.melrerex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.view.TitleBarView;

public class EditMyInfoActivity extends BaseActivity implements TitleBarView.OnTitleBarItemClickListener
{
	/**
	 * Values for the "type" extra; any other value leaves the layout's own title, icon and hint in
	 * place.
	 */
	public static final int HONMEI_TYPE = 0;
	public static final int SIGNTRUE_TYPE = 1;
	public static final int COMMUNITY_TYPE = 2;
	public static final int CONSTELLATION_TYPE = 3;
	public static final int SCHOOL_TYPE = 4;
	public static final int BLOOD_TYPE = 5;
	public static final int NIKE_NAME_TYPE = 6;

	private int currentType = HONMEI_TYPE;
	private String content = "";
	private TitleBarView titleBarView;
	private EditText contentEditText;
	private ImageView tipImageView;
	private TextView tipTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_info_view);
		currentType = getIntent().getIntExtra("type", HONMEI_TYPE);
		// Null when the extra is absent; initViews checks it with TextUtils.isEmpty before use.
		content = getIntent().getStringExtra("content");
		init();
	}

	private void init()
	{
		initViews();
		// The keyboard is raised 500 ms later from the view's message queue rather than inside
		// onCreate.
		titleBarView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				showKeyBoard();
			}
		}, 500);
	}

	private void initViews()
	{
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		contentEditText = (EditText) findViewById(R.id.et_content);
		tipImageView = (ImageView) findViewById(R.id.iv_tip);
		tipTextView = (TextView) findViewById(R.id.tv_tip);
		titleBarView.setMode(TitleBarView.MODE_BOTH);
		titleBarView.setRightButtonText("保存");
		titleBarView.setOnItemClickListener(this);
		if (! TextUtils.isEmpty(content))
		{
			contentEditText.setText(content);
			// Puts the cursor after the existing text so typing appends to it.
			contentEditText.setSelection(content.length());
		}
		switch (currentType)
		{
			case HONMEI_TYPE:
				titleBarView.setTitle("本命");
				tipImageView.setImageResource(R.drawable.cy_0_4);
				contentEditText.setHint("添加你的本命吧~~");
				break;
			// The signature gets a taller box of 150 dp with 10 dp left padding, a hidden tip text
			// and no hint.
			case SIGNTRUE_TYPE:
				titleBarView.setTitle("签名");
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentEditText.getLayoutParams();
				layoutParams.height = (int) (150 * Define.DENSITY);
				contentEditText.setPadding((int) (10 * Define.DENSITY), 0, 0, 0);
				tipTextView.setVisibility(View.INVISIBLE);
				tipImageView.setImageResource(R.drawable.cy_2_5);
				break;
			case COMMUNITY_TYPE:
				titleBarView.setTitle("社团");
				tipImageView.setImageResource(R.drawable.cy_2_4);
				contentEditText.setHint("添加你的社团吧~~");
				break;
			case CONSTELLATION_TYPE:
				titleBarView.setTitle("星座");
				tipImageView.setImageResource(R.drawable.cy_2_0);
				contentEditText.setHint("添加你的星座吧~~");
				break;
			case SCHOOL_TYPE:
				titleBarView.setTitle("学校");
				tipImageView.setImageResource(R.drawable.cy_2_3);
				contentEditText.setHint("添加你的学校吧~~");
				break;
			case BLOOD_TYPE:
				titleBarView.setTitle("血型");
				tipImageView.setImageResource(R.drawable.cy_2_1);
				contentEditText.setHint("添加你的血型吧~~");
				break;
			case NIKE_NAME_TYPE:
				titleBarView.setTitle("昵称");
				tipImageView.setImageResource(R.drawable.cy_0_1);
				contentEditText.setHint("添加你的昵称吧~~");
				break;
		}

	}

	private void hideKeyBoard()
	{
		// Any view attached to this window can supply the token; the title bar is used.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleBarView.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput shows the keyboard when it is hidden but hides it when it is already shown,
	 * so this relies on running with the keyboard closed.
	 */
	private void showKeyBoard()
	{
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onTitleBarItemClick(int index)
	{
		// Index 1 closes without a result, which the caller receives as RESULT_CANCELED; index 2
		// returns the edited text, which may be empty. The keyboard is hidden first in both cases.
		switch (index)
		{
			case 1:
				hideKeyBoard();
				finish();
				break;
			case 2:
				hideKeyBoard();
				Intent intent = new Intent();
				intent.putExtra("content", contentEditText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

}
