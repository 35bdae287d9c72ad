/*
 * Lets the user pick a goal weight on wheel pickers: one pound wheel, or two kilogram wheels for
 * the whole part and the tenth digit. setViewData reads a "<unit>|<weight>" string from the
 * arguments, or from the hosting activity when that is missing or empty. It shows the matching
 * layout and sets each wheel's data and starting index. setClickEvent then re-checks the chosen
 * weight against mCriticalWeights whenever a wheel stops, and updates the bottom tip through
 * handler-posted setters that share the tip flags. getSelected and getGoalValue read the current
 * wheel text back out.
 */
package com.l231116.aicalorie.ui.guide;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.ui.settings.GoalSettingActivity;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

@ViewInJect(bindLayoutId = R.layout.fragment_weight_goal)
public class WeightGoalFragment extends BaseFragment {

    private TextView mTvBomTipText;

    private WheelView mWheelViewLBS;

    private WheelView mWheelViewKG1;
    private WheelView mWheelViewKG2;

    /**
     * Main-looper handler; every tip setter posts through it so the TextView is changed on the UI
     * thread whichever thread calls the setter.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The preset uses the same "<unit>|<weight>" format that setViewData parses, so a getSelected
     * result can be passed straight back in.
     */
    public static WeightGoalFragment newInstance(String string) {
        WeightGoalFragment myFragment = new WeightGoalFragment();

        Bundle bundle = new Bundle();
        bundle.putString("SELECT_VALUE", string);
        myFragment.setArguments(bundle);

        return myFragment;
    }

