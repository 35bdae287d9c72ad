// Part of the androidx.camera stand-in (CameraX is not served by any registry here): the camera's zoom,
// as zxing-lite reads it.
package androidx.camera.core;

public interface ZoomState {

    float getZoomRatio();

    float getMaxZoomRatio();

    float getMinZoomRatio();

    /** 0 at the smallest ratio, 1 at the largest. */
    float getLinearZoom();
}
