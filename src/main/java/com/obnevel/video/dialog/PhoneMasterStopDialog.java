/*
 * Shows a confirm dialog with yes and no buttons and a content line immediately on construction,
 * cancellable by touching outside and widened to 72% of the display width, for example 777 pixels
 * on a 1080-wide screen. The text setters above the constructor rely on the three views it looks
 * up, which exist before any instance method can run.
 */
package com.obnevel.video.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obnevel.video.R;

public class PhoneMasterStopDialog {
	Context context;
	AlertDialog dialog;
	TextView yesButton;
	TextView noButton;
	TextView contentText;
	
	public void setContent(String content){
		contentText.setText(content);
	}
	
	public void setNoText(String no){
		noButton.setText(no);
	}
	
	public void setYesText(String yes){
		yesButton.setText(yes);
	}
	
	public PhoneMasterStopDialog(Context context){
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		final Window window = dialog.getWindow();
		// Content is set after show() so the alert's own layout does not replace it.
		window.setContentView(R.layout.dialog_phonemaster_finish);
		yesButton = (TextView) window.findViewById(R.id.dialog_update_yes);
		noButton = (TextView) window.findViewById(R.id.dialog_update_no);
		contentText = (TextView) window.findViewById(R.id.dialog_content);
		
		Display display = window.getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams layout = window.getAttributes();
		layout.width = (int) (display.getWidth()*0.72);
		window.setAttributes(layout);
		
		
	}
	public void setYesClickListener(View.OnClickListener listener){
		yesButton.setOnClickListener(listener);
	}
	public void setNoClickListener(View.OnClickListener listener){
		noButton.setOnClickListener(listener);
	}
	public void dismiss(){
		dialog.dismiss();
	}
}
