// Part of the androidx.camera stand-in (CameraX is not served by any registry here): hands the bound
// camera's frames, as YUV_420_888 ImageProxy, to an analyzer on its executor, one frame at a time.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

    private final int mTargetAspectRatio;
    private final Size mTargetResolution;
    private volatile Executor mExecutor;
    private volatile Analyzer mAnalyzer;

    private ImageAnalysis(int targetAspectRatio, Size targetResolution) {
        mTargetAspectRatio = targetAspectRatio;
        mTargetResolution = targetResolution;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        mExecutor = executor;
        mAnalyzer = analyzer;
        if (mCamera != null) {
            mCamera.requestFrame();
        }
    }

    Executor getExecutor() {
        return mExecutor;
    }

    Analyzer getAnalyzer() {
        return mAnalyzer;
    }

    /** An AspectRatio value, or -1 for the camera's own. */
    int getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    /** Null for the camera's own size. */
    Size getTargetResolution() {
        return mTargetResolution;
    }

    public interface Analyzer {

        /** Runs on the analyzer's executor; the next frame comes after image.close(). */
        void analyze(ImageProxy image);
    }

    public static final class Builder {

        private int mTargetAspectRatio = -1;
        private Size mTargetResolution;

        /**
         * The stand-in hands out the next frame only when the last one is closed, which keeps
         * either strategy (only the latest frame, or blocking the producer).
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /** Frames are cropped about their centre to AspectRatio.RATIO_4_3 or RATIO_16_9. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            mTargetAspectRatio = aspectRatio;
            return this;
        }

        /** Frames are scaled down to fit this size (either way round). */
        public Builder setTargetResolution(Size resolution) {
            mTargetResolution = resolution;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(mTargetAspectRatio, mTargetResolution);
        }
    }
}
