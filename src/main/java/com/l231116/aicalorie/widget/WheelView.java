/*
 * Scroll picker that keeps one scroll distance, mOffset, in pixels from the first item, and
 * derives the selected index from it by rounding to the nearest item height. Touch moves mOffset
 * directly. On release, a fast enough finger starts a fling on the OverScroller; otherwise snap()
 * scrolls to the selected item. computeScroll drives both animations frame by frame through
 * setOffset and chains them: the end of a fling starts a snap, and the end of a snap ends the user
 * scroll, where endSelect fires.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * Vertical picker. The selected item sits in the middle; a drag or fling moves the list, and it
 * settles on the nearest item. selecting is called while a user scroll passes items and endSelect
 * when it comes to rest. setDefault moves the selection at once and calls neither.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5; //wrap_content时显示的条数

    private final ArrayList<String> mData = new ArrayList<>();
    private int mSelected = 0; //选中的下标
    private int mOffset = 0; //滚动距离，停下时等于 mSelected * mItemHeight
    /**
     * 44 dp, fixed in init. Every conversion between offset and index divides or multiplies by it.
     */
    private int mItemHeight;

    private Paint mSelectedPaint; //选中文字
    private Paint mNormalPaint; //其他文字

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private int mLastY;
    private boolean mFling; //惯性滚动中，结束后对齐
    private boolean mSnapping; //对齐滚动中，结束后回调
    private boolean mUserScroll; //滚动来自手指

    private OnSelectListener mListener;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mItemHeight = dipToPx(context, 44);

        mSelectedPaint = new Paint();
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setColor(Color.parseColor("#333333"));
        mSelectedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
        mSelectedPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        mNormalPaint = new Paint();
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mNormalPaint.setColor(Color.parseColor("#A7AFAE"));
        mNormalPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));

        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Replaces the items. The selection stays at its index, moved inside the new list.
     */
    public void setData(ArrayList<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Re-clamps the old index into the new list and cancels any scroll in progress. Index 7
        // with a new list of 3 items becomes 2, and an empty list gives 0.
        setDefault(mSelected);
    }

    /**
     * Selects the index at once, without a callback. -1 or an index past the end selects the
     * nearest item.
     */
    public void setDefault(int index) {
        // Stopping the scroller and clearing the flags keeps computeScroll from later snapping or
        // calling endSelect for the interrupted scroll.
        mScroller.forceFinished(true);
        mFling = false;
        mSnapping = false;
        mUserScroll = false;
        mSelected = clampIndex(index);
        mOffset = mSelected * mItemHeight;
        invalidate();
    }

    public int getSelected() {
        return mSelected;
    }

    /**
     * The selected item, or "" while there are no items.
     */
    public String getSelectedText() {
        if (mData.isEmpty()) {
            return "";
        }
        // mSelected is always in range here, because each assignment goes through clampIndex and
        // mData changes only in setData, which then re-clamps.
        return mData.get(mSelected);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    private int clampIndex(int index) {
        // An empty list gives 0, and getMaxOffset then gives 0, so mOffset stays 0.
        if (index < 0 || mData.isEmpty()) {
            return 0;
        }
        return Math.min(index, mData.size() - 1);
    }

    private int getMaxOffset() {
        // Example: 10 items at 44 px give 9 * 44 = 396, the offset that centres the last item.
        return Math.max(mData.size() - 1, 0) * mItemHeight;
    }

    //移动到新的滚动距离，经过新的条目时回调 selecting
    private void setOffset(int offset) {
        // Clamped, so a drag or fling past either end stops at the first or last item.
        mOffset = Math.max(0, Math.min(offset, getMaxOffset()));
        // The selection changes halfway between items: with 44 px items, offset 65 gives 1.48,
        // which selects 1, and offset 67 gives 1.52, which selects 2.
        int index = clampIndex(Math.round(mOffset / (float) mItemHeight));
        if (index != mSelected) {
            mSelected = index;
            // Only scrolls that began with a touch report; setDefault clears mUserScroll first.
            if (mUserScroll && mListener != null) {
                mListener.selecting(mSelected, getSelectedText());
            }
        }
        invalidate();
    }

    //对齐到选中条目
    private void snap() {
        int target = mSelected * mItemHeight;
        // Already aligned: ends at once. Otherwise a 200 ms scroll runs, and computeScroll calls
        // endScroll when it finishes because mSnapping is set.
        if (target == mOffset) {
            endScroll();
        } else {
            mSnapping = true;
            mScroller.startScroll(0, mOffset, 0, target - mOffset, 200);
            postInvalidateOnAnimation();
        }
    }

    private void endScroll() {
        // The flag is cleared before the callback, so endSelect fires once per gesture.
        if (mUserScroll) {
            mUserScroll = false;
            if (mListener != null) {
                mListener.endSelect(mSelected, getSelectedText());
            }
        }
    }

    @Override
    public void computeScroll() {
        // While an animation runs, each frame moves the offset and asks for the next frame. Once
        // it stops, the flags decide the next step: a finished fling snaps, and a finished snap
        // ends the scroll.
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mFling) {
            mFling = false;
            snap();
        } else if (mSnapping) {
            mSnapping = false;
            endScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the view takes no touches, so a parent gets them.
        if (mData.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or snap. The cleared flags keep their follow-up
                // steps from running.
                mScroller.forceFinished(true);
                mFling = false;
                mSnapping = false;
                mUserScroll = true;
                mLastY = (int) event.getY();
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                // A finger moving up raises the offset toward later items: mLastY 200 and y 180
                // add 20 px.
                setOffset(mOffset + mLastY - y);
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system's maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                // The tracker is released at the end of each gesture; the next event obtains a
                // fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                // Velocity is negated because an upward finger motion (negative y) must raise the
                // offset. The fling is bounded to 0 through getMaxOffset.
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mFling = true;
                    mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, getMaxOffset());
                    postInvalidateOnAnimation();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // wrap_content asks for five items, 5 * 44 dp. An exact height is used as given, and an
        // at-most limit caps the request.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Only the items that reach into the view are drawn.
        int half = getHeight() / 2 / mItemHeight + 1;
        int center = Math.round(mOffset / (float) mItemHeight);
        for (int i = Math.max(0, center - half); i <= Math.min(mData.size() - 1, center + half); i++) {
            // Each item's centre y; the selected item sits at cy once mOffset equals its index
            // times the item height.
            float itemY = cy + i * mItemHeight - mOffset;
            Paint paint = i == mSelected ? mSelectedPaint : mNormalPaint;
            // Items fade towards the top and bottom edges.
            float distance = Math.abs(itemY - cy) / cy;
            // Alpha is set again for each item, since both paints are reused. The centre item gets
            // 255, and at the edge, distance 1, it falls to the 0.2 floor, 51.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance * 0.8f)));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText(mData.get(i), cx, itemY - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnSelectListener {
        /**
         * A user scroll came to rest on the item.
         */
        void endSelect(int id, String text);

        /**
         * A user scroll passed onto the item and is still moving.
         */
        void selecting(int id, String text);
    }
}
