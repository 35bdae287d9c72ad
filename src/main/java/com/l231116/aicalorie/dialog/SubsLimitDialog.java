/*
 * Centred notice whose only action, the confirm button, closes it. It binds no data and takes no
 * arguments, so newInstance just builds an empty instance.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Notice that today's free analyses are used up; the paywall below it offers more.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_subs_limit)
public class SubsLimitDialog extends BaseDialogFragment {

    public static SubsLimitDialog newInstance() {
        return new SubsLimitDialog();
    }

    @Override
    protected int setDialogWidth() {
        // The width is the screen width less 105 dp, converted to pixels for the current screen,
        // so the centred dialog leaves a margin on each side.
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
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> dismiss());
    }
}
