/*
 * A centered dialog that the back key or an outside tap cannot close. Its one button calls
 * backToHome on the LimitReachedCallback, if one was set, and then dismisses the dialog. With no
 * callback, the button only closes it.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.LimitReachedCallback;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_limit_reached)
public class LimitReachedDialog extends BaseDialogFragment {

    private LimitReachedCallback mCallback;

    public void setCallback(LimitReachedCallback callback) {
        mCallback = callback;
    }

    public static LimitReachedDialog newInstance() {
        return new LimitReachedDialog();
    }

    @Override
    protected int setDialogWidth() {
        // The width in pixels is the screen width less 105 dp, converted for the device density.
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
        view.findViewById(R.id.mTvBackToHome).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.backToHome();
            }
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // setCancelable(false) blocks the back key and the next line blocks outside taps,
            // which leaves the back-to-home button as the way out.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

}
