/*
 * A centered dialog announces a reached weight goal, showing the goal weight, today's weight and a
 * weekly amount as one styled sentence. newInstance stores the goal type and a weekly goal code in
 * the arguments, and initView reads them back. initView then loads today's weight through
 * WeightHelper and the saved goal weight from SPUtils, converts the goal into today's unit and
 * builds the text. The set-new-goal button opens UserGoalActivity with OPEN_GOAL_SETTING and
 * closes the dialog.
 */
package com.l231116.aicalorie.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.ui.settings.UserGoalActivity;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_goal_reach)
public class GoalReachDialog extends BaseDialogFragment {


    /**
     * perWeeklyGoal is a code that getPerWeeklyGoalStr turns into a weekly amount; goalType 2
     * makes that method return the MaintainWeight text.
     */
    public static GoalReachDialog newInstance(int goalType, int perWeeklyGoal) {
        GoalReachDialog dialog = new GoalReachDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("GOAL_TYPE", goalType);
        bundle.putInt("PER_WEEKLY_GOAL", perWeeklyGoal);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setDialogWidth() {
        // The width is the screen width less 75 dp converted to pixels, which is wider than the
        // 105 dp inset used by the confirmation dialogs.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 75.0F);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.mBtnClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.mBtnSetNewGoal).setOnClickListener(v -> {
            Intent intent = new Intent(mContext, UserGoalActivity.class);
            intent.putExtra("OPEN_GOAL_SETTING", true);
            mContext.startActivity(intent);
            dismiss();
        });
        int goalType, perWeeklyGoal;
        // Without arguments, for example when the dialog was built without newInstance, the values
        // fall back to goal type 2 and code 0, which give the MaintainWeight text.
        if (getArguments() != null) {
            goalType = getArguments().getInt("GOAL_TYPE");
            perWeeklyGoal = getArguments().getInt("PER_WEEKLY_GOAL");
        } else {
            goalType = 2;
            perWeeklyGoal = 0;
        }
        // The sentence is filled in only when a weight exists for today; otherwise the text view
        // keeps what the layout gives it.
        WeightLite weightLite = WeightHelper.getWeight(DateUtil.getTodayDateLong());
        if (weightLite != null) {
            float currentWeight = weightLite.mValue;
            int weightType = weightLite.mType;
            // The saved goal must have the form type|value, for example "1|143.5", which gives
            // type 1 and value 143.5. The bar is escaped because split takes a regular expression.
            // The default "" has no value part, so the entry must already be stored before this
            // dialog is shown.
            String goalWeightStr = (String) SPUtils.get(mContext, "GOAL_WEIGHT", "");
            String[] goalWeightArr = goalWeightStr.split("\\|");
            int goalWeightType = Integer.parseInt(goalWeightArr[0]);
            float goalWeightValue = Float.parseFloat(goalWeightArr[1]);
            // Converts the goal from its stored unit type to today's weight type, so that both
            // numbers can share one unit label.
            float goalWeight = WeightHelper.formatValue(goalWeightType, weightType, goalWeightValue);
            TextView mTvGoalReachText = view.findViewById(R.id.mTvGoalReachText);
            String text1 = getString(R.string.GoalReachText1) + " ";
            // weightType 1 selects the lbs label, and any other value selects kg; the same rule
            // applies to text4 and text7.
            String text2 = StringUtil.formatFloat1(goalWeight) + (weightType == 1 ? getString(R.string.lbs) : getString(R.string.kg));
            String text3 = getString(R.string.GoalReachText2) + " ";
            String text4 = StringUtil.formatFloat1(currentWeight) + (weightType == 1 ? getString(R.string.lbs) : getString(R.string.kg));
            String text5;
            // goalType 1 picks GoalReachText3, and every other type picks GoalReachText4.
            if (goalType == 1) {
                text5 = getString(R.string.GoalReachText3) + " ";
            } else {
                text5 = getString(R.string.GoalReachText4) + " ";
            }
            String text6 = getPerWeeklyGoalStr(goalType, perWeeklyGoal, weightType);
            String text7 = " " + (weightType == 1 ? getString(R.string.lbs) : getString(R.string.kg));
            String text8 = " " + getString(R.string.GoalReachText5);
            // The eight pieces are joined in a fixed order, and each span offset below is a
            // running sum of piece lengths in that same order.
            String content = text1 + text2 + text3 + text4 + text5 + text6 + text7 + text8;
            SpannableString spannableString = new SpannableString(content);
            // Worked example: with a 12-character text1 and text2 "65.0kg", the goal span covers
            // 12 to 18. A 10-character text3 then puts the current-weight span at 28 to 34.
            int start1 = text1.length();
            int end1 = start1 + text2.length();
            // Each highlighted piece gets three spans: a green colour, bold, and 14 at the given
            // size, where true means device-independent pixels.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#34B176")), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start2 = end1 + text3.length();
            int end2 = start2 + text4.length();
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#34B176")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The third span covers only the weekly amount text6; the unit text7 and the closing
            // text8 stay unstyled.
            int start3 = end2 + text5.length();
            int end3 = start3 + text6.length();
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#34B176")), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvGoalReachText.setText(spannableString);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taps outside the dialog do not close it, so the two buttons close it on screen.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Turns a weekly goal code into the amount shown in the sentence. For goalType 2 it returns
     * MaintainWeight whatever the unit. For goalType 1, codes 257 to 260 give 0.5, 1, 1.5 and 2 in
     * pounds, or 0.2, 0.5, 0.8 and 1 in kilograms. For other goal types, codes 261 and 262 give
     * 0.5 and 1 pounds, or 0.2 and 0.5 kilograms. An unmatched code leaves 0. The value is then
     * formatted by StringUtil.formatFloat0.
     */
    private String getPerWeeklyGoalStr(int goalType, int perWeeklyGoal, int weightType) {
        if (goalType == 2) {
            return getString(R.string.MaintainWeight);
        }
        float result = 0;
        // weightType 1 selects pound amounts and any other value selects kilogram amounts,
        // matching the unit label chosen in initView.
        if (weightType == 1) {
            if (goalType == 1) {
                if (perWeeklyGoal == 257) {//每周0.5磅
                    result = 0.5f;
                } else if (perWeeklyGoal == 258) {//每周1磅
                    result = 1f;
                } else if (perWeeklyGoal == 259) {//每周1.5磅
                    result = 1.5f;
                } else if (perWeeklyGoal == 260) {//每周2磅
                    result = 2f;
                }
            } else {
                if (perWeeklyGoal == 261) {//每周0.5磅
                    result = 0.5f;
                } else if (perWeeklyGoal == 262) {//每周1磅
                    result = 1f;
                }
            }
        } else {
            if (goalType == 1) {
                if (perWeeklyGoal == 257) {//每周0.2kg
                    result = 0.2f;
                } else if (perWeeklyGoal == 258) {//每周0.5kg
                    result = 0.5f;
                } else if (perWeeklyGoal == 259) {//每周0.8kg
                    result = 0.8f;
                } else if (perWeeklyGoal == 260) {//每周1kg
                    result = 1f;
                }
            } else {
                if (perWeeklyGoal == 261) {//每周0.2kg
                    result = 0.2f;
                } else if (perWeeklyGoal == 262) {//每周0.5kg
                    result = 0.5f;
                }
            }
        }
        return StringUtil.formatFloat0(result);
    }

}
