/*
 * Lays out comma-separated strings as a three-column table. The first data row is styled as a bold
 * header on its own background, later rows use normal type, and mType decides the final row's
 * background. Cells that are blank or hold only "-" are shown empty.
 */
package com.l231116.aicalorie.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.List;

public class FoodItemsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    //1 gives the last row a different background
    private int mType;

    public void setType(int type){
        this.mType = type;
    }
    public FoodItemsAdapter(List<String> data) {
        super(R.layout.item_food_items,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Rows that split into fewer than three parts return before anything is bound. Java's
        // split drops trailing empty strings, so "Rice,100g," gives two parts and is skipped.
        // "Rice,100g,-" gives three parts, and its last cell shows blank.
        String[] mStr = split(item);
        if (mStr == null || mStr.length < 3)return;
        TextView mTvText1 = helper.getView(R.id.mTvText1);
        mTvText1.setText(formatStr(mStr[0]));
        TextView mTvText2 = helper.getView(R.id.mTvText2);
        mTvText2.setText(formatStr(mStr[1]));
        TextView mTvText3 = helper.getView(R.id.mTvText3);
        mTvText3.setText(formatStr(mStr[2]));
        View mContentLayout = helper.getView(R.id.mContentLayout);
        // Subtracting the header count turns the adapter position into a data index, so index 0 is
        // the first string in the list even when headers are present.
        if (helper.getLayoutPosition() - getHeaderLayoutCount() == 0) {
            mContentLayout.setBackgroundResource(R.color.color_95E396);
            mTvText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTvText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTvText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            // If getItemCount() returns 5 and there are no headers, index 4 takes this branch as
            // the last row.
            if (helper.getLayoutPosition() - getHeaderLayoutCount() == getItemCount()-1) {
                if (mType == 1){
                    mContentLayout.setBackgroundResource(R.color.color_B8E9B9);
                }else {
                    mContentLayout.setBackgroundResource(R.color.color_CCF0C6);
                }
            }else {
                mContentLayout.setBackgroundResource(R.color.color_CCF0C6);
            }
            mTvText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTvText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Returns null when split throws, for example on a null item, and convert then skips the row.
     */
    private String[] split(String str){
        String[] mStr = null;
        try {
            mStr = str.split(",");
        }catch (Exception e){
        }
        return mStr;
    }

    private String formatStr(String str){
        if (StringUtil.isEmpty(str) || str.trim().equals("-")){
            return "";
        }
        return str;
    }
}
