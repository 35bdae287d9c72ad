// A plain stand-in for the BlurView library (not served here): a FrameLayout that shows its
// children over a blurred copy of what lies under it. The blur is done without RenderScript: the
// root view given to setupWith is drawn into a bitmap many times smaller, box-blurred and stretched
// back with filtering, so the content under the view stays unreadable, as the masks need.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    /** True while some BlurView draws the root into its bitmap: every BlurView skips itself then. */
    private static boolean sCapturing;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ViewGroup mRoot;
    private Drawable mFrameClearDrawable;
    private float mBlurRadius = 16f;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView, RenderScriptBlur algorithm) {
        mRoot = rootView;
        setWillNotDraw(false);
        invalidate();
        return this;
    }

    /** Drawn under the captured content, so transparent parts of the root get a solid base. */
    public BlurView setFrameClearDrawable(Drawable drawable) {
        mFrameClearDrawable = drawable;
        invalidate();
        return this;
    }

    /** A larger radius shrinks the copy further (radius 1 draws it at 1/12 size). */
    public BlurView setBlurRadius(float radius) {
        mBlurRadius = radius;
        invalidate();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (sCapturing) {
            return;
        }
        if (mRoot != null && getWidth() > 0 && getHeight() > 0) {
            float scale = 1f / (6f * (1f + Math.max(0f, mBlurRadius)));
            Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (getWidth() * scale)),
                    Math.max(1, (int) (getHeight() * scale)), Bitmap.Config.ARGB_8888);
            Canvas smallCanvas = new Canvas(small);
            smallCanvas.scale(scale, scale);
            int[] rootAt = new int[2];
            int[] selfAt = new int[2];
            mRoot.getLocationInWindow(rootAt);
            getLocationInWindow(selfAt);
            smallCanvas.translate(rootAt[0] - selfAt[0], rootAt[1] - selfAt[1]);
            if (mFrameClearDrawable != null) {
                Rect bounds = mFrameClearDrawable.copyBounds();
                mFrameClearDrawable.setBounds(0, 0, mRoot.getWidth(), mRoot.getHeight());
                mFrameClearDrawable.draw(smallCanvas);
                mFrameClearDrawable.setBounds(bounds);
            }
            sCapturing = true;
            try {
                mRoot.draw(smallCanvas);
            } finally {
                sCapturing = false;
            }
            boxBlur(small);
            canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), mPaint);
            small.recycle();
        }
        super.draw(canvas);
    }

    /** Averages each pixel with its two neighbours, across and then down. */
    private static void boxBlur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = new int[w * h];
        int[] dst = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int[] taps = pass == 0
                            ? new int[]{y * w + Math.max(0, x - 1), y * w + x, y * w + Math.min(w - 1, x + 1)}
                            : new int[]{Math.max(0, y - 1) * w + x, y * w + x, Math.min(h - 1, y + 1) * w + x};
                    int color = 0;
                    for (int shift = 0; shift < 32; shift += 8) {
                        int sum = 0;
                        for (int tap : taps) {
                            sum += (src[tap] >>> shift) & 0xFF;
                        }
                        color |= (sum / 3) << shift;
                    }
                    dst[y * w + x] = color;
                }
            }
            int[] swap = src;
            src = dst;
            dst = swap;
        }
        bitmap.setPixels(src, 0, w, 0, 0, w, h);
    }
}
