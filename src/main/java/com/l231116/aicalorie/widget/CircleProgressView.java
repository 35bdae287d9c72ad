/*
 * Draws a calorie ring gauge on a grey track, with a white dot at twelve o'clock and two lines of
 * text in the centre. An orange arc shows calorie2 and runs counter-clockwise from the top. A
 * green arc shows calorie up to the total, and a red arc shows the excess over it; both run
 * clockwise. Callers set the total with setTotalCalorie, then setCalorie turns both values into
 * sweep angles and text and calls invalidate. onDraw only reads that state. All sizes are
 * converted from dp through ScreenUtil.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;

public class CircleProgressView extends View {
    private Paint mCirclePaint; //背景灰色圆圈
    private Paint mFArcPaint; //绿色的弧
    private Paint mTArcPaint; //其他的餐次消耗的卡路里
    private Paint mSArcPaint; //红色的弧
    private int mTotalCalorie = 0; //总的卡路里
    private int mFArcColor; //绿色的颜色
    private int mSArcColor; //红色的颜色
    private int mTArcColor; //其他餐次的颜色

    private int mStrokeWidth; //圆环的宽度
    private int mCircleColor; //背景灰色圆圈的颜色
    private int mSweepAngle1; //第一段弧的角度
    private int mSweepAngle2; //第二段弧的角度
    private int mSweepAngle3; //第三段弧的角度

    /**
     * This is set by setCalorie and decides whether the centre shows the excess or the remainder.
     */
    private boolean mOver = false;
    private Paint mWhiteCirclePaint;
    private int mWhiteCircleRadius;

    private Paint mTextPaint1;
    private Paint mTextPaint2;

    private String mText1;
    private String mText2;

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //圆环画笔
        mCirclePaint = new Paint();
        // The same stroke width is shared by the track and all three arcs, so they overlap
        // exactly.
        mStrokeWidth = ScreenUtil.dip2px(getContext(), 10);
        mCircleColor = Color.parseColor("#D2DDE1");
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mStrokeWidth); //设置线条宽度
        mCirclePaint.setColor(mCircleColor); //设置颜色

        //绿色扇形画笔
        mFArcPaint = new Paint();
        mFArcColor = Color.parseColor("#9EDB49");
        mFArcPaint.setColor(mFArcColor);
        mFArcPaint.setStyle(Paint.Style.STROKE);
        mFArcPaint.setStrokeWidth(mStrokeWidth); //设置线条宽度
        mFArcPaint.setStrokeCap(Paint.Cap.ROUND); //设置线条圆角

        //红色扇形画笔
        mSArcPaint = new Paint();
        mSArcColor = Color.parseColor("#F97575");
        mSArcPaint.setColor(mSArcColor);
        mSArcPaint.setStyle(Paint.Style.STROKE);
        mSArcPaint.setStrokeWidth(mStrokeWidth); //设置线条宽度
        mSArcPaint.setStrokeCap(Paint.Cap.ROUND); //设置线条圆角

        //其他餐次
        mTArcPaint = new Paint();
        mTArcColor = Color.parseColor("#FF9A31");
        mTArcPaint.setColor(mTArcColor);
        mTArcPaint.setStyle(Paint.Style.STROKE);
        mTArcPaint.setStrokeWidth(mStrokeWidth);
        mTArcPaint.setStrokeCap(Paint.Cap.ROUND);

        mWhiteCirclePaint = new Paint();
        mWhiteCirclePaint.setColor(Color.WHITE);
        mWhiteCirclePaint.setStyle(Paint.Style.FILL);
        mWhiteCircleRadius = ScreenUtil.dip2px(getContext(), 4);

        //绘制文字画笔
        mTextPaint1 = new Paint();
        mTextPaint1.setColor(Color.parseColor("#333333"));
        mTextPaint1.setTextSize(ScreenUtil.dip2px(getContext(), 30));
        mTextPaint1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); //加粗
        mTextPaint1.setTextAlign(Paint.Align.CENTER);

        //绘制文字画笔2
        mTextPaint2 = new Paint();
        mTextPaint2.setColor(Color.parseColor("#333333"));
        mTextPaint2.setTextSize(ScreenUtil.dip2px(getContext(), 12));
        mTextPaint2.setTextAlign(Paint.Align.CENTER);

        mText1 = "0";
        // This is built from the total at construction time, which is still zero. setTotalCalorie
        // replaces it.
        mText2 = "of " + this.mTotalCalorie + " " + BaseApp.mContext.getString(R.string.Cal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = getWidth() / 2; //圆心x坐标
        int y = getHeight() / 2; //圆心y坐标
        // The radius is inset by half the stroke so the stroke stays inside the view. For a
        // 200x160 view with a 30 px stroke, the centre is (100, 80) and the radius is 80 - 15 =
        // 65.
        int radius = Math.min(x, y) - mStrokeWidth / 2; //圆的半径
        canvas.drawCircle(x, y, radius, mCirclePaint); //画圆环
        RectF rectF = new RectF(x - radius, y - radius, x + radius, y + radius); //圆弧的外接矩形
        // Draw order matters here. Orange is drawn first, green over it, and red on top of green.
        canvas.drawArc(rectF, 270, mSweepAngle3, false, mTArcPaint); //画其他餐次的
        canvas.drawArc(rectF, 270, mSweepAngle1, false, mFArcPaint); //画绿色的圆弧
        canvas.drawArc(rectF, 270, mSweepAngle2, false, mSArcPaint); //画红色的圆弧


        //在顶部画一个白色的小圆点
        int whiteCircleX = x;
        // Measured from the ring, so the dot lands on the ring's top whichever side is smaller.
        int whiteCircleY = y - radius;
        L.i("XXX", "onDraw x: " + whiteCircleX + ", y: " + whiteCircleY + ", mWhiteCircleRadius: " + mWhiteCircleRadius);
        canvas.drawCircle(whiteCircleX, whiteCircleY, mWhiteCircleRadius, mWhiteCirclePaint);

        //绘制文字
        canvas.drawText(mText1, x, y, mTextPaint1);
        // The first text's baseline is the view centre. The second line's baseline sits 20 dp
        // lower.
        int y2 = y + ScreenUtil.dip2px(getContext(), 20);
        canvas.drawText(mText2, x, y2, mTextPaint2);
    }

    public void setTotalCalorie(int calorie) {
        // This changes neither the angles nor the display. Call setCalorie afterwards to recompute
        // the arcs and redraw.
        this.mTotalCalorie = calorie;
        mText2 = BaseApp.mContext.getString(R.string.Remaining);
    }

    public void setCalorie(float calorie, float calorie2) {
        // The negative sweep draws counter-clockwise. With a total of 2000 and calorie2 of 500,
        // the sweep is -(0.25 * 360) = -90. Any calorie2 at or above the total fills the ring.
        if(calorie2 < this.mTotalCalorie){
            mSweepAngle3 = -(int) ((calorie2 / this.mTotalCalorie) * 360F);
        }else{
            mSweepAngle3 = -360;
        }
        if (calorie <= this.mTotalCalorie) {
            mOver = false;
            // An exact match is set directly to 360, giving a full green ring.
            if (calorie == this.mTotalCalorie) {
                mSweepAngle1 = 360;
            } else {
                // With a total of 2000 and calorie of 1500, the sweep is 0.75 * 360 = 270. The int
                // cast truncates toward zero.
                mSweepAngle1 = (int) ((calorie / this.mTotalCalorie) * 360F);
            }
            mSweepAngle2 = 0;
        } else {
            // Over the total, green fills the ring and red shows the excess. With a total of 2000
            // and calorie of 2500, red is 500 / 2000 * 360 = 90.
            mOver = true;
            mSweepAngle1 = 360;
            mSweepAngle2 = (int) (((calorie - this.mTotalCalorie) / this.mTotalCalorie * 360F));
        }

        // The centre shows the excess and the Over label in red when over the total, otherwise the
        // remainder and the Remaining label.
        if (mOver) {
            mTextPaint2.setColor(Color.parseColor("#F85454"));
            mText1 = StringUtil.formatFloat2(calorie - this.mTotalCalorie);
            mText2 = BaseApp.mContext.getString(R.string.Over);
        } else {
            mTextPaint2.setColor(Color.parseColor("#333333"));
            mText1 = StringUtil.formatFloat2(this.mTotalCalorie - calorie);
            mText2 = BaseApp.mContext.getString(R.string.Remaining);
        }

        // A redraw is requested so onDraw picks up the new angles and text.
        invalidate();
    }
}
