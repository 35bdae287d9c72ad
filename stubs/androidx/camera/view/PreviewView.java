// Part of the androidx.camera stand-in (CameraX is not served by any registry here): a FrameLayout that
// shows what the bound camera sees, filling the view about its centre.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mFrame;
    private final Preview.SurfaceProvider mSurfaceProvider = frame -> {
        mFrame = frame;
        invalidate();
    };

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return mSurfaceProvider;
    }

    /** What the preview shows now, at the view's size; null before the camera shows anything. */
    public Bitmap getBitmap() {
        if (mFrame == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(mFrame, fillCenter(), mPaint);
        return bitmap;
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return new MeteringPointFactory(getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame != null) {
            canvas.drawBitmap(mFrame, fillCenter(), mPaint);
        }
    }

    /** Scales the frame to cover the view and centres it. */
    private Matrix fillCenter() {
        float scale = Math.max((float) getWidth() / mFrame.getWidth(), (float) getHeight() / mFrame.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - mFrame.getWidth() * scale) / 2, (getHeight() - mFrame.getHeight() * scale) / 2);
        return matrix;
    }
}