    /**
     * Must run before setClickEvent, because the wheel fields it assigns are the ones the
     * listeners are attached to.
     */
    @Override
    public void setViewData(View mView) {
        View mLBSLayout = mView.findViewById(R.id.mLBSLayout);
        mWheelViewLBS = mView.findViewById(R.id.mWheelViewLBS);

        View mKGLayout = mView.findViewById(R.id.mKGLayout);
        mWheelViewKG1 = mView.findViewById(R.id.mWheelViewKG1);
        mWheelViewKG2 = mView.findViewById(R.id.mWheelViewKG2);

        String mValue = "";
        if (getArguments() != null) {
            mValue = getArguments().getString("SELECT_VALUE");

            // A missing or empty argument falls back to the weight held by the host; any host that
            // is not a GuideActivity is cast to GoalSettingActivity.
            if ( !StringUtil.isNotEmpty(mValue)) {
                if(mActivity instanceof GuideActivity){

                    mValue = ((GuideActivity)mActivity).getWeightValue();
                }else{
                    mValue = ((GoalSettingActivity)mActivity).getWeightValue();
                }

            }
        } else {
            if(mActivity instanceof GuideActivity){
                mValue = ((GuideActivity)mActivity).getWeightValue();
            }else{
                mValue = ((GoalSettingActivity)mActivity).getWeightValue();
            }

        }

        // Any parse failure, such as no '|' or a non-numeric weight, lands in the outer catch,
        // which also skips the layout sizing below.
        try {
            // Format: "<unit>|<weight>", unit 1 = lbs, 2 = kg
            String[] mStringArray = mValue.split("\\|");

            if (mStringArray[0].equals("2")) {
                mSelectUnit = 2;

                mLBSLayout.setVisibility(View.GONE);
                mKGLayout.setVisibility(View.VISIBLE);

                // The whole part maps to an index in the 30..250 list, e.g. "2|65.4" gives mFirst
                // 65, index 35 (text "65") and tenth digit 4; values under 30 clamp to index 0.
                String[] mSplitArray = mStringArray[1].split("\\.");
                int mFirst = Integer.parseInt(mSplitArray[0]);
                int mFirstDefault = mFirst - 30;
                if (mFirstDefault < 0) {
                    mFirstDefault = 0;
                }

                mWheelViewKG1.setData(getKG1Data());
                mWheelViewKG1.setDefault(mFirstDefault);

                // Kept in its own try so a weight with no decimal part only leaves the tenths
                // wheel unset, while the whole-kg wheel is already filled.
                try {
                    int mSecond = Integer.parseInt(mSplitArray[1].substring(0, 1));

                    mWheelViewKG2.setData(getKG2Data());
                    mWheelViewKG2.setDefault(mSecond);
                } catch (Exception mE) {
                    mE.printStackTrace();
                }
            } else {
                mSelectUnit = 1;

                mLBSLayout.setVisibility(View.VISIBLE);
                mKGLayout.setVisibility(View.GONE);

                mWheelViewLBS.setData(getLBSData());
                // The pound list starts at 67, so index = weight - 67, truncated: "1|150.7" gives
                // 83.7, then 83, which selects "150"; the clamp keeps it within 0..484, the list's
                // last index.
                int mFirstDefault = (int) (Float.parseFloat(mStringArray[1]) - 67);
                if (mFirstDefault < 0) {
                    mFirstDefault = 0;
                }
                if (mFirstDefault > 484) {
                    mFirstDefault = 484;
                }

                mWheelViewLBS.setDefault(mFirstDefault);
            }

            mTvBomTipText = mView.findViewById(R.id.mTvBomTipText);

            View mCircleView = mView.findViewById(R.id.mCircleView);

            // Both kilogram wheels are given a width of 30% of the screen width.
            int mCircleDiameter = (int) (ScreenUtil.getScreenWidth(mActivity) * 0.3f);

            FrameLayout.LayoutParams mLayoutParams1 = (FrameLayout.LayoutParams) mWheelViewKG1.getLayoutParams();
            mLayoutParams1.width = mCircleDiameter;
            mWheelViewKG1.setLayoutParams(mLayoutParams1);

            mLayoutParams1.setMarginStart(240);

            FrameLayout.LayoutParams mLayoutParams2 = (FrameLayout.LayoutParams) mWheelViewKG2.getLayoutParams();
            mLayoutParams2.width = mCircleDiameter;
            mLayoutParams2.setMarginStart(200 + mCircleDiameter);
            mWheelViewKG2.setLayoutParams(mLayoutParams2);

            FrameLayout.LayoutParams mLayoutParams3 = (FrameLayout.LayoutParams) mCircleView.getLayoutParams();
            mLayoutParams3.setMarginStart(240 + mCircleDiameter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only endSelect reacts; selecting is left empty, so tips change once a scroll settles, not
     * while it moves.
     */
    @Override
    public void setClickEvent(View mView) {
        mWheelViewLBS.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                try {
                    mLBSValue = Integer.parseInt(text);

                    L.d("XXX","setClickEvent mLBSValue: " + mLBSValue);

                    // Index 1 is the lower threshold and index 0 the upper one shown in the tips.
                    // At or below index 1 the black tip shows and isBelowMin becomes true. Between
                    // the two, the red tip shows only if mShowRedTip was already set by an earlier
                    // setBomRedTipText call; otherwise the normal prompt shows.
                    if (mLBSValue <= mCriticalWeights[1]) {
                        setBomBlackTipText(mCriticalWeights[0], mSelectUnit);
                        mShowBlackTip = true;
                    } else {
                        mShowBlackTip = false;

                        if (mShowRedTip && mLBSValue > mCriticalWeights[1] && mLBSValue < mCriticalWeights[0]) {
                            setBomRedTipText(mCriticalWeights[0], mSelectUnit);
                        } else {
                            setBomNormalTipText();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and a null mCriticalWeights are both caught here, leaving the
                    // tip and flags unchanged.
                    L.w("XXX", "mWheelViewLBS Exception");
                }
            }

            @Override
            public void selecting(int i, String string) {

            }
        });

        mWheelViewKG1.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                try {
                    // Joins this wheel's text with the tenths wheel's current text, e.g. "65" and
                    // "4" give "65.4" and then 65.4f.
                    String mValue = Integer.parseInt(text) + "." + Integer.parseInt(mWheelViewKG2.getSelectedText());
                    mKGValue = Float.parseFloat(mValue);

                    L.d("XXX","setClickEvent mKGValue: " + mKGValue);

                    if (mKGValue <= mCriticalWeights[1]) {
                        setBomBlackTipText(mCriticalWeights[0], mSelectUnit);
                        mShowBlackTip = true;
                    } else {
                        mShowBlackTip = false;

                        // The else branch already guarantees the value is above index 1, so only
                        // the upper bound is tested.
                        if (mShowRedTip && mKGValue < mCriticalWeights[0]) {
                            setBomRedTipText(mCriticalWeights[0], mSelectUnit);
                        } else {
                            setBomNormalTipText();
                        }
                    }
                } catch (Exception e) {
                    L.w("XXX", "mWheelViewKG1 Exception");
                }

            }

            @Override
            public void selecting(int i, String string) {

            }
        });

