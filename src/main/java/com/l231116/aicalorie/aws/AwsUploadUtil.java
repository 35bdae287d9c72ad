/*
 * Process-wide singleton that PUTs a local file to the upload endpoint under a random key and
 * reports that key on the main thread. Three setters store credential strings, each also
 * overwriting the shared pcode. Each upload call starts its own thread, streams the file at a
 * fixed length and posts the result through a main-looper Handler.
 */
package com.l231116.aicalorie.aws;

import android.os.Handler;
import android.os.Looper;

import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Uploads a picture for recognition: an HTTP PUT of the file's bytes to HttpUtils.getAwsBaseUrl()
 * plus a new key. The credentials from HttpUtils.getAwsS3Code are kept as they come, with their
 * pcode; nothing is decoded here.
 */
public class AwsUploadUtil {

    private static final String TAG = "AwsUploadUtil";
    /**
     * volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile AwsUploadUtil mInstance;
    /**
     * Bound to the main looper, so results reach the callback on the UI thread whichever thread
     * did the upload.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile so a value set on one thread is seen by any thread that later reads it.
     */
    private volatile String mAccessKey;
    private volatile String mSecretKey;
    private volatile String mSessionToken;
    private volatile String mPCode;

    private AwsUploadUtil() {
    }

    public static AwsUploadUtil getInstance() {
        if (mInstance == null) {
            synchronized (AwsUploadUtil.class) {
                if (mInstance == null) {
                    mInstance = new AwsUploadUtil();
                }
            }
        }
        return mInstance;
    }

    public void setAccessKey(String value, String pcode) {
        mAccessKey = value;
        // All three setters write the same pcode; whichever is called last decides it.
        mPCode = pcode;
    }

    public void setSecretKey(String value, String pcode) {
        mSecretKey = value;
        mPCode = pcode;
    }

    public void setSessionToken(String value, String pcode) {
        mSessionToken = value;
        mPCode = pcode;
    }

    /**
     * Runs on its own thread; success(key) or fail() comes on the main thread. Any error, or a
     * reply other than 2xx, is a fail.
     */
    public void upload(String localPath, UploadFileCallback callback) {
        new Thread(() -> {
            boolean ok = false;
            // Made outside the try so the posted result can use it; a null path still gives a bare
            // key, and new File(null) then throws into the catch.
            String key = obtainKey(localPath);
            HttpURLConnection connection = null;
            try {
                File file = new File(localPath);
                connection = (HttpURLConnection) new URL(HttpUtils.getAwsBaseUrl() + key).openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
                // Sends Content-Length up front and streams without holding the whole file in
                // memory; if the bytes written differ from file.length() the request fails.
                connection.setFixedLengthStreamingMode(file.length());
                // The output stream is closed before getResponseCode, which ends the request body.
                try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                int code = connection.getResponseCode();
                L.d(TAG, "upload " + key + " code: " + code);
                // E.g. 200 or 204 succeed, 403 fails.
                ok = code >= 200 && code < 300;
            } catch (Exception e) {
                L.w(TAG, "upload Exception: " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            final boolean success = ok;
            mHandler.post(() -> {
                // With no callback the upload still runs and its result is dropped.
                if (callback == null) {
                    return;
                }
                if (success) {
                    callback.success(key);
                } else {
                    callback.fail();
                }
            });
        }).start();
    }

    /**
     * A new key that keeps the file's extension, e.g. "3f2a….jpg".
     */
    private String obtainKey(String localPath) {
        String key = UUID.randomUUID().toString().replace("-", "");
        int dot = localPath == null ? -1 : localPath.lastIndexOf('.');
        // The dot must follow the last '/', so "/x/p.jpg" adds ".jpg" while "/a.b/photo" gets no
        // extension and keeps the bare 32-character hex key.
        if (dot != -1 && dot > localPath.lastIndexOf('/')) {
            key = key + localPath.substring(dot);
        }
        return key;
    }
}
