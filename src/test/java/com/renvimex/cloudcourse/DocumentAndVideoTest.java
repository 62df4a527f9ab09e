/*
 * Exercises the DocViewer and Player plug-ins against a local MockWebServer. Each test queues HTTP
 * answers, calls a plug-in through exec and, for the calls that answer later, waits in answered
 * until the callback holds a result. It then checks the intent the plug-in started and the files
 * left in the window's cache folders. The server's request count shows which calls reused a cached
 * file instead of fetching it.
 */
package com.renvimex.cloudcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.renvimex.plugins.player.VideoViewActivity;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.io.File;
import java.nio.file.Files;

import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class DocumentAndVideoTest extends AppTestBase {

	/**
	 * Queued responses are handed out in enqueue order, one per request.
	 */
	private final MockWebServer server = new MockWebServer();

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	/**
	 * Pumps the main looper through waitUntil until sendPluginResult has stored an answer, failing
	 * after 15 s of waiting.
	 */
	private Result answered(Result result) throws Exception {
		waitUntil(() -> result.result != null);
		return result;
	}

	@Test
	public void aPdfIsDownloadedOnceAndOfferedInAChooser() throws Exception {
		server.enqueue(new MockResponse().setBody("%PDF-1.4"));
		server.enqueue(new MockResponse().setBody("%PDF-1.5"));
		MainActivity window = launch();
		// the base64 of the first name holds a '/'; the second is another name of the same length
		String[] names = {"政治.pdf", "政治.pdf", "历史.pdf"};

		// Names 0 and 1 are the same string, so the second call must reuse the first file without
		// a request. Name 2 takes the second queued body, which is why the expected content
		// switches at i == 2 and the server sees exactly 2 requests.
		for (int i = 0; i < 3; i++) {
			assertTrue(answered(exec(window, "DocViewer", "open", server.url("/docs/") + names[i], "Lesson")).ok());
			Intent chooser = nextStarted();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			File local = new File(view.getData().getPath());
			// The chooser wraps a VIEW intent whose data path points straight into the external
			// cache directory.
			assertEquals(window.getExternalCacheDir(), local.getParentFile());
			assertEquals(i < 2 ? "%PDF-1.4" : "%PDF-1.5", new String(Files.readAllBytes(local.toPath())));
		}
		assertEquals(2, server.getRequestCount());
	}

	@Test
	public void aMissingDocumentOrAClosedServerAnswersTheError() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(404));
		MainActivity window = launch();
		Result missing = answered(exec(window, "DocViewer", "open", server.url("/docs/gone.pdf").toString(), "Gone"));
		assertFalse(missing.ok());
		assertEquals("download courseware failed", missing.message());

		// 64 KiB of zeros with the connection dropped mid-body must fail the call and leave no
		// partial file in the external cache.
		server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
		assertFalse(answered(exec(window, "DocViewer", "open", server.url("/docs/cut.pdf").toString(), "Cut")).ok());
		assertEquals(0, window.getExternalCacheDir().list().length);

		String closed = server.url("/docs/closed.pdf").toString();
		// The URL is taken before shutdown, so the request fails at connecting, and no chooser may
		// be started.
		server.shutdown();
		assertFalse(answered(exec(window, "DocViewer", "open", closed, "Closed")).ok());
		assertNull(nextStarted());
	}

	@Test
	public void aDownloadedVideoPlaysFromTheCacheAndAnotherFromItsUrl() throws Exception {
		server.enqueue(new MockResponse().setBody("video bytes"));
		MainActivity window = launch();
		String url = server.url("/media/clip.mp4").toString();
		Result download = answered(exec(window, "Player", "downloadVideo", url));
		assertTrue(download.ok());
		assertEquals(url, download.message());

		// play is not waited on: its intent is already queued when exec returns.
		exec(window, "Player", "play", url);
		Intent play = nextStarted();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		// After downloadVideo, the same URL maps to a file named by the URL's last path segment
		// under getCacheDir, and play passes that path in video_uri instead of the URL.
		File cached = new File(window.getCacheDir(), "clip.mp4");
		assertEquals(cached.getPath(), play.getStringExtra("video_uri"));
		assertEquals("video bytes", new String(Files.readAllBytes(cached.toPath())));

		VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(cached.getPath(), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// A URL that was never downloaded is passed through unchanged.
		String other = server.url("/media/other.mp4").toString();
		exec(window, "Player", "play", other);
		assertEquals(other, nextStarted().getStringExtra("video_uri"));
	}

	@Test
	public void aVideoUrlThatIsNotHttpAnswersTheError() throws Exception {
		// No waiting is needed here: the non-http scheme is rejected before any download starts,
		// so the error is already set when exec returns.
		Result result = exec(launch(), "Player", "downloadVideo", "ftp://example.com/clip.mp4");
		assertFalse(result.ok());
		assertEquals("视频URL地址错误", result.message());
	}
}
