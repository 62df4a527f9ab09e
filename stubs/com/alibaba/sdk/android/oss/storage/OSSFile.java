// Stand-in for the Aliyun OSS Android SDK (not served by Maven Central): uploads a file by copying
// it into the bucket's local store, files/oss/<bucket>/<key> under the application's files dir.
package com.alibaba.sdk.android.oss.storage;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSFile {

    private static final String TAG = "OSSFile";
    private static final ExecutorService UPLOADS = Executors.newSingleThreadExecutor();

    private final Context context;
    private final TokenGenerator tokenGenerator;
    private final String hostId;
    private final OSSBucket bucket;
    private final String key;
    private String uploadFilePath;
    private String contentType;

    public OSSFile(Context context, TokenGenerator tokenGenerator, String hostId, OSSBucket bucket,
            String key) {
        this.context = context;
        this.tokenGenerator = tokenGenerator;
        this.hostId = hostId;
        this.bucket = bucket;
        this.key = key;
    }

    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        this.uploadFilePath = path;
        this.contentType = contentType;
    }

    /**
     * Copies the file on the uploads' background thread, one file after another. Callbacks run on
     * that thread.
     */
    public void uploadInBackground(final SaveCallback callback) {
        // Unlike the OSS SDK, which sends the file over HTTP to the bucket, this stub only copies
        // it under the app's files dir, and the signed token is only logged, never checked.
        UPLOADS.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    upload(callback);
                    callback.onSuccess(key);
                } catch (IOException e) {
                    callback.onFailure(key, new OSSException(
                            OSSException.ExceptionType.LOCAL_EXCEPTION, key, e));
                }
            }
        });
    }

    public String getResourceURL() {
        return "http://" + bucket.getBucketName() + "." + hostId + "/" + key;
    }

    private void upload(SaveCallback callback) throws IOException {
        String resource = "/" + bucket.getBucketName() + "/" + key;
        if (tokenGenerator != null) {
            String auth = tokenGenerator.generateToken("PUT", "", contentType, httpDate(), "", resource);
            Log.d(TAG, "PUT " + resource + " Authorization: " + auth);
        }

        File store = new File(context.getFilesDir(), "oss/" + bucket.getBucketName());
        File dest = new File(store, key);
        dest.getParentFile().mkdirs();

        File source = new File(uploadFilePath);
        int total = (int) source.length();
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProgress(key, done, total);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            dest.delete();
            throw e;
        } finally {
            in.close();
        }
    }

    private static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
