/*
 * Dialog showing a text view sized to 60% of the screen width that copies the stored text to the
 * clipboard when tapped, shows a toast and closes. Callers set the text with setCopyText before
 * the tap.
 */
package com.melrerex.view;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;

/**
 * 文本复制 dialog 
 */
public class LZCopyTextViewDialog extends Dialog{

	private TextView copyTextView;
	
	private Context context;
	/**
	 * Starts empty, so a tap before setCopyText copies an empty string after processing.
	 */
	private String copyText = "";
	
	public LZCopyTextViewDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setContentView(R.layout.copy_text_view);
		copyTextView = (TextView)findViewById(R.id.tv_copy_text);
		
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Integer division happens before the multiply, for example 1080 gives 108 * 6 = 648, and
		// 1085 also gives 648.
		float width = UIHelper.getScreenWidthPix(context) / 10 * 6;
		LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) copyTextView.getLayoutParams();
		params.width = (int)width;
		copyTextView.setLayoutParams(params);
		
		copyTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// copyText is read when tapped, so the latest value set is the one copied.
				ClipboardManager mClipboard = (ClipboardManager)LZCopyTextViewDialog.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
				mClipboard.setText(StringUtil.removeStickMarkText(copyText));
				UIHelper.ToastBadMessage(R.string.toast_copy_success);
				// Closes the dialog through cancel, so any cancel listener fires as well.
				cancel();
			}
		});
	}

	public LZCopyTextViewDialog(Context context){
		this(context, R.style.ProgressDialogTheme);
		this.context = context;
	}

	public String getCopyText() {
		return copyText;
	}

	public void setCopyText(String copyText) {
		this.copyText = copyText;
	}
}
