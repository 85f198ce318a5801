/*
 * Builds the content view for a share dialog, with an optional title, a cover image, a message
 * preview, a text box for an added comment and two buttons. Everything is bound once from the
 * constructor through init and bindViews. The message's line limit depends on whether a title is
 * shown. Button clicks go to a DialogButtonClickCallback that can be set later, and onConfirm
 * receives the text typed into the box.
 */
package com.melrerex.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;

public class LZShareInCiyuanDialogView extends LinearLayout{
	private TextView titleView;
	private RoundedImageView coverView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;
	private String title;
	private String message;
	private String coverUrl;
	/**
	 * Read when a button is clicked rather than when it is bound, so setting it after construction
	 * still works.
	 */
	DialogButtonClickCallback callback;
	EditText contentEdit;
	public LZShareInCiyuanDialogView(Context context,String title,String message,String coverUrl) {
		super(context);
		this.message = message;
		this.coverUrl = coverUrl;
		this.title = title;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.share_in_ciyuan_alert_view, null);
		// The content is 150 px narrower than the screen.
		addView(v, new LinearLayout.LayoutParams(Define.screenWidth - 150,LayoutParams.WRAP_CONTENT));

		init();
	}
	

	private void init() {
		bindViews();
	}
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		coverView = (RoundedImageView) findViewById(R.id.iv_share);
		contentEdit = (EditText) findViewById(R.id.et_content);
		messageView = (TextView) findViewById(R.id.tv_message);
		positiveButton = (Button) findViewById(R.id.btn_positive);
		negativeButton = (Button) findViewById(R.id.btn_negative);
		
		//title
		float imageTop = 0f;
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			// With a title, the message area loses the equivalent of 16 sp, which the line-limit
			// calculation below takes into account.
			imageTop = 16 * Define.scaledDensity + 0.5f;
		} else {
			// Without a title, the cover has square corners and is 100 dp wide.
			coverView.setCornerRadius(0);
			LayoutParams coverlp = (LayoutParams) coverView.getLayoutParams();
			coverlp.width = (int) (100 * Define.density + 0.5f);
			coverView.setLayoutParams(coverlp);
		}
		
		//message
		float messageTextSize = 14 * Define.scaledDensity + 0.5f;
		float messageHeight = 70 * Define.density + 0.5f;
		// Counts how many text lines fit in 70 dp. Example at density and scaledDensity 2: text
		// size 28.5, height 140.5; with a title, (140.5 - 32.5) / 28.5 floors to 3, giving 2 max
		// lines; without a title, 140.5 / 28.5 floors to 4, giving 3.
		int messageLinesNum = (int) Math.floor((messageHeight - imageTop) / messageTextSize);
		messageView.setMaxLines(messageLinesNum - 1);
		// Removes each shortest span from "<" to ">" and every newline before display; message
		// must be non-null here.
		messageView.setText(message.replaceAll("\\<.*?>|\\n", ""));
		
		// The placeholder cover is used while loading, on failure, and whenever no URL is given.
		if (!TextUtils.isEmpty(coverUrl)) 
			ImageCacheManager.getInstance().loadImage(coverUrl, coverView, R.drawable.topic_no_cover, 
					R.drawable.topic_no_cover, R.drawable.topic_no_cover);
		else
			coverView.setImageResource(R.drawable.topic_no_cover);

		//listener
		positiveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no callback set, both buttons do nothing.
				if (callback != null) {
					String extra=contentEdit.getText().toString();
					callback.onConfirm(extra);
				}
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (callback != null)
					callback.onCancel();
				
			}
		});
	}
	
	public DialogButtonClickCallback getDialogButtonClickCallback() {
		return callback;
	}

	public void setDialogButtonClickCallback(DialogButtonClickCallback clickListener) {
		this.callback = clickListener;
	}


	public interface DialogButtonClickCallback {
		public void onConfirm(String extra);
		public void onCancel();
	}
}
