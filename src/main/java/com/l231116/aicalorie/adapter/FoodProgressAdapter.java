package com.l231116.aicalorie.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.List;

/**
 * Each food's share of the meal's calories. Rows are "name,weight,calories" strings, as in
 * FoodItemsAdapter; the bar shows the row's calories as a percentage of the total.
 */
public class FoodProgressAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private float mTotal;

    public FoodProgressAdapter(List<String> data) {
        super(R.layout.item_food_progress, data);
    }

    /**
     * The meal's total calories as a number string, e.g. "420". Anything unreadable leaves every
     * bar empty.
     */
    public void setTotalProgress(String total) {
        try {
            mTotal = Float.parseFloat(total);
        } catch (Exception e) {
            mTotal = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        String[] mStr = item.split(",");
        if (mStr.length < 3) return;
        helper.<TextView>getView(R.id.mTvName).setText(mStr[0].trim());
        helper.<TextView>getView(R.id.mTvCalorie).setText(mStr[2].trim());
        // "260 Cal" of a 520 total gives 50.
        int progress = 0;
        try {
            float calorie = Float.parseFloat(StringUtil.getNumberByStr(mStr[2]));
            if (mTotal > 0) {
                progress = Math.round(calorie * 100 / mTotal);
            }
        } catch (Exception e) {
            progress = 0;
        }
        helper.<ProgressBar>getView(R.id.mProgressBar).setProgress(Math.min(progress, 100));
    }
}
