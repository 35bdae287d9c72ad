/*
 * Centred warning with one button. Tapping it calls the host's reselect callback, if one was set,
 * and then dismisses, so the host decides where the flow goes next.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Warns that the goal weight is below BMI 17.1. Its button hands back to the host, which returns
 * to the goal choice.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_bmi_lower171)
public class BMILower171Dialog extends BaseDialogFragment {

    /**
     * Set by the host before showing. reselect runs before the dialog dismisses itself.
     */
    public interface BMILower171Callback {
        void reselect();
    }

    private BMILower171Callback mCallback;

    public void setCallback(BMILower171Callback callback) {
        mCallback = callback;
    }

    public static BMILower171Dialog newInstance() {
        return new BMILower171Dialog();
    }

    @Override
    protected int setDialogWidth() {
        // Screen width less a 105dp margin, matching the other centred notices.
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
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> {
            // Without a callback the button only closes the dialog.
            if (mCallback != null) {
                mCallback.reselect();
            }
            dismiss();
        });
    }
}
