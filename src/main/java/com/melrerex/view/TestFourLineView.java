/*
 * Shows a four-choice quiz page: one question image, four answer images and a back button, all
 * reporting to NewTestFourActivity.QuestionCallback. setQuestion loads five image resources and
 * records which question is shown. Tapping an answer clears the other selections, marks the tapped
 * one and reports the question id with an answer index from 0 to 3; the back button reports the
 * current question id. If inflating the layout runs out of memory, the callback is told and the
 * view stays empty with its image fields null.
 */
package com.melrerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.erciyuan.R;
import com.melrerex.login.NewTestFourActivity;

public class TestFourLineView extends LinearLayout {
	
	private Context context;
	
	private ImageView questionImageView;
	
	private ImageView answerOneImageView;
	
	private ImageView answerTwoImageView;
	
	private ImageView answerThreeImageView;
	
	private ImageView answerFourImageView;
	
	private ImageView lastQuestionImageView;
	
	/**
	 * Id of the question on screen, sent with every answer and back-button callback; it stays 0
	 * until setQuestion is called.
	 */
	private int currentQuestionId = 0;
	
	private NewTestFourActivity.QuestionCallback questionCallback;

	public TestFourLineView(Context context,NewTestFourActivity.QuestionCallback questionCallback) {
		super(context);
		
		this.context = context;
		this.questionCallback = questionCallback;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Returning from the catch skips init and leaves every view field null. setQuestion and
		// setSelect check for this; setAllNoSelect and setLastQuestionViewVisible must then not be
		// called.
		try{
			addView(inflater.inflate(R.layout.test_four_line, null),new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}catch(OutOfMemoryError error){
			this.questionCallback.onOutOfMemory();
			return;
		}
		
		init();
	}
	
	private void init(){
	
		initViews();
	}
	

	private void initViews(){
		questionImageView = (ImageView)findViewById(R.id.iv_question);
		answerOneImageView = (ImageView)findViewById(R.id.iv_question_one);
		answerTwoImageView = (ImageView)findViewById(R.id.iv_question_two);
		answerThreeImageView = (ImageView)findViewById(R.id.iv_question_three);
		answerFourImageView = (ImageView)findViewById(R.id.iv_question_four);
		lastQuestionImageView = (ImageView)findViewById(R.id.iv_last_question);
		
		// An empty listener makes the root clickable, so taps on empty areas are consumed here and
		// do nothing.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		answerOneImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing all four answers first keeps at most one selected after the tap.
				setAllNoSelect();
				answerOneImageView.setSelected(true);
				questionCallback.onSelectQuestion(currentQuestionId, 0);
			}
		});
		
		answerTwoImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllNoSelect();
				answerTwoImageView.setSelected(true);
				questionCallback.onSelectQuestion(currentQuestionId, 1);
			}
		});
		
		answerThreeImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllNoSelect();
				answerThreeImageView.setSelected(true);
				questionCallback.onSelectQuestion(currentQuestionId, 2);
			}
		});
		
		answerFourImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllNoSelect();
				answerFourImageView.setSelected(true);
				questionCallback.onSelectQuestion(currentQuestionId, 3);
			}
		});
		
		lastQuestionImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				questionCallback.lastQuestions(currentQuestionId);
			}
		});
	}

	/**
	 * mainQuestionsId needs at least five entries: index 0 is the question image and 1 to 4 are
	 * the answers, and fewer entries throw ArrayIndexOutOfBoundsException. The id is stored before
	 * the null check, so it is kept even when the views failed to inflate. Selection state is not
	 * reset here.
	 */
	public void setQuestion(int[] mainQuestionsId,int currentQuestionId){	
		this.currentQuestionId = currentQuestionId;
		if(questionImageView == null) {
			return;
		}
		
		questionImageView.setImageResource(mainQuestionsId[0]);
		answerOneImageView.setImageResource(mainQuestionsId[1]);
		answerTwoImageView.setImageResource(mainQuestionsId[2]);
		answerThreeImageView.setImageResource(mainQuestionsId[3]);
		answerFourImageView.setImageResource(mainQuestionsId[4]);

	}
	
	public void setAllNoSelect(){
		answerOneImageView.setSelected(false);
		answerTwoImageView.setSelected(false);
		answerThreeImageView.setSelected(false);
		answerFourImageView.setSelected(false);	
	}
	
	/**
	 * Marks one answer without clearing the others, so call setAllNoSelect first to keep a single
	 * selection. For example, setSelect(2) marks the third image, and values outside 0 to 3 change
	 * nothing.
	 */
	public void setSelect(int select){
		if(answerOneImageView == null) {
			return;
		}
		switch(select) {
		case 0:
			answerOneImageView.setSelected(true);
			break;
		case 1:
			answerTwoImageView.setSelected(true);
			break;
		case 2:
			answerThreeImageView.setSelected(true);
			break;
		case 3:
			answerFourImageView.setSelected(true);
			break;
			
		}
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setLastQuestionViewVisible(int isVisisble){
		lastQuestionImageView.setVisibility(isVisisble);
	}

}
