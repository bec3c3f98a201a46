/*
 * Opens MainActivity once the splash screen reports it is done, then finishes itself.
 */
package com.ta2.sdk.unity;

import android.content.Intent;

import com.ta2.sdk.TSplashActivity;

public class SplashActivity extends TSplashActivity {
	
	@Override
	public void onSplashFinish() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

}
