package com.brivarel.unit;

import android.app.Activity;
import android.os.Bundle;

import com.brivarel.R;

/**
 * The wait screen. Callers open it with startActivityForResult(intent, MSG_START_WAIT) while a
 * controller call runs and close it with finishActivity(MSG_START_WAIT).
 */
public class Waitmsg extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_msg);
	}
}
