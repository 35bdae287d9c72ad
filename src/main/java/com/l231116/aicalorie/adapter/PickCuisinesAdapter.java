/*
 * Shows each ChooseDietLite as a picture tile with a title. The picture is looked up from the
 * resource name in mResIdStr. mSelected drives the tile's selected state and also a selection
 * overlay and a check image.
 */
package com.l231116.aicalorie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.utils.ResourceUtil;

import java.util.List;

public class PickCuisinesAdapter extends BaseQuickAdapter<ChooseDietLite, BaseViewHolder> {
    public PickCuisinesAdapter(List<ChooseDietLite> data) {
        super(R.layout.item_pick_cuisines,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseDietLite item) {
        ImageView mImagePic = helper.getView(R.id.mImagePic);
        mImagePic.setImageResource(ResourceUtil.obtainResIdByName(item.mResIdStr));
        helper.<TextView>getView(R.id.mTvTitle).setText(item.mTitle);
        View mItemPicLayout= helper.getView(R.id.mItemPicLayout);
        mItemPicLayout.setSelected(item.mSelected);
        View mSelectedView = helper.getView(R.id.mSelectedView);
        ImageView mImageSelected = helper.getView(R.id.mImageSelected);
        // Both views are switched in each branch, so a recycled tile never shows a stale selection
        // mark; GONE removes them from layout.
        if (item.mSelected){
            mSelectedView.setVisibility(View.VISIBLE);
            mImageSelected.setVisibility(View.VISIBLE);
        }else {
            mSelectedView.setVisibility(View.GONE);
            mImageSelected.setVisibility(View.GONE);
        }
    }
}
