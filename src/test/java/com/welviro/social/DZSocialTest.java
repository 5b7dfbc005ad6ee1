/*
 * Robolectric checks for the social layer: the game-center dialog's three entries and their pages,
 * the shared toast helper, the email and nickname rules, and DZToast's timed display. Each test
 * starts from a fresh Activity set as CMainApp's current activity. showToast depends on it: once
 * it is cleared, no toast appears.
 */
package com.welviro.social;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsoft.facade.CMainApp;
import com.welviro.guess_cy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DZSocialTest {
	private Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		CMainApp.setCurActivity(act);
	}

	private static String shown(DZGameCenterDlg dlg, int entry) {
		// Switching the entrance reloads the same dialog; the helper returns the title and the
		// last loaded URL, joined by a space.
		dlg.setEntrance(entry);
		return ((TextView) dlg.findViewById(R.id.tv_title)).getText() + " "
				+ shadowOf((WebView) dlg.findViewById(R.id.wv_entry)).getLastLoadedUrl();
	}

	@Test
	public void gameCenterEntriesLoadTheirPages() {
		// With the phone-state permission and a device id, the leaderboard URL carries the id as
		// i. ts is matched as any number because its value varies.
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		DZGameCenterDlg dlg = new DZGameCenterDlg(act, R.style.Theme_SocialDialog);
		assertTrue(shown(dlg, DZGameCenterDlg.ENTRY_LEADERBOARD).matches("排行榜 http://social\\.example:8090/web/leaderboard\\.html"
				+ "\\?gameid=206&email=user%40guess\\.youxi&i=860000000000001&ts=\\d+"));
		// The device id must appear in the URL but never in the dialog's log output.
		assertFalse(ShadowLog.getLogsForTag("DZGameCenterDlg").stream().anyMatch(log -> log.msg.contains("860000000000001")));
		WebView page = dlg.findViewById(R.id.wv_entry);
		shadowOf(act.getApplication()).checkActivities(true); // no app here opens market links
		// The page's client returns true for a market link even when nothing can open it, so the
		// WebView does not load the link itself.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=x"));
		assertEquals("道具说明 file:///android_asset/item_tips.htm", shown(dlg, DZGameCenterDlg.ENTRY_ITEM_TIPS));
		assertEquals("更多游戏 http://m.example/index_en.htm", shown(dlg, DZGameCenterDlg.ENTRY_MORE));
	}

	@Test
	public void socialToastAndChecks() {
		DZSocialCommon.showToast(R.string.msg_error_network);
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("网络连接失败，请稍后再试", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
		// The toast uses a custom view with a message field and sits at the top of the screen.
		assertEquals(Gravity.TOP, toast.getGravity());
		// With no current activity, showToast shows nothing, so the count stays at the one toast
		// above.
		CMainApp.setCurActivity(null);
		DZSocialCommon.showToast("x");
		assertEquals(1, ShadowToast.shownToastCount());

		assertTrue(DZSocialCommon.isEmailFormatValid("li.ming@mail.example.com"));
		// The email check also accepts an 11-digit phone number; a short number or a domain
		// without a dot is refused.
		assertTrue(DZSocialCommon.isEmailFormatValid("13800138000"));
		assertFalse(DZSocialCommon.isEmailFormatValid("138"));
		assertFalse(DZSocialCommon.isEmailFormatValid("li@ming"));
		assertTrue(DZSocialCommon.isNicknameValid("玩家abc1"));
		assertFalse(DZSocialCommon.isNicknameValid("玩 家"));
	}

	@Test
	public void dzToastShowsUntilTimeUp() {
		DZToast toast = new DZToast(act);
		// LENGTH_MAX keeps showing: after 9 s it is still up, and four platform toasts have been
		// shown.
		toast.show(DZToast.LENGTH_MAX);
		ShadowLooper.idleMainLooper(9000, MILLISECONDS);
		assertTrue(toast.isShowing());
		assertEquals(4, ShadowToast.shownToastCount());
		// A 1000 ms show cancels the toast when its time is up. The count staying at four proves
		// no further toast is raised in the next 3 s.
		toast.show(1000);
		ShadowLooper.idleMainLooper(1000, MILLISECONDS);
		assertFalse(toast.isShowing());
		assertTrue(shadowOf(toast.getToast()).isCancelled());
		ShadowLooper.idleMainLooper(3000, MILLISECONDS);
		assertEquals(4, ShadowToast.shownToastCount());
	}
}
