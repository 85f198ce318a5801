/*
 * Finishes itself inside `onCreate`, so starting it shows no content of its own.
 */
package com.melrerex.base.activity;

import android.app.Activity;
import android.os.Bundle;

public class FixKeyboardActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
