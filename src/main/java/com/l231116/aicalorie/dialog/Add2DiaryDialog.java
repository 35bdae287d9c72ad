/*
 * Shows a centred notice, laid out from the layout named in the class annotation, that the user
 * closes with its single dismiss text. It takes no arguments and passes nothing back to the host.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Notice that a recipe was added to the diary.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_add2diary)
public class Add2DiaryDialog extends BaseDialogFragment {

    public static Add2DiaryDialog newInstance() {
        return new Add2DiaryDialog();
    }

    @Override
    protected int setDialogWidth() {
        // Full screen width less a 105dp margin, converted to pixels for this device. This is the
        // size shared by the centred notices here.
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
        view.findViewById(R.id.mTvDismiss).setOnClickListener(v -> dismiss());
    }
}
