/*
 * One vote option row, made of a top divider, a number, a text field and a delete icon. Clicking
 * the icon passes the row itself to the VoteCallback, whose owner removes it. The number and the
 * icon's visibility are set from outside, through setIndexTextview.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class VoteItemView extends LinearLayout{
	
	private VoteCallback voteCallback;
	
	private View topDividerView;
	private TextView indexTextView;
	private EditText itemEditText;
	private ImageView deleteImageView;

	public VoteItemView(Context context) {
		super(context);
		View view=LayoutInflater.from(context).inflate(R.layout.vote_item_view, null, false);
		this.addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		init();
	}

	private void init() {
		initViews();
	}

	private void initViews() {
		topDividerView=findViewById(R.id.v_top_divider);
		indexTextView=(TextView) findViewById(R.id.tv_index);
		itemEditText=(EditText) findViewById(R.id.et_item);
		deleteImageView=(ImageView) findViewById(R.id.iv_delete);
		deleteImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no callback set, the click does nothing.
				if(voteCallback!=null)
					voteCallback.onDelete(VoteItemView.this);
			}
		});
	}
	
	public String getItem(){
		// Returns the raw text, untrimmed.
		return itemEditText.getText().toString();
	}
	
	public void setIndexTextview(int index){
		indexTextView.setText(String.valueOf(index));
		// Rows 1 and 2 hide the icon and get the required hint, so deleting through the icon can
		// never take the list below two rows. INVISIBLE keeps the icon's space in the layout.
		if(index==1||index==2){
			deleteImageView.setVisibility(INVISIBLE);
			itemEditText.setHint("输入投票选项(必填)");
		}else{
			deleteImageView.setVisibility(VISIBLE);
			itemEditText.setHint("输入投票选项");
		}
	}
	
	public void setTopDividerVisibility(int visible){
		topDividerView.setVisibility(visible);
	}
	
	public void setItemEditTextTouchListener(OnTouchListener onTouchListener){
		itemEditText.setOnTouchListener(onTouchListener);
	}

	public VoteCallback getVoteCallback() {
		return voteCallback;
	}

	public void setVoteCallback(VoteCallback voteCallback) {
		this.voteCallback = voteCallback;
	}

	public interface VoteCallback{
		public void onDelete(VoteItemView voteItemView);
	}
	
}
