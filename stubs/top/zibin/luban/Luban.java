// A small working replacement for the Luban image compressor (not served here): on a background
// thread it decodes the image at a power-of-two sample size that brings its longer side to 1280 px
// or less, writes it as a JPEG (quality 60) into the target folder and hands the new file to the
// listener on the main thread. A file of ignoreBy KB or less, or one the filter rejects, is handed
// back as it is.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Luban {

    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String mPath;
        private int mIgnoreKb = 100;
        private String mTargetDir;
        private CompressionPredicate mPredicate;
        private OnCompressListener mListener;

        public Builder load(String path) {
            mPath = path;
            return this;
        }

        public Builder ignoreBy(int size) {
            mIgnoreKb = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            mPredicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                if (mListener != null) {
                    mListener.onStart();
                }
            });
            new Thread(() -> {
                try {
                    File result = compress();
                    handler.post(() -> {
                        if (mListener != null) {
                            mListener.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    handler.post(() -> {
                        if (mListener != null) {
                            mListener.onError(e);
                        }
                    });
                }
            }).start();
        }

        private File compress() throws IOException {
            File source = new File(mPath);
            if ((mPredicate != null && !mPredicate.apply(mPath)) || source.length() <= mIgnoreKb * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + mPath);
            }
            File target = new File(mTargetDir, System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } finally {
                bitmap.recycle();
            }
            return target;
        }

        private Bitmap decode(BitmapFactory.Options options) throws IOException {
            try (InputStream in = new FileInputStream(mPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
    }
}
