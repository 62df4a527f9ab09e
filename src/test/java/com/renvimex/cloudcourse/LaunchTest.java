/*
 * Checks the first start and the device info that the Utils plug-in reports. The first test drives
 * SplashActivity itself and checks what it unpacked and stored, both in preferences and in
 * MyApplication's static fields. It then waits for the splash to start the next window and finish,
 * and opens the MainActivity it asked for. The second test compares getDeviceInfo and
 * getDeviceInfoByKey with the push registration id.
 */
package com.renvimex.cloudcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstStartUnpacksTheWebContentReadsTheConfigAndOpensTheMainWindow() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// setup runs create, start and resume, and the unpacking and config reading have both
		// finished by the assertions that follow.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertTrue(new File(app.getFilesDir(), "www/index.html").isFile());
		assertEquals(new File(app.getFilesDir(), "www").getPath(), SpfUtil.getValue(app, "www", ""));
		assertEquals("http://127.0.0.1:8080", SpfUtil.getValue(app, "rootPath", ""));
		assertEquals("oss-cn-shenzhen.aliyuncs.com", SpfUtil.getValue(app, "aliyunImageDomain", ""));
		assertEquals("images.localhost", SpfUtil.getValue(app, "cloudCourseImageDomain", ""));
		assertEquals("http://127.0.0.1:8080", MyApplication.server);
		assertEquals("oss-cn-shenzhen.aliyuncs.com", MyApplication.aliyunImageDomain);
		assertEquals("images.localhost", MyApplication.cloudCourseImageDomain);

		// the splash animation, then 3 s
		Intent[] next = new Intent[1];
		// The array lets the lambda keep the intent that ended the wait, since nextStarted takes
		// it off the queue.
		waitUntil(() -> (next[0] = nextStarted()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		waitUntil(splash::isFinishing);

		MainActivity window = open(next[0]);
		assertEquals("file://" + app.getFilesDir() + "/www/index.html", web(window).getLastLoadedUrl());
	}

	@Test
	public void deviceInfoAnswersEveryKeyWithThePushIdAsDeviceToken() throws Exception {
		MainActivity window = launch();
		String pushId = JPushInterface.getRegistrationID(window);
		assertFalse(pushId.isEmpty());

		JSONObject info = new JSONObject(exec(window, "Utils", "getDeviceInfo").message());
		for (String key : new String[] {"osType", "osVersion", "version", "deviceID", "deviceToken", "webVersion", "screenSize", "appID"}) {
			assertTrue(key, info.has(key));
		}
		assertEquals(pushId, info.getString("deviceToken"));
		assertEquals("1.0.0", info.getString("version"));
		assertEquals("1.1.0", info.getString("webVersion"));
		assertEquals("com.renvimex.cloudcourse", info.getString("appID"));

		assertEquals(pushId, exec(window, "Utils", "getDeviceInfoByKey", "deviceToken").message());
		// An unknown key answers an empty string, while an empty key is an error.
		assertEquals("", exec(window, "Utils", "getDeviceInfoByKey", "unknown").message());
		Result empty = exec(window, "Utils", "getDeviceInfoByKey", "");
		assertFalse(empty.ok());
		assertEquals("Key is null.", empty.message());
	}
}
