package com.melrerex.login;

import java.util.TimerTask;

import com.melrerex.erciyuan.R;

/**
 * The 60 s wait before the reset code can be sent again: the resend button counts down, then is
 * made clickable again.
 */
public class ResendCountdownTask extends TimerTask {

	private final LoginAndRegisterActivity activity;
	private int remaining = 60;

	public ResendCountdownTask(LoginAndRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		remaining--;
		final int seconds = remaining;
		if (seconds <= 0) {
			cancel();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (seconds <= 0) {
					activity.resendButton.setText("重新发送");
					activity.resendButton.setClickable(true);
					activity.resendButton.setBackgroundResource(R.drawable.white_button_blue_stroke_shape);
				} else {
					activity.resendButton.setText(String.format("重新发送(%1$s)", seconds));
				}
			}
		});
	}
}
