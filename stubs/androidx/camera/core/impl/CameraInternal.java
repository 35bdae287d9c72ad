// Part of the androidx.camera stand-in (CameraX is not served by any registry here): the camera a bound
// use case returns from getCamera(), which the app opens and closes.
package androidx.camera.core.impl;

import androidx.camera.core.Camera;

public interface CameraInternal extends Camera {

    /** Starts the camera again: frames flow to the bound use cases while their owner is started. */
    void open();

    /** Stops the frames; the use cases stay bound. */
    void close();
}
