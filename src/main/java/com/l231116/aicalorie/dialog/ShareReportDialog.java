/*
 * Bottom sheet as wide as the screen with three actions. Cancel only closes it. Share and download
 * each call the matching method of the callback given through setCallback, then close the dialog.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.ShareReportCallback;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Bottom sheet offering to share the report picture or save it to the gallery.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_share_report)
public class ShareReportDialog extends BaseDialogFragment {

    /**
     * Set by the host before the dialog is shown. It may stay null, and then share and download
     * only close the dialog.
     */
    private ShareReportCallback mCallback;

    public void setCallback(ShareReportCallback callback) {
        mCallback = callback;
    }

    public static ShareReportDialog newInstance() {
        return new ShareReportDialog();
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.mTvCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.mShareLayout).setOnClickListener(v -> {
            // Without a callback the tap still closes the sheet, so a host that skips setCallback
            // gets a sheet that does nothing but close.
            if (mCallback != null) {
                mCallback.share();
            }
            dismiss();
        });
        view.findViewById(R.id.mDownloadLayout).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.download();
            }
            dismiss();
        });
    }
}
