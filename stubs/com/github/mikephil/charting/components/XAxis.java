// Stand-in for MPAndroidChart's XAxis (not served by any registry here): the horizontal axis of the
// chart stand-in, written from the app's calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels go; the app puts them under the chart. */
    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
