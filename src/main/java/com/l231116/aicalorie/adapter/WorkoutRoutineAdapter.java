/*
 * Binds each WorkoutRoutineModel into an item_workout_routine row: selected state, title,
 * description, and calories followed by the localized Cal string. Selection is not changed here;
 * the caller edits mSelected and refreshes the adapter.
 */
package com.l231116.aicalorie.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.model.WorkoutRoutineModel;

import java.util.List;

/**
 * Activity levels with their daily calorie target. item.mSelected drives the row's selected state.
 */
public class WorkoutRoutineAdapter extends BaseQuickAdapter<WorkoutRoutineModel, BaseViewHolder> {
    public WorkoutRoutineAdapter(List<WorkoutRoutineModel> data) {
        super(R.layout.item_workout_routine, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkoutRoutineModel item) {
        // Set on every bind so a reused row drops an earlier selection.
        helper.getView(R.id.mContentLayout).setSelected(item.mSelected);
        helper.<TextView>getView(R.id.mTvTitle).setText(item.mTitle);
        helper.<TextView>getView(R.id.mTvDesc).setText(item.mDesc);
        helper.<TextView>getView(R.id.mTvCalories).setText(item.mCalories + " " + getContext().getString(R.string.Cal));
    }
}
