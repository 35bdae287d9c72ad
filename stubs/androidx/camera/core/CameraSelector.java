// Part of the androidx.camera stand-in (CameraX is not served by any registry here). The stand-in has one
// camera, the back one, so a selector picks nothing more.
package androidx.camera.core;

public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }

    public static final class Builder {

        public CameraSelector build() {
            return DEFAULT_BACK_CAMERA;
        }
    }
}
