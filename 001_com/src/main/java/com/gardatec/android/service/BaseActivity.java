package com.gardatec.android.service;

import android.app.Activity;
import android.content.Context;

/**
 * 插件页面的基类，context 即页面本身
 */
public class BaseActivity extends Activity {

	protected Context context = this;

}
