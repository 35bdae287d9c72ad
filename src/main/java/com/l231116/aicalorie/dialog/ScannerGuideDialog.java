/*
 * A full-screen guide whose camera button reports the tap through ReportUtil, opens
 * RecognitionActivity with TRY_IT_NOW set to true and closes the guide. onCreate picks the window
 * theme by API level. Outside taps do not dismiss it, and the root view has no click action, so
 * the camera button is the control this code gives a close action.
 */
package com.l231116.aicalorie.dialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.ui.RecognitionActivity;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_scanner_guide)
public class ScannerGuideDialog extends BaseDialogFragment {


    public static ScannerGuideDialog newInstance() {
        return new ScannerGuideDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // DialogTheme is used from API 23 on, and the platform full-screen light theme without
            // a title bar is used before that. A failure in setStyle is printed and then ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStyle(0, R.style.DialogTheme);
            } else {
                setStyle(0, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext);
    }

    @Override
    protected int setDialogHeight() {
        return ScreenUtil.getScreenHeight(mContext);
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.NO_GRAVITY;
    }

    @Override
    protected void initView(View view) {
        // Clears the root's click listener so that tapping the background does nothing, unlike
        // HomeGuideDialog, where the same tap closes the overlay.
        view.findViewById(R.id.mRootView).setOnClickListener(null);
        view.findViewById(R.id.mBtnCamera).setOnClickListener(v -> {
            // The tap is reported first, then the activity starts from mContext and the guide
            // dismisses.
            ReportUtil.reportTapHereClick();
            Bundle bundle = new Bundle();
            bundle.putBoolean("TRY_IT_NOW", true);
            Intent intent = new Intent(mContext, RecognitionActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Taps outside the window do not close the guide.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

}
