// Stand-in for MPAndroidChart's LineChart (not served by any registry here): a small working line chart
// written from the app's calls. It keeps what the code sets and draws the axes (lines, grid, labels
// through the ValueFormatter), each data set as a polyline with its colour, width, circles and
// values, the highlighted point and the marker. It draws no legend or description and has no
// gestures: touch and scale are only kept as switches.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws line data on a plain View: each onDraw recomputes the axis ranges from the data, shrinks
 * the plot area to fit the axis labels, then paints the grids, axis lines and labels, each data
 * set's polyline, and the highlighted entry with its marker. The library's LineChart instead
 * derives from a ViewGroup-based chart base and draws through separate axis and data renderers.
 */
public class LineChart extends View {

    /**
     * Every grid line uses this fixed colour, whereas the library draws each axis's grid in the
     * grid colour set on that axis.
     */
    private static final int GRID_COLOR = Color.rgb(220, 220, 220);

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private boolean mScaleEnabled = true;
    private boolean mTouchEnabled = true;
    private MarkerView mMarker;
    private LineData mData;
    private Highlight mHighlight;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    /** New data drops the old highlight; the chart redraws on the next invalidate(). */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
    }

    public LineData getData() {
        return mData;
    }

    /** Marks the entry at the highlight's x in its data set (null clears) and redraws. */
    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        invalidate();
    }

    public Highlight getHighlight() {
        return mHighlight;
    }

    /** The screen position of a data point, valid after the chart has been drawn. */
    public float getPixelX(float x) {
        return mContent.left + (mXMax == mXMin ? 0.5f : (x - mXMin) / (mXMax - mXMin)) * mContent.width();
    }

    public float getPixelY(float y) {
        return mContent.bottom - (mYMax == mYMin ? 0.5f : (y - mYMin) / (mYMax - mYMin)) * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        computeRanges();

        float[] leftLabels = mAxisLeft.getLabelValues(mYMin, mYMax);
        float[] rightLabels = mAxisRight.getLabelValues(mAxisRight.getAxisMinimum(mYMin), mAxisRight.getAxisMaximum(mYMax));
        float[] xLabels = mXAxis.getLabelValues(mXMin, mXMax);
        float margin = 10 * density;
        mContent.set(getPaddingLeft() + margin, getPaddingTop() + margin,
                getWidth() - getPaddingRight() - margin, getHeight() - getPaddingBottom() - margin);
        if (showsLabels(mAxisLeft)) {
            mContent.left += labelWidth(mAxisLeft, leftLabels, density) + 4 * density;
        }
        if (showsLabels(mAxisRight)) {
            mContent.right -= labelWidth(mAxisRight, rightLabels, density) + 4 * density;
        }
        if (showsLabels(mXAxis)) {
            mPaint.setTextSize(mXAxis.getTextSize() * density);
            mContent.bottom -= mPaint.getFontSpacing() + 4 * density;
        }
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        drawXAxis(canvas, xLabels, density);
        drawYAxis(canvas, mAxisLeft, leftLabels, mYMin, mYMax, true, density);
        drawYAxis(canvas, mAxisRight, rightLabels, mAxisRight.getAxisMinimum(mYMin), mAxisRight.getAxisMaximum(mYMax), false, density);
        drawData(canvas, density);
        drawHighlight(canvas, density);
    }

    /** Axis ranges: what the code set, else the data's extent (0..1 without data). */
    private void computeRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (mData != null) {
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        if (xMin > xMax) {
            xMin = 0;
            xMax = 1;
        }
        if (yMin > yMax) {
            yMin = 0;
            yMax = 1;
        }
        mXMin = mXAxis.getAxisMinimum(xMin);
        mXMax = mXAxis.getAxisMaximum(xMax);
        // Every data set is scaled to the left axis's range, and the right axis only labels that
        // same range, whereas the library scales each set against the axis it depends on.
        mYMin = mAxisLeft.getAxisMinimum(yMin);
        mYMax = mAxisLeft.getAxisMaximum(yMax);
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float labelWidth(AxisBase axis, float[] values, float density) {
        mPaint.setTextSize(axis.getTextSize() * density);
        float width = 0;
        for (float v : values) {
            width = Math.max(width, mPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        }
        return width;
    }

    private void drawXAxis(Canvas canvas, float[] labels, float density) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        if (mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(GRID_COLOR);
            for (float v : labels) {
                float x = getPixelX(v);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
        if (mXAxis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(mXAxis.getTextSize() * density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mContent.bottom + 2 * density - mPaint.ascent();
            for (float v : labels) {
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis), getPixelX(v), y, mPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] labels, float min, float max, boolean left, float density) {
        if (!axis.isEnabled()) {
            return;
        }
        float oldMin = mYMin, oldMax = mYMax;
        mYMin = min;
        mYMax = max;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(GRID_COLOR);
            for (float v : labels) {
                float y = getPixelY(v);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && min <= 0 && max >= 0) {
            mPaint.setColor(Color.GRAY);
            float y = getPixelY(0);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        float lineX = left ? mContent.left : mContent.right;
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(lineX, mContent.top, lineX, mContent.bottom, mPaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(axis.getTextColor());
            mPaint.setTextSize(axis.getTextSize() * density);
            mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? lineX - 4 * density : lineX + 4 * density;
            float centre = (mPaint.ascent() + mPaint.descent()) / 2;
            for (float v : labels) {
                canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis), x, getPixelY(v) - centre, mPaint);
            }
        }
        mYMin = oldMin;
        mYMax = oldMax;
    }

    /** Each data set as a polyline, clipped to the plot area, with its circles and values. */
    private void drawData(Canvas canvas, float density) {
        if (mData == null) {
            return;
        }
        int count = canvas.save();
        canvas.clipRect(mContent);
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                if (first) {
                    path.moveTo(getPixelX(e.getX()), getPixelY(e.getY()));
                    first = false;
                } else {
                    path.lineTo(getPixelX(e.getX()), getPixelY(e.getY()));
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Entry e : set.getEntries()) {
                float x = getPixelX(e.getX());
                float y = getPixelY(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius() * density, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, set.getCircleRadius() * density / 2, mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getColor());
                    mPaint.setTextSize(9 * density);
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    // Point values are labelled with the left axis's formatter at a fixed 9 dp
                    // size, whereas the library uses each data set's own value formatter and value
                    // text size.
                    canvas.drawText(mAxisLeft.getValueFormatter().getAxisLabel(e.getY(), mAxisLeft), x, y - 5 * density, mPaint);
                }
            }
        }
        canvas.restoreToCount(count);
    }

    /** The highlight lines through the marked entry and the marker view above it. */
    private void drawHighlight(Canvas canvas, float density) {
        if (mHighlight == null || mData == null || mHighlight.getDataSetIndex() >= mData.getDataSets().size()) {
            return;
        }
        LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        Entry entry = null;
        for (Entry e : set.getEntries()) {
            if (e.getX() == mHighlight.getX()
                    && (entry == null || Math.abs(e.getY() - mHighlight.getY()) < Math.abs(entry.getY() - mHighlight.getY()))) {
                entry = e;
            }
        }
        if (entry == null || !set.isHighlightEnabled()) {
            return;
        }
        float x = getPixelX(entry.getX());
        float y = getPixelY(entry.getY());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density / 2);
        mPaint.setColor(set.getHighLightColor());
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        if (mMarker != null) {
            mMarker.refreshContent(entry, mHighlight);
            mMarker.draw(canvas, x, y);
        }
    }
}
