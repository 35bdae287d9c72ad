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
 * Ring with the share of one nutrient in percent, written in the centre. Index 0 is the food's
 * calories against the daily goal; 1 to 4 are carbs, protein, fat and fibre against the sum of
 * the nutrients.
 */
public class NutritionCircleView extends View {
    private final int[] mColors = {
            Color.parseColor("#FF9065"), //卡路里
            Color.parseColor("#FFC24B"), //碳水
            Color.parseColor("#F8916D"), //蛋白质
            Color.parseColor("#CBB0F2"), //脂肪
            Color.parseColor("#9EDB49")  //膳食纤维
    };
    private Paint mCirclePaint; //背景灰色圆环
    private Paint mArcPaint; //进度
    private Paint mTextPaint;
    private int mStrokeWidth;
    private float mPercent; //0~100以上
    private String mText = "0%";

    public NutritionCircleView(Context context) {
        super(context);
        init();
    }

    public NutritionCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mStrokeWidth = dipToPx(getContext(), 6);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mStrokeWidth);
        mCirclePaint.setColor(Color.parseColor("#F0F0F0"));

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mStrokeWidth);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(mColors[0]);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * total is what value is a share of; value is a number as text ("" or null counts as 0);
     * index picks the colour (0 calories, 1 carbs, 2 protein, 3 fat, 4 fibre).
     */
    public void initNutrition(float total, String value, int index) {
        float number = 0;
        try {
            number = Float.parseFloat(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPercent = total > 0 ? number / total * 100f : 0;
        mText = Math.round(mPercent) + "%";
        mArcPaint.setColor(mColors[Math.max(0, Math.min(index, mColors.length - 1))]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mStrokeWidth / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // From 12 o'clock; more than 100% is a full ring.
        canvas.drawArc(rectF, 270, Math.min(mPercent, 100f) * 3.6f, false, mArcPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        canvas.drawText(mText, cx, cy - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }

    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
