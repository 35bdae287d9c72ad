/*
 * Draws one nutrient's intake as a ring measured against a daily goal. initNutrition turns the
 * goal and the intake into a percent, picks the arc colour and asks for a redraw. onDraw then
 * paints a grey full ring, the coloured arc from 12 o'clock, and the rounded percent in the
 * centre. The two methods share state only through mPercent, mText and the arc paint's colour.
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
 * Ring of one macro's intake against its daily goal, with the percent in the centre. The ring
 * turns red once the intake is over the goal.
 */
public class NutritionCircleView1 extends View {
    /**
     * Colours for index 1 to 4, stored at index - 1. The over-goal colour is kept apart from
     * these.
     */
    private final int[] mColors = {
            Color.parseColor("#FFC24B"), //碳水
            Color.parseColor("#F8916D"), //蛋白质
            Color.parseColor("#CBB0F2"), //脂肪
            Color.parseColor("#9EDB49")  //膳食纤维
    };
    private final int mOverColor = Color.parseColor("#F97575"); //超出目标
    private Paint mCirclePaint; //背景灰色圆环
    private Paint mArcPaint; //进度
    private Paint mTextPaint;
    private int mStrokeWidth;
    private float mPercent;
    private String mText = "0%";

    public NutritionCircleView1(Context context) {
        super(context);
        init();
    }

    public NutritionCircleView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mStrokeWidth = dipToPx(getContext(), 5);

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
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * goal and intake in grams; index 1 carbs, 2 protein, 3 fat, 4 fibre. A goal of 0 shows 0%.
     */
    public void initNutrition(float goal, float intake, int index) {
        // Example: a goal of 50 and an intake of 60 give 120, so the text reads "120%" while the
        // arc is drawn as a full ring. A goal of 0 or below gives 0.
        mPercent = goal > 0 ? intake / goal * 100f : 0;
        mText = Math.round(mPercent) + "%";
        // Only a value strictly above 100 turns red; exactly 100 keeps the nutrient's colour.
        if (mPercent > 100f) {
            mArcPaint.setColor(mOverColor);
        } else {
            // Shifts the index down by one and clamps it, so 0 or below falls to carbs and 5 or
            // above to fibre.
            mArcPaint.setColor(mColors[Math.max(0, Math.min(index - 1, mColors.length - 1))]);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by half the stroke so the stroke stays inside the view; a 100 by 80 px view with a
        // 15 px stroke gives 40 - 7.5 = 32.5.
        float radius = Math.min(cx, cy) - mStrokeWidth / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        RectF rectF = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // 3.6 degrees per percent, starting at 12 o'clock, so 25% sweeps 90 degrees.
        canvas.drawArc(rectF, 270, Math.min(mPercent, 100f) * 3.6f, false, mArcPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so this shifts the baseline down by half the text height to centre
        // the text on cy.
        canvas.drawText(mText, cx, cy - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }

    private static int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5, truncated to 14.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
