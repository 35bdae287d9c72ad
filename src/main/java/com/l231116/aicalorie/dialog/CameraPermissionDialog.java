package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.CameraPermissionsCallback;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Explains why the camera is needed before the system asks. Allow calls confirm (the host then
 * requests the permission), Not now calls cancel.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_camera_permission)
public class CameraPermissionDialog extends BaseDialogFragment {

    private CameraPermissionsCallback mCallback;

    public void setCallback(CameraPermissionsCallback callback) {
        mCallback = callback;
    }

    public static CameraPermissionDialog newInstance() {
        return new CameraPermissionDialog();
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

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // One of the two buttons must answer: the camera screen can't go on without one.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }
}
