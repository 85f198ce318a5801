/*
 * Reuses one text field to edit a single profile field. The int extra "type" picks the title, tip
 * image, hint and field size, and the string extra "content" pre-fills the text. Saving from the
 * title's right button checks only nicknames (type 6). It then returns the text under the
 * "content" extra with RESULT_OK. The left button closes without setting a result. The keyboard is
 * requested shortly after opening and hidden before either exit.
 */
package com.melrerex.erciyuan.User.activity;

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

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.define.Define;
import com.melrerex.base.dialog.AlertDialogHelper;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class EditMyInfoActivity extends BaseActivity {

    private EditText contentEditText;

    //0-本命 1-签名 2-社团 3-星座 4-学校
    private int type = 0;
    /**
     * Null when the caller passes no "content" extra. Every use goes through TextUtils.isEmpty
     * first.
     */
    private String content = "";

    private ImageView tipImage;
    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_my_info_view);
        // Defaults to 0 when the extra is missing. Values outside 0 to 7 fall through the switch
        // with no title or hint set.
        type = getIntent().getIntExtra("type", 0);
        content = getIntent().getStringExtra("content");
        init();
    }


    private void init() {
        initViews();
        // Asks for the soft keyboard with a 500 ms delay, passing titleBar as the view.
        UIHelper.showInputMethod(titleBar, 500L);
    }

    private void initViews() {
        contentEditText = (EditText) findViewById(R.id.et_content);
        tipImage = (ImageView) findViewById(R.id.iv_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);
        setTitleMode(0);
        titleBar.setRightButtonText("保存");
        if(!TextUtils.isEmpty(content)){
            contentEditText.setText(content);
            // Puts the cursor after the pre-filled text.
            contentEditText.setSelection(content.length());
        }
        switch (type) {
            case 0:
                setTitle("本命");
                tipImage.setImageResource(R.drawable.cy_0_4);
                contentEditText.setHint("添加你的本命吧~~");
                break;
            case 1:
                setTitle("签名");
                // Types 1 and 7 enlarge the field to 150 density-scaled pixels, with 10 on the
                // left and top padding. Example: at a DENSITY of 2.0 this gives a 300 px height
                // and 20 px padding.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentEditText.getLayoutParams();
                layoutParams.height = (int) (150 * Define.DENSITY);
                contentEditText.setPadding((int) (10 * Define.DENSITY), (int) (10 * Define.DENSITY), 0, 0);
                // INVISIBLE hides the tip text but keeps its space in the layout.
                tipText.setVisibility(View.INVISIBLE);
                tipImage.setImageResource(R.drawable.cy_2_5);
                break;
            case 2:
                setTitle("社团");
                tipImage.setImageResource(R.drawable.cy_2_4);
                contentEditText.setHint("添加你的社团吧~~");
                break;
            case 3:
                setTitle("星座");
                tipImage.setImageResource(R.drawable.cy_2_0);
                contentEditText.setHint("添加你的星座吧~~");
                break;
            case 4:
                setTitle("学校");
                tipImage.setImageResource(R.drawable.cy_2_3);
                contentEditText.setHint("添加你的学校吧~~");
                break;
            case 5:
                setTitle("血型");
                tipImage.setImageResource(R.drawable.cy_2_1);
                contentEditText.setHint("添加你的血型吧~~");
                break;
            case 6:
                setTitle("昵称");
                tipImage.setImageResource(R.drawable.cy_0_1);
                contentEditText.setHint("添加你的昵称吧~~");
                // Nicknames are kept to one line, and the cursor is placed at the end again after
                // that change.
                contentEditText.setSingleLine(true);
                if(!TextUtils.isEmpty(content)){
                    contentEditText.setSelection(content.length());
                }
                break;
            case 7:
                setTitle("次元简介");
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) contentEditText.getLayoutParams();
                layoutParams2.height = (int) (150 * Define.DENSITY);
                contentEditText.setPadding((int) (10 * Define.DENSITY), (int) (10 * Define.DENSITY), 0, 0);
                tipImage.setImageResource(R.drawable.cy_topic_des);
                contentEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Limits the intro to 100 chars. Example: pasting 130 chars shows the
                        // dialog and keeps the first 100. Calling setText here runs this watcher
                        // again, but 100 chars fails the check, so it stops after one pass.
                        if(editable.toString().length() > 100){
                            AlertDialogHelper adh = new AlertDialogHelper(EditMyInfoActivity.this,
                                    getResources().getString(R.string.app_name),
                                    "太多字看的人会晕掉的(´～`)",
                                    2,
                                    null);
                            adh.setNegativeText("好");
                            adh.show();
                            contentEditText.setText(contentEditText.getText().toString().substring(0, 100));
                            // Moves the cursor to the end of the cut text.
                            contentEditText.setSelection(contentEditText.getText().toString().length());
                        }
                    }
                });

                break;
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
    }
    @Override
    public void onTitleLeftClick() {
        hideKeyboard();
        finish();
    }

    @Override
    public void onTitleRightClick() {
        // Stays null for every type but 6, so the returned content is the field's raw text.
        String nickChangeString = null;
        //昵称输入无效处理
        if(type == 6){
            // Validation and the returned nickname both use the text after replaceEmptyChar.
            nickChangeString = StringUtil.replaceEmptyChar(contentEditText.getText().toString(), "");
            // Empty or whitespace-only input shows the empty-nickname toast and keeps the screen
            // open.
            if(!TextUtils.isEmpty(nickChangeString) && !TextUtils.isEmpty(nickChangeString.trim())){
                if(StringUtil.hasIlleglalString(nickChangeString)){
                    AlertDialogHelper adh = new AlertDialogHelper(EditMyInfoActivity.this,
                            getResources().getString(R.string.app_name),
                            "有奇怪的东西混在ID里了！太奇怪的符号别人会记不住的啦~",
                            2,
                            null);
                    adh.setNegativeText("知道了");
                    adh.show();
                    return;
                }
                // Length is counted in Java chars after the replacement. Example: "a" (1) and a
                // 13-char name are both refused, while 2 to 12 pass.
                if(nickChangeString.length() < 2 || nickChangeString.length() > 12){
                    AlertDialogHelper adh = new AlertDialogHelper(EditMyInfoActivity.this,
                            getResources().getString(R.string.app_name),
                            "ID名字必须在2到12个字符之间哦",
                            2,
                            null);
                    adh.setNegativeText("知道了");
                    adh.show();
                    return;
                }
            } else {
                UIHelper.ToastBadMessage(R.string.toast_empty_nick);
                return;
            }

        }
        // The keyboard is hidden before finish, using titleBar's window token as hideKeyboard
        // does.
        hideKeyboard();
        Intent intent = new Intent();
        // For type 6 this returns the cleaned nickname. Other types return the field text
        // unchanged.
        intent.putExtra("content", TextUtils.isEmpty(nickChangeString)?contentEditText.getText().toString():nickChangeString);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {

    }
}
