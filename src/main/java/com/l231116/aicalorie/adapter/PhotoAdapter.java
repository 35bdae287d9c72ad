/*
 * Fills each item_photo row's mImagePic by passing the row's path string to Glide, which loads and
 * decodes the image off the main thread.
 */
package com.l231116.aicalorie.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;

import java.util.List;

/**
 * Album grid. Each item is an image file path.
 */
public class PhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public PhotoAdapter(List<String> data) {
        super(R.layout.item_photo, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView mImagePic = helper.getView(R.id.mImagePic);
        // Glide cancels any earlier load on a reused ImageView, so a recycled row does not end up
        // with its old picture.
        Glide.with(getContext()).load(item).into(mImagePic);
    }
}
