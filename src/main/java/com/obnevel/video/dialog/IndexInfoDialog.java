/*
 * Shows a translucent profile-card dialog as soon as it is constructed, sized to a fraction of the
 * screen. Setters fill its text and image views, and hooks attach click listeners to the report,
 * close and follow controls. Every view field is looked up in the constructor, so the setters
 * depend on it having run first. The follow button's label also serves as state: setFollowState
 * writes it and getFollowButtonText reads it back.
 */
package com.obnevel.video.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevel.video.R;
import com.obnevel.video.view.CircleImageView;

public class IndexInfoDialog {
	Context context;
	AlertDialog dialog;
	TextView report;
	TextView name;
	ImageView gender;
	TextView address;
	TextView intro;
	TextView followCount;
	TextView fansCount;
	TextView followButton;
	ImageView closeIcon;
	CircleImageView headImage;
	TextView obnevelId;
	public IndexInfoDialog(Context context) {
		this.context=context;
		dialog=new AlertDialog.Builder(context,R.style.translucentDialogStyle).create();
		dialog.setCanceledOnTouchOutside(true);
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, and that would replace content set earlier.
		dialog.show();
		final Window window=dialog.getWindow();
		window.setContentView(R.layout.dialog_index_info);

		Display display = window.getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams layout = window.getAttributes();
		// Height is 60% and width 72% of the display, and the int casts truncate them: a 1080 by
		// 1920 screen gives height 1152 and width 777 (from 777.6).
		layout.height = (int) (display.getHeight() * 0.6);
		layout.width = (int) (display.getWidth()*0.72);
		window.setAttributes(layout);
		
		
		report=(TextView) window.findViewById(R.id.tvReport);
		name=(TextView) window.findViewById(R.id.tvName);
		gender=(ImageView) window.findViewById(R.id.tvGender);

		address=(TextView) window.findViewById(R.id.tvAddress);
		intro=(TextView) window.findViewById(R.id.tvTxt);
		followCount=(TextView) window.findViewById(R.id.tvFollowNum);
		fansCount=(TextView) window.findViewById(R.id.tvFansNum);

		followButton=(TextView) window.findViewById(R.id.tvAddFollow);
		closeIcon=(ImageView) window.findViewById(R.id.ivClose);

		headImage=(CircleImageView) window.findViewById(R.id.cIvHead);
		// setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
		// switched back on right after.
		report.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		report.getPaint().setAntiAlias(true);

		obnevelId=(TextView) window.findViewById(R.id.tvObnevelID);

	}
	public void setObnevelId(String  obnevelId){
		this.obnevelId.setText(obnevelId);
	}
	
	public void setName(String  name){
		this.name.setText(name);
	}
	
	public void setGender(String  gender){
		// gender must be non-null; the first literal picks the boy drawable, the second the girl
		// drawable, and any other value keeps the current image.
		if(gender.equals("男")){
			this.gender.setImageResource(R.drawable.boy);
		}else if(gender.equals("女")){
			this.gender.setImageResource(R.drawable.girl);
		}
	}
	
	public void setAddress(String  address){
		this.address.setText(address);
	}
	
	public void setIntro(String  intro){
		this.intro.setText(intro);
	}
	
	public void setFollowCount(String  follow){
		this.followCount.setText(follow);
	}
	
	public void setFansCount(String  fans){
		this.fansCount.setText(fans);
	}
	public int getFansCount(){
	
		// Parses the shown label, so it throws NumberFormatException whenever that text is not a
		// plain integer.
		return Integer.parseInt(fansCount.getText().toString());
	}
	public CircleImageView getHeadImage(){
		return headImage;
	}
	
	public void setFollowState(String  follow){
		// follow must be non-null; only "1" and "0" change the label, and any other value leaves
		// it as it was.
		if(follow.equals("1")){
			followButton.setText(context.getString(R.string.cancel_follow));
		}else if(follow.equals("0")){
			followButton.setText(context.getString(R.string.follow));
		}
		
	}
	
	public String getFollowButtonText(){
		return followButton.getText().toString();
	}
	// true hides the follow button, false shows it
	public void setFollowHidden(boolean hidden){
		if(hidden){
			followButton.setVisibility(View.GONE);
		}else{
			followButton.setVisibility(View.VISIBLE);
		}
		
	}
	public void setManageVisible(boolean visible){
		if(visible){
			report.setVisibility(View.VISIBLE);
			report.setText("管理");
		}else{
			report.setVisibility(View.GONE);
		}
		
	}
	public void setReportClickListener(View.OnClickListener listener){
		report.setOnClickListener(listener);
	}
	public void setCloseClickListener(View.OnClickListener listener){
		closeIcon.setOnClickListener(listener);
	}
	public  void setFollowClickListener(View.OnClickListener listener){
		followButton.setOnClickListener(listener);
	}
	public void dismiss(){
		dialog.dismiss();
	}
}
