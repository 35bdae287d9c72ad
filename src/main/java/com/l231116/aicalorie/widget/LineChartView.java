/*
 * setData copies the points into the view's own list and setUnitStr sets the label suffix, and
 * both redraw. onDraw works out every position from the current size on each frame, draws only the
 * share of the line given by mProgress, and shows the points that share has reached. playAnim
 * moves mProgress from 0 to 1 with a ValueAnimator, which is cancelled when the view leaves its
 * window.
 */
package com.l231116.aicalorie.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Line through the points, spread evenly from left to right and scaled between the smallest and
 * largest value. Each point is labelled with its value and the unit. playAnim draws the line
 * from the first point to the last.
 */
public class LineChartView extends View {
    /**
     * The view's own list: setData clears it and adds the given points, so later changes to the
     * caller's list don't show here.
     */
    private final List<Data> mData = new ArrayList<>();
    private String mUnitStr = "";

    private Paint mLinePaint; //折线
    private Paint mPointPaint; //点
    private Paint mPointInPaint; //点中间的白色
    private Paint mTextPaint; //数值文字

    /**
     * Starts at 1, so data shows in full without playAnim; playAnim sets it back to 0 and raises
     * it again.
     */
    private float mProgress = 1f; //折线绘制的进度 0~1
    private ValueAnimator mAnimator;

    public LineChartView(Context context) {
        super(context);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(dipToPx(getContext(), 3));
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setColor(Color.parseColor("#9EDB49"));

        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(Color.parseColor("#34B176"));

        mPointInPaint = new Paint();
        mPointInPaint.setAntiAlias(true);
        mPointInPaint.setStyle(Paint.Style.FILL);
        mPointInPaint.setColor(Color.WHITE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * The unit written after each value, e.g. "kg".
     */
    public void setUnitStr(String unitStr) {
        mUnitStr = unitStr == null ? "" : unitStr;
        invalidate();
    }

    public void setData(List<Data> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        invalidate();
    }

    /**
     * Draws the line again from the first point over one second.
     */
    public void playAnim() {
        // Cancelling the running animator first keeps two animators from writing mProgress at
        // once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updates, so the animator no longer invalidates a view that is off screen.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mData.size();
        if (size == 0) {
            return;
        }
        // Room for the labels above the points and for the point radius at the sides.
        float padding = dipToPx(getContext(), 40);
        float top = dipToPx(getContext(), 40);
        float bottom = getHeight() - dipToPx(getContext(), 16);
        // Min and max start at the first value, so the scale fits the data whatever its sign or
        // size.
        float min = mData.get(0).mValue;
        float max = mData.get(0).mValue;
        for (Data data : mData) {
            min = Math.min(min, data.mValue);
            max = Math.max(max, data.mValue);
        }

        float[] xs = new float[size];
        float[] ys = new float[size];
        // Higher values get smaller y: with top 40, bottom 284, min 70 and max 80, a value of 75
        // lands at 284 - 244 * 0.5 = 162.
        for (int i = 0; i < size; i++) {
            // With 3 points, width 400 and padding 40, x is 40, 200 and 360; a single point sits
            // in the centre, which also avoids dividing by size - 1 = 0.
            xs[i] = size == 1 ? getWidth() / 2f : padding + (getWidth() - 2 * padding) * i / (size - 1);
            // Equal values put every point on the middle line.
            ys[i] = max == min ? (top + bottom) / 2f : bottom - (bottom - top) * (mData.get(i).mValue - min) / (max - min);
        }

        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < size; i++) {
            path.lineTo(xs[i], ys[i]);
        }
        // forceClosed false measures the open polyline, so its length is the sum of its segments.
        PathMeasure measure = new PathMeasure(path, false);
        Path drawPath = new Path();
        // Keeps the first mProgress share of the total length: at 0.5 the line stops halfway along
        // it, which need not be at the middle point.
        measure.getSegment(0, measure.getLength() * mProgress, drawPath, true);
        canvas.drawPath(drawPath, mLinePaint);

        // A point and its label show once the line has reached it.
        float radius = dipToPx(getContext(), 6);
        for (int i = 0; i < size; i++) {
            // Point i counts as reached at i / (size - 1): with 5 points, point 2 shows once
            // mProgress is 0.5, and a single point shows at once.
            float reached = size == 1 ? 0f : i / (float) (size - 1);
            if (mProgress < reached) {
                // The fractions grow with i, so once one point is not reached, none after it is.
                break;
            }
            canvas.drawCircle(xs[i], ys[i], radius, mPointPaint);
            canvas.drawCircle(xs[i], ys[i], radius / 2, mPointInPaint);
            // The label is centred on x by the text align, with its baseline 8 dp above the top of
            // the point.
            canvas.drawText(formatValue(mData.get(i).mValue) + " " + mUnitStr, xs[i], ys[i] - radius - dipToPx(getContext(), 8), mTextPaint);
        }
    }

    //最多一位小数，去掉末尾的0
    private static String formatValue(float value) {
        // Float.toString gives the short decimal form, so 72.45f rounds as 72.45 to "72.5" rather
        // than from its binary value, and 70.0 becomes "70".
        return new BigDecimal(Float.toString(value)).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * One point of the chart, holding a value that can't change once made.
     */
    public static class Data {
        private final float mValue;

        public Data(float value) {
            mValue = value;
        }
    }
}
