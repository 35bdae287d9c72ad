/*
 * A centered confirmation dialog: confirm calls delete on the DeleteNutrientCallback given to
 * setCallback, and cancel only closes it. Both buttons dismiss the dialog, and without a callback,
 * confirm also just closes it.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.DeleteNutrientCallback;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_delete_nutrient)
public class DeleteNutrientDialog extends BaseDialogFragment {

    private DeleteNutrientCallback mCallback;

    public void setCallback(DeleteNutrientCallback callback) {
        mCallback = callback;
    }

    public static DeleteNutrientDialog newInstance() {
        return new DeleteNutrientDialog();
    }

    @Override
    protected int setDialogWidth() {
        // The width in pixels is the screen width less 105 dp, converted for the device density,
        // which leaves a margin split over both sides.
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
        view.findViewById(R.id.mTvCancel).setOnClickListener(v -> dismiss());
        // delete runs before dismiss, so the caller acts while the dialog is still attached.
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.delete();
            }
            dismiss();
        });
    }

}
