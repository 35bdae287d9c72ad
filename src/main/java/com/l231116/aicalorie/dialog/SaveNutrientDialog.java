/*
 * Centred two-button confirmation. Each button calls its own side of the SaveNutrientCallback, if
 * one was set, and then dismisses. The host performs the leaving or staying itself.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.SaveNutrientCallback;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Asks before leaving a result that was not logged. Leave calls confirm, Stay calls cancel.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_save_nutrient)
public class SaveNutrientDialog extends BaseDialogFragment {

    /**
     * Optional; without it both buttons only close the dialog.
     */
    private SaveNutrientCallback mCallback;

    public void setCallback(SaveNutrientCallback callback) {
        mCallback = callback;
    }

    public static SaveNutrientDialog newInstance() {
        return new SaveNutrientDialog();
    }

    @Override
    protected int setDialogWidth() {
        // Screen width less a 105dp margin, as for the other centred notices.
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
        // The host learns of the choice only through these two calls; the dialog itself saves and
        // navigates nothing.
        view.findViewById(R.id.mTvCancel).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.cancel();
            }
            dismiss();
        });
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.confirm();
            }
            dismiss();
        });
    }
}
