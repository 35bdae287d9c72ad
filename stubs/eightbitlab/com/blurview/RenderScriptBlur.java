// A plain stand-in for BlurView's RenderScript blur algorithm (the BlurView library is not served
// here, and RenderScript is gone): BlurView paints a plain frost instead, this only marks the choice.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
