/*
 * Shows the weekly rate choices as rows of item_weekly_goal, each labelled with item.mValueStr.
 * Nothing in this class changes mSelected, so to move the highlight the caller updates the models
 * and refreshes the list.
 */
package com.l231116.aicalorie.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.model.WeeklyGoalModel;

import java.util.List;

/**
 * Weekly rate choices. item.mSelected drives the row's selected state and text colour.
 */
public class WeeklyGoalAdapter extends BaseQuickAdapter<WeeklyGoalModel, BaseViewHolder> {
    public WeeklyGoalAdapter(List<WeeklyGoalModel> data) {
        super(R.layout.item_weekly_goal, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WeeklyGoalModel item) {
        helper.getView(R.id.mContentLayout).setSelected(item.mSelected);
        TextView mTvContent = helper.getView(R.id.mTvContent);
        mTvContent.setText(item.mValueStr);
        // Both branches set a colour because a recycled row would otherwise keep the text colour
        // of the row it showed before.
        if (item.mSelected) {
            mTvContent.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            mTvContent.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        }
    }
}
