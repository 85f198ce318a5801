/*
 * Displays the user agreement, read line by line from the bundled asset agreement.txt. The title
 * comes from the launching intent's "title" extra, or a default heading is used when that extra
 * fails the noEmpty check.
 */
package com.melrerex.erciyuan.User.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.melrerex.base.activity.BaseActivity;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.erciyuan.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AgreementActivity extends BaseActivity {

	private TextView tv_agreement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		setTitleMode(1);
        String title = getIntent().getStringExtra("title");
        // Only a title that passes StringUtil.noEmpty replaces the default heading.
        if(StringUtil.noEmpty(title)){
        	setTitle(title);
        }else{
        	setTitle("用户协议");
        }
		
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setText(readAgreementText(this));
	}
	 /** 
     * 读取本地资源的协议
     */  
    public static String readAgreementText(Context context) {  
        // 得到资源中的asset数据流  
        InputStream in = null;  
        // Starts as an empty string, so an IOException returns whatever was read so far, possibly
        // nothing, and never null.
        String text = "";  
        try {  
            in = context.getResources().getAssets().open("agreement.txt");  
            if (in != null) {
                InputStreamReader inputReader = new InputStreamReader(in);
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    // readLine strips line endings, so each line gets a "\n" back. Even a file
                    // without a final newline ends with one here.
                    text += line + "\n";
                }
                in.close();
            }
        } catch (IOException e) {  
        }  
        return text;  
    }  
    

	@Override
	protected void clearMemory() {}

	@Override
	protected void reLoadAfterMemory() {}

}
