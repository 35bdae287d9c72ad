// A plain stand-in for the BlurView library (not served here; its blur needs RenderScript): a
// FrameLayout that shows its children. Once set up it paints a plain opaque frost over what lies
// under it, so the content a mask covers stays hidden, as the masks need.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

    private static final int FROST = 0xFFE8ECEA;
    private boolean mSetUp;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView setupWith(ViewGroup rootView, RenderScriptBlur algorithm) {
        mSetUp = true;
        setWillNotDraw(false);
        invalidate();
        return this;
    }

    public BlurView setFrameClearDrawable(Drawable drawable) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSetUp) {
            canvas.drawColor(FROST);
        }
        super.draw(canvas);
    }
}
