/*
 * Shows the registration agreement: the screen reads assets/agreement.txt into a TextView under a
 * title bar whose item 1 closes the activity.
 */
package com.melrerex.login;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.view.TitleBarView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 注册协议界面
 */
public class AgreementActivity extends BaseActivity implements
		TitleBarView.OnTitleBarItemClickListener {

	private TitleBarView titleBarView;// 导航栏
	private TextView agreementTextView; // 协议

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
		titleBarView = (TitleBarView) findViewById(R.id.title_bar_view);
		titleBarView.setMode(TitleBarView.MODE_LEFT);
		titleBarView.setTitle("\u7528\u6237\u534f\u8bae");
		titleBarView.setOnItemClickListener(this);

		agreementTextView = (TextView) findViewById(R.id.tv_agreement);

		agreementTextView.setText(ReadTxtFile(this));
	}

	@Override
	public void onTitleBarItemClick(int index) {
		// Only index 1 is handled and it finishes the activity; any other index does nothing.
		switch (index) {
		case 1:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the asset line by line and adds a newline after each line, so the text always ends
	 * with one. IO failures are swallowed: a missing asset gives an empty string, and a failure
	 * midway returns the lines read so far.
	 */
	public static String ReadTxtFile(Context context) {
		String content = ""; // 文件内容字符串
		try {
			InputStream instream = context.getResources().getAssets()
					.open("agreement.txt");
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line;
				while ((line = buffreader.readLine()) != null) {
					content += line + "\n";
				}
				instream.close(); // 关闭输入流
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return content;
	}
}
