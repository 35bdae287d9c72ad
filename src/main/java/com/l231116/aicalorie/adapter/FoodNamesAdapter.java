/*
 * Turns each JSON string into a three-column row of name, weight and calories. An object whose
 * type is "total" is labelled with the localized Total string and reads its figures from
 * Total_weight and Total_calories. Any other type reads Name, Weight and Calories. The first and
 * last data rows are bold, and the first also gets its own header background.
 */
package com.l231116.aicalorie.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.utils.L;

import java.util.List;

import org.json.JSONObject;

public class FoodNamesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public FoodNamesAdapter(List<String> data) {
        super(R.layout.item_food_names,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // A parse error or a missing key throws from getString. It is logged, and the row's texts
        // are cleared.
        try {
            String mType = "";
            String mName = "";
            String mWeight = "";
            String mCalories = "";
            JSONObject object = new JSONObject(item);
            // The type key is required even for ordinary rows; without it getString throws and the
            // row is blanked. Keys are case-sensitive, so "name" would not match "Name".
            mType = object.getString("type");
            if(mType.equals("total")) {
                mName = BaseApp.mContext.getString(R.string.Total);
                mWeight = object.getString("Total_weight");
                mCalories = object.getString("Total_calories");
            }else {
                mName = object.getString("Name");
                mWeight = object.getString("Weight");
                mCalories = object.getString("Calories");
            }
            TextView mTvText1 = helper.getView(R.id.mTvText1);
            mTvText1.setText(mName);
            TextView mTvText2 = helper.getView(R.id.mTvText2);
            mTvText2.setText(mWeight);
            TextView mTvText3 = helper.getView(R.id.mTvText3);
            mTvText3.setText(mCalories);
            View mContentLayout = helper.getView(R.id.mContentLayout);
            // Header-adjusted index, where 0 is the first string in the list. The checks run in
            // order, so a one-item list gets only the first-row style.
            if (helper.getLayoutPosition() - getHeaderLayoutCount() == 0) {
                mContentLayout.setBackgroundResource(R.color.color_95E396);
                mTvText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else if (helper.getLayoutPosition() - getHeaderLayoutCount() == getItemCount()-1) {
                mContentLayout.setBackgroundResource(R.color.color_CCF0C6);
                mTvText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTvText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else {
                mContentLayout.setBackgroundResource(R.color.color_CCF0C6);
                mTvText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mTvText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }catch (Exception e){
            L.w("XXX","Exception: " + e.getMessage());
            helper.setText(R.id.mTvText1, "");
            helper.setText(R.id.mTvText2, "");
            helper.setText(R.id.mTvText3, "");
        }
    }
}
