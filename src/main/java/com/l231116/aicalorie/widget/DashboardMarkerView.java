/*
 * MPAndroidChart marker whose layout must hold a TextView with id mTvMarkerValue; the chart calls
 * refreshContent with the highlighted entry before it draws the marker.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.l231116.aicalorie.R;

import java.util.Locale;

/**
 * Marker of the weight line charts: shows the highlighted weight (the newest one) above its
 * point.
 */
public class DashboardMarkerView extends MarkerView {

    private final TextView mTvMarkerValue;

    public DashboardMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mTvMarkerValue = findViewById(R.id.mTvMarkerValue);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // One decimal in the device locale: 72.46 shows "72.5", or "72,5" where a comma is the
        // decimal sign.
        mTvMarkerValue.setText(String.format(Locale.getDefault(), "%.1f", e.getY()));
        // The super call measures and lays out the marker after the text has changed, so it fits
        // the new value.
        super.refreshContent(e, highlight);
    }
}
