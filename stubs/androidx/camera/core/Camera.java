// Part of the androidx.camera stand-in (CameraX is not served by any registry here): the bound camera,
// as returned by ProcessCameraProvider.bindToLifecycle.
package androidx.camera.core;

public interface Camera {

    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
