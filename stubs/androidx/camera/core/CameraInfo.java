// Part of the androidx.camera stand-in (CameraX is not served by any registry here): state of the bound
// camera, as zxing-lite reads it.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {

    LiveData<ZoomState> getZoomState();

    /** TorchState.ON or TorchState.OFF. */
    LiveData<Integer> getTorchState();

    boolean hasFlashUnit();
}
