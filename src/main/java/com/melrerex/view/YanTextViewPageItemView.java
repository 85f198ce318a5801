/*
 * Builds one page of emoticon keys laid out in four rows, each four column units wide.
 * setEmoticonData walks the emoticon list from the front and sizes each key by the columns its
 * text needs. It places each key in the first row with room and stops when all four rows are full.
 * It then replaces the list in the passed EmoticonData with what did not fit and returns that same
 * object, so the leftover can be handed to another page.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.define.Define;
import com.melrerex.erciyuan.R;
import com.melrerex.model.Emoticon;
import com.melrerex.model.EmoticonData;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;

import java.util.ArrayList;

public class YanTextViewPageItemView extends LinearLayout{

	/**
	 * Width of a row in weight units; the key weights in each row sum to at most this.
	 */
	private static final int COLUM_NUMBER=4;
	
	private ImageView backspaceImageView;
	private ImageView enterImageView;
	
	private LinearLayout firstRowLinearLayout;
	private LinearLayout secondRowLinearLayout;
	private LinearLayout thirdRowLinearLayout;
	private LinearLayout fouthRowLinearLayout;
	
	private Context context;
	

	private DeleteOrEnterCallBack deleteOrEnterCallBack;
	
	
	public YanTextViewPageItemView(Context context) {
		super(context);
		this.context=context;
		View view=LayoutInflater.from(context).inflate(R.layout.yan_text_viewpage_item_view, null);
		this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		firstRowLinearLayout=(LinearLayout) findViewById(R.id.ll_first_row);
		secondRowLinearLayout=(LinearLayout) findViewById(R.id.ll_second_row);
		thirdRowLinearLayout=(LinearLayout) findViewById(R.id.ll_third_row);
		fouthRowLinearLayout=(LinearLayout) findViewById(R.id.ll_fouth_row);
	}
	
	public EmoticonData setEmoticonData(EmoticonData emoticons,YanTextKeyView.OnKeyClickCallback callback,DeleteOrEnterCallBack deleteOrEnterCallBack){
	
		this.deleteOrEnterCallBack=deleteOrEnterCallBack;
		
		int position;
		ArrayList<Emoticon> remainEmotions=new ArrayList<Emoticon>();
		// position counts the keys placed; after the loop it marks the first emoticon that did not
		// fit.
		for(position=0;position<emoticons.getEmoticons().size();position++){
			LinearLayout viewGroup=getViewGroup();
			// Null means all four rows are full.
			if(viewGroup==null)
				break;
			else{
				YanTextKeyView yanTextKeyView=new YanTextKeyView(context, callback);
				yanTextKeyView.setEmoticon(emoticons.getEmoticons().get(position));
				
				// A zero width with a weight makes the row share its width among its keys in
				// proportion to their weights.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				// Columns needed = ceil((text width + 20*Define.DENSITY) / (screen width / 4)). For
				// example, on a 1080 px screen a column is 270. A 300 px text with 40 px padding
				// gives ceil(340/270) = 2.
				int currentKeyViewWeight=(int) Math.ceil((StringUtil.getTextViewLength(yanTextKeyView.getKeyTextView(),yanTextKeyView.getKeyTextView().getText().toString())+20*Define.DENSITY)/(UIHelper.getScreenWidthPix(context)/COLUM_NUMBER));

				//判断需要几个格子
				if(position+1<emoticons.getEmoticons().size()){
					// Looks ahead using the next emoticon's value. If this key and the next cannot
					// both fit in the row's remaining space, this key takes everything left, so
					// the next key starts a fresh row. For example, with 1 used, current 2 and
					// next 2, the total is 5 > 4, so current becomes 3 and the row is full.
					int nextKeyViewWeight=(int) Math.ceil((StringUtil.getTextViewLength(yanTextKeyView.getKeyTextView(),emoticons.getEmoticons().get(position+1).getValue())+20*Define.DENSITY)/(UIHelper.getScreenWidthPix(context)/COLUM_NUMBER));
					if(nextKeyViewWeight+currentKeyViewWeight>COLUM_NUMBER||nextKeyViewWeight+currentKeyViewWeight+getViewGroupWeight(viewGroup)>COLUM_NUMBER){
						currentKeyViewWeight=COLUM_NUMBER-getViewGroupWeight(viewGroup);
					}
				}	
		
				// Clamps so a row never exceeds 4. Since getViewGroup only returns rows under 4,
				// the result is at least 1.
				if(currentKeyViewWeight+getViewGroupWeight(viewGroup)>COLUM_NUMBER)
					currentKeyViewWeight=COLUM_NUMBER-getViewGroupWeight(viewGroup);
				params.weight=currentKeyViewWeight;
				
				// Keys in the third row are appended in order, like the other rows.
				viewGroup.addView(yanTextKeyView, params);

			}
		}
		
		// When all are placed, the data gets a new empty list. Otherwise it keeps the tail from
		// position on: for example, 20 emoticons with 14 placed leaves items 14 to 19.
		if(position==emoticons.getEmoticons().size()){
			emoticons.setEmoticons(remainEmotions);
		}else
			emoticons.setEmoticons(emoticons.getEmoticons().subList(position, emoticons.getEmoticons().size()));
		
		return emoticons;
	}
	
	/**
	 * Checks the rows in order and returns the first whose key weights sum to less than 4, so a
	 * later row is used only after the earlier ones fill. The float weights are summed into an
	 * int.
	 */
	private LinearLayout getViewGroup(){
		int currentWeight=0;
		for(int i=0;i<firstRowLinearLayout.getChildCount();i++){
			LayoutParams params=(LayoutParams) firstRowLinearLayout.getChildAt(i).getLayoutParams();
			currentWeight+=params.weight;
		}
		if(currentWeight<COLUM_NUMBER){
			return firstRowLinearLayout;
		}else{
			currentWeight=0;
			for(int i=0;i<secondRowLinearLayout.getChildCount();i++){
				LayoutParams params=(LayoutParams) secondRowLinearLayout.getChildAt(i).getLayoutParams();
				currentWeight+=params.weight;
			}
			if(currentWeight<COLUM_NUMBER){
				return secondRowLinearLayout;
			}else{
				currentWeight=0;
				for(int i=0;i<thirdRowLinearLayout.getChildCount();i++){
					LayoutParams params=(LayoutParams) thirdRowLinearLayout.getChildAt(i).getLayoutParams();
					currentWeight+=params.weight;
				}
				if(currentWeight<COLUM_NUMBER){
					return thirdRowLinearLayout;
				}else{
					currentWeight=0;
					for(int i=0;i<fouthRowLinearLayout.getChildCount();i++){
						LayoutParams params=(LayoutParams) fouthRowLinearLayout.getChildAt(i).getLayoutParams();
						currentWeight+=params.weight;
					}
					if(currentWeight<COLUM_NUMBER){
						return fouthRowLinearLayout;
					}else{
						return null;
					}
				}
			}
		}
	}
	
	/**
	 * Sum of the key weights in one row, computed the same way getViewGroup does.
	 */
	private int getViewGroupWeight(LinearLayout linearLayout){
		int currentWeight=0;
		for(int i=0;i<linearLayout.getChildCount();i++){
			LayoutParams params=(LayoutParams) linearLayout.getChildAt(i).getLayoutParams();
			currentWeight+=params.weight;
		}
		return currentWeight;
	}
	
	
	
	public interface DeleteOrEnterCallBack{
		public void onContinueDelete(boolean isContinueDelete);
		public void onEnter();
	}
	
	

}
