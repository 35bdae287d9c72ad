// Part of the androidx.camera stand-in (CameraX is not served by any registry here): one camera frame
// handed to an ImageAnalysis.Analyzer; the analyzer closes it to get the next.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy {

    /** android.graphics.ImageFormat.YUV_420_888 for analysis frames. */
    int getFormat();

    int getWidth();

    int getHeight();

    /** Y, U and V; plane 0 holds the luminance, one byte a pixel, row after row. */
    PlaneProxy[] getPlanes();

    void close();

    interface PlaneProxy {

        ByteBuffer getBuffer();
    }
}
