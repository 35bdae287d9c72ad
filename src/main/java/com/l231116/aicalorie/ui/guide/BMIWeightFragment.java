/*
 * Shows the user's body mass index during onboarding, together with the stored weight, height and
 * activity level. setViewData binds the views, and setClickEvent computes mBMI once and starts the
 * work from it. A runnable counts the displayed value up to mBMI and then sets a range label and
 * colour. An animator meanwhile slides an indicator along a six-segment scale. When the slide
 * ends, a two-point line chart of current and goal weight is drawn. mBMI and mCBMI are the state
 * these steps share.
 */
package com.l231116.aicalorie.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.BMIWeightClick;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.LineChartView;

import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.fragment_bmi_weight)
public class BMIWeightFragment extends BaseFragment {

    private TextView mTvBodyMassIndex;
    private TextView mTvBodyMassDesc;
    private TextView mTvBodyMassIndexMore;
    private View mBmiCircleView;
    private TextView mTvTargetWeight;
    private TextView mTvTargetHeight;
    private TextView mTvActivityLevel;
    private LineChartView mLineChartView;

    /**
     * Main-looper handler for the count-up and the indicator start; onDestroyView removes the
     * count-up and then drops the handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static BMIWeightFragment newInstance() {
        return new BMIWeightFragment();
    }

    @Override
    public void setViewData(View view) {
        mTvBodyMassIndex = view.findViewById(R.id.mTvBodyMassIndex);
        mTvBodyMassDesc = view.findViewById(R.id.mTvBodyMassDesc);
        mTvBodyMassIndexMore = view.findViewById(R.id.mTvBodyMassIndexMore);
        mBmiCircleView = view.findViewById(R.id.mBmiCircleView);

        mTvTargetWeight = view.findViewById(R.id.mTvTargetWeight);
        mTvTargetHeight = view.findViewById(R.id.mTvTargetHeight);
        mTvActivityLevel = view.findViewById(R.id.mTvActivityLevel);

        mLineChartView = view.findViewById(R.id.mLineChartView);
    }

    @Override
    public void setClickEvent(View view) {
        // mBMI must be set here before the count-up and the indicator are posted, since both read
        // it.
        ReportUtil.reportBMIValue();

        mBMI = calBMI();
        mHandler.post(mBodyMassIndexRunnable);

        setLearnMoreText();

        // Runs on a later main-thread turn, after the text fields below have been filled.
        mHandler.post(() -> {
            int distance = getCircleDistance(mBMI);
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(mBmiCircleView, "translationX", 0f, distance);
            float f = mBMI;
            int tInt = (int) f;
            // The duration matches the count-up's 30 ms per step: BMI 22.4 has tInt 22, and the
            // fraction makes it (22+1)×30+50 = 740 ms, while a whole 22.0 gives 22×30+50 = 710 ms.
            translationXAnimator.setDuration(f > tInt ? (tInt + 1) * 30L + 50L : tInt * 30L + 50L);
            translationXAnimator.start();
            // The listener is added after start() but is still called when the slide ends, and the
            // chart is drawn only then.
            translationXAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    showWeightLineChart();
                }
            });
        });

        WeightLite weightLite = WeightHelper.getWeight();
        if (null != weightLite) {
            String weightStr;
            // Type 1 is shown in lbs and any other type in kg; with no weight record the field
            // keeps its layout text.
            if (weightLite.mType == 1) {
                weightStr = StringUtil.formatFloat1(weightLite.mValue) + "lbs";
            } else {
                weightStr = StringUtil.formatFloat1(weightLite.mValue) + "kg";
            }

            mTvTargetWeight.setText(weightStr);
        }

        // USER_HEIGHT is "type|value": type 1 holds feet and inches split at the dot, so "1|5.10"
        // shows 5 ft 10 in, while other types hold centimetres, so "0|178" shows 178 cm.
        String[] heights = ((String) SPUtils.get(mActivity, "USER_HEIGHT", "")).split("\\|");
        String heightStr;
        if (Integer.parseInt(heights[0]) == 1) {  //ft
            String[] cms = heights[1].split("\\.");
            int ftInt = Integer.parseInt(cms[0]);
            int cmInt = Integer.parseInt(cms[1]);
            heightStr = ftInt + getString(R.string.ft) + cmInt + getString(R.string.in);
        } else {
            heightStr = heights[1] + getString(R.string.cm);
        }
        mTvTargetHeight.setText(heightStr);

        // Levels 0, 1 and 2 map to the first three strings; any other stored number shows the
        // extreme level.
        Integer level = (Integer) SPUtils.get(mActivity, "USER_LEVEL", 0);
        String activityStr;
        if (level == 0) {
            activityStr = getString(R.string.NotActive);
        } else if (level == 1) {
            activityStr = getString(R.string.SomewhatActive);
        } else if (level == 2) {
            activityStr = getString(R.string.HighlyActive);
        } else {
            activityStr = getString(R.string.ExtremelyActive);
        }

        mTvActivityLevel.setText(activityStr);
    }

    /**
     * mCBMI starts at 0 and rises by 1 every 30 ms while it stays below mBMI. For 22.4 it shows 1
     * to 22, and the run that reaches 23 shows 22.4 and the range label and stops posting.
     */
    private Runnable mBodyMassIndexRunnable = new Runnable() {
        @Override
        public void run() {
            mCBMI = mCBMI + 1;
            if (mCBMI < mBMI) {
                mTvBodyMassIndex.setText(StringUtil.formatFloat1(mCBMI));

                mHandler.postDelayed(mBodyMassIndexRunnable, 30);
            } else {
                mTvBodyMassIndex.setText(StringUtil.formatFloat1(mBMI));

                String desc;
                // The label cut-offs are 18.5, 25 and 30.
                if (mBMI < 18.5f) {
                    desc = getString(R.string.Underweight);
                } else if (mBMI < 25) {
                    desc = getString(R.string.NormalWeight);
                } else if (mBMI < 30) {
                    desc = getString(R.string.Overweight);
                } else {
                    desc = getString(R.string.Obesity);
                }

                // The colour bands use the six segment edges of getCircleDistance (16, 18, 25, 30,
                // 35), not the label cut-offs, so BMI 18.2 pairs the Underweight label with the
                // third colour.
                if (mBMI < 16) {
                    mTvBodyMassDesc.setTextColor(Color.parseColor("#566FF6"));
                } else if (mBMI < 18) {
                    mTvBodyMassDesc.setTextColor(Color.parseColor("#61A2FF"));
                } else if (mBMI < 25) {
                    mTvBodyMassDesc.setTextColor(Color.parseColor("#7DDF56"));
                } else if (mBMI < 30) {
                    mTvBodyMassDesc.setTextColor(Color.parseColor("#FFCC3A"));
                } else if (mBMI < 35) {
                    mTvBodyMassDesc.setTextColor(Color.parseColor("#FF9528"));
                } else {
                    mTvBodyMassDesc.setTextColor(Color.parseColor("#FF575A"));
                }

                mTvBodyMassDesc.setText(desc);
                mTvBodyMassDesc.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * The bold, click and colour spans cover only the appended link text, from the end of the lead
     * text to the end of the string.
     */
    private void setLearnMoreText() {
        String tmpStr = getString(R.string.BodyMassIndexLearMore);
        String tmpLinkStr = getString(R.string.LearnMore);
        String learnMore = tmpStr + tmpLinkStr;
        SpannableString spannableString = new SpannableString(learnMore);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), tmpStr.length(), learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BMIWeightClick privacyClick = new BMIWeightClick(mActivity, tmpLinkStr);
        spannableString.setSpan(privacyClick, tmpStr.length(), learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), tmpStr.length(), learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvBodyMassIndexMore.setText(spannableString);
        // Without this movement method the click span would not receive taps.
        mTvBodyMassIndexMore.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private float mBMI;
    /**
     * Count-up value; it starts at 0 and only the runnable advances it.
     */
    private int mCBMI;

    /**
     * Weight in kg divided by height in metres squared. For the feet form "1|5.10" the part before
     * the dot is multiplied by 30.48 and the part after it by 2.54, giving (152.4+25.4)/100 =
     * 1.778 m, so 80 kg gives 80/3.161 ≈ 25.3.
     */
    private float calBMI() {
        float hMeterFloat;
        String[] hArr = ((String) SPUtils.get(mActivity, "USER_HEIGHT", "")).split("\\|");
        if (Integer.parseInt(hArr[0]) == 1) { //ft
            String[] hftArr = hArr[1].split("\\.");
            int cmInt = Integer.parseInt(hftArr[0]);
            int ftInt = Integer.parseInt(hftArr[1]);
            hMeterFloat = (cmInt * 30.48f + ftInt * 2.54f) / 100f;
        } else {
            hMeterFloat = Float.parseFloat(hArr[1]) / 100f;
        }

        float wKgFloat = WeightHelper.getWeightKG(DateUtil.getTodayDateLong());

        return wKgFloat / (hMeterFloat * hMeterFloat);
    }

    // Maps a BMI value (clamped to 14..40) to the indicator's offset across six scale segments.
    private int getCircleDistance(float bmi) {
        if (bmi < 14) {
            bmi = 14;
        } else if (bmi > 40) {
            bmi = 40;
        }

        int tmp;
        float bmiProgress;
        if (bmi < 16) {
            tmp = 0;
            bmiProgress = (bmi - 14) / 2;
        } else if (bmi < 18) {
            tmp = 1;
            bmiProgress = (bmi - 16) / 2;
        } else if (bmi < 25) {
            tmp = 2;
            bmiProgress = (bmi - 18) / 7;
        } else if (bmi < 30) {
            tmp = 3;
            bmiProgress = (bmi - 25) / 5;
        } else if (bmi < 35) {
            tmp = 4;
            bmiProgress = (bmi - 30) / 5;
        } else if (bmi <= 40) {
            tmp = 5;
            bmiProgress = (bmi - 35) / 5;
        } else {
            tmp = 0;
            bmiProgress = 0;
        }
        // One segment is a sixth of the screen width after 62 dp are removed. If that leaves 894
        // px, a segment is 149 px, and BMI 22.4 lies 2 segments plus 4.4/7 ≈ 0.63 of one along, at
        // 391 px.
        int oneDisBmi = (ScreenUtil.getScreenWidth(mActivity) - ScreenUtil.dip2px(mActivity, 62)) / 6;
        int distanceAllInt = (int) (tmp * oneDisBmi + bmiProgress * oneDisBmi);
        // The offset is pulled back by 8 dp, presumably to centre the circle, and floored at 0, so
        // a BMI clamped to 14 stays at the start.
        distanceAllInt = distanceAllInt - ScreenUtil.dip2px(mActivity, 8);
        if (distanceAllInt < 0) {
            distanceAllInt = 0;
        }

        return distanceAllInt;
    }


    /**
     * Draws the current weight as the first point and the goal as the second, in lbs when the
     * record's type is 1; with no weight record it returns and draws nothing.
     */
    final void showWeightLineChart() {
        List<LineChartView.Data> mList = new ArrayList<>();
        String unitStr = "kg";
        LineChartView.Data mTData;
        LineChartView.Data dTData;

        boolean isWidthMatch = false;

        WeightLite weightLite = WeightHelper.getWeight();
        if (null == weightLite) {
            return;
        }
        if (weightLite.mType == 1) {
            unitStr = "lbs";
        }
        mTData = new LineChartView.Data(weightLite.mValue);
        mList.add(mTData);

        // GOAL_WEIGHT is stored as "x|value" and only the part after the bar is read.
        String dWeight = (String) SPUtils.get(mActivity, "GOAL_WEIGHT", "");
        if (StringUtil.isEmpty(dWeight)) {
            dTData = new LineChartView.Data(weightLite.mValue);
            isWidthMatch = true;
        } else {
            dWeight = dWeight.split("\\|")[1];
            dTData = new LineChartView.Data(Float.parseFloat(dWeight));
        }
        // With no goal, both points equal the current weight and the chart is set to 200 dp tall;
        // the cast requires the chart's parent to be a FrameLayout.
        if (isWidthMatch) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLineChartView.getLayoutParams();
            layoutParams.height = ScreenUtil.dip2px(mActivity, 200);
            mLineChartView.setLayoutParams(layoutParams);
        }
        mList.add(dTData);

        mLineChartView.setUnitStr(unitStr);
        mLineChartView.setData(mList);
        mLineChartView.playAnim();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the count-up keeps a pending run from writing into views that are being
        // destroyed.
        if (null != mHandler) {
            if (null != mBodyMassIndexRunnable) {
                mHandler.removeCallbacks(mBodyMassIndexRunnable);
                mBodyMassIndexRunnable = null;
            }
            mHandler = null;
        }
    }

}
