package com.renvimex.cloudcourse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, under Robolectric: the launcher SplashActivity, its splash
 * timer, then the MainActivity that it opens. Not a test: it prints what the window loaded.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		long end = System.currentTimeMillis() + 10000;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			next = shadowOf(splash).getNextStartedActivity();
		}
		MainActivity window = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("Window loaded: " + shadowOf((WebView) window.mWebview.getView()).getLastLoadedUrl());
		System.out.println("Window title: " + window.getTitle());
	}
}
