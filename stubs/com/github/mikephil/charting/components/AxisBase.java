// Stand-in for MPAndroidChart's AxisBase (not served by any registry here): range, labels and lines of
// an axis of the chart stand-in, written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawLabels = true;
    private int mAxisLineColor = Color.GRAY;
    private boolean mCustomMinimum;
    private boolean mCustomMaximum;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private ValueFormatter mValueFormatter;

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /**
     * force: the labels are spread evenly from the minimum to the maximum; otherwise they sit on
     * round steps (1, 2 or 5 times a power of ten) inside the range.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisMinimum(float min) {
        mCustomMinimum = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMaximum = true;
        mAxisMaximum = max;
    }

    /** The set minimum, else the given data minimum. */
    public float getAxisMinimum(float dataMin) {
        return mCustomMinimum ? mAxisMinimum : dataMin;
    }

    /** The set maximum, else the given data maximum. */
    public float getAxisMaximum(float dataMax) {
        return mCustomMaximum ? mAxisMaximum : dataMax;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = new ValueFormatter();
        }
        return mValueFormatter;
    }

    /** The values that get a label (and a grid line) between min and max. */
    public float[] getLabelValues(float min, float max) {
        int count = Math.max(mLabelCount, 2);
        if (max <= min) {
            return new float[]{min};
        }
        if (mForceLabels) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) {
                values[i] = min + (max - min) * i / (count - 1);
            }
            return values;
        }
        double raw = (max - min) / (double) (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude * 10;
        for (double m : new double[]{1, 2, 5}) {
            if (magnitude * m >= raw - 1e-9) {
                step = magnitude * m;
                break;
            }
        }
        double first = Math.ceil(min / step - 1e-9) * step;
        int n = (int) Math.floor((max - first) / step + 1e-9) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }
}
