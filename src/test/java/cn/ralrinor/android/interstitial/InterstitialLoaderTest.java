/*
 * Robolectric tests that drive InterstitialLoader against a local AdServer whose base URL goes out
 * through the AdManager.SERVER system property. Each test registers ads with putAd(type, size,
 * json) and files with putFile, runs loader calls, idles the main looper where results are posted,
 * then checks listener events, started intents, the views AdSpotActivity builds and the server's
 * hit counts. The listener and the static webView are reset for every test so earlier runs do not
 * leak into the checks.
 */
package cn.ralrinor.android.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.ralrinor.android.AdListener;
import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.BorderType;
import cn.ralrinor.android.InterstitialAd;
import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.util.AdManager;
import cn.ralrinor.android.util.AdUtils;
import cn.ralrinor.android.util.BitmapCache;
import cn.ralrinor.android.util.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AdServer;

/** The ad SDK's jobs against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialLoaderTest {

	/**
	 * Robolectric's application; its shadow records every activity start for
	 * getNextStartedActivity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Listener callbacks in order, as "success" or "fail <code>", compared as list strings such as
	 * "[fail 2, success]".
	 */
	private final List<String> events = new ArrayList<String>();
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = new AdServer(0);
		// Loaders find the server through this property; tearDown clears it again after stopping
		// the server.
		System.setProperty(AdManager.SERVER, server.url(""));
		InterstitialAd.adListener = new AdListener() {
			public void onReceiveSuccess() {
				events.add("success");
			}

			public void onReceiveFail(int code) {
				events.add("fail " + code);
			}
		};
		// webView is static, so it is cleared here to keep one test's WebView out of the next
		// test's checks.
		InterstitialLoader.webView = null;
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(AdManager.SERVER);
	}

	/**
	 * Uploads an 8 by 8 PNG and returns the URL putFile gives for it, for use in picture, image or
	 * icon fields.
	 */
	private String png(String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return server.putFile(name, out.toByteArray());
	}

	/**
	 * Every entry holds the same small HTML text, and names are written as given, including ones
	 * with "..".
	 */
	private String zip(String name, String... entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write("<html>ad</html>".getBytes());
			}
		}
		return server.putFile(name, out.toByteArray());
	}

	/**
	 * Base ad JSON with id, title, description and spotMode "1"; more is added as extra fields, so
	 * ad("\"url\":\"x\"") ends in ,"url":"x"}.
	 */
	private String ad(String more) {
		return "{\"id\":\"7\",\"title\":\"成语\",\"description\":\"猜\",\"spotMode\":\"1\"," + more + "}";
	}

	/**
	 * Registers a type-4 320S250 picture ad that links to "go", loads it, requests a 300 by 250
	 * spot, and returns the intent that the spot request started.
	 */
	private Intent loadPictureAdAndShowSpot() throws Exception {
		server.putAd(4, "320S250", ad("\"picture\":\"" + png("p.png") + "\",\"url\":\"" + server.url("go") + "\""));
		new InterstitialLoader(app).loadLargeAd(0, 0);
		new InterstitialLoader(app).showSpotAd(200, 150, 300, 250, BorderType.ROUND, 0);
		return shadowOf(app).getNextStartedActivity();
	}

	private static void setUpdateChecked() throws Exception {
		// Sets the private static updateChecked field to true by reflection before each check that
		// must reach the server.
		Field f = InterstitialLoader.class.getDeclaredField("updateChecked");
		f.setAccessible(true);
		f.set(null, true);
	}

	@Test
	public void checkUpdateShowsDialogOncePerProcess() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// needUpdate "0", an empty downUrl and an empty object must each show no dialog.
		for (String json : new String[] { "{\"needUpdate\":\"0\",\"downUrl\":\"u\"}",
				"{\"needUpdate\":\"1\",\"downUrl\":\"\"}", "{}" }) {
			setUpdateChecked();
			server.setUpdate(json);
			new InterstitialLoader(activity).checkUpdate();
			assertNull(json, ShadowAlertDialog.getLatestAlertDialog());
		}
		setUpdateChecked();
		server.setUpdate("{\"needUpdate\":\"1\",\"downUrl\":\"" + server.url("new.apk") + "\",\"updateWord\":\"新版\"}");
		new InterstitialLoader(activity).checkUpdate();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is the reply's updateWord.
		assertEquals("新版", shadowOf(dialog).getMessage());
		// The negative button starts an activity for the download URL; idling the looper lets the
		// posted start run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.url("new.apk"), shadowOf(app).getNextStartedActivity().getDataString());
		// This check runs without setting the field again, so no new dialog may appear and the
		// latest stays the same one.
		new InterstitialLoader(activity).checkUpdate();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		dialog.show();
		// The neutral button only closes the dialog and starts nothing.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loadedAdIsSavedAndShownInSpot() throws Exception {
		Intent intent = loadPictureAdAndShowSpot();
		shadowOf(Looper.getMainLooper()).idle();
		// One load gives exactly one success, and the static webView has already loaded the ad's
		// "go" URL.
		assertEquals("[success]", events.toString());
		assertEquals(server.url("go"), shadowOf(InterstitialLoader.webView).getLastLoadedUrl());
		assertEquals("INTERSTITIAL_AD", intent.getAction());
		assertEquals("成语", InterstitialLoader.currentAd.getTitle());
		// The border type travels as its enum name.
		assertEquals("ROUND", intent.getStringExtra("borderType"));

		AdSpotActivity activity = Robolectric.buildActivity(AdSpotActivity.class, intent).setup().get();
		ViewGroup root = activity.findViewById(android.R.id.content);
		// The spot layout is content view, then a wrapper, then a FrameLayout 300 wide, holding
		// the image at height 150 and a second child that closes the activity.
		FrameLayout frame = (FrameLayout) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertEquals(300, frame.getLayoutParams().width);
		ImageView image = (ImageView) frame.getChildAt(0);
		assertEquals(150, image.getLayoutParams().height);
		// Clicking the picture opens the ad's url.
		image.performClick();
		assertEquals(server.url("go"), shadowOf(app).getNextStartedActivity().getDataString());
		frame.getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noAdGivesFailTwoAndShowsNothing() throws Exception {
		new InterstitialLoader(app).loadLargeAd(0, 0);
		server.putAd(4, "320S250", "{\"title\":\"no id\",\"spotMode\":\"1\",\"url\":\"" + server.url("go") + "\"}");
		new InterstitialLoader(app).loadLargeAd(0, 0);
		new InterstitialLoader(app).showSpotAd(1, 1, 1, 1, BorderType.NONE, 0);
		new InterstitialLoader(app).showAd(InterstitialAd.adListener);
		assertEquals("[fail 2, fail 2, fail 2]", events.toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void showAdOpensScreenSizedAdFullScreen() throws Exception {
		server.putAd(4, "320S250", ad("\"url\":\"" + server.url("large") + "\""));
		new InterstitialLoader(app).loadLargeAd(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Type-2 ads are keyed by the screen size from display metrics, such as "320S470" for a
		// 320 by 470 screen.
		server.putAd(2, dm.widthPixels + "S" + dm.heightPixels, ad("\"image\":\"" + png("i.png") + "\""));
		// With no listener passed, only the started intent is checked.
		new InterstitialLoader(app).showAd(null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("SHOWAD", intent.getAction());
		AdSpotActivity activity = Robolectric.buildActivity(AdSpotActivity.class, intent).setup().get();
		FrameLayout frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// An image ad shows its picture plus a close button labeled 关闭.
		assertNotNull(((ImageView) frame.getChildAt(0)).getDrawable());
		assertEquals("关闭", ((Button) frame.getChildAt(1)).getText());

		// Replacing the type-2 ad with a url ad makes the next showAd use a WebView that loads
		// that url.
		server.putAd(2, dm.widthPixels + "S" + dm.heightPixels, ad("\"url\":\"" + server.url("page") + "\""));
		new InterstitialLoader(app).showAd(null);
		activity = Robolectric.buildActivity(AdSpotActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		frame = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server.url("page"), shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());

		// The spot still shows the type-4 ad loaded first, so showAd did not replace it.
		new InterstitialLoader(app).showSpotAd(200, 150, 300, 250, BorderType.NONE, 0);
		activity = Robolectric.buildActivity(AdSpotActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ViewGroup root = activity.findViewById(android.R.id.content);
		frame = (FrameLayout) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertEquals(server.url("large"), shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void bannerAndSizesFollowTheThreeArgumentConstructor() throws Exception {
		server.putAd(1, "300S60", ad("\"icon\":\"" + png("b.png") + "\""));
		server.putAd(4, "300S300", ad("\"url\":\"" + server.url("go") + "\""));
		final List<Message> got = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the original is recycled after
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		new InterstitialLoader(app).sendBannerAd(handler);
		new InterstitialLoader(app, 1, "300S60").sendBannerAd(handler);
		new InterstitialLoader(app, 0, "300S60").sendBannerAd(handler);
		new InterstitialLoader(app, 0, "300S300").loadLargeAd(0, 0);
		new InterstitialLoader(app, 1, "300S300").loadLargeAd(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(0, got.get(0).what);
		// The banner's bitmap is stored in the AdInfo under "icon_bm".
		assertNotNull(((AdInfo) got.get(0).obj).getBitmap("icon_bm"));
		assertEquals("[fail 2, success]", events.toString());
	}

	@Test
	public void imagesComeFromMemoryThenFileThenDownload() throws Exception {
		String url = png("p.png");
		// The same key is used by BitmapCache for memory and by FileManager for the saved file.
		String key = AdUtils.toCacheKey(url);
		server.putAd(4, "320S250", ad("\"picture\":\"" + url + "\""));
		InterstitialLoader loader = new InterstitialLoader(app);
		loader.loadLargeAd(0, 0);
		// A second load is served from memory, so the server still counts one download.
		loader.loadLargeAd(0, 0);
		assertEquals(1, server.hits("p.png"));
		BitmapCache.getInstance().remove(key);
		loader.loadLargeAd(0, 0);
		// With the memory entry gone, the saved file is used and there is still no new download.
		assertEquals(1, server.hits("p.png"));
		BitmapCache.getInstance().remove(key);
		assertTrue(FileManager.getFile(app, key).delete());
		loader.loadLargeAd(0, 0);
		// Only with both memory and file removed is the image downloaded again.
		assertEquals(2, server.hits("p.png"));
	}

	@Test
	public void zipAdIsUnzippedOnceAndSafely() throws Exception {
		String url = zip("ad.zip", "res/a.css", "web/index.html");
		server.putAd(4, "320S250", ad("\"url\":\"" + url + "\""));
		InterstitialLoader loader = new InterstitialLoader(app);
		loader.loadLargeAd(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		File html = new File(loader.findHtmlFiles(url)[0]);
		assertEquals("file://" + html, shadowOf(InterstitialLoader.webView).getLastLoadedUrl());
		Files.write(html.toPath(), "changed".getBytes());
		loader.loadLargeAd(0, 0);
		// Reloading neither downloads nor extracts again, so the overwritten file keeps "changed".
		assertEquals(1, server.hits("ad.zip"));
		assertEquals("changed", new String(Files.readAllBytes(html.toPath())));

		// An entry named "../escaped.html" would resolve outside the extraction folder.
		String evil = zip("evil.zip", "index.html", "../escaped.html");
		server.putAd(4, "320S250", ad("\"url\":\"" + evil + "\""));
		loader.loadLargeAd(0, 0);
		// The third event shows that the archive with the escaping entry fails with code 2, and
		// the next checks show that no file was written outside and no HTML list is kept for it.
		assertEquals("[success, success, fail 2]", events.toString());
		assertFalse(FileManager.getFile(app, "escaped.html").exists());
		assertNull(loader.findHtmlFiles(evil));
	}
}
