/*
 * Tests the shareURL call of the SNS plug-in. The call shows a PopWindowDialog whose grid lists
 * the requested platforms, and a click on an item starts the matching intent. share opens a fresh
 * app, calls the plug-in and returns the grid. window keeps that app's main window for later calls
 * and for installing a package through its package manager.
 */
package com.renvimex.cloudcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.renvimex.plugins.sns.PopWindowDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends AppTestBase {

	private static final String URL = "http://example.com/course/7";

	private MainActivity window;

	private GridView share(String url, String... platforms) throws Exception {
		window = launch();
		// The arguments are title, description, an empty third value, the link and the platform
		// names; a non-empty link must make execute return true.
		Result result = exec(window, "SNS", "shareURL", "Lesson 7", "About it", "", url, new JSONArray(platforms));
		assertTrue(result.handled);
		PopWindowDialog dialog = (PopWindowDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.findViewById(R.id.share_gird);
	}

	private static void click(GridView grid, int position) {
		// Passes a view made by the adapter, with the position as both position and id, to reach
		// the grid's item click listener.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * The intent may be started after the click returns, so the main looper is pumped until one is
	 * queued.
	 */
	private static Intent started() throws Exception {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	@Test
	public void theGridShowsTheGivenPlatformsAndSmsSendsTitleAndUrl() throws Exception {
		GridView grid = share(URL, "weixin", "Sms");
		assertEquals(2, grid.getAdapter().getCount());
		assertNotNull(withText(grid.getAdapter().getView(0, null, grid), "微信"));
		assertNotNull(withText(grid.getAdapter().getView(1, null, grid), "短信"));

		click(grid, 1);
		Intent sms = started();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getData().getScheme().startsWith("sms"));
		// The SMS body joins title and link with one space.
		assertEquals("Lesson 7 " + URL, sms.getStringExtra("sms_body"));
		// Choosing a platform closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the dialog is shown again with the platforms of the next share
		exec(window, "SNS", "shareURL", "Lesson 8", "", "", URL, new JSONArray().put("QQ"));
		shadowOf(Looper.getMainLooper()).idle();
		// The same grid object now shows the single platform of the second call, so the dialog's
		// grid is reused rather than replaced.
		assertEquals(1, grid.getCount());
		assertNotNull(withText(grid.getChildAt(0), "QQ"));
	}

	@Test
	public void weixinWithoutWeChatOffersTheDownload() throws Exception {
		click(share(URL, "weixin", "Sms"), 0);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未安装微信", shadowOf(alert).getMessage().toString());
		// With no weixin package installed, a message dialog appears, and its positive button
		// starts a VIEW intent for a fixed download link.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dldir1.qq.com/weixin/android/weixin610android540.apk", download.getDataString());
	}

	@Test
	public void weixinWithWeChatHandsItTheLink() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = IWXAPI.WEIXIN_PACKAGE;
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = IWXAPI.WEIXIN_PACKAGE;
		GridView grid = share(URL, "weixin");
		// The package is installed after the dialog opens but before the click, so whether it is
		// present is decided at click time.
		shadowOf(window.getPackageManager()).installPackage(weChat);

		click(grid, 0);
		Intent request = started();
		assertEquals(IWXAPI.ACTION_SEND_MESSAGE, request.getAction());
		assertEquals(IWXAPI.WEIXIN_PACKAGE, request.getPackage());
		assertEquals(URL, request.getStringExtra(IWXAPI.EXTRA_WEBPAGE_URL));
		assertEquals("Lesson 7", request.getStringExtra(IWXAPI.EXTRA_TITLE));
		// -1 is only the fallback, so the scene extra must be present and hold 0.
		assertEquals(0, request.getIntExtra(IWXAPI.EXTRA_SCENE, -1));
	}

	@Test
	public void anEmptyUrlAnswersFalseAndShowsNothing() throws Exception {
		Result result = exec(launch(), "SNS", "shareURL", "Lesson 7", "About it", "", "", new JSONArray().put("Sms"));
		// An empty link makes execute return false, with no callback answer and no dialog.
		assertFalse(result.handled);
		assertNull(result.result);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
