package com.l231116.aicalorie.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.WeightItemCallback;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.StringUtil;

import java.util.List;

/**
 * Weight records, newest first as given. Every value is shown in the unit set by setType (1 lbs,
 * else kg), whatever unit it was saved in.
 */
public class WeightAdapter extends BaseQuickAdapter<WeightLite, BaseViewHolder> {
    private WeightItemCallback mCallback;
    private int mType;

    public WeightAdapter(List<WeightLite> data) {
        super(R.layout.item_weight, data);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setCallback(WeightItemCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, WeightLite item) {
        helper.<TextView>getView(R.id.mTvDate).setText(DateUtil.formatDate3(item.mDate));
        float value = WeightHelper.formatValue(item.mType, mType, item.mValue);
        String unit = getContext().getString(mType == 1 ? R.string.lbs : R.string.kg);
        helper.<TextView>getView(R.id.mTvValue).setText(StringUtil.formatFloat1(value) + " " + unit);
        // The position is looked up when the tap happens, so it follows later changes to the list.
        helper.getView(R.id.mItemRootLayout).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onClick(getItemPosition(item));
            }
        });
        helper.getView(R.id.mItemRootLayout).setOnLongClickListener(v -> {
            if (mCallback != null) {
                mCallback.onLongClick(getItemPosition(item));
            }
            return true;
        });
    }
}
