package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring filling clockwise from 12 o'clock with a progress of 0 to 100. The progress may be
 * painted with a shader (a gradient starting at the ring progress colour) instead of the colour.
 */
public class CircleProgress extends View {
    private Paint mRingPaint; //背景圆环
    private Paint mProgressPaint; //进度圆弧
    private int mRingProgressColor; //进度颜色
    private int mStrokeWidth;
    private int mProgress = 0; //0~100

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mStrokeWidth = dipToPx(getContext(), 10);
        mRingProgressColor = Color.parseColor("#9EDB49");

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mRingPaint.setColor(Color.parseColor("#E8F6D5"));

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(mRingProgressColor);
    }

    public int getRingProgressColor() {
        return mRingProgressColor;
    }

    /**
     * Paints the progress arc with the shader instead of the ring progress colour.
     */
    public void setProgressShader(Shader shader) {
        mProgressPaint.setShader(shader);
        invalidate();
    }

    /**
     * 0 to 100; values outside are held at the ends.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mStrokeWidth / 2f;
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(rectF, 270, mProgress * 3.6f, false, mProgressPaint);
    }

    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