        mWheelViewKG2.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                try {
                    // Same join as the whole-kg listener, taking the whole part from the other
                    // wheel, so either wheel stopping re-checks the full value.
                    String mValue = Integer.parseInt(mWheelViewKG1.getSelectedText()) + "." + Integer.parseInt(text);
                    mKGValue = Float.parseFloat(mValue);

                    L.d("XXX","setClickEvent mKGValue: " + mKGValue);

                    if (mKGValue <= mCriticalWeights[1]) {
                        setBomBlackTipText(mCriticalWeights[0], mSelectUnit);
                        mShowBlackTip = true;
                    } else {
                        mShowBlackTip = false;

                        if (mShowRedTip && mKGValue < mCriticalWeights[0]) {
                            setBomRedTipText(mCriticalWeights[0], mSelectUnit);
                        } else {
                            setBomNormalTipText();
                        }
                    }
                } catch (Exception e) {
                    L.w("XXX", "mWheelViewKG2 Exception");
                }

            }

            @Override
            public void selecting(int i, String string) {

            }
        });
    }

    /**
     * 485 entries, "67" through "551"; the clamp in setViewData depends on this range.
     */
    private ArrayList<String> getLBSData() {
        ArrayList<String> mDataList = new ArrayList<>();
        for (int i = 67; i < 552; i++) {
            mDataList.add(String.valueOf(i));
        }

        return mDataList;
    }

    /**
     * 221 entries, "30" through "250"; setViewData subtracts 30 to turn a weight into an index.
     */
    private ArrayList<String> getKG1Data() {
        ArrayList<String> mDataList = new ArrayList<>();
        for (int i = 30; i < 251; i++) {
            mDataList.add(String.valueOf(i));
        }

        return mDataList;
    }

    /**
     * Ten tenth digits, "0" through "9"; the digit itself is the wheel index.
     */
    private ArrayList<String> getKG2Data() {
        ArrayList<String> mDataList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            mDataList.add(String.valueOf(i));
        }

        return mDataList;
    }

    /**
     * 1 for pounds, 2 for kilograms; set by setViewData and passed to the tip setters to choose
     * the unit suffix.
     */
    private int mSelectUnit;

    /**
     * Returns the weight alone, with no unit prefix, e.g. "150" or "65.4".
     */
    public String getGoalValue() {
        String mValue;
        if (mSelectUnit == 1) {
            mValue = mWheelViewLBS.getSelectedText();

        } else {
            mValue = mWheelViewKG1.getSelectedText() + "." + mWheelViewKG2.getSelectedText();

        }

        L.i("XXX", "Guide5 getSelected value: " + mValue);
        return mValue;
    }

    /**
     * Returns the unit and weight joined by '|', e.g. "2|65.4", matching the input format.
     */
    public String getSelected() {
        String mValue = String.valueOf(mSelectUnit);
        if (mSelectUnit == 1) {
            mValue = mValue + "|" + mWheelViewLBS.getSelectedText();

        } else {
            String mWeight = mWheelViewKG1.getSelectedText() + "." + mWheelViewKG2.getSelectedText();

            mValue = mValue + "|" + mWeight;
        }

        L.i("XXX", "Guide5 getSelected value: " + mValue);
        return mValue;
    }

    /**
     * Becomes true only inside setBomRedTipText and is never reset in this class; it gates the red
     * tip in the listeners.
     */
    private boolean mShowRedTip;
    /**
     * Updated on each settled selection: true at or below the lower threshold, false above it.
     */
    private boolean mShowBlackTip;
    private int mLBSValue;
    private float mKGValue;

    /**
     * Builds "text1 weight unit text2" in red, with only the formatted weight number in bold.
     */
    public void setBomRedTipText(float mWeight, int mSelectUnit) {
        mHandler.post(() -> {

            mShowRedTip = true;
            String mContentText1 = getString(R.string.BMILower186Text1) + " ";
            String mContentText2 = StringUtil.formatFloat1(mWeight);
            String mContentText3 = mSelectUnit == 1 ? " lbs" : " kg";
            String mContentText4 = getString(R.string.BMILower186Text2);
            String mContentText = mContentText1 + mContentText2 + mContentText3 + mContentText4;

            SpannableString mP = new SpannableString(mContentText);
            StyleSpan mBoldSpan = new StyleSpan(Typeface.BOLD);
            // The span runs from the end of text1 to the end of the weight text, e.g. a
            // 20-character text1 and "140.5" give 20..25; 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
            mP.setSpan(mBoldSpan, mContentText1.length(), mContentText1.length() + mContentText2.length(), 33);
            mTvBomTipText.setText(mP);

            mTvBomTipText.setTextColor(getResources().getColor(R.color.color_E56E6E));
        });
    }

    /**
     * Keeps the text dark and colours only the weight-plus-unit section with a colour span.
     */
    public void setBomBlackTipText(float mWeight, int mSelectUnit) {
        mHandler.post(() -> {
            String mContentText1 = getString(R.string.GuideWeightBomText1) + " ";
            String mContentText2 = StringUtil.formatFloat1(mWeight) + (mSelectUnit == 1 ? " lbs" : " kg");
            String mContentText3 = " " + getString(R.string.GuideWeightBomText2);
            String mContentText = mContentText1 + mContentText2 + mContentText3;

            mTvBomTipText.setTextColor(getResources().getColor(R.color.color_333333));

            SpannableString mP = new SpannableString(mContentText);
            ForegroundColorSpan mColorSpan = new ForegroundColorSpan(Color.parseColor("#34B176"));
            mP.setSpan(mColorSpan, mContentText1.length(), mContentText1.length() + mContentText2.length(), 33);
            mTvBomTipText.setText(mP);
        });
    }

    /**
     * Restores the default goal-weight prompt in the dark colour, with no spans.
     */
    public void setBomNormalTipText() {
        mHandler.post(() -> {

            String mContentText = getString(R.string.WhatYourGoalWeightText);

            mTvBomTipText.setTextColor(getResources().getColor(R.color.color_333333));
            mTvBomTipText.setText(mContentText);
        });
    }

    /**
     * Only indices 0 and 1 are read. The array is stored by reference, so changes the caller makes
     * later are seen by the listeners.
     */
    private float[] mCriticalWeights;

    public void setCriticalWeight(float[] mCriticalWeights) {
        this.mCriticalWeights = mCriticalWeights;
    }

    /**
     * False until a selection settles at or below the lower threshold, and reflects only the
     * latest settled selection.
     */
    public boolean isBelowMin() {
        return mShowBlackTip;
    }
}
