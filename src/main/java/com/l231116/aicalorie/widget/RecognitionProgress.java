/*
 * Draws a horizontal progress bar with fully rounded ends. setProgress clamps a value into 0 to
 * 100 and asks for a redraw. onDraw paints the pale track over the whole view, a green fill from
 * the left edge in proportion to the value, and the value with a percent sign centred on top.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Rounded bar of the recognition progress, 0 to 100, with the percent written over it.
 */
public class RecognitionProgress extends View {
    private Paint mTrackPaint; //背景
    private Paint mProgressPaint; //进度
    private Paint mTextPaint;
    private int mProgress = 0; //0~100

    public RecognitionProgress(Context context) {
        super(context);
        init();
    }

    public RecognitionProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTrackPaint = new Paint();
        mTrackPaint.setAntiAlias(true);
        mTrackPaint.setStyle(Paint.Style.FILL);
        mTrackPaint.setColor(Color.parseColor("#E8F6D5"));

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(Color.parseColor("#9EDB49"));

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * 0 to 100; values outside are held at the ends.
     */
    public void setProgress(int progress) {
        // Example: 150 shows as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height turns both ends into semicircles.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mTrackPaint);
        // Example: a width of 300 at 25 gives a fill 75 px wide.
        float progressWidth = getWidth() * mProgress / 100f;
        // At 0 only the track is drawn.
        if (progressWidth > 0) {
            // At least a full round end, so small values still show.
            canvas.drawRoundRect(new RectF(0, 0, Math.max(progressWidth, getHeight()), getHeight()), radius, radius, mProgressPaint);
        }
        // Ascent is negative, so subtracting half of ascent plus descent centres the text
        // vertically in the bar.
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }
}
