// Part of the androidx.camera stand-in (CameraX is not served by any registry here): a tap-to-focus
// request, as zxing-lite builds it.
package androidx.camera.core;

public final class FocusMeteringAction {

    private final MeteringPoint mPoint;

    private FocusMeteringAction(MeteringPoint point) {
        mPoint = point;
    }

    public MeteringPoint getPoint() {
        return mPoint;
    }

    public static class Builder {

        private final MeteringPoint mPoint;

        public Builder(MeteringPoint point) {
            mPoint = point;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(mPoint);
        }
    }
}
