/*
 * Shows a row of six numbered positions, each made of a marker view and a number label, plus an
 * optional text line. setGentleView picks one position: its marker is shown and its label is drawn
 * bold at 14sp. The other five markers are hidden and their labels are drawn normal at 10sp. The
 * text line is hidden when the given string is empty and otherwise shows that string. Views are
 * looked up once at construction, and every call rewrites all six positions, so no earlier
 * highlight carries over.
 */
package com.l231116.aicalorie.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.utils.StringUtil;

/**
 * Holds no state beyond its child views. Callers only need setGentleView, which can be called any
 * number of times.
 */
public class GentleView extends FrameLayout {

    /**
     * Marker and label fields come in pairs numbered 1 to 6, matching the index accepted by
     * setGentleView.
     */
    private View mTriangleView1;
    private TextView mTvGentleNum1;

    private View mTriangleView2;
    private TextView mTvGentleNum2;

    private View mTriangleView3;
    private TextView mTvGentleNum3;

    private View mTriangleView4;
    private TextView mTvGentleNum4;

    private View mTriangleView5;
    private TextView mTvGentleNum5;

    private View mTriangleView6;
    private TextView mTvGentleNum6;

    /**
     * Optional text line, hidden with GONE when no text is given.
     */
    private TextView mTvGentle;

    public GentleView(Context context) {
        this(context,null);
    }

