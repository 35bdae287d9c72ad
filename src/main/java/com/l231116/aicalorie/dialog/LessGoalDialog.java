/*
 * Centred warning with one confirm button that only dismisses. It takes no arguments and reports
 * nothing back to the host.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Warning that the chosen weekly rate is a demanding one.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_less_goal)
public class LessGoalDialog extends BaseDialogFragment {

    public static LessGoalDialog newInstance() {
        return new LessGoalDialog();
    }

    @Override
    protected int setDialogWidth() {
        // Screen width less a 105dp margin in pixels, the size shared by the centred notices here.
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
        // Confirm just closes the dialog.
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> dismiss());
    }
}
