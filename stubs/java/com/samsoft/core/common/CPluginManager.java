package com.samsoft.core.common;

import android.content.Context;

import com.samsoft.facade.CMainApp;

/** Stand-in for the framework's plug-in manager (com.samsoft): the main context is the application's. */
public class CPluginManager {
	private static final CPluginManager mInstance = new CPluginManager();

	public static CPluginManager getInstance() {
		return mInstance;
	}

	public Context getMainContext() {
		return CMainApp.getAppContext();
	}
}
