/*
 * Draws one column per weekday for a calorie chart. Each column is two progress bars: the lower
 * one filled up to 100 and the upper one holding any overflow up to 20 more. Bar widths split the
 * leftover screen width into seven, and the label of the dashboard's selected day is emphasised.
 */
package com.l231116.aicalorie.adapter;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.model.DPCaloriesModel;
import com.l231116.aicalorie.utils.ScreenUtil;

import java.util.List;

public class DPCaloriesAdapter extends BaseQuickAdapter<DPCaloriesModel, BaseViewHolder> {

    private final int mWith;

    public DPCaloriesAdapter(@Nullable List<DPCaloriesModel> data) {
        super(R.layout.item_dp_calories, data);
        // Screen width minus 222dp, divided among seven days; for example 1080px at density 3
        // gives (1080 - 666) / 7 = 59px per bar.
        mWith = (ScreenUtil.getScreenWidth(BaseApp.mContext) - ScreenUtil.dip2px(BaseApp.mContext, 222)) / 7;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DPCaloriesModel item) {
        ProgressBar bar1 = helper.getView(R.id.mProgressBar1);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bar1.getLayoutParams();
        layoutParams.width = mWith;
        bar1.setLayoutParams(layoutParams);
        ProgressBar bar2 = helper.getView(R.id.mProgressBar2);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) bar2.getLayoutParams();
        layoutParams2.width = mWith;
        bar2.setLayoutParams(layoutParams2);
        // mValue is split across the bars: 80 gives 0 and 80, 115 gives 15 and 100, and anything
        // above 120, such as 150, caps at 20 and 100.
        if (item.mValue <= 100) {
            bar1.setProgress(0);
            bar2.setProgress(item.mValue);
        } else if (item.mValue <= 120) {
            bar1.setProgress(item.mValue - 100);
            bar2.setProgress(100);
        } else {
            bar1.setProgress(20);
            bar2.setProgress(100);
        }

        TextView tvBomText = helper.getView(R.id.mTvBomText);
        // The label comes from the item's adapter position, so the list must be ordered Monday
        // first; position 7 or beyond gets an empty label.
        tvBomText.setText(getStrByIndex(getItemPosition(item)));
        // The day equal to DashboardHelper's selected date is bold and dark, all others normal and
        // grey; both branches set style and colour to reset recycled views.
        if (item.mDate == DashboardHelper.getSelectDate()) {
            tvBomText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvBomText.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        } else {
            tvBomText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvBomText.setTextColor(getContext().getResources().getColor(R.color.color_999999));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type stops RecyclerView from reusing a holder across
        // different positions.
        return position;
    }


    private String getStrByIndex(int index) {
        switch (index) {
            case 0:
                return "Mon";
            case 1:
                return "Tue";
            case 2:
                return "Wed";
            case 3:
                return "Thur";
            case 4:
                return "Fri";
            case 5:
                return "Sat";
            case 6:
                return "Sun";
            default:
                return "";
        }
    }
}
