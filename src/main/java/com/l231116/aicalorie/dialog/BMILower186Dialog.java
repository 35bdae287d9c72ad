/*
 * A centred information dialog shows a chosen value and its unit between two fixed texts. Only its
 * dismiss button closes it; outside touches do not.
 */
package com.l231116.aicalorie.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_bmi_lower186)
public class BMILower186Dialog extends BaseDialogFragment {

    /**
     * A unit of 1 selects pounds. Any other value selects kilograms.
     */
    public static BMILower186Dialog newInstance(float selectValue, int unit) {
        BMILower186Dialog dialog = new BMILower186Dialog();
        Bundle bundle = new Bundle();
        bundle.putFloat("SELECT_VALUE", selectValue);
        bundle.putInt("SELECT_UNIT", unit);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 105);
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
        TextView tvContent = view.findViewById(R.id.mTvContent);
        if (getArguments() != null) {
            float value = getArguments().getFloat("SELECT_VALUE");
            int unit = getArguments().getInt("SELECT_UNIT");
            // Built as Text1, a space, the formatted value, a space and the unit, then Text2
            // directly with no space in between. For example, unit 1 gives "<Text1> <value>
            // lbs<Text2>".
            String string = getString(R.string.BMILower186Text1) + " " + StringUtil.formatFloat1(value);
            string += unit== 1? " " + getString(R.string.lbs) : " " + getString(R.string.kg);
            string += getString(R.string.BMILower186Text2);
            tvContent.setText(string);
        }
        view.findViewById(R.id.mTvDismiss).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Only outside touches are blocked. setCancelable is left unchanged.
            dialog.setCanceledOnTouchOutside(false);
        }
    }
}
