/*
 * Drives DZTemplate under Robolectric against a ConfigServer whose JSON each test sets, and checks
 * the ad settings, update prompts, quit dialog, page openers, shares and storage paths that the
 * XYAdManagerAndroid bridge reaches. A test launches the activity and waits in awaitConfig until
 * the fetched answer is stored in CMainApp.mStats. It then idles the main looper by exact amounts
 * so that delayed steps can be caught at the moment they fire. A fetched config only shows its
 * effects on a later launch, so most tests launch twice. Clearing DZTemplate.mHandler plays a
 * fresh process, and setUp also clears the static push count and interstitial record so that tests
 * don't see each other's calls.
 */
package com.welviro.template;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsoft.core.common.CUtility;
import com.samsoft.facade.AdInterstitial;
import com.samsoft.facade.AdLayout;
import com.samsoft.facade.AdPusher;
import com.samsoft.facade.CMainApp;
import com.welviro.guess_cy.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.NativeGame;
import stubs.server.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class DZTemplateTest {
	/**
	 * A new server for each test, built with port 0; its requests list holds the parameters of
	 * each config request it received.
	 */
	private ConfigServer server;

	@Before
	public void setUp() throws Exception {
		server = new ConfigServer(0);
		// This must be set before any launch, so that the activity's config request reaches this
		// test's server.
		System.setProperty(CMainApp.CONFIG_URL, server.url());
		// Mounted storage makes external storage the place for shares and for the writeable path;
		// the last test removes it to reach the fallback.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DZTemplate.mHandler = null; // a new process
		AdPusher.mPushCount = 0;
		AdInterstitial.sharedInstance().mShows.clear();
	}

	@After
	public void tearDown() throws InterruptedException {
		server.stop();
		Thread.sleep(100); // answers still on their way land in this test
		// Idling here runs those answers' callbacks now, instead of during the next test's first
		// launch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DZTemplate launch() {
		// setup() runs onCreate, onStart and onResume, so the activity is resumed and its views
		// exist when this returns.
		return Robolectric.buildActivity(DZTemplate.class).setup().get();
	}

	private static void idle(long ms) {
		// Runs the main-looper tasks that fall due within ms of the shadow clock, so delayed posts
		// such as the loading hide or the 300 ms update delay fire at exact moments.
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
	}

	private static void awaitConfig() throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps, about 10 s in all, until the stored ad
		// response is non-empty; idling in each round lets the callbacks posted to the main looper
		// run. It returns quietly on timeout, so a missing answer shows up as a later failing
		// assert.
		for (int i = 0; i < 1000 && CMainApp.mStats.getValueStr("K_RESP_CONTENT_ADS", "").isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The two tips are URL-encoded in GBK, so the asserts that compare them with plain text also
	 * check the decoding. un_delayed 300 is why the update link opens between idle(299) and
	 * idle(1), and the two empty interstitial nodes give AdInterstitial.mNodes a size of 2.
	 */
	private static String config(int unCode) throws Exception {
		return "{\"enable_game_page_adview\":true,\"adview_tips\":\"" + URLEncoder.encode("今日推荐", "GBK")
				+ "\",\"adview_nodes\":[{\"ad_id\":\"a1\"}],\"ad_push_nodes\":[{\"ad_param1\":\"p1\"}],"
				+ "\"ad_interstitial_nodes\":[{},{}],\"update_node\":{\"un_code\":" + unCode + ",\"un_version\":2,\"un_delayed\":300,"
				+ "\"un_tips\":\"" + URLEncoder.encode("有新版本", "GBK") + "\",\"un_link\":\"http://127.0.0.1/new.apk\"}}";
	}

	private static AlertDialog prompt() {
		// The newest alert dialog must carry the decoded update tips, which proves it is the
		// update prompt and not some other dialog.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本", shadowOf(dlg).getMessage().toString());
		return dlg;
	}

	@Test
	public void launchRequestsConfigAndAppliesTheCachedOneNextLaunch() throws Exception {
		Context app = CMainApp.getAppContext();
		// The SIM operator set here comes back as the iprefix request parameter.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		server.setConfig(config(1));
		// Taken before the launch, so the loading-page deadline is measured from the start of the
		// launch.
		long t0 = SystemClock.uptimeMillis();
		DZTemplate act = launch();
		assertEquals(View.VISIBLE, act.findViewById(R.id.dz_loading_page).getVisibility());
		awaitConfig();
		// The request has exactly these four parameters, and ipackage is the app's package name.
		assertEquals(Map.of("id", "1001", "iprefix", "46000", "ipackage", "com.welviro.guess_cy", "iversion", "1"),
				server.requests.get(0));
		// The launch that fetched the config shows no update prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// This advances to 5999 ms after launch start and the page is still up; 100 ms more hides
		// it, so it goes somewhere between 5999 and 6099 ms.
		idle(t0 + 5999 - SystemClock.uptimeMillis());
		assertEquals(View.VISIBLE, act.findViewById(R.id.dz_loading_page).getVisibility());
		idle(100);
		assertEquals(View.GONE, act.findViewById(R.id.dz_loading_page).getVisibility());

		// On this second launch in the same process the cached config is applied, and
		// gotoHideLoading hides the page without the 6 s wait once the looper runs.
		act = launch();
		DZTemplate.gotoHideLoading();
		idle(0);
		assertEquals(View.GONE, act.findViewById(R.id.dz_loading_page).getVisibility());
		assertEquals("今日推荐", ((TextView) act.findViewById(R.id.adview_tips)).getText().toString());
		assertEquals("a1", AdLayout.mNodes.get(0).ad_id);
		assertEquals("p1", AdPusher.mNodes.get(0).ad_param1);
		assertEquals(2, AdInterstitial.mNodes.size());
		// Accepting a prompt with un_code 1 opens the link only after un_delayed: nothing at 299
		// ms, the intent at 300 ms, and the activity keeps running.
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(299);
		assertNull(shadowOf(act).getNextStartedActivity());
		idle(1);
		assertEquals("http://127.0.0.1/new.apk", shadowOf(act).getNextStartedActivity().getDataString());
		assertFalse(act.isFinishing());
	}

	@Test
	public void forcedUpdateIsKeptAndBlocksTheNextLaunches() throws Exception {
		// un_code 2 makes the update forced.
		server.setConfig(config(2));
		launch();
		awaitConfig();
		// This second launch applies the cached config, which stores the forced version 2 in
		// mStats.
		launch();
		assertEquals(2, CMainApp.mStats.getValueInt("K_FORCE_UN_VERSION", 0));
		// After a fresh process, the stored version blocks the launch with a prompt that can't be
		// cancelled.
		DZTemplate.mHandler = null;
		DZTemplate act = launch();
		assertFalse(shadowOf(prompt()).isCancelable());
		// Declining finishes the activity, and AdPusher counts exactly one push.
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(act.isFinishing());
		assertEquals(1, AdPusher.mPushCount);

		// Without a reset of mHandler the stored forced update still prompts; accepting opens the
		// link after 300 ms and finishes the activity as well.
		act = launch();
		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(299);
		assertFalse(act.isFinishing());
		idle(1);
		assertEquals("http://127.0.0.1/new.apk", shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void adViewFollowsTheSettingsAndInterstitialCallsReachTheAdService() throws Exception {
		// A config with only the flag, so no tips or nodes are set.
		server.setConfig("{\"enable_game_page_adview\":true}");
		DZTemplate act = launch();
		awaitConfig();
		View ad = act.findViewById(R.id.ad_container);
		// showAD(0) drives the banner container: shown, then hidden as INVISIBLE rather than GONE.
		XYAdManagerAndroid.showAD(0);
		idle(0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		XYAdManagerAndroid.hideAD();
		idle(0);
		assertEquals(View.INVISIBLE, ad.getVisibility());
		// With the ksicaever stat set, showAD(0) no longer shows the banner.
		CMainApp.mStats.setValueBool("ksicaever", true);
		XYAdManagerAndroid.showAD(0);
		idle(0);
		assertEquals(View.INVISIBLE, ad.getVisibility());

		// initAD hides the loading page, and showAD(1) and showAD(2) reach AdInterstitial, which
		// records two entries: 1 and an empty one.
		XYAdManagerAndroid.initAD();
		XYAdManagerAndroid.showAD(1);
		XYAdManagerAndroid.showAD(2);
		idle(0);
		assertEquals(View.GONE, act.findViewById(R.id.dz_loading_page).getVisibility());
		assertEquals("[1, ]", AdInterstitial.sharedInstance().mShows.toString());
	}

	@Test
	public void tryQuitAsksAtMostOnceASecondAndExitsOnConfirm() throws Exception {
		DZTemplate act = launch();
		// Two calls in a row open only one dialog, because the second falls inside the one-second
		// window.
		XYAdManagerAndroid.tryQuit();
		XYAdManagerAndroid.tryQuit();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(dlg).getMessage().toString());
		// Declining leaves the game running.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(act.isFinishing());

		// Waits out the one-second window so the next tryQuit asks again.
		Thread.sleep(1000);
		CMainApp.mStats.setValueInt("K_FORCE_UN_VERSION", 2); // a launch blocked by a forced update
		DZTemplate.mHandler = null;
		// A fresh-process launch with a stored forced version; quitting from it still works.
		act = launch();
		XYAdManagerAndroid.tryQuit();
		// Confirming finishes the activity, kills the app's process and makes exactly one AdPusher
		// push.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(act.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(1, AdPusher.mPushCount);
	}

	@Test
	public void bridgeOpensPagesAndTheWebDialog() {
		DZTemplate act = launch();
		// Each opener starts a view intent once the looper runs: rating goes to the market URI for
		// the app package, and the other two go to fixed web addresses.
		XYAdManagerAndroid.showRate();
		idle(0);
		assertEquals("market://details?id=com.welviro.guess_cy", shadowOf(act).getNextStartedActivity().getDataString());
		XYAdManagerAndroid.goWandoujia();
		idle(0);
		assertEquals("http://m.wandoujia.com/", shadowOf(act).getNextStartedActivity().getDataString());
		XYAdManagerAndroid.showDown();
		idle(0);
		assertTrue(shadowOf(act).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));

		// showWeb opens its dialog at once, with no idle needed, and loads the given URL in the
		// wv_entry WebView.
		XYAdManagerAndroid.showWeb("http://127.0.0.1/news.html");
		Dialog dlg = ShadowDialog.getLatestDialog();
		WebView wv = dlg.findViewById(R.id.wv_entry);
		assertEquals("详情", ((TextView) dlg.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://127.0.0.1/news.html", shadowOf(wv).getLastLoadedUrl());
		// While the page can go back, the back button goes back in the WebView and leaves the
		// dialog open; only the close button dismisses it.
		shadowOf(wv).setCanGoBack(true);
		dlg.findViewById(R.id.btn_back).performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertTrue(dlg.isShowing());
		dlg.findViewById(R.id.btn_close).performClick();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void sharesCopyFilesAndTheWeixinBonusReachesTheEngine() throws Exception {
		DZTemplate act = launch();
		String ext = CUtility.getExternalStoragePath();
		String image = ext + "welviro/guess/dz_guess_ad.jpg";
		// The share copies the ad image to external storage and starts the share target for a
		// result.
		XYAdManagerAndroid.showWeixinShare();
		idle(0);
		assertTrue(new File(image).isFile());
		Intent share = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
		int before = NativeGame.total(1009);
		// A RESULT_OK answer to that request adds 100 to NativeGame's total for 1009.
		shadowOf(act).receiveResult(share, Activity.RESULT_OK, null);
		assertEquals(before + 100, NativeGame.total(1009));

		// helpAll copies the given image under a fixed name into the guess_cy folder and opens a
		// chooser.
		XYAdManagerAndroid.helpAll(image);
		assertTrue(new File(ext + "welviro/guess_cy/成语故事汇.jpg").isFile());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).getNextStartedActivity().getAction());

		// The toast comes only after 1500 ms: there is none at 1499 ms and the text appears at
		// 1500 ms.
		XYAdManagerAndroid.showShare(image);
		idle(1499);
		assertNull(ShadowToast.getTextOfLatestToast());
		idle(1);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

		// With storage mounted, the writeable path is a package folder on external storage; once
		// storage is removed it falls back to a .dir folder beside the app's files dir, which is
		// created if missing.
		assertEquals(ext + "welviro/guess/com.welviro.guess_cy/", XYAdManagerAndroid.getWriteablePath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File dir = new File(XYAdManagerAndroid.getWriteablePath());
		assertEquals(new File(act.getFilesDir().getParent(), ".dir"), dir);
		assertTrue(dir.isDirectory());

		// getMacAddress returns the MAC address of the connection info that WifiManager reports.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) act.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		assertEquals("02:11:22:33:44:55", XYAdManagerAndroid.getMacAddress());
	}
}
