/*
 * Binds JSON strings holding Name and Weight into rows, with a divider line under every row except
 * the last.
 */
package com.l231116.aicalorie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;

import java.util.List;

import org.json.JSONObject;

public class IngredientsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public IngredientsAdapter(List<String> data) {
        super(R.layout.item_ingredients,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Both keys are required and case-sensitive. getString throws when either is absent, and
        // the exception is only printed.
        try {
            JSONObject object = new JSONObject(item);
            String mName = object.getString("Name");
            TextView mTvName = helper.getView(R.id.mTvName);
            mTvName.setText(mName);
            String mWeight = object.getString("Weight");
            TextView mTvWeight = helper.getView(R.id.mTvWeight);
            mTvWeight.setText(mWeight);
            ImageView mIvLine = helper.getView(R.id.mIvLine);
            // With no headers and getItemCount() returning 3, index 2 hides the line. The else
            // branch shows it again on recycled rows.
            if (helper.getLayoutPosition() - getHeaderLayoutCount() == getItemCount()-1){
                mIvLine.setVisibility(View.GONE);
            }else {
                mIvLine.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
