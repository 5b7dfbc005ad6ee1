/*
 * Exercises the purchase SDK through Purchase against a BillingServer; setUp registers one item,
 * points RequestManager.SERVER at the server and gives the activity SIM and device IDs. Each SDK
 * call answers asynchronously through the shared listener, which pushes {code, info} pairs onto
 * results for result() to take. The SDK's dialogs live on its own thread, so await polls until a
 * dialog is on screen and onUi runs clicks on that dialog's thread. The Keys shadow catches the
 * key events that the numeric keyboard injects, and press replays them onto the code entry; this
 * is how pay() types the check code.
 */
package mm.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.input.InputManagerGlobal;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mm.purchasesdk.request.RequestManager;
import mm.purchasesdk.ui.LoadingDialog;
import mm.purchasesdk.ui.NumericKeyboard;
import mm.purchasesdk.ui.PaymentPopup;
import mm.purchasesdk.ui.ResultDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import stubs.server.BillingServer;

/** The purchase SDK from its public API against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseTest.Keys.class)
public class PurchaseTest {

	/** The platform's key injection: keeps the events the numeric keyboard sends. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class Keys extends ShadowInputManagerGlobal {
		/**
		 * Static, so the SDK-side injection and the test share it; setUp clears it, and each key
		 * press adds a down event and then an up event.
		 */
		static final BlockingQueue<KeyEvent> sent = new LinkedBlockingQueue<>();

		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			// Keeps the event instead of delivering it, so nothing reaches a view unless press
			// hands it over.
			return sent.add((KeyEvent) event);
		}
	}

	/** An app that ships no channel file. */
	public static class NoChannelActivity extends Activity {
		@Override
		public AssetManager getAssets() {
			return new AssetManager();
		}
	}

	private static final String PAYCODE = "30000001";
	/**
	 * A singleton, so settings such as the cache and timeout outlive a test; the tests that change
	 * them restore the defaults in finally.
	 */
	private final Purchase purchase = Purchase.getInstance();
	/**
	 * One entry per callback in arrival order; init results carry a null info.
	 */
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
	private BillingServer server;
	private Activity activity;

	private final OnPurchaseListener listener = new OnPurchaseListener() {
		public void onBeforeApply() {}
		public void onAfterApply() {}
		public void onBeforeDownload() {}
		public void onAfterDownload() {}
		public void onInitFinish(int code) { results.add(new Object[] {code, null}); }
		public void onBillingFinish(int code, HashMap info) { results.add(new Object[] {code, info}); }
		public void onQueryFinish(int code, HashMap info) { results.add(new Object[] {code, info}); }
	};

	@Before
	public void setUp() throws Exception {
		server = new BillingServer(0);
		server.putItem(PAYCODE, "金币", "2.00");
		// Set before setAppInfo and init, so every SDK request reaches this server.
		System.setProperty(RequestManager.SERVER, server.url());
		Keys.sent.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		purchase.setAppInfo("300000000001", "0123456789ABCDEF");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Object[] result() throws InterruptedException {
		// Waits up to 10 s for the SDK's response thread; a missing callback fails here instead of
		// hanging the test.
		Object[] r = results.poll(10, TimeUnit.SECONDS);
		assertNotNull("no callback", r);
		return r;
	}

	private int code(Runnable call) throws InterruptedException {
		// Assumes the call makes exactly one callback; any extra callback would stay in results
		// for the next result().
		call.run();
		return (Integer) result()[0];
	}

	@Test
	public void setAppInfoRefusesBlankIdOrKey() {
		// A whitespace-only id and a null key are both refused.
		for (String[] info : new String[][] {{" ", "key"}, {"id", null}}) {
			try {
				purchase.setAppInfo(info[0], info[1]);
				// fail() throws AssertionError, which catch (Exception) does not catch, so a
				// missing exception still fails the test.
				fail();
			} catch (Exception e) {
				assertEquals("invalid app parameter, pls check it", e.getMessage());
			}
		}
	}

	@Test
	public void initAnswers100AndGivesTheVersion() throws Exception {
		assertEquals(100, code(() -> purchase.init(activity, listener)));
		assertEquals("1.0.0", purchase.getSDKVersion(activity));
	}

	@Test
	public void initFailsWithoutNetworkOrChannelFile() throws Exception {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(110, code(() -> purchase.init(activity, listener)));

		// initialized is static in PurchaseInternal and outlives init calls; clearing it lets the
		// next init start over.
		Field initialized = PurchaseInternal.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		// This activity's AssetManager holds no channel file, which init reports as 200.
		Activity bare = Robolectric.buildActivity(NoChannelActivity.class).setup().get();
		assertEquals(200, code(() -> purchase.init(bare, listener)));
	}

	@Test
	public void setTimeoutBoundsTheWaitForTheServer() throws Exception {
		// A backlog of 1 lets a connection queue up, but nothing ever accepts or answers it, so
		// the wait can only end by timeout; with setTimeout(5000, 200), init reports 115 well
		// inside result()'s 10 s.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty(RequestManager.SERVER, "http://127.0.0.1:" + silent.getLocalPort());
			purchase.setTimeout(5000, 200);
			assertEquals(115, code(() -> purchase.init(activity, listener)));
		} finally {
			// Restores 30000 for both values, since the singleton keeps the setting for later
			// tests.
			purchase.setTimeout(30000, 30000);
		}
	}

	@Test
	public void queryIsNotOrderedUntilPaid() throws Exception {
		assertEquals(122, code(() -> purchase.query(activity, PAYCODE, listener)));
		assertEquals("该计费点未订购", Purchase.getReason(122));
		// Marks the item paid with 30 days left, the value an order reads back as LEFTDAY.
		server.markPaid(PAYCODE, 30);
		purchase.query(activity, PAYCODE, listener);
		Object[] r = result();
		assertEquals(101, r[0]);
		HashMap info = (HashMap) r[1];
		assertEquals(PAYCODE, info.get(OnPurchaseListener.PAYCODE));
		assertNotNull(info.get(OnPurchaseListener.ORDERID));
		assertNotNull(info.get(OnPurchaseListener.TRADEID));
	}

	@Test
	public void cacheAnswersQueriesUntilCleared() throws Exception {
		// The cache lives in the singleton, so finally switches it off again.
		purchase.enableCache(true);
		try {
			server.markPaid(PAYCODE, 30);
			assertEquals(101, code(() -> purchase.query(activity, PAYCODE, listener)));
			// The server forgets the payment, yet the cached 101 still answers; after clearCache
			// the query reaches the server and gets 122.
			server.reset();
			assertEquals(101, code(() -> purchase.query(activity, PAYCODE, listener)));
			purchase.clearCache(activity);
			assertEquals(122, code(() -> purchase.query(activity, PAYCODE, listener)));
		} finally {
			purchase.enableCache(false);
		}
	}

	@Test
	public void paidOrderGives102WithTheOrder() throws Exception {
		server.markPaid(PAYCODE, 30);
		// A count of 3 at 2.00 each means the popup must show 6.00 as the price, and the returned
		// trade id must equal the one in the callback.
		String tradeId = purchase.order(activity, PAYCODE, 3, listener);
		// The loading dialog is the first dialog shown, before the payment popup.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
		assertTrue(views(await(PaymentPopup.class).getWindow().getDecorView(), TextView.class, new ArrayList<>())
				.stream().anyMatch(t -> t.getText().toString().equals("价格：6.00元")));
		Object[] r = pay();
		assertEquals(102, r[0]);
		HashMap info = (HashMap) r[1];
		assertEquals(tradeId, info.get(OnPurchaseListener.TRADEID));
		assertEquals(PAYCODE, info.get(OnPurchaseListener.PAYCODE));
		assertEquals("30", info.get(OnPurchaseListener.LEFTDAY));
		assertNotNull(info.get(OnPurchaseListener.ORDERID));
	}

	@Test
	public void unpaidOrderFails() throws Exception {
		// The overload without a count; the server has no payment, so confirming gives 123.
		purchase.order(activity, PAYCODE, listener);
		assertEquals(123, pay()[0]);
	}

	@Test
	public void cancelEndsTheOrderAndASecondRequestMeanwhileIsRefused() throws Exception {
		purchase.order(activity, PAYCODE, listener);
		PaymentPopup popup = await(PaymentPopup.class);
		try {
			// While the popup is up, the SDK refuses a second request at once by throwing, with no
			// callback.
			purchase.query(activity, PAYCODE, listener);
			fail();
		} catch (Exception e) {
			assertEquals("Another request is processing", e.getMessage());
		}
		// Cancelling reports 403, after which the SDK accepts requests again; the query gives 122
		// because nothing was paid.
		onUi(popup, find(popup.getWindow().getDecorView(), "取消")::performClick);
		assertEquals(403, result()[0]);
		assertEquals(122, code(() -> purchase.query(activity, PAYCODE, listener)));
	}

	@Test
	public void keyboardHasTenDigitsDeleteClearAndHide() throws Exception {
		View host = new View(activity);
		// Starts as GONE so the test can show that the keyboard's hide key makes the host visible
		// again.
		host.setVisibility(View.GONE);
		new NumericKeyboard(host, true).showKeyboard(activity.getWindow().getDecorView());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<Button> keys = views(popup.getContentView(), Button.class, new ArrayList<>());
		StringBuilder digits = new StringBuilder();
		for (Button key : keys) {
			// Digit keys carry tag 0, and their texts, once sorted, must contain each digit
			// exactly once.
			digits.append(key.getTag().equals(0) ? key.getText() : "");
		}
		char[] sorted = digits.toString().toCharArray();
		java.util.Arrays.sort(sorted);
		assertEquals("0123456789", new String(sorted));
		// Ten digits plus delete and hide make 12 keys.
		assertEquals(12, keys.size());

		find(popup.getContentView(), "7").performClick();
		assertEquals(KeyEvent.KEYCODE_7, sentKey());
		// views lists depth-first, so in this layout index 3 is the delete key and index 11 the
		// hide key; pay() finds delete by its tag 1 instead.
		Button delete = keys.get(3);
		delete.performClick();
		assertEquals(KeyEvent.KEYCODE_DEL, sentKey());
		// A long press sends CLEAR instead of DEL.
		delete.performLongClick();
		assertEquals(KeyEvent.KEYCODE_CLEAR, sentKey());
		keys.get(11).performClick();
		assertFalse(popup.isShowing());
		assertEquals(View.VISIBLE, host.getVisibility());
	}

	/** The key a keyboard press sent (down, then up). */
	private static int sentKey() throws InterruptedException {
		// Drops the down event, and the up event's key code is returned; if no up event arrives,
		// poll returns null and the call fails with a NullPointerException.
		Keys.sent.poll(5, TimeUnit.SECONDS);
		return Keys.sent.poll(5, TimeUnit.SECONDS).getKeyCode();
	}

	/** Types the shown check code on the keyboard, confirms, and closes the result dialog. */
	private Object[] pay() throws Exception {
		PaymentPopup popup = await(PaymentPopup.class);
		View root = popup.getWindow().getDecorView();
		EditText entry = views(root, EditText.class, new ArrayList<>()).get(0);
		String checkCode = null;
		for (TextView text : views(root, TextView.class, new ArrayList<>())) {
			String s = text.getText().toString();
			// The check code follows a four-character prefix in a label; if several labels have
			// that prefix, the last one wins.
			checkCode = s.startsWith("验证码：") ? s.substring(4) : checkCode;
		}
		// Clicking the entry opens the numeric keyboard as the newest popup window.
		onUi(popup, entry::performClick);
		View keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View delete = views(keyboard, Button.class, new ArrayList<>()).stream().filter(b -> b.getTag().equals(1)).findFirst().get();
		// Types a 0 and clears it with a long press on delete, so the entry is known to be empty
		// before the code goes in.
		press(popup, entry, find(keyboard, "0")::performClick);
		press(popup, entry, delete::performLongClick);
		assertEquals("", entry.getText().toString());
		for (char digit : checkCode.toCharArray()) {
			press(popup, entry, find(keyboard, String.valueOf(digit))::performClick);
		}
		assertEquals(checkCode, entry.getText().toString());
		// Confirming sends the code, and the SDK then shows a ResultDialog; its button is closed
		// before the callback is read.
		onUi(popup, find(root, "确认")::performClick);
		ResultDialog done = await(ResultDialog.class);
		onUi(done, find(done.getWindow().getDecorView(), "确定")::performClick);
		return result();
	}

	/** Presses a key and hands the code entry the key's down and up. */
	private static void press(Dialog popup, EditText entry, Runnable key) throws Exception {
		// Runs the key on the dialog's thread, then hands the entry the two injected events, down
		// and up, because Keys keeps them from reaching any view.
		onUi(popup, key);
		for (int i = 0; i < 2; i++) {
			KeyEvent event = Keys.sent.poll(5, TimeUnit.SECONDS);
			onUi(popup, () -> entry.dispatchKeyEvent(event));
		}
	}

	private static <T extends Dialog> T await(Class<T> type) throws InterruptedException {
		// Up to 400 rounds of a 20 ms looper idle plus a 25 ms sleep, about 18 s in all; the decor
		// view must be attached, so the dialog is really on screen and has a handler for onUi.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (type.isInstance(dialog) && dialog.getWindow().getDecorView().isAttachedToWindow()) {
				return type.cast(dialog);
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Runs on the dialog's own thread (the SDK shows its dialogs from its response thread). */
	private static void onUi(Dialog dialog, Runnable action) throws Exception {
		// Posting through the decor view's handler runs the action on the thread that owns the
		// dialog; the FutureTask lets get() wait for it and rethrow any failure as an
		// ExecutionException.
		FutureTask<Void> task = new FutureTask<>(action, null);
		dialog.getWindow().getDecorView().getHandler().post(task);
		task.get(5, TimeUnit.SECONDS);
	}

	private static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
		// Pre-order depth-first: a view comes before its children, and children come in index
		// order.
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), type, out);
		}
		return out;
	}

	private static Button find(View root, String text) {
		for (Button button : views(root, Button.class, new ArrayList<>())) {
			// contentEquals compares the whole text, whatever CharSequence the button holds.
			if (text.contentEquals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
