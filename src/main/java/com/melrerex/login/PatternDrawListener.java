package com.melrerex.login;

import java.util.List;

/**
 * Passes what is drawn on the create screen's grid to that screen: the mini dots follow the
 * pattern, and the finished pattern goes to the screen's callback.
 */
public class PatternDrawListener implements LockPatternView.OnPatternListener {

	private final LockPatternCreatePasswordView createView;

	public PatternDrawListener(LockPatternCreatePasswordView createView) {
		this.createView = createView;
	}

	@Override
	public void onPatternStart() {
		createView.resetDots();
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		createView.showPatternDots(pattern);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		createView.showPatternDots(pattern);
		if (createView.callback != null) {
			createView.callback.onPatternDrawn(pattern);
		}
	}
}
