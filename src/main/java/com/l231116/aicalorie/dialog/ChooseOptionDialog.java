/*
 * Centred notice with one confirm button that only dismisses. It carries no arguments or callback,
 * so the host gets no answer beyond the dialog closing.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Notice asking the user to pick a goal before going on.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_choose_option)
public class ChooseOptionDialog extends BaseDialogFragment {

    public static ChooseOptionDialog newInstance() {
        return new ChooseOptionDialog();
    }

    @Override
    protected int setDialogWidth() {
        // Screen width less a 105dp margin in pixels, as in the other centred notices.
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
