/*
 * Shows a bottom sheet with a wheel of ages 18 to 99 and preselects the age stored under USER_OLD.
 * Save hands the chosen text to DiaryHelper.updateAge and closes; Cancel closes without saving.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

@ViewInJect(bindLayoutId = R.layout.dialog_select_age)
public class SelectAgeDialog extends BaseDialogFragment {
    private WheelView mWheelView;

    public static SelectAgeDialog newInstance() {
        return new SelectAgeDialog();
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
        view.findViewById(R.id.mTvSave).setOnClickListener(v -> saveData());
        mWheelView = view.findViewById(R.id.mWheelView);
        ArrayList<String> ages = getData();
        mWheelView.setData(ages);
        String userOld = (String) SPUtils.get(mContext, "USER_OLD", "");
        // The wheel starts at 18, so the stored age minus 18 is its index: "30" gives position 12.
        // parseInt throws on a non-numeric value, so USER_OLD must already hold an age when the
        // dialog opens.
        int position = Integer.parseInt(userOld) - 18;
        mWheelView.setDefault(position);
    }

    private void saveData() {
        DiaryHelper.updateAge(mWheelView.getSelectedText());
        dismiss();
    }

    private ArrayList<String> getData() {
        ArrayList<String> ages = new ArrayList<>();
        // The bound is exclusive, so the list holds 82 entries, "18" through "99".
        for (int i = 18; i < 100; i++) {
            ages.add(String.valueOf(i));
        }
        return ages;
    }
}
