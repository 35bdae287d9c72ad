/*
 * Binds each string of the list unchanged into the mTvContent text view of an item_additives row;
 * BaseQuickAdapter holds the list and calls convert once per row it binds.
 */
package com.l231116.aicalorie.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;

import java.util.List;

/**
 * Additive chips, one per string, laid out by a Flexbox manager.
 */
public class AdditivesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public AdditivesAdapter(List<String> data) {
        super(R.layout.item_additives, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.<TextView>getView(R.id.mTvContent).setText(item);
    }
}
