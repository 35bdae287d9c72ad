/*
 * Centred notice with a single try-again button that only dismisses. It keeps no callback and
 * passes no answer back, so anything after closing is left to code listening for the dismissal.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Notice that a barcode gave no product. The host's dismiss callback goes back to the camera.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_barcode_oops)
public class BarcodeOopsDialog extends BaseDialogFragment {

    public static BarcodeOopsDialog newInstance() {
        return new BarcodeOopsDialog();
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
        // Try again closes the dialog and does nothing else here.
        view.findViewById(R.id.mTvTryAgain).setOnClickListener(v -> dismiss());
    }
}
