// Part of the androidx.camera stand-in (CameraX is not served by any registry here): takes a picture with
// the bound camera and writes it as a JPEG file.
package androidx.camera.core;

import java.io.File;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private int mFlashMode = FLASH_MODE_OFF;

    private ImageCapture() {
    }

    /** The stand-in camera's flash gives no light: the mode is kept for the app to read back. */
    public void setFlashMode(int flashMode) {
        mFlashMode = flashMode;
    }

    public int getFlashMode() {
        return mFlashMode;
    }

    /**
     * Writes what the camera sees now to the options' file and reports on the executor: saved, or
     * an error when unbound, closed, stopped or the file can't be written.
     */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        ImageFileCamera camera = mCamera;
        if (camera == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a valid Camera", null)));
            return;
        }
        camera.takePicture(outputFileOptions.mFile, executor, callback);
    }

    public interface OnImageSavedCallback {

        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {

        final File mFile;

        private OutputFileOptions(File file) {
            mFile = file;
        }

        public static final class Builder {

            private final File mFile;

            public Builder(File file) {
                mFile = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(mFile);
            }
        }
    }

    public static class OutputFileResults {

        OutputFileResults() {
        }
    }

    public static final class Builder {

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
