/*
 * Shows a tip panel made of a picture and stacked yes/no text views. At construction the panel is
 * sized from the screen width and the two text views are placed inside it. setupPicture loads the
 * picture only on demand. If that load runs out of memory, it sends a "clearFragment" broadcast
 * for receivers elsewhere.
 */
package com.melrerex.base.view;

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
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

public class VisitorLoginTipsView extends LinearLayout {

	private ImageView pictureImageView;
	private TextView yesTextView,noTextView;
	private RelativeLayout wholeRelativeLayout;
	private boolean isSetupPicture=false;
	
	private Context context;
	public VisitorLoginTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		addView(LayoutInflater.from(context).inflate(R.layout.visitor_login_tips_view, null),new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init(){
		initViews();
		// The panel is as wide as the screen, and its height is 62% of that width.
		setYesAndNoTextView(UIHelper.getScreenWidthPix(context), UIHelper.getScreenWidthPix(context)*0.62f);
	}

	private void initViews(){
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
	
	@SuppressWarnings("deprecation")
	public void setupPicture(){
		// isSetupPicture is set only after a successful load, so a call that hit OutOfMemoryError
		// will load again next time.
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
	 * The cast is to LinearLayout.LayoutParams, so the whole view's parent in the layout must hand
	 * out that type.
	 */
	public void setYesAndNoTextView(float width,float height) {
		LayoutParams layoutParams=(LayoutParams) wholeRelativeLayout.getLayoutParams();
		layoutParams.width=(int) width;
		layoutParams.height=(int) height;
		wholeRelativeLayout.setLayoutParams(layoutParams);
		
		float yesNoHeight=0.16f*height;
		float marginPercent=0.15f;
		float leftPadding=12.0f*Define.DENSITY+0.5f;
		// The +0.5 rounds dp to px. Example: DENSITY 2, width 1080 gives leftPadding 24.5, plus
		// (1080-48.5)*0.15 = 154.7, so the left margin is 179 px. With height 669.6, yes is 453 x
		// 107 px at top 334.
		float yesNoLeftMargin=leftPadding+((float)width-(24.0f*Define.DENSITY+0.5f))*marginPercent;
		float yesNoTopMargin=height/2.0f;
		
		RelativeLayout.LayoutParams yesTetxViewLayoutParams=(RelativeLayout.LayoutParams) yesTextView.getLayoutParams();
		RelativeLayout.LayoutParams noTetxViewLayoutParams=(RelativeLayout.LayoutParams) noTextView.getLayoutParams();
		
		yesTetxViewLayoutParams.width=(int) (width*0.42f);
		yesTetxViewLayoutParams.height=(int) yesNoHeight;
		yesTetxViewLayoutParams.leftMargin=(int) yesNoLeftMargin;
		yesTetxViewLayoutParams.topMargin=(int) yesNoTopMargin;
		
		yesTextView.setLayoutParams(yesTetxViewLayoutParams);
		
		// No copies the size and left margin of yes and sits 10 dp below it. In the example above,
		// 334.8+107.1+20.5 gives top 462.
		noTetxViewLayoutParams.width=yesTetxViewLayoutParams.width;
		noTetxViewLayoutParams.height=yesTetxViewLayoutParams.height;
		noTetxViewLayoutParams.leftMargin=yesTetxViewLayoutParams.leftMargin;
		noTetxViewLayoutParams.topMargin=(int) (yesNoTopMargin+yesNoHeight+(10.0f*Define.DENSITY+0.5f));
		
		noTextView.setLayoutParams(noTetxViewLayoutParams);
	}
	
}
