/*
 * Cordova plugin whose "open" action shows a remote courseware file in another app. From the URL
 * it takes the extension and an encoded file name, builds a path in the external cache directory,
 * and checks that the path resolves inside that directory. It reuses a cached file if one exists;
 * otherwise it downloads the file with the shared OkHttp client while MainActivity shows a HUD.
 * loadCourseware then picks a MIME type from the extension and starts a chooser. mFileType,
 * mDisplayFileName and cbContext are set on each open call and read later by loadCourseware, which
 * may run from the download callback after the request finishes.
 */
package com.renvimex.plugins.docviewer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.renvimex.cloudcourse.MainActivity;
import com.renvimex.cloudcourse.MyApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okio.BufferedSink;
import okio.Okio;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DocViewer extends CordovaPlugin {

    private String mFileName;
    private String mFileType;
    private String mDisplayFileName;

    private CallbackContext cbContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals("open")) {
            openDocViewer(args, callbackContext);
            result = true;
        }
        return result;
    }

    private void openDocViewer(JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.cbContext = callbackContext;

        String fileURL = args.getString(0);
        // An empty URL returns without calling either success or error on the callback.
        if (fileURL == null || TextUtils.isEmpty(fileURL)) {
            return;
        }

        mDisplayFileName = args.getString(1);
        mFileType = fileURL.substring(fileURL.lastIndexOf(".") + 1);
        // Base64-encodes the last path segment and swaps '/' for '_', so the encoded name itself
        // holds no path separator.
        mFileName = HttpRequest.Base64.encodeBytes(fileURL.substring(fileURL.lastIndexOf("/") + 1).getBytes(StandardCharsets.UTF_8)).replace('/', '_');
        String localFileName = String.format("%s.%s", mFileName, mFileType);
        File cacheDir = cordova.getActivity().getApplicationContext().getExternalCacheDir();
        File localFile = new File(cacheDir, localFileName);
        if (!isInsideDir(cacheDir != null ? cacheDir : new File(""), localFile)) {
            callbackContext.error("open courseware failed");
            return;
        }
        // A cached file is opened as it is, with no check that the remote copy has changed.
        if (localFile.exists()) {
            loadCourseware(localFile);
        } else {
            downloadCourseware(fileURL, localFile);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. A separator is
     * added to the base so that "/cache2/x" is not taken as inside "/cache". Any resolution error
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadCourseware(String remoteFileName, final File local) {
        Request request = new Request.Builder()
                .url(remoteFileName)
                .get()
                .build();
        // Uses the application-wide OkHttp client from MyApplication.
        OkHttpClient client = MyApplication.getInstance().defaultHttpClient();

        // The HUD must be shown on the UI thread. The cast assumes the host activity is
        // MainActivity.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)cordova.getActivity()).showHUD("正在加载课件", "请稍后");
            }
        });

        // Captures the current callback, so a later open call that replaces cbContext does not
        // change which callback gets this download's error.
        final CallbackContext finalCbContext = cbContext;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)cordova.getActivity()).hideHUD();
                        Toast.makeText(cordova.getActivity().getApplicationContext(), "下载课件失败噢", Toast.LENGTH_SHORT).show();
                        if (finalCbContext != null) {
                            finalCbContext.error("download courseware failed");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status is sent through the same failure path, with the code in the
                    // message, for example "HTTP 404".
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }
                BufferedSink sink = null;
                try {
                    sink = Okio.buffer(Okio.sink(local));
                    // Streams the body straight to the cache file.
                    sink.writeAll(response.body().source());
                    sink.close();
                } catch (IOException e) {
                    try {
                        response.body().close();
                        if (sink != null) {
                            sink.close();
                        }
                    } catch (IOException ignored) {
                    }
                    // The partial file is deleted because the next open would otherwise find it
                    // through exists() and reuse a truncated file.
                    local.delete();
                    onFailure(response.request(), e);
                    return;
                }

                // Opening happens on the UI thread after the HUD is hidden. It reads mFileType as
                // it is at that moment.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity)cordova.getActivity()).hideHUD();
                        loadCourseware(local);
                    }
                });
            }
        });
    }

    private void loadCourseware(File file) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        String type;
        // Maps the extension to a MIME type without regard to case. Anything unlisted falls back
        // to "application/" plus the extension, for example "txt" gives "application/txt".
        if (mFileType.equalsIgnoreCase("jpg") || mFileType.equalsIgnoreCase("jpeg")
                || mFileType.equalsIgnoreCase("png") || mFileType.equalsIgnoreCase("bmp")) {
            type = "image/*";
            openIntent.setDataAndType(Uri.fromFile(file), type);
        } else if (mFileType.equalsIgnoreCase("doc") || mFileType.equalsIgnoreCase("docx")) {
            type = "application/msword";
            openIntent.setDataAndType(Uri.fromFile(file), type);
        } else if (mFileType.equalsIgnoreCase("ppt") || mFileType.equalsIgnoreCase("pptx")) {
            type = "application/vnd.ms-powerpoint";
            openIntent.setDataAndType(Uri.fromFile(file), type);
        } else if (mFileType.equalsIgnoreCase("xls") || mFileType.equalsIgnoreCase("xlsx")) {
            type = "application/vnd.ms-excel";
            openIntent.setDataAndType(Uri.fromFile(file), type);
        }  else if (mFileType.equalsIgnoreCase("pdf")) {
            type = "application/pdf";
            openIntent.setDataAndType(Uri.fromFile(file), type);
        } else {
            type = String.format("application/%s", mFileType);
            openIntent.setDataAndType(Uri.fromFile(file), type);
        }

        // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent chooserIntent = Intent.createChooser(openIntent, "选择应用打开-" + mDisplayFileName);

        try {
            cordova.getActivity().startActivity(chooserIntent);
            // Success means only that the chooser started; no activity at all leads to the error
            // callback.
            cbContext.success();
        } catch (ActivityNotFoundException anfe) {
            cbContext.error("open courseware failed");
        }
    }
}
