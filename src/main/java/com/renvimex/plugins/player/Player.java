/*
 * Cordova plugin with two actions that share one cache naming scheme: a video's file in the app's
 * internal cache directory is named by the last segment of its URL. "play" starts
 * VideoViewActivity with that cached file path if the file exists, or with the remote URL
 * otherwise. "downloadVideo" accepts only URLs starting with "http" and runs VideoDownloadTask.
 * The task shows a modal progress dialog, writes the stream to that cache path while publishing
 * percentages, and reports the URL on success or an error on failure. A completed download is
 * therefore played from the local file by the next "play" call for the same URL.
 */
package com.renvimex.plugins.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renvimex.cloudcourse.MainActivity;
import com.renvimex.plugins.windows.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Player extends CordovaPlugin {

	private CallbackContext callbackCtx;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackCtx = callbackContext;
		if (action.equals("play")) {
			playVideo(args, callbackContext);
		} else if (action.equals("downloadVideo")) {
			downloadVideo(args, callbackContext);
		} else {
			return false;
		}
		return true;
	}

	private void playVideo(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String videoUrl = args.getString(0);
		// The name is everything after the last '/', including any query string, and must match
		// the name used in doInBackground.
		String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);

		File file = new File(cordova.getActivity().getCacheDir(), videoName);
		String path;
		if (file.exists()) {
			path = file.getAbsolutePath();
		} else {
			path = videoUrl;
		}

		Intent intent = new Intent(cordova.getActivity(), VideoViewActivity.class);
		intent.putExtra("video_uri", path);
		cordova.getActivity().startActivity(intent);
	}


	private void downloadVideo(JSONArray args, CallbackContext callbackContext) throws JSONException {
		String videoUrl = args.getString(0);
		// The prefix check also accepts https URLs.
		if (!videoUrl.startsWith("http")) {
			callbackContext.error("视频URL地址错误");
		} else {
			VideoDownloadTask task = new VideoDownloadTask((MainActivity) cordova.getActivity());
			// Parameters are passed in this order and read back by position in doInBackground: URL
			// first, then the callback.
			task.execute(videoUrl, callbackContext);
		}
	}

	/**
	 * The three type arguments are the untyped parameters (URL and callback), the integer percent
	 * reported as progress, and the downloaded file as the result (null on failure).
	 */
	private class VideoDownloadTask extends AsyncTask<Object, Integer, File> {

		private MaterialDialog dialog = null;
		private MainActivity context;

		private CallbackContext callbackContext;
		private String url;

		public VideoDownloadTask(MainActivity context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			MainActivity currActivity = ActivityManager.getScreenManager().currentActivity();
			// The dialog is created only when ActivityManager reports a current activity and no
			// dialog exists yet.
			if (currActivity != null && dialog == null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog = new MaterialDialog.Builder(context)
								.title("正在下载").content("请稍后...").progress(true, 0).show();
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// Consuming the Back key means the user cannot dismiss the dialog
								// while the download runs.
								return keyCode == KeyEvent.KEYCODE_BACK;
							}
						});
						dialog.show();
					}
				});
			}
		}

		@Override
		protected File doInBackground(Object... params) {
			InputStream is = null;
			OutputStream os = null;

			url = (String) params[0];
			callbackContext = (CallbackContext) params[1];

			String videoName = this.url.substring(this.url.lastIndexOf("/") + 1);
			File file = new File(cordova.getActivity().getCacheDir(), videoName);
			String filePath = file.getPath();

			try {
				URL uri = new URL(this.url);
				HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				// The connect timeout is 6 seconds.
				conn.setConnectTimeout(6000);
				conn.connect();

				is = conn.getInputStream();
				os = new FileOutputStream(filePath);

				// getContentLength returns -1 when the server sends no length; progress is then
				// never published.
				int videoLength = conn.getContentLength();
				byte[] buffer = new byte[512];
				int total = 0;
				int len;

				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					total += len;
					if (videoLength > 0) {
						// For example, 256 bytes of a 1024-byte video gives 25.
						int percent = (int) (1.0 * total / videoLength * 100);
						publishProgress(percent);
					}
					os.flush();
				}
			} catch (Exception e) {
				//下载失败
				callbackContext.error("下载失败");
				// The partial file is removed so a later "play" does not find a truncated cache
				// file and use it instead of the URL.
				if (file.exists()) {
					file.delete();
				}
				e.printStackTrace();
				return null;
			} finally {
				// Closing in finally releases both streams on the success path and on the failure
				// path.
				try {
					if (os != null) os.close();
					if (is != null) is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			final String content = String.format("当前进度:%d％，请稍后~", values[0]);
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.setContent(content);
				}
			});
		}

		@Override
		protected void onPostExecute(File file) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			if (file != null) {
				callbackContext.success(this.url);
			}
		}
	}
}
