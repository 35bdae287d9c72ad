// Stand-in for MPAndroidChart's ValueFormatter (not served by any registry here): turns an axis value
// into its label; the app overrides getAxisLabel. Written from the app's calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class ValueFormatter {

    /** The plain label: the value with at most two decimals. */
    public String getAxisLabel(float value, AxisBase axis) {
        return new DecimalFormat("0.##").format(value);
    }
}
