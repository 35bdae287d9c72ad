// Part of the androidx.camera stand-in (CameraX is not served by any registry here): turns a touch on the
// preview (in view pixels) into a MeteringPoint.
package androidx.camera.core;

public class MeteringPointFactory {

    private final float mWidth;
    private final float mHeight;

    public MeteringPointFactory(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public final MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x / mWidth, y / mHeight);
    }
}
