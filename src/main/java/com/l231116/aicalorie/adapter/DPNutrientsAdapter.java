/*
 * Draws a stacked nutrient column for each weekday inside a fixed 110dp height. Three segments are
 * sized from the item's percentages, and a fourth takes whatever height remains. Columns share the
 * width rule of the calorie chart, and the label of the dashboard's selected day is emphasised.
 */
package com.l231116.aicalorie.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.helper.DashboardHelper;
import com.l231116.aicalorie.model.DPNutrientsModel;
import com.l231116.aicalorie.utils.ScreenUtil;

import java.util.List;

public class DPNutrientsAdapter extends BaseQuickAdapter<DPNutrientsModel, BaseViewHolder> {

    private final int mWith;
    private final int mHeight;

    public DPNutrientsAdapter(@Nullable List<DPNutrientsModel> data) {
        super(R.layout.item_dp_nutrients, data);
        // Same width split as the calorie chart: leftover screen width after 222dp, divided by
        // seven.
        mWith = (ScreenUtil.getScreenWidth(BaseApp.mContext) - ScreenUtil.dip2px(BaseApp.mContext, 222)) / 7;
        // Total column height in pixels; the segment percentages are applied to this value.
        mHeight = ScreenUtil.dip2px(BaseApp.mContext, 110);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DPNutrientsModel item) {

        CardView cardView = helper.getView(R.id.mCardView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.width = mWith;
        cardView.setLayoutParams(layoutParams);

        //mViewFit
        View fitView = helper.getView(R.id.mViewFit);
        // Percent of the column height, truncated to whole pixels; with mHeight 330px, mFit 25
        // gives (int) 82.5 = 82px.
        float fitRatio = item.mFit / 100.0f;
        int fitH = (int) (mHeight * fitRatio);
        LinearLayout.LayoutParams fitParams = (LinearLayout.LayoutParams) fitView.getLayoutParams();
        fitParams.height = fitH;
        fitView.setLayoutParams(fitParams);

        //mViewPro
        View proView = helper.getView(R.id.mViewPro);
        float proRatio = item.mPro / 100.0f;
        int proH = (int) (mHeight * proRatio);
        LinearLayout.LayoutParams proParams = (LinearLayout.LayoutParams) proView.getLayoutParams();
        proParams.height = proH;
        proView.setLayoutParams(proParams);

        //mViewFat
        View fatView = helper.getView(R.id.mViewFat);
        float fatRatio = item.mFat / 100.0f;
        int fatH = (int) (mHeight * fatRatio);
        LinearLayout.LayoutParams fatParams = (LinearLayout.LayoutParams) fatView.getLayoutParams();
        fatParams.height = fatH;
        fatView.setLayoutParams(fatParams);

        //mViewCar: fills the remaining height
        View carView = helper.getView(R.id.mViewCar);
        int fiberH;
        // mCar only decides whether the remainder is shown; its own value never sets the height.
        // For example, with 330px and segments of 82, 99 and 66, this segment gets 83px, which
        // also absorbs the pixels lost to truncation.
        if (item.mCar > 0) {
            fiberH = mHeight - fitH - proH - fatH;
        } else {
            fiberH = 0;
        }
        LinearLayout.LayoutParams fiberParams = (LinearLayout.LayoutParams) carView.getLayoutParams();
        fiberParams.height = fiberH;
        carView.setLayoutParams(fiberParams);

        TextView tvBomText = helper.getView(R.id.mTvBomText);
        // The weekday label is taken from the adapter position, so items must be ordered Monday
        // first.
        tvBomText.setText(getStrByIndex(getItemPosition(item)));
        // The selected day gets a bold dark label and every other day a normal grey one; each
        // branch resets both properties for recycled rows.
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
        // One view type per position keeps RecyclerView from sharing holders between positions.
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
