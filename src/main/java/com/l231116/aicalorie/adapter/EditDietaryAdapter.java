/*
 * Binds ChooseDietLite items as selectable chips whose text colour follows mSelected. Items of
 * type 1 with flag 10 or 11 show a red heart image instead of the icon text.
 */
package com.l231116.aicalorie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.ChooseDietLite;

import java.util.List;

public class EditDietaryAdapter extends BaseQuickAdapter<ChooseDietLite, BaseViewHolder> {
    public EditDietaryAdapter(List<ChooseDietLite> data) {
        super(R.layout.item_edit_dietary,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseDietLite item) {
        View mContentLayout = helper.getView(R.id.mContentLayout);
        mContentLayout.setSelected(item.mSelected);
        ImageView mImageRedHeart = helper.getView(R.id.mImageRedHeart);
        TextView mTvContent = helper.getView(R.id.mTvContent);
        // Only these items leave mIconStr out of the label. All other items show mIconStr, a
        // space, then mTitle, so "*" and "Beef" give "* Beef".
        if (item.mType == 1 && (item.mFlag == 10 || item.mFlag == 11)){
            mImageRedHeart.setVisibility(View.VISIBLE);
            mTvContent.setText(item.mTitle);
        }else {
            mImageRedHeart.setVisibility(View.GONE);
            mTvContent.setText(item.mIconStr + " " + item.mTitle);
        }
        // White text when selected, the 333333 colour otherwise; setting it in both branches keeps
        // recycled rows consistent.
        if(item.mSelected) {
            mTvContent.setTextColor(getContext().getResources().getColor(R.color.white));
        }else {
            mTvContent.setTextColor(getContext().getResources().getColor(R.color.color_333333));
        }
    }
}
