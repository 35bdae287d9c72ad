// Part of the androidx.camera stand-in (CameraX is not served by any registry here): the live picture of
// the camera, shown by the PreviewView whose surface provider it is given.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {

    private SurfaceProvider mSurfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
        if (mCamera != null) {
            mCamera.updatePreview();
        }
    }

    SurfaceProvider getSurfaceProvider() {
        return mSurfaceProvider;
    }

    /** Where the camera's picture goes (PreviewView). Called on the main thread. */
    public interface SurfaceProvider {

        /** The picture the camera sees now, upright; null when the camera stops. */
        void onFrame(Bitmap frame);
    }

    public static final class Builder {

        public Preview build() {
            return new Preview();
        }
    }
}
