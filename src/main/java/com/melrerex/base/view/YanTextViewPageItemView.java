/*
 * Lays out one emoticon keyboard page of four rows, each row four weight units wide.
 * setEmoticonData fills the rows in order with YanTextKeyView cells, each sized in quarter-screen
 * columns from its measured text width. It returns the same EmoticonData, cut down to the
 * emoticons that did not fit, so the caller can pass that remainder to the next page.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.base.define.Define;
import com.melrerex.base.utils.StringUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;

public class YanTextViewPageItemView extends LinearLayout {
	
	private LinearLayout firstRowLinearLayout,secondRowLinearLayout,thirdRowLinearLayout,fouthRowLinearLayout;
	private Context context;
	
	private ImageView backspaceImageView,enterImageView;
	private DeleteOrEnterCallBack deleteOrEnterCallBack;
	
	/**
	 * Each weight unit is a quarter of the screen width, and no row's weights may total more than
	 * 4.
	 */
	private static final int COLUM_NUMBER=4;
	public YanTextViewPageItemView(Context context) {
		super(context);

		this.context=context;
		addView(LayoutInflater.from(context).inflate(R.layout.yan_text_viewpage_item_view, null),new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	
		init();
	}

	private void init(){
		initViews();

	}
	
	private void initViews(){
		firstRowLinearLayout=(LinearLayout) findViewById(R.id.ll_first_row);
		secondRowLinearLayout=(LinearLayout) findViewById(R.id.ll_second_row);
		thirdRowLinearLayout=(LinearLayout) findViewById(R.id.ll_third_row);
		fouthRowLinearLayout=(LinearLayout) findViewById(R.id.ll_fouth_row);
	}
	
	public EmoticonData setEmoticonData(EmoticonData imagePageItem,YanTextKeyView.OnKeyClickCallback callback,DeleteOrEnterCallBack deleteOrEnterCallBack){
		
		this.deleteOrEnterCallBack=deleteOrEnterCallBack;
		
		ArrayList<Emoticon> emoticons=new ArrayList<Emoticon>();
		
	    float columWidth=(UIHelper.getScreenWidthPix(context)/COLUM_NUMBER);
	    
		// i counts the emoticons placed. The loop ends early once getViewGroup finds all four rows
		// full.
		int i = 0;
		while (i < imagePageItem.getEmoticons().size()) {

			LinearLayout viewGroup=getViewGroup();
			
			if(viewGroup==null){
				break;
			}
				
			YanTextKeyView yanTextKeyView=new YanTextKeyView(context,callback);
			yanTextKeyView.setEmoticon((Emoticon) imagePageItem.getEmoticons().get(i));

	        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			// The width is the key text measured plus 20 dp, rounded up to whole columns. Example:
			// a 270 px column and a 300 px text at density 2 give 340/270, rounded up to 2 units.
			float thisTextViewWidth=StringUtil.getTextViewLength(yanTextKeyView.getKeyTextView(), yanTextKeyView.getKeyTextView().getText().toString())+20*Define.DENSITY;
			
			int thisTextViewWeightSum=(int)Math.ceil(thisTextViewWidth/columWidth);
			
			i++;

			// Looks ahead at the next emoticon's value width. If the two cannot share the row's
			// remaining space, this cell stretches to fill the row so the next one starts on a
			// fresh row. Example: 1 unit used, this 2, next 2 gives 5 > 4, so this cell gets 3.
			if(i<imagePageItem.getEmoticons().size()){
				float nextTextViewWidth=StringUtil.getTextViewLength(yanTextKeyView.getKeyTextView(), ((Emoticon) imagePageItem.getEmoticons().get(i)).getValue())+20*Define.DENSITY;
				int nextTextViewWeightSum=(int) Math.ceil(nextTextViewWidth/columWidth);
				
				if((thisTextViewWeightSum+nextTextViewWeightSum)>COLUM_NUMBER){
					thisTextViewWeightSum=COLUM_NUMBER-getViewGroupWeight(viewGroup);
				}else if((thisTextViewWeightSum+nextTextViewWeightSum+getViewGroupWeight(viewGroup))>COLUM_NUMBER){
					thisTextViewWeightSum=COLUM_NUMBER-getViewGroupWeight(viewGroup);
				}
				
			}
			
			// Clamps the cell so the row's total never passes 4. The row came from getViewGroup
			// with less than 4 used, so at least 1 unit is left.
			if((thisTextViewWeightSum+getViewGroupWeight(viewGroup))>COLUM_NUMBER){
				thisTextViewWeightSum=COLUM_NUMBER-getViewGroupWeight(viewGroup);
			}
			layoutParams.weight=thisTextViewWeightSum;

			if(viewGroup==thirdRowLinearLayout){
				
				if((getViewGroupWeight(viewGroup)+thisTextViewWeightSum)>COLUM_NUMBER){
					getViewGroupWeight(viewGroup);
				}

				// keys in the third row are appended in order
				viewGroup.addView(yanTextKeyView,layoutParams);
				
				continue;
			}

			viewGroup.addView(yanTextKeyView,layoutParams);
			
		}
		
		// When every emoticon fit, the list is replaced with an empty one. Otherwise it is
		// replaced with the unplaced tail, and subList returns a view backed by the original list.
		if(i==imagePageItem.getEmoticons().size()){
			imagePageItem.setEmoticons(emoticons);
		}else{
			imagePageItem.setEmoticons(imagePageItem.getEmoticons().subList(i, imagePageItem.getEmoticons().size()));
		}

		return imagePageItem;
	}

	/**
	 * Returns the first row, top to bottom, whose child weights total under 4, or null when all
	 * four rows are full. Each weight is truncated to int as it is added.
	 */
	private LinearLayout getViewGroup(){
		int weightSum=0;
		for (int i = 0; i < firstRowLinearLayout.getChildCount(); i++) {
			LinearLayout.LayoutParams layoutParams=(LayoutParams) firstRowLinearLayout.getChildAt(i).getLayoutParams();
			weightSum=(int) (weightSum+layoutParams.weight);
		}
		if(weightSum<COLUM_NUMBER){
			return firstRowLinearLayout;
		}
		
		weightSum=0;
		for (int i = 0; i < secondRowLinearLayout.getChildCount(); i++) {
			LinearLayout.LayoutParams layoutParams=(LayoutParams) secondRowLinearLayout.getChildAt(i).getLayoutParams();
			weightSum=(int) (weightSum+layoutParams.weight);
		}
		if(weightSum<COLUM_NUMBER){
			return secondRowLinearLayout;
		}
		
		weightSum=0;
		for (int i = 0; i < thirdRowLinearLayout.getChildCount(); i++) {
			LinearLayout.LayoutParams layoutParams=(LayoutParams) thirdRowLinearLayout.getChildAt(i).getLayoutParams();
			weightSum=(int) (weightSum+layoutParams.weight);
		}
		if(weightSum<COLUM_NUMBER){
			return thirdRowLinearLayout;
		}
		
		weightSum=0;
		for (int i = 0; i < fouthRowLinearLayout.getChildCount(); i++) {
			LinearLayout.LayoutParams layoutParams=(LayoutParams) fouthRowLinearLayout.getChildAt(i).getLayoutParams();
			weightSum=(int) (weightSum+layoutParams.weight);
		}
		if(weightSum<COLUM_NUMBER){
			return fouthRowLinearLayout;
		}
		
		return null;
	}
	
	/**
	 * Sums one row's child weights the same way, truncating each to int.
	 */
	private int getViewGroupWeight(LinearLayout viewGroup){
		int weightSum=0;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			LinearLayout.LayoutParams layoutParams=(LayoutParams) viewGroup.getChildAt(i).getLayoutParams();
			weightSum=(int) (weightSum+layoutParams.weight);
		}
		
		return weightSum;
	}
	
	public interface DeleteOrEnterCallBack{
		public void onEnter();
		public void onContinueDelete(boolean isContinueDelete);
	}
}
