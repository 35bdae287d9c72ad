// Stand-in for MPAndroidChart's YAxis (not served by any registry here): a vertical axis of the chart
// stand-in, written from the app's calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean mDrawZeroLine;

    /** A line at value 0 when 0 lies inside the range. */
    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }
}
