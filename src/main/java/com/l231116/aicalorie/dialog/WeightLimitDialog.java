/*
 * Centred notice that a weight is out of range. newInstance stores the limit type and unit in the
 * arguments. initView reads them back to pick the limit number, its unit label and a low or high
 * message template, then fills the text with them.
 */
package com.l231116.aicalorie.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Says a typed weight is out of range: type 1 too low, 2 too high. Unit 1 gives the pound limits
 * (67 to 551), any other the kilogram ones (30 to 250).
 */
@ViewInJect(bindLayoutId = R.layout.dialog_weight_limit)
public class WeightLimitDialog extends BaseDialogFragment {

    public static WeightLimitDialog newInstance(int type, int unit) {
        WeightLimitDialog dialog = new WeightLimitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("LIMIT_TYPE", type);
        bundle.putInt("LIMIT_UNIT", unit);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 105.0F);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View view) {
        // Without arguments, as when the dialog is built by its constructor instead of
        // newInstance, the text stays as the layout has it and only the confirm button is wired.
        if (getArguments() != null) {
            int type = getArguments().getInt("LIMIT_TYPE");
            int unit = getArguments().getInt("LIMIT_UNIT");
            String limit;
            if (unit == 1) {
                // Any type other than 1 takes the high limit, so type 2 and unknown types read the
                // same. For example, type 1 with unit 1 gives "67 " plus the pound label, which
                // goes into the low-limit template.
                limit = (type == 1 ? "67 " : "551 ") + getString(R.string.lbs);
            } else {
                limit = (type == 1 ? "30 " : "250 ") + getString(R.string.kg);
            }
            TextView tvContent = view.findViewById(R.id.mTvContent);
            tvContent.setText(String.format(getString(type == 1 ? R.string.WeightLimitLow : R.string.WeightLimitHigh), limit));
        }
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> dismiss());
    }
}
