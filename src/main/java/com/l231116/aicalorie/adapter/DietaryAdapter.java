/*
 * Shows only each ChooseDietLite's mTitle in an item_dietary row; no other field, such as
 * mSelected, mType or the icon fields, is read, so rows differ only in their text.
 */
package com.l231116.aicalorie.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.db.ChooseDietLite;

import java.util.List;

/**
 * Read-only chips of the chosen diets or dislikes on the recipes page.
 */
public class DietaryAdapter extends BaseQuickAdapter<ChooseDietLite, BaseViewHolder> {
    public DietaryAdapter(List<ChooseDietLite> data) {
        super(R.layout.item_dietary, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseDietLite item) {
        helper.<TextView>getView(R.id.mTvContent).setText(item.mTitle);
    }
}
