/*
 * Stand-in for the Facebook Connect library's permission screen (a sign-in service, not rebuilt
 * here): it grants the permissions it is asked for and finishes with RESULT_OK.
 */
package com.codecarpet.fbconnect;

import android.app.Activity;
import android.os.Bundle;

public class FBPermissionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
