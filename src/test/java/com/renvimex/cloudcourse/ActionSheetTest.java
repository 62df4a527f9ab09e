/*
 * Robolectric tests that drive the "Utils" plugin through a launched MainActivity. exec calls an
 * action, and choose taps an item of the latest dialog by its text. The tests then check the
 * intents started, the script loaded into the web view, or the Result answered. They cover the
 * contact sheet, argument checks, album uploads, a store that can't be written, and the camera
 * path with a crop and EXIF rotation. Uploaded files are read back under filesDir/oss/cloudcourse.
 */
package com.renvimex.cloudcourse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synconset.MultiImageChooserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ActionSheetTest extends AppTestBase {

	private static void choose(String item) {
		// Looks only in the most recently shown dialog, so each choose must follow the exec that
		// opened its sheet.
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
	}

	@Test
	public void contactSheetCallsTextsOrRunsTheChatScript() throws Exception {
		MainActivity window = launch();
		// The sheet is opened again before each choice, since choose acts on the latest dialog.
		exec(window, "Utils", "showAlertDialog", "13800138000", "你好", "openChat()");
		choose("电话");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes straight into a tel: URI for ACTION_CALL.
		assertEquals("tel:13800138000", call.getDataString());

		exec(window, "Utils", "showAlertDialog", "13800138000", "你好", "openChat()");
		choose("手机短信");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The sms: scheme here carries the number, and the text goes in sms_body.
		assertEquals("sms:13800138000", sms.getDataString());
		assertEquals("你好", sms.getStringExtra("sms_body"));

		exec(window, "Utils", "showAlertDialog", "13800138000", "你好", "openChat()");
		choose("系统消息(免费)");
		// The third item runs the given script in the window's web view as a javascript: URL and
		// starts no activity.
		assertEquals("javascript:openChat()", web(window).getLastLoadedUrl());
		assertNull(nextStarted());
	}

	@Test
	public void uploadWithoutBucketOrUploadDirAnswersTheError() throws Exception {
		MainActivity window = launch();
		// A missing bucket and an empty uploadDir are both refused with the same message.
		for (JSONObject params : new JSONObject[] {new JSONObject().put("uploadDir", "homework"),
				new JSONObject().put("bucket", "cloudcourse").put("uploadDir", "")}) {
			Result result = exec(window, "Utils", "uploadImages", params);
			assertFalse(result.ok());
			assertEquals("uploadDir or bucket is null.", result.message());
		}
		// No dialog was shown, so the parameters are checked before any sheet opens.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void twoAlbumImagesAreUploadedAndAnsweredOnTheImageDomain() throws Exception {
		MainActivity window = launch();
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		File[] images = {new File(dcim, "a.jpg"), new File(dcim, "b.png")};
		for (File image : images) {
			// Each file's content differs, so the stored copies can be matched byte for byte.
			Files.write(image.toPath(), ("bytes of " + image.getName()).getBytes());
		}

		Result result = exec(window, "Utils", "uploadImages", new JSONObject().put("bucket", "cloudcourse")
				.put("uploadDir", "homework").put("multiSelect", true).put("selectCount", 2));
		choose("相册");
		ShadowActivity.IntentForResult request = shadowOf(window).getNextStartedActivityForResult();
		// selectCount 2 reaches the picker as the MAX_IMAGES extra.
		assertEquals(2, request.intent.getIntExtra("MAX_IMAGES", 0));

		MultiImageChooserActivity picker = Robolectric.buildActivity(MultiImageChooserActivity.class, request.intent)
				.setup().get();
		// The picker's list is found as the first child of the column holding the "完成" button, and
		// child 1 of that column is clicked to finish.
		ViewGroup column = (ViewGroup) withText(picker.getWindow().getDecorView(), "完成").getParent();
		ListView list = (ListView) column.getChildAt(0);
		// The URL checks below expect the picker to list a.jpg first and b.png second.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		column.getChildAt(1).performClick();
		// The picker's own result intent is handed back to the window, as the system would do.
		shadowOf(window).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The upload finishes asynchronously, so the test polls until the Result is filled.
		waitUntil(() -> result.result != null);

		assertTrue(result.ok());
		JSONArray urls = new JSONObject(result.message()).getJSONArray("url_list");
		assertEquals(2, urls.length());
		String prefix = "http://cloudcourse.images.localhost/";
		for (int i = 0; i < 2; i++) {
			String url = urls.getString(i);
			// substring(1) drops the name's first letter: "a.jpg" becomes ".jpg" and "b.png"
			// becomes ".png", so each key need only end with its file's extension.
			assertTrue(url, url.startsWith(prefix + "homework/") && url.endsWith(images[i].getName().substring(1)));
			// The stored object lies at filesDir/oss/cloudcourse/ plus the URL's key, the part
			// after the domain.
			File stored = new File(window.getFilesDir(), "oss/cloudcourse/" + url.substring(prefix.length()));
			assertArrayEquals(Files.readAllBytes(images[i].toPath()), Files.readAllBytes(stored.toPath()));
		}
	}

	/**
	 * Skips the real picker by answering its request directly with a MULTIPLEFILENAMES list of the
	 * given paths.
	 */
	private Result uploadFromAlbum(MainActivity window, String... paths) throws Exception {
		Result result = exec(window, "Utils", "uploadImages", new JSONObject().put("bucket", "cloudcourse").put("uploadDir", "homework"));
		choose("相册");
		shadowOf(window).receiveResult(shadowOf(window).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("MULTIPLEFILENAMES", new ArrayList<>(Arrays.asList(paths))));
		waitUntil(() -> result.result != null);
		return result;
	}

	@Test
	public void eachImageIsStoredUnderItsOwnKeyAndFailuresAreAnswered() throws Exception {
		MainActivity window = launch();
		String[] paths = new String[9];
		for (int i = 0; i < paths.length; i++) { // the last one is gone since it was picked
			// Files 0.jpg to 7.jpg are written in the cache dir, one byte each; 8.jpg is only a
			// path.
			paths[i] = new File(window.getCacheDir(), i + ".jpg").getPath();
			if (i < 8) {
				Files.write(new File(paths[i]).toPath(), new byte[] {(byte) i});
			}
		}
		File store = new File(window.getFilesDir(), "oss/cloudcourse");
		store.getParentFile().mkdirs();
		Files.write(store.toPath(), new byte[0]); // a file where the bucket's folder goes: storing fails
		// With the bucket's folder blocked, even a single image gets an answer, and it is a
		// failure.
		assertFalse(uploadFromAlbum(window, paths[0]).ok());

		store.delete();
		Result result = uploadFromAlbum(window, paths);
		assertTrue(result.ok());
		// Once the store can be written, the eight existing files upload and the missing ninth is
		// left out without failing the whole batch.
		assertEquals(8, new JSONObject(result.message()).getJSONArray("url_list").length());
		// Eight separate files in homework show that no two images were stored under the same key.
		assertEquals(8, new File(store, "homework").list().length);
	}

	/** Android's media provider, here only to scan the file that the camera is to write. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Answers every call with the given path's file URI under EXTRA_STREAM; the other provider
		 * operations return null or 0.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsCroppedWhenAskedAndUploadedUpright() throws Exception {
		// Registered under the media store's authority, so the app's scan of the camera file
		// reaches MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity window = launch();
		Result cancelled = exec(window, "Utils", "uploadImages", new JSONObject().put("bucket", "cloudcourse")
				.put("uploadDir", "homework").put("cameraCanEdit", true));
		choose("相机");
		// The camera returns OK with an empty intent, and the crop that follows is then cancelled.
		shadowOf(window).receiveResult(shadowOf(window).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		shadowOf(window).receiveResult(shadowOf(window).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The cancelled crop gets an answer, and its ok is true rather than an error.
		assertTrue("a cancelled crop is answered", cancelled.result != null && cancelled.ok());

		// the next photo is cropped again
		exec(window, "Utils", "uploadImages", new JSONObject().put("bucket", "cloudcourse")
				.put("uploadDir", "homework").put("cameraCanEdit", true));
		choose("相机");
		ShadowActivity.IntentForResult camera = shadowOf(window).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(window).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(window).getNextStartedActivityForResult();
		// With cameraCanEdit, an OK camera result leads straight into a crop request.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());

		// the cropped photo, 80x40 and turned by its EXIF orientation
		File photo = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test writes the crop's output itself, at the file the crop intent names in
		// EXTRA_OUTPUT.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(photo.getPath());
		// ROTATE_90 asks for a quarter turn, so the stored image's width and height swap.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// A new call is made just before the crop result is delivered, and its Result is the one
		// checked.
		Result result = exec(window, "Utils", "uploadImages", new JSONObject().put("bucket", "cloudcourse")
				.put("uploadDir", "homework").put("cameraCanEdit", true));
		shadowOf(window).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitUntil(() -> result.result != null);

		String url = new JSONObject(result.message()).getJSONArray("url_list").getString(0);
		byte[] stored = Files.readAllBytes(new File(window.getFilesDir(), "oss/cloudcourse/" + url.substring(url.indexOf("homework/"))).toPath());
		Bitmap upright = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// Worked through: 80x40 at half size is 40x20, and the 90-degree turn gives 20 wide and 40
		// high.
		assertEquals(20, upright.getWidth()); // decoded at half size, then turned
		assertEquals(40, upright.getHeight());
	}
}
