/*
 * One vote option row with an index label, an input field and a delete icon. A delete click passes
 * this row to the VoteCallback, which decides what to do. The index setter also sets the delete
 * icon's visibility and the input hint.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerex.erciyuan.R;

public class VoteItemView extends LinearLayout {
	
	private TextView indexTextView;
	private EditText itemEditText;
	private ImageView deleteImageView;
	
	private VoteCallback voteCallback;
	
	private View topDividerView;
	
	public VoteItemView(Context context) {
		super(context);
		// The layout is added before init, because initViews looks up its child views by id.
		addView(LayoutInflater.from(context).inflate(R.layout.vote_item_view, null),new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		init();
	}
	
	private void init(){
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
				
				// Without a callback, a delete click does nothing.
				if(voteCallback!=null){
					voteCallback.onDelete(VoteItemView.this);
				}
			}
		});
	}
	
	public String getItem(){
		return itemEditText.getText().toString();
	}
	
	/**
	 * Rows 1 and 2 hide delete with INVISIBLE, which keeps its space so the fields stay aligned,
	 * and get a hint marking them required. All later rows show delete.
	 */
	public void setIndexTextview(int i){
		indexTextView.setText(String.valueOf(i));
		
		if(i==1||i==2){//第一个或者第二个
			deleteImageView.setVisibility(INVISIBLE);
			itemEditText.setHint("输入投票选项(必填)");
		}else{
			deleteImageView.setVisibility(VISIBLE);
			itemEditText.setHint("输入投票选项");
		}
	}
	
	public void setTopDividerVisibility(int visibility){
		topDividerView.setVisibility(visibility);
	}
	
	/**
	 * Lets the owner intercept touches on the input field, for example to manage focus or the
	 * keyboard.
	 */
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
		public void onDelete(VoteItemView view);
	}
}
