// Part of the androidx.camera stand-in (CameraX is not served by any registry here): a point of the
// preview, 0..1 across and down, for a focus request.
package androidx.camera.core;

public class MeteringPoint {

    private final float mX;
    private final float mY;

    MeteringPoint(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
