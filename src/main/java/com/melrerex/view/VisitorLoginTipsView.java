/*
 * Inflates a tips panel with a picture and yes/no text buttons. It sizes the panel to the full
 * screen width, with a height of 62% of that width, and places both buttons in the lower half by
 * proportion. The picture is loaded only on demand, through setupPicture.
 */
package com.melrerex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

public class VisitorLoginTipsView extends LinearLayout{

	private TextView yesTextView;
	private TextView noTextView;
	
	private ImageView pictureImageView;
	
	private RelativeLayout wholeRelativeLayout;
	

	/**
	 * Kept for the screen-size lookups and for sending the broadcast in setupPicture.
	 */
	private Context context;

	
	/**
	 * True only after the picture has loaded. It is left false on failure, so a later call tries
	 * again.
	 */
	private boolean isSetupPicture=false;

	public VisitorLoginTipsView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		View view=LayoutInflater.from(context).inflate(R.layout.visitor_login_tips_view,null,false);
		this.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
		
	}

	private void init() {
		initViews();
		
		// For example, a 1080 px wide screen gives a 1080 x 669 panel, since 1080*0.62 = 669.6 is
		// truncated when the layout params are set.
		setYesAndNoTextView((float)UIHelper.getScreenWidthPix(context),UIHelper.getScreenWidthPix(context)*0.62f);
	}


	private void initViews() {
		pictureImageView=(ImageView) findViewById(R.id.iv_picture);
		yesTextView=(TextView) findViewById(R.id.tv_yes);
		noTextView=(TextView) findViewById(R.id.tv_no);
		wholeRelativeLayout=(RelativeLayout) findViewById(R.id.whole);
		

		noTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				
			}
		});
		
		yesTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
	}

	/**
	 * Loads the picture at most once.
	 */
	public void setupPicture() {
		if(!isSetupPicture){
			try{
				pictureImageView.setImageResource(R.drawable.take_a_look);
				isSetupPicture=true;
			}catch(OutOfMemoryError e){
				Intent intent=new Intent();
				intent.setAction("clearFragment");
				context.sendBroadcast(intent);
			}
		}

	}

	/**
	 * Requires the panel's parent to be a LinearLayout and the buttons' parent a RelativeLayout,
	 * because their layout params are cast to those types.
	 */
	public void setYesAndNoTextView(float wholeWidth,float wholeHeight) {
		
		LinearLayout.LayoutParams wholeParams=(LinearLayout.LayoutParams) wholeRelativeLayout.getLayoutParams();
		wholeParams.width=(int) wholeWidth;
		wholeParams.height=(int) wholeHeight;
		wholeRelativeLayout.setLayoutParams(wholeParams);
		
		// Each button is 42% of the panel wide and 16% high, so a 1000 x 620 panel gives 420 x 99
		// after truncation. Adding 0.5f before the int casts below rounds the density-scaled units
		// to the nearest pixel.
		float yesAndNoTextViewWidth=wholeWidth*0.42f;
		float yesAndNoTextViewHeight=wholeHeight*0.16f;
		
		// Takes 15% of the width after a 24-unit inset, then adds 12 units, with units scaled by
		// Define.DENSITY. For example, width 1000 with Define.DENSITY 2 gives (1000-48.5)*0.15+24.5 = 167.2,
		// so 167.
		float yesAndNoTextViewLayoutleftMargin=(wholeWidth-(24*Define.DENSITY+0.5f))*0.15f+(12*Define.DENSITY+0.5f);
		// The yes button starts at the vertical middle, which is 310 for a 620 high panel.
		float yesTextViewLayouttopMargin=wholeHeight/2f;

		RelativeLayout.LayoutParams yesLayout=(RelativeLayout.LayoutParams) yesTextView.getLayoutParams();
		RelativeLayout.LayoutParams noLayout=(RelativeLayout.LayoutParams) noTextView.getLayoutParams();
		
		yesLayout.width=(int) yesAndNoTextViewWidth;
		yesLayout.height=(int) yesAndNoTextViewHeight;
		yesLayout.leftMargin=(int) yesAndNoTextViewLayoutleftMargin;
		yesLayout.topMargin=(int) yesTextViewLayouttopMargin;
		
		yesTextView.setLayoutParams(yesLayout);
		
	
		noLayout.width=(int) yesAndNoTextViewWidth;
		noLayout.height=(int) yesAndNoTextViewHeight;
		noLayout.leftMargin=(int) yesAndNoTextViewLayoutleftMargin;
		// The no button sits directly under yes, with a gap of 10 units scaled by Define.DENSITY.
		noLayout.topMargin=(int) (yesTextViewLayouttopMargin+yesAndNoTextViewHeight+10*Define.DENSITY+0.5f);

		// With Define.DENSITY 2 and a 1000 x 620 panel, no's top margin is 310+99.2+20.5 = 429.7,
		// so 429.
		noTextView.setLayoutParams(noLayout);
		
	}
}
