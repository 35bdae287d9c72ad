/*
 * Renders each ChooseDietLite as a selectable chip. Its selected state and text colour follow
 * mSelected, and its label is mIconStr followed directly by mTitle.
 */
package com.l231116.aicalorie.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.ChooseDietLite;

import java.util.List;

public class DislikeFoodAdapter extends BaseQuickAdapter<ChooseDietLite, BaseViewHolder> {
    public DislikeFoodAdapter(List<ChooseDietLite> data) {
        super(R.layout.item_dislike_food,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseDietLite item) {
        View mContentLayout = helper.getView(R.id.mContentLayout);
        mContentLayout.setSelected(item.mSelected);
        TextView mTvContent = helper.getView(R.id.mTvContent);
        // No separator is inserted, so mIconStr "*" and mTitle "Beef" show as "*Beef".
        mTvContent.setText(item.mIconStr + item.mTitle);
        // Both branches set a colour, so a recycled row never keeps the previous item's colour.
        if(item.mSelected) {
            mTvContent.setTextColor(getContext().getResources().getColor(R.color.white));
        }else {
            mTvContent.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        }
    }
}
