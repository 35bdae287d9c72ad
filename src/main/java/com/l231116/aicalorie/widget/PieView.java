package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of the day's macros in percent: carbs, fat, protein and other, clockwise from 12 o'clock.
 * With nothing to show it is a grey disc.
 */
public class PieView extends View {
    private final int[] mColors = {
            Color.parseColor("#FFC24B"), //碳水
            Color.parseColor("#CBB0F2"), //脂肪
            Color.parseColor("#F8916D"), //蛋白质
            Color.parseColor("#61A2FF")  //其他
    };
    private final int[] mValues = new int[4];
    private Paint mPiePaint;
    private Paint mEmptyPaint; //没有数据时的灰色

    public PieView(Context context) {
        super(context);
        init();
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPiePaint = new Paint();
        mPiePaint.setAntiAlias(true);
        mPiePaint.setStyle(Paint.Style.FILL);

        mEmptyPaint = new Paint();
        mEmptyPaint.setAntiAlias(true);
        mEmptyPaint.setStyle(Paint.Style.FILL);
        mEmptyPaint.setColor(Color.parseColor("#E5E5E5"));
    }

    /**
     * Percentages. Each slice takes its share of their sum, so a sum other than 100 still fills
     * the disc.
     */
    public void setData(int carbs, int fat, int protein, int other) {
        mValues[0] = carbs;
        mValues[1] = fat;
        mValues[2] = protein;
        mValues[3] = other;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int total = 0;
        for (int value : mValues) {
            total += Math.max(value, 0);
        }
        if (total <= 0) {
            canvas.drawCircle(cx, cy, radius, mEmptyPaint);
            return;
        }
        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // 270 is 12 o'clock.
        float startAngle = 270;
        for (int i = 0; i < mValues.length; i++) {
            if (mValues[i] <= 0) {
                continue;
            }
            float sweepAngle = mValues[i] * 360f / total;
            mPiePaint.setColor(mColors[i]);
            canvas.drawArc(rectF, startAngle, sweepAngle, true, mPiePaint);
            startAngle += sweepAngle;
        }
    }
}
