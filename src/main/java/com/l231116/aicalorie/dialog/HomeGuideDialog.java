/*
 * A full-screen guide overlay that closes when the user taps anywhere on its root view. Tapping
 * the scanner tab area or the scanner image calls DiaryHelper.setDiningWith, opens
 * AllInOneActivity and closes the overlay. onCreate picks the window theme by API level before the
 * view is built.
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
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.ui.allinone.AllInOneActivity;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_home_guide)
public class HomeGuideDialog extends BaseDialogFragment {


    public static HomeGuideDialog newInstance() {
        return new HomeGuideDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 on, the app's DialogTheme is used; below that, the platform full-screen
        // light theme without a title bar. An exception from setStyle is printed, and the default
        // style stays in place.
        try {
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
        view.findViewById(R.id.mRootView).setOnClickListener(v -> dismiss());
        // The tab area and the scanner image run identical steps, and setDiningWith is called
        // before the activity starts.
        view.findViewById(R.id.mTabScannerLayout).setOnClickListener(v -> {
            DiaryHelper.setDiningWith();
            startActivity(new Intent(mContext, AllInOneActivity.class));
            dismiss();
        });
        view.findViewById(R.id.mImageScanner).setOnClickListener(v -> {
            DiaryHelper.setDiningWith();
            startActivity(new Intent(mContext, AllInOneActivity.class));
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taps outside the window do not dismiss it; closing comes from the root view's click
        // listener instead.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

}
