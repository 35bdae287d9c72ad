/*
 * Binds each ChooseDietLite to a diet-choice row: a picture resolved from the item's resource name
 * string, its title, and a selected state that shows or hides the selection overlay and check
 * image.
 */
package com.l231116.aicalorie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.utils.ResourceUtil;

import java.util.List;

public class ChooseDietAdapter extends BaseQuickAdapter<ChooseDietLite, BaseViewHolder> {
    public ChooseDietAdapter(@Nullable List<ChooseDietLite> data) {
        super(R.layout.item_choose_diet, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ChooseDietLite item) {
        ((ImageView) helper.getView(R.id.mImagePic)).setImageResource(ResourceUtil.obtainResIdByName(item.mResIdStr));
        ((TextView) helper.getView(R.id.mTvTitle)).setText(item.mTitle);
        // Sets the container's selected state so any selected-state styling in the layout follows
        // the item flag.
        helper.getView(R.id.mItemPicLayout).setSelected(item.mSelected);
        View selectedView = helper.getView(R.id.mSelectedView);
        ImageView selectedImg = helper.getView(R.id.mImageSelected);
        // Both branches set visibility explicitly because recycled rows keep whatever visibility
        // the previous item left.
        if (item.mSelected) {
            selectedView.setVisibility(View.VISIBLE);
            selectedImg.setVisibility(View.VISIBLE);
        } else {
            selectedView.setVisibility(View.GONE);
            selectedImg.setVisibility(View.GONE);
        }
    }
}
