/*
 * Runs a six-question quiz in one FrameLayout, swapping in a fresh question view for each page and
 * a TestResultView at the end. The shared answers array holds the chosen index per question, or -1
 * until that question is answered. The anonymous QuestionCallback writes the array and moves
 * forward or back, and showQuestion reads it to re-mark an answer when the user returns to a page.
 * After the last answer, each index is turned into points and passed to the result view, along
 * with whether the test came from profile editing.
 */
package com.melrerex.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseActivity;
import com.melrerex.view.TestFourLineView;
import com.melrerex.view.TestFourView;

/**
 * The personality test after registration (and from profile editing, extra "isFromMyInfoEdit"):
 * one question a page, four answers each, shown by TestFourView / TestFourLineView. Each question
 * scores one attribute; after the last one the scores (zhai, meng, ran, fu, jian, ao) are shown
 * in a TestResultView.
 */
public class NewTestFourActivity extends BaseActivity {

	/** What the question views report. */
	public interface QuestionCallback {
		/**
		 * answer is the index of the chosen option and later indexes ANSWER_POINTS, so it must lie
		 * in 0 to 3.
		 */
		public void onSelectQuestion(int questionId, int answer);

		/**
		 * Asks for the page before questionId; on the first question nothing happens.
		 */
		public void lastQuestions(int questionId);

		/**
		 * Ends the whole test with a toast instead of showing a page.
		 */
		public void onOutOfMemory();
	}

	/** Per question: the question image, then the four answer images. */
	private static final int[][] QUESTIONS = {
			{ R.drawable.test_question_zhai, R.drawable.test_answer_one, R.drawable.test_answer_two,
					R.drawable.test_answer_three, R.drawable.test_answer_four },
			{ R.drawable.test_question_meng, R.drawable.test_answer_one, R.drawable.test_answer_two,
					R.drawable.test_answer_three, R.drawable.test_answer_four },
			{ R.drawable.test_question_ran, R.drawable.test_answer_one, R.drawable.test_answer_two,
					R.drawable.test_answer_three, R.drawable.test_answer_four },
			{ R.drawable.test_question_fu, R.drawable.test_answer_one, R.drawable.test_answer_two,
					R.drawable.test_answer_three, R.drawable.test_answer_four },
			{ R.drawable.test_question_jian, R.drawable.test_answer_one, R.drawable.test_answer_two,
					R.drawable.test_answer_three, R.drawable.test_answer_four },
			{ R.drawable.test_question_ao, R.drawable.test_answer_one, R.drawable.test_answer_two,
					R.drawable.test_answer_three, R.drawable.test_answer_four } };

	/** Points of the four answers; 18 is the full score CircleResultImageView draws. */
	private static final int[] ANSWER_POINTS = { 0, 6, 12, 18 };

	private FrameLayout containerLayout;
	/**
	 * One slot per question, in QUESTIONS order. onCreate fills it with -1 to mean unanswered,
	 * which showQuestion checks before re-marking a choice.
	 */
	private int[] answers = new int[QUESTIONS.length];
	private boolean isFromMyInfoEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_test_four_view);
		isFromMyInfoEdit = getIntent().getBooleanExtra("isFromMyInfoEdit", false);
		containerLayout = (FrameLayout) findViewById(R.id.fl_test_container);
		for (int i = 0; i < answers.length; i++) {
			answers[i] = -1;
		}
		showQuestion(0);
	}

	private void showQuestion(int questionId) {
		// questionId is zero-based, so the first page reads (1/6) and the last (6/6).
		setTitleText("测测你的二次元属性(" + (questionId + 1) + "/" + QUESTIONS.length + ")");
		containerLayout.removeAllViews();
		View questionView;
		// Even ids use TestFourView and odd ids use TestFourLineView, so pages 1, 3, 5 share one
		// layout and pages 2, 4, 6 the other. Both views get the same question row and the same
		// callback.
		if (questionId % 2 == 0) {
			TestFourView testFourView = new TestFourView(this, questionCallback);
			testFourView.setQuestion(QUESTIONS[questionId], questionId);
			if (answers[questionId] >= 0) {
				testFourView.setSelect(answers[questionId]);
			}
			questionView = testFourView;
		} else {
			TestFourLineView testFourLineView = new TestFourLineView(this, questionCallback);
			testFourLineView.setQuestion(QUESTIONS[questionId], questionId);
			if (answers[questionId] >= 0) {
				testFourLineView.setSelect(answers[questionId]);
			}
			questionView = testFourLineView;
		}
		containerLayout.addView(questionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Reached only from the last question's answer, and moving forward needs an answer on each
	 * page, so every slot is 0 to 3 here. For example, answers {3, 0, 1, 2, 3, 0} give scores {18,
	 * 0, 6, 12, 18, 0}.
	 */
	private void showResult() {
		int[] scores = new int[QUESTIONS.length];
		for (int i = 0; i < QUESTIONS.length; i++) {
			scores[i] = ANSWER_POINTS[answers[i]];
		}
		setTitleText("测试结果");
		TestResultView testResultView = new TestResultView(this);
		testResultView.setFromMyInfoEdit(isFromMyInfoEdit);
		testResultView.setScore(scores);
		containerLayout.removeAllViews();
		containerLayout.addView(testResultView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private QuestionCallback questionCallback = new QuestionCallback() {

		@Override
		public void onSelectQuestion(int questionId, int answer) {
			answers[questionId] = answer;
			// With six questions, answering questionId 5 goes to the result instead of a seventh
			// page.
			if (questionId + 1 < QUESTIONS.length) {
				showQuestion(questionId + 1);
			} else {
				showResult();
			}
		}

		@Override
		public void lastQuestions(int questionId) {
			if (questionId > 0) {
				showQuestion(questionId - 1);
			}
		}

		@Override
		public void onOutOfMemory() {
			Toast.makeText(NewTestFourActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
			finish();
		}
	};
}
