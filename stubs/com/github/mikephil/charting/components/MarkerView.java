// Stand-in for MPAndroidChart's MarkerView (not served by any registry here): a view inflated from a
// layout that the chart stand-in draws at the highlighted point. Written from the app's calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {

    private LineChart mChartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) {
        mChartView = chart;
    }

    public LineChart getChartView() {
        return mChartView;
    }

    /**
     * The chart calls this before drawing the marker for an entry: subclasses fill their views and
     * then call super, which measures and lays the marker out at its wrapped size.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Draws the marker centred above the point (below it when there is no room above), kept
     * inside the chart view.
     */
    public void draw(Canvas canvas, float posX, float posY) {
        float gap = 4 * getResources().getDisplayMetrics().density;
        float x = posX - getWidth() / 2f;
        float y = posY - getHeight() - gap;
        if (y < 0) {
            y = posY + gap;
        }
        if (mChartView != null) {
            x = Math.max(0, Math.min(x, mChartView.getWidth() - getWidth()));
        }
        int count = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(count);
    }
}
