/*
 * Base for the app's screens: on create it keeps the application cast to WZApplication, and it
 * gives the top-bar hooks that TopNavigationBar calls, which do nothing unless a subclass
 * overrides them.
 */
package com.solrovia.studiog.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrovia.studiog.WZApplication;

public class BaseActivity extends Activity {

	protected WZApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (WZApplication) getApplication();
	}

	public Activity getActivity() {
		return this;
	}

	// There is no sign-in screen in this project to return to.
	public void startOver() {
		finish();
	}

	public void onTopLeftClick(View v) {
	}

	public void onTopRightClick(View v) {
	}
}
