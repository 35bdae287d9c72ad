/*
 * A centered notice dialog, 105 dp narrower than the screen, whose one button only dismisses it.
 * It takes no arguments and reports nothing back to its caller.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_risk_reminder)
public class RiskReminderDialog extends BaseDialogFragment {

    public static RiskReminderDialog newInstance() {
        return new RiskReminderDialog();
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
        // The dismiss button is the one control this dialog wires up.
        view.findViewById(R.id.mTvDismiss).setOnClickListener(v -> dismiss());
    }

}