    public GentleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Both shorter constructors delegate here, so the layout is inflated once per construction.
     */
    public GentleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Without a context nothing is inflated, and every view field stays null.
        if(context == null){
            return;
        }
        // Removing children first keeps a single copy of the layout in this view.
        removeAllViews();
        // attachToRoot is true, so the inflated views become children of this FrameLayout and can
        // be looked up on it with findViewById.
        LayoutInflater.from(context).inflate(R.layout.layout_gentle_view,this,true);
        mTriangleView1 = findViewById(R.id.mTriangleView1);
        mTvGentleNum1 = findViewById(R.id.mTvGentleNum1);
        mTriangleView2 = findViewById(R.id.mTriangleView2);
        mTvGentleNum2 = findViewById(R.id.mTvGentleNum2);
        mTriangleView3 = findViewById(R.id.mTriangleView3);
        mTvGentleNum3 = findViewById(R.id.mTvGentleNum3);
        mTriangleView4 = findViewById(R.id.mTriangleView4);
        mTvGentleNum4 = findViewById(R.id.mTvGentleNum4);
        mTriangleView5 = findViewById(R.id.mTriangleView5);
        mTvGentleNum5 = findViewById(R.id.mTvGentleNum5);
        mTriangleView6 = findViewById(R.id.mTriangleView6);
        mTvGentleNum6 = findViewById(R.id.mTvGentleNum6);
        mTvGentle = findViewById(R.id.mTvGentle);
    }

    /**
     * The index is clamped into 1 to 6 rather than rejected. The text argument controls only the
     * text line and does not depend on the index.
     */
    public void setGentleView(int index, String gentle) {
        // Zero and negative indexes fall back to the first position, so -2 highlights position 1.
        if(index <= 0) {
            index = 1;
        }

        // Anything above 6 is capped, so 9 highlights position 6. After both checks the switch
        // always hits one of its six numbered cases.
        if(index >= 6) {
            index = 6;
        }

        // StringUtil.isEmpty decides visibility. GONE frees the line's space instead of leaving a
        // blank gap.
        if(StringUtil.isEmpty(gentle)) {
            mTvGentle.setVisibility(View.GONE);
        }else {
            mTvGentle.setVisibility(View.VISIBLE);
            mTvGentle.setText(gentle);
        }

        // Each case sets all six markers and all six labels, so the result depends only on this
        // call's index.
        switch (index) {
            // Position 1 also receives any index of 0 or below after clamping.
            case 1:
                // The other markers use INVISIBLE, not GONE, so they keep their layout space and
                // the row does not shift when the highlight moves.
                mTriangleView1.setVisibility(View.VISIBLE);
                mTriangleView2.setVisibility(View.INVISIBLE);
                mTriangleView3.setVisibility(View.INVISIBLE);
                mTriangleView4.setVisibility(View.INVISIBLE);
                mTriangleView5.setVisibility(View.INVISIBLE);
                mTriangleView6.setVisibility(View.INVISIBLE);

                // The selected label gets the bold default typeface at 14sp. Sizes are in sp, so
                // they follow the user's font scale setting.
                mTvGentleNum1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvGentleNum1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                // The remaining labels are reset to normal at 10sp, undoing any emphasis from a
                // previous call.
                mTvGentleNum2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum6.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                break;
            // Position 2 is reached only by index 2: the second marker is shown and the second
            // label is drawn bold and larger.
            case 2:
                mTriangleView1.setVisibility(View.INVISIBLE);
                mTriangleView2.setVisibility(View.VISIBLE);
                mTriangleView3.setVisibility(View.INVISIBLE);
                mTriangleView4.setVisibility(View.INVISIBLE);
                mTriangleView5.setVisibility(View.INVISIBLE);
                mTriangleView6.setVisibility(View.INVISIBLE);

                mTvGentleNum1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                // Only which label is bold differs from case 1. The pair of 14sp bold for the
                // selected label and 10sp normal for the rest is the same in every case.
                mTvGentleNum2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvGentleNum2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                mTvGentleNum3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum6.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                break;
            // Position 3 follows the same pattern with the third marker and label.
            case 3:
                mTriangleView1.setVisibility(View.INVISIBLE);
                mTriangleView2.setVisibility(View.INVISIBLE);
                mTriangleView3.setVisibility(View.VISIBLE);
                mTriangleView4.setVisibility(View.INVISIBLE);
                mTriangleView5.setVisibility(View.INVISIBLE);
                mTriangleView6.setVisibility(View.INVISIBLE);

                mTvGentleNum1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvGentleNum3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                mTvGentleNum4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum6.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                break;
            // Position 4 follows the same pattern with the fourth marker and label.
            case 4:
                mTriangleView1.setVisibility(View.INVISIBLE);
                mTriangleView2.setVisibility(View.INVISIBLE);
                mTriangleView3.setVisibility(View.INVISIBLE);
                mTriangleView4.setVisibility(View.VISIBLE);
                mTriangleView5.setVisibility(View.INVISIBLE);
                mTriangleView6.setVisibility(View.INVISIBLE);

                mTvGentleNum1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvGentleNum4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                mTvGentleNum5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum6.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                break;
            // Position 5 follows the same pattern with the fifth marker and label.
            case 5:
                mTriangleView1.setVisibility(View.INVISIBLE);
                mTriangleView2.setVisibility(View.INVISIBLE);
                mTriangleView3.setVisibility(View.INVISIBLE);
                mTriangleView4.setVisibility(View.INVISIBLE);
                mTriangleView5.setVisibility(View.VISIBLE);
                mTriangleView6.setVisibility(View.INVISIBLE);

                mTvGentleNum1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvGentleNum5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                mTvGentleNum6.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                break;
            // Position 6 is also where any index above 6 ends up after clamping.
            case 6:
                mTriangleView1.setVisibility(View.INVISIBLE);
                mTriangleView2.setVisibility(View.INVISIBLE);
                mTriangleView3.setVisibility(View.INVISIBLE);
                mTriangleView4.setVisibility(View.INVISIBLE);
                mTriangleView5.setVisibility(View.INVISIBLE);
                mTriangleView6.setVisibility(View.VISIBLE);

                mTvGentleNum1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                mTvGentleNum5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvGentleNum5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                // For example, setGentleView(8, "") lands here: marker 6 is visible, label 6 is
                // bold at 14sp, and the text line is gone.
                mTvGentleNum6.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvGentleNum6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                break;
            default:
                break;
        }
    }

}
