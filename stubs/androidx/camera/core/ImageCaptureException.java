// Part of the androidx.camera stand-in (CameraX is not served by any registry here): why a capture failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
