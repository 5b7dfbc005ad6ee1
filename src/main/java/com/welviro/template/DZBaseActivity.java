/*
 * Registers itself as CMainApp's current activity on create and again on every resume. After
 * returning from another activity, code that reads the current activity, such as
 * WXManager.regToWx, therefore gets this one.
 */
package com.welviro.template;

import android.app.Activity;
import android.os.Bundle;

import com.samsoft.facade.CMainApp;

/**
 * Base of the game activity. The engine's GL view is not rebuilt here: a plain Activity that
 * makes itself the framework's current activity, which DZCommon's dialogs and the bridge read.
 */
public class DZBaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMainApp.setCurActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CMainApp.setCurActivity(this);
	}
}
