// Part of the androidx.camera stand-in (CameraX is not served by any registry here): what binds to the
// camera (Preview, ImageCapture, ImageAnalysis).
package androidx.camera.core;

import androidx.camera.core.impl.CameraInternal;

public abstract class UseCase {

    /** Set by the camera while this use case is bound to it. */
    ImageFileCamera mCamera;

    /** The camera this use case is bound to; null until bound and after unbinding. */
    public CameraInternal getCamera() {
        return mCamera;
    }
}
