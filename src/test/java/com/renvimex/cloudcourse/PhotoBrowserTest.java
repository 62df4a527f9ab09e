/*
 * Drives the openPhotoBrowser call of the Utils plug-in and the PhotoBrowserActivity it starts,
 * with images served from a local MockWebServer. Each test calls the plug-in from a fresh app and
 * builds the browser from the intent the call queued. Native graphics let a saved file be decoded
 * and identified by its width. ImageLoader is torn down after each test, since its singleton stays
 * bound to the app it was started with.
 */
package com.renvimex.cloudcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvimex.plugins.utils.PhotoBrowserActivity;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE mode gives Bitmap real pixels, so compress yields decodable PNG bytes and BitmapFactory
 * can read the width back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBrowserTest extends AppTestBase {

	private final MockWebServer server = new MockWebServer();
	/**
	 * Keyed by request path and read on every request, so a test may add a path after setup and
	 * before the request, as the test without extension does.
	 */
	private final Map<String, byte[]> pngs = new HashMap<>();

	@Before
	public void serveImages() throws Exception {
		for (int i = 0; i < 3; i++) { // a is 2 pixels wide, b 3, c 4
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(2 + i, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			pngs.put("/" + (char) ('a' + i) + ".png", png.toByteArray());
		}
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Every request is answered from pngs by its exact path alone, whatever host form
				// the URL used.
				return new MockResponse().setBody(new Buffer().write(pngs.get(request.getPath())));
			}
		});
		server.start();
	}

	@After
	public void stop() throws Exception {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy(); // a singleton, bound to this test's app
		}
		server.shutdown();
	}

	/**
	 * One entry of the images array: the id plus the URL of that letter's PNG; for example, b
	 * gives /b.png, 3 pixels wide.
	 */
	private JSONObject image(String id) throws Exception {
		return new JSONObject().put("id", id).put("url", server.url("/" + id + ".png").toString());
	}

	/**
	 * Opens three images at index 1 with deleting and saving on, keeps the plug-in's pending
	 * callback in result[0], and builds the activity from the queued intent.
	 */
	private PhotoBrowserActivity browse(MainActivity window, Result[] result) throws Exception {
		result[0] = exec(window, "Utils", "openPhotoBrowser", new JSONObject().put("selectedIndex", 1)
				.put("images", new JSONArray().put(image("a")).put(image("b")).put(image("c")))
				.put("canDelete", true).put("canSave", true));
		return Robolectric.buildActivity(PhotoBrowserActivity.class, nextStarted()).setup().get();
	}

	@Test
	public void opensAtTheSelectedImageAndBackAnswersTheDeletedOne() throws Exception {
		MainActivity window = launch();
		Result[] earlier = new Result[1], result = new Result[1];
		// A first browser is closed with back before any deletion; its callback must stay
		// unanswered, which shows the later answer goes only to the second call.
		browse(window, earlier).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); // nothing deleted
		PhotoBrowserActivity browser = browse(window, result);
		TextView counter = browser.findViewById(R.id.titleView);
		// The counter is one-based: selectedIndex 1 of 3 shows 2/3.
		assertEquals("2/3", counter.getText().toString());

		// Deleting b leaves two images with the position still second, hence 2/2; nothing is
		// answered until the browser closes.
		browser.findViewById(R.id.photo_browser_del_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/2", counter.getText().toString());
		assertNull(result[0].result);

		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.isFinishing());
		assertNull(earlier[0].result);
		assertTrue(result[0].ok());
		// The answer lists the deleted images with their id and URL, here only b.
		JSONArray deleted = new JSONObject(result[0].message()).getJSONArray("images");
		assertEquals(1, deleted.length());
		assertEquals("b", deleted.getJSONObject(0).getString("id"));
		assertEquals(image("b").getString("url"), deleted.getJSONObject(0).getString("url"));
	}

	@Test
	public void saveWritesTheCurrentImageUnderTheAppFolder() throws Exception {
		PhotoBrowserActivity browser = browse(launch(), new Result[1]);
		browser.findViewById(R.id.photo_browser_save_button).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// The saved file lands in a folder named after the package under external storage, as one
		// file whose name is digits plus .png.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "com.renvimex.cloudcourse").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d+\\.png"));
		byte[] bytes = Files.readAllBytes(saved[0].toPath());
		// The saved image is the selected one, index 1, which is b, 3 pixels wide.
		assertEquals(3, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth()); // b
	}

	@Test
	public void saveWorksForAUrlWithoutExtension() throws Exception {
		pngs.put("/b", pngs.get("/b.png")); // dots in the host, none in the path
		// Only url is given, with no id, selectedIndex or canDelete, and saving must still report
		// success.
		exec(launch(), "Utils", "openPhotoBrowser", new JSONObject().put("canSave", true).put("images",
				new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1:" + server.getPort() + "/b"))));
		Robolectric.buildActivity(PhotoBrowserActivity.class, nextStarted()).setup().get()
				.findViewById(R.id.photo_browser_save_button).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyListStartsNothing() throws Exception {
		// An empty images array shows a toast instead of starting a browser, and the callback is
		// never answered.
		Result result = exec(launch(), "Utils", "openPhotoBrowser", new JSONObject().put("images", new JSONArray()));
		assertNull(nextStarted());
		assertEquals("没有图片噢", ShadowToast.getTextOfLatestToast());
		assertNull(result.result);
	}
}
