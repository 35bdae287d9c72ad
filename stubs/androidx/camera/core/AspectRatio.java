// Part of the androidx.camera stand-in (CameraX is not served by any registry here): the values zxing-lite
// passes to ImageAnalysis.Builder.setTargetAspectRatio.
package androidx.camera.core;

public final class AspectRatio {

    public static final int RATIO_4_3 = 0;
    public static final int RATIO_16_9 = 1;

    private AspectRatio() {
    }
}
