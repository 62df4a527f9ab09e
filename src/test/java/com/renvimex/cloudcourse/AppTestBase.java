package com.renvimex.cloudcourse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvimex.plugins.windows.ActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as Android does and calls its plug-ins as the web pages do, through the plug-in
 * manager of a window.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** What a plug-in answered to one call. */
	public static class Result extends CallbackContext {
		public volatile PluginResult result;
		public boolean handled;

		public Result() {
			super("callback", null);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			result = pluginResult;
		}

		public boolean ok() {
			return result.getStatus() == PluginResult.Status.OK.ordinal();
		}

		public String message() {
			return result.getStrMessage();
		}
	}

	private final List<ActivityController<MainActivity>> windows = new ArrayList<>();

	@After
	public void destroyWindows() {
		// Cordova fails a page that hasn't finished loading 20 s after it began, even in a later test.
		for (ActivityController<MainActivity> window : windows) {
			window.destroy();
		}
	}

	@Before
	public void resetStatics() {
		// Robolectric keeps the app's static fields from one test to the next.
		ActivityManager.setActivityStack(null);
		MyApplication.wwwRoot = "";
		MyApplication.server = "";
		MyApplication.aliyunImageDomain = "";
		MyApplication.cloudCourseImageDomain = "";
		com.renvimex.plugins.utils.Utils.handler = null;
	}

	/** The first start: the splash unpacks the web content, then the window that it opens. */
	protected MainActivity launch() {
		Robolectric.buildActivity(SplashActivity.class).create();
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	protected MainActivity open(Intent intent) {
		windows.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
		return windows.get(windows.size() - 1).get();
	}

	protected MainActivity open(String path) {
		return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("path", path));
	}

	protected Result exec(MainActivity window, String service, String action, Object... args) throws Exception {
		Result result = new Result();
		result.handled = window.mWebview.getPluginManager().getPlugin(service)
				.execute(action, new JSONArray(Arrays.asList(args)), result);
		return result;
	}

	protected static ShadowWebView web(MainActivity window) {
		return shadowOf((WebView) window.mWebview.getView());
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds, while other threads do their work. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** The view under root that shows text. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
