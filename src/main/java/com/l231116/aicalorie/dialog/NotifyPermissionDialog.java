/*
 * Centred prompt with two buttons. Cancel only dismisses. Turn on builds a settings intent for
 * this app's package, chosen by API level, starts it, and then dismisses. Nothing is reported back
 * to the host.
 */
package com.l231116.aicalorie.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Asks the user to turn notifications on; Turn on opens the app's notification settings.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_notify_permission)
public class NotifyPermissionDialog extends BaseDialogFragment {

    public static NotifyPermissionDialog newInstance() {
        return new NotifyPermissionDialog();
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
        view.findViewById(R.id.mTvCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> {
            Intent intent;
            // The notification page exists from API 26; before it, the app's details page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // The package name tells the notification settings screen which app to show.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            } else {
                // A "package" scheme URI built from this app's package name selects the app's own
                // details page.
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mContext.getPackageName(), null));
            }
            // The settings screen is launched first and the dialog closes afterwards, so it is
            // gone when the user comes back.
            startActivity(intent);
            dismiss();
        });
    }
}
