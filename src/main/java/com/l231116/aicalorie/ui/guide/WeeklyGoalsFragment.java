/*
 * Builds the list of weekly weight-change rates for the user to pick from and records the chosen
 * option's id and position. getData reads the goal and unit from the host activity, fills in the
 * options with the first one preselected and resets the selection fields to match. The item click
 * handler then keeps exactly one option marked and updates those fields, which the host reads
 * through getSelected and getSelectIndex.
 */
package com.l231116.aicalorie.ui.guide;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.WeeklyGoalAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.dialog.LessGoalDialog;
import com.l231116.aicalorie.model.WeeklyGoalModel;
import com.l231116.aicalorie.ui.settings.GoalSettingActivity;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每周目标
 */
@ViewInJect(bindLayoutId = R.layout.fragment_weekly_goals)
public class WeeklyGoalsFragment extends BaseFragment {
    //选中的目标
    private int mSelected;
    /**
     * Position of the chosen option in the list; mSelected holds its id.
     */
    private int mSelectIndex;

    public static WeeklyGoalsFragment newInstance() {
        return new WeeklyGoalsFragment();
    }

    @Override
    public void setViewData(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.mRvWeeklyGoal);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        List<WeeklyGoalModel> mData = getData();
        WeeklyGoalAdapter adapter = new WeeklyGoalAdapter(mData);
        recyclerView.setAdapter(adapter);
        // Clicks on the option already marked are ignored, so the dialog below appears only on a
        // real change.
        adapter.setOnItemClickListener((baseQuickAdapter, view1, position) -> {
            WeeklyGoalModel goalModel = adapter.getItem(position);
            if (goalModel.mSelected) {
                return;
            }
            mSelected = goalModel.mId;
            mSelectIndex = position;
            // Marks only the clicked option; notifyDataSetChanged then redraws every row.
            for (int i = 0; i < mData.size(); i++) {
                WeeklyGoalModel model = mData.get(i);
                if (i == position) {
                    model.mSelected = true;
                } else {
                    model.mSelected = false;
                }
            }
            adapter.notifyDataSetChanged();
            // Positions 2 and 3 exist only in the lose list, so LessGoalDialog shows only for its
            // two largest rates.
            if (mSelectIndex > 1) {
                LessGoalDialog.newInstance().show(getChildFragmentManager(), "LessGoal");
            }
        });
    }


    @Override
    public void setClickEvent(View view) {

    }

    /**
     * 获取数据
     */
    private List<WeeklyGoalModel> getData() {
        int selectGoal;
        int selectUnit;
        // The host must be GuideActivity or GoalSettingActivity; any other activity fails the cast
        // with ClassCastException.
        if (mActivity instanceof GuideActivity) {
            selectGoal = ((GuideActivity) mActivity).getSelectGoal();
            selectUnit = ((GuideActivity) mActivity).getSelectUnit();
        } else {
            selectGoal = ((GoalSettingActivity) mActivity).getSelectGoal();
            selectUnit = ((GoalSettingActivity) mActivity).getSelectUnit();
        }

        // Goal 1 means lose and gets four rates; any other goal means gain and gets two.
        String type;
        String unit;
        float[] values;
        int[] ids;
        //减重
        if (selectGoal == 1) {
            type = getString(R.string.Lose);
            values = new float[4];
            ids = new int[4];
        } else { //增重
            type = getString(R.string.Gain);
            values = new float[2];
            ids = new int[2];
        }
        //Pounds
        if (selectUnit == 1) {
            // Unit 1 means pounds (0.5, 1, 1.5, 2); otherwise the unit is kilograms (0.2, 0.5,
            // 0.8, 1). Ids 257–260 for lose and 261–262 for gain are the same in both units, so an
            // id names the step, not the amount.
            unit = getString(R.string.lbs);
            values[0] = 0.5f;
            values[1] = 1;
            if (selectGoal == 1) { //减重
                values[2] = 1.5f;
                values[3] = 2;
                ids[0] = 257;
                ids[1] = 258;
                ids[2] = 259;
                ids[3] = 260;
            } else { //增重
                ids[0] = 261;
                ids[1] = 262;
            }
        } else {
            unit = getString(R.string.kilograms);
            values[0] = 0.2f;
            values[1] = 0.5f;
            if (selectGoal == 1) { //减重
                values[2] = 0.8f;
                values[3] = 1;
                ids[0] = 257;
                ids[1] = 258;
                ids[2] = 259;
                ids[3] = 260;
            } else { //增重
                ids[0] = 261;
                ids[1] = 262;
            }
        }

        // Resets the selection to the first option, matching the model that is flagged selected
        // below.
        mSelected = ids[0];
        mSelectIndex = 0;
        List<WeeklyGoalModel> mData = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            float value = values[i];
            WeeklyGoalModel model = new WeeklyGoalModel();
            model.mValue = value;
            // Label joins the goal word, the rate, the unit and the per-week text with spaces.
            model.mValueStr = type + " " + StringUtil.formatFloat0(value) + " " + unit + " " + getString(R.string.PerWeek);
            model.mId = ids[i];
            model.mSelected = i == 0;
            mData.add(model);
        }
        return mData;
    }

    public int getSelected() {
        return mSelected;
    }

    public int getSelectIndex() {
        return mSelectIndex;
    }
}
