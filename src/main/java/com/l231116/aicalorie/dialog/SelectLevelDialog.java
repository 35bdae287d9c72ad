/*
 * Bottom sheet listing four activity levels, each row showing the daily calorie target that level
 * would give. The highlighted level is kept across taps until Save stores it with
 * DiaryHelper.updateLevel. The starting choice comes from USER_LEVEL. Each row's calories come
 * from getTotalCalories, which reads gender, age, today's weight, height and today's goal type.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.WorkoutRoutineAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.GoalHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.model.WorkoutRoutineModel;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.dialog_select_level)
public class SelectLevelDialog extends BaseDialogFragment {
    /**
     * The level currently highlighted; it equals the row position, 0 to 3.
     */
    private int mSelectLevel;

    public static SelectLevelDialog newInstance() {
        return new SelectLevelDialog();
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.mTvCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.mTvSave).setOnClickListener(v -> saveData());
        RecyclerView mRvList = view.findViewById(R.id.mRvWorkoutRoutine);

        mSelectLevel = (int) SPUtils.get(BaseApp.mContext, "USER_LEVEL", 0);
        // getData marks the row matching the stored level as selected before the adapter is built.
        WorkoutRoutineAdapter adapter = new WorkoutRoutineAdapter(getData(mSelectLevel));
        mRvList.setLayoutManager(new LinearLayoutManager(mContext));
        mRvList.setAdapter(adapter);
        adapter.setOnItemClickListener((QuickAdapter, view1, position) -> {
            // Tapping the highlighted row does nothing. Otherwise every model's mSelected is
            // rewritten so exactly one row is marked, and the whole list is redrawn.
            if (mSelectLevel == position) return;
            mSelectLevel = position;
            List<WorkoutRoutineModel> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                data.get(i).mSelected = position == i;
            }
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Builds the rows in level order, so a row's position is the level passed to getTotalCalories
     * and saved on Save.
     */
    private List<WorkoutRoutineModel> getData(int level) {
        List<WorkoutRoutineModel> list = new ArrayList<>();
        WorkoutRoutineModel model = new WorkoutRoutineModel();
        model.mTitle = getString(R.string.NotActive);
        model.mDesc = getString(R.string.NotActiveText);
        model.mCalories = getTotalCalories(0);
        model.mSelected = level == 0;
        list.add(model);

        WorkoutRoutineModel model1 = new WorkoutRoutineModel();
        model1.mTitle = getString(R.string.SomewhatActive);
        model1.mDesc = getString(R.string.SomewhatActiveText);
        model1.mCalories = getTotalCalories(1);
        model1.mSelected = level == 1;
        list.add(model1);

        WorkoutRoutineModel model2 = new WorkoutRoutineModel();
        model2.mTitle = getString(R.string.HighlyActive);
        model2.mDesc = getString(R.string.HighlyActiveText);
        model2.mCalories = getTotalCalories(2);
        model2.mSelected = level == 2;
        list.add(model2);

        WorkoutRoutineModel model3 = new WorkoutRoutineModel();
        model3.mTitle = getString(R.string.ExtremelyActive);
        model3.mDesc = getString(R.string.ExtremelyActiveText);
        model3.mCalories = getTotalCalories(3);
        model3.mSelected = level == 3;
        list.add(model3);
        return list;
    }

    /**
     * Daily calorie target: Mifflin-St Jeor BMR times (1 + activity factor), plus the goal's
     * change kept in today's record (GoalHelper.ADDITIONAL is 0 after a restart), with a floor.
     */
    private int getTotalCalories(int level) {
        // An unset USER_GENDER reads as 1 here, so the -161 formula and the 1200 floor apply.
        int gender = (int) SPUtils.get(BaseApp.mContext, "USER_GENDER", 1);
        float weightKG = WeightHelper.getWeightKG(DateUtil.getTodayDateLong());
        int heightINT = DiaryHelper.getHeightCM();
        String uOld = (String) SPUtils.get(BaseApp.mContext, "USER_OLD", "");
        // USER_OLD holds the age as a string; parseInt throws if it is not numeric.
        int age = Integer.parseInt(uOld);

        int Total_BMR;
        // Gender 0 adds 5 and all others subtract 161. For 70 kg, 175 cm and age 30: 700 + 1093.75
        // - 150 + 5 = 1648.75, truncated to 1648.
        if (gender == 0) {
            Total_BMR = (int) (10 * weightKG + 6.25f * heightINT - 5 * age + 5);
        } else {
            Total_BMR = (int) (10 * weightKG + 6.25f * heightINT - 5 * age - 161);
        }

        float v;
        // The activity share is added on top of BMR, so level 0 yields 1.2 times BMR and level 3
        // yields 1.725 times; the rows pass only 0 to 3.
        if (level == 0) {
            //完全不动，s=0.2
            v = Total_BMR * 0.2f;
        } else if (level == 1) {
            //轻度活动率，s=0.375
            v = Total_BMR * 0.375f;
        } else if (level == 2) {
            //中度活动率， s=0.55
            v = Total_BMR * 0.55f;
        } else if (level == 3) {
            //高强度锻炼，s=0.725
            v = Total_BMR * 0.725f;
        } else {
            //极高强度锻炼，s=0.9
            v = Total_BMR * 0.9f;
        }
        // At level 1: 1617 + 606.375 = 2223.375, which gives 2223 plus the goal's change.
        int total = (int) (Total_BMR + v)
                + GoalHelper.getAdditional(CalorieHelper.getDataByDate(DateUtil.getTodayDateLong()).mGoalType);
        // The floor is applied after the goal's change: 1500 for gender 0 and 1200 otherwise.
        if (gender == 0) {
            // The floors use the same gender split as the formula: a target of 1420 for gender 0
            // is raised to 1500.
            if (total < 1500f) {
                total = 1500;
            }
        } else {
            if (total < 1200f) {
                total = 1200;
            }
        }
        // Logs each computed target, once per row as the list is built.
        L.i("XXX", "Calorie total: " + total);
        return total;
    }

    private void saveData() {
        // Only the level index is saved; the calorie figures shown in the rows are not stored
        // here.
        DiaryHelper.updateLevel(mSelectLevel);
        dismiss();
    }
}
