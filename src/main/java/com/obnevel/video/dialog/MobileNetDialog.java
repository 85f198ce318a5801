/*
 * Shows a default-styled alert with stop and next buttons immediately on construction, leaving its
 * size and touch-outside behaviour at platform defaults; isShowing and dismiss report on and close
 * that one instance.
 */
package com.obnevel.video.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnevel.video.R;

public class MobileNetDialog {
	Context context;
	AlertDialog dialog;
	TextView stopButton;
	TextView nextButton;
	public MobileNetDialog(Context context){
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mobile_net);

		stopButton = (TextView) window.findViewById(R.id.dialog_stop);
		nextButton = (TextView) window.findViewById(R.id.dialog_next);

	}
	public void setStopClickListener(View.OnClickListener listener){
		stopButton.setOnClickListener(listener);
	}
	public void setNextClickListener(View.OnClickListener listener){
		nextButton.setOnClickListener(listener);
	}
	public void dismiss(){
		dialog.dismiss();
	}
	public boolean isShowing(){
		return dialog.isShowing();
	}
}
