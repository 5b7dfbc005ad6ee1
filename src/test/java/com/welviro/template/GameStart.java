/*
 * Runs the game start once so its output can be read: it serves a config with tips and an update
 * of version 9, launches DZTemplate twice, and prints the visible text of each screen plus any
 * dialog still showing.
 */
package com.welviro.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsoft.facade.CMainApp;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ConfigServer;

/**
 * The start (`mvn -Pstart test`), not a test: starts the remote-config stand-in and launches
 * DZTemplate as the host does (onCreate, onStart, onResume), twice, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() throws Exception {
		ConfigServer server = new ConfigServer(0);
		server.setConfig("{\"enable_game_page_adview\":true,\"adview_tips\":\"" + URLEncoder.encode("今日推荐", "GBK")
				+ "\",\"update_node\":{\"un_code\":1,\"un_version\":9,\"un_tips\":\"" + URLEncoder.encode("有新版本", "GBK") + "\"}}");
		System.setProperty(CMainApp.CONFIG_URL, server.url());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = CMainApp.getAppContext();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");

		Activity act = Robolectric.buildActivity(DZTemplate.class).setup().get();
		print("first launch", act);
		// Waits up to 500 rounds of 10 ms, about 5 s, for the answer to be stored, running posted
		// callbacks in each round; it carries on even if no answer came.
		for (int i = 0; i < 500 && CMainApp.mStats.getValueStr("K_RESP_CONTENT_ADS", "").isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("config request params: " + server.requests);
		// initAD hides the loading page, so the next print shows the game screen.
		XYAdManagerAndroid.initAD();
		shadowOf(Looper.getMainLooper()).idle();
		print("after initAD", act);

		// In the same process this launch applies the cached config, so the tips text and the
		// update prompt appear here.
		act = Robolectric.buildActivity(DZTemplate.class).setup().get();
		XYAdManagerAndroid.showAD(0);
		shadowOf(Looper.getMainLooper()).idle();
		print("second launch (cached config applied), showAD(0)", act);
		server.stop();
	}

	private static void print(String when, Activity act) {
		System.out.println("== " + when + ": screen shows");
		print(act.getWindow().getDecorView(), "  ");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is still on screen gets printed.
		if (dlg != null && dlg.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dlg).getMessage());
		}
	}

	private static void print(View v, String indent) {
		// A view that isn't visible is skipped together with all its children; buttons are printed
		// too, since they are TextViews.
		if (v.getVisibility() != View.VISIBLE) {
		} else if (v instanceof TextView) {
			System.out.println(indent + "\"" + ((TextView) v).getText() + "\"");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
