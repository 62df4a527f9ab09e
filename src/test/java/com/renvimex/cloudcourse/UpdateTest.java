package com.renvimex.cloudcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTestBase {
	private final MockWebServer server = new MockWebServer();
	/**
	 * This is the same application object the windows use, so the preferences read here are the
	 * ones the app writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private MainActivity window;

	@Before
	public void startApp() throws Exception {
		server.start();
		window = launch();
		// rootPath points at this machine
		MyApplication.server = server.url("/").toString().replaceAll("/$", "");
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	/** Serves the update info and an archive that arrives short by cut bytes. */
	private void serve(final int code, final String androidVersion, final String webVersion, int cut) throws Exception {
		final Buffer zip = new Buffer();
		// The archive holds one entry, index.html, whose content the first test expects in
		// files/www after the update.
		ZipOutputStream out = new ZipOutputStream(zip.outputStream());
		out.putNextEntry(new ZipEntry("index.html"));
		out.write("<html>2</html>".getBytes(StandardCharsets.UTF_8));
		out.close();
		final Buffer body = new Buffer();
		// Copies all but the last cut bytes; with cut 16 the body is 16 bytes short, while
		// resource_size still reports the full zip.size().
		zip.copyTo(body, 0, zip.size() - cut);
		final String info = new JSONObject().put("code", code).put("data", new JSONObject()
				.put("android_version", androidVersion).put("web_version", webVersion).put("resource_size", zip.size())
				.put("resource_url", server.url("/www.zip")).put("android_app_url", "http://127.0.0.1/app.apk")).toString();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return request.getPath().equals("/www.zip") ? new MockResponse().setBody(body.clone()) : new MockResponse().setBody(info);
			}
		});
		exec(window, "Utils", "saveLoginInfo", "{\"uid\":7}");
		assertEquals("{\"uid\":7}", SpfUtil.getValue(app, MyApplication.USER_INFO, ""));
	}

	@Test
	public void newerWebVersionReplacesTheWebContentAndReloadsTheWindow() throws Exception {
		serve(1, "1.0.0", "1.2.0", 0);
		waitUntil(() -> "1.2.0".equals(SpfUtil.getValue(app, MyApplication.WEB_VERSION_KEY, "")));
		// The saved login info is sent, URL-encoded, as the token parameter of this route.
		assertEquals("/admin_index.php?r=system/getupdateinfo&token=%7B%22uid%22%3A7%7D", server.takeRequest().getPath());
		assertEquals("<html>2</html>", new String(Files.readAllBytes(new File(app.getFilesDir(), "www/index.html").toPath()), StandardCharsets.UTF_8));
		// The reload follows the version write, so it is awaited separately.
		waitUntil(() -> web(window).getReloadInvocations() > 0);
	}

	@Test
	public void newerAppVersionShowsADialogThatOpensTheStore() throws Exception {
		serve(1, "2.0.0", "1.2.0", 0);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/app.apk", intent.getDataString());
		// With an app update offered, the stored web version is still the installed one after the
		// dialog is answered.
		assertEquals("1.1.0", SpfUtil.getValue(app, MyApplication.WEB_VERSION_KEY, ""));
	}

	@Test
	public void answerWithCodeZeroOrAnArchiveCutShortChangesNothing() throws Exception {
		serve(0, "2.0.0", "1.2.0", 0);
		// Waits for at least two requests, then gives the app time to act on the code 0 answer
		// before checking that no dialog appeared.
		waitUntil(() -> server.getRequestCount() >= 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A second round with the archive 16 bytes short; updateTask reaching FINISHED marks the
		// end of the attempt, after which the old version must remain and no reload may have
		// happened.
		serve(1, "1.0.0", "1.2.0", 16);
		waitUntil(() -> MyApplication.getInstance().updateTask != null
				&& MyApplication.getInstance().updateTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("1.1.0", SpfUtil.getValue(app, MyApplication.WEB_VERSION_KEY, ""));
		assertEquals(0, web(window).getReloadInvocations());
	}
}
