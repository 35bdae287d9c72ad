/*
 * Bottom sheet with a two-entry gender wheel that preselects the integer stored under USER_GENDER.
 * On Save it passes the wheel index to DiaryHelper.updateGender.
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

@ViewInJect(bindLayoutId = R.layout.dialog_select_gender)
public class SelectGenderDialog extends BaseDialogFragment {
    private WheelView mWheelView;

    public static SelectGenderDialog newInstance() {
        return new SelectGenderDialog();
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
        mWheelView.setData(getData());
        // The stored value is used directly as the wheel index and defaults to 0, the first entry,
        // when nothing is saved.
        int gender = (int) SPUtils.get(mContext, "USER_GENDER", 0);
        mWheelView.setDefault(gender);
    }

    private void saveData() {
        // Saves the position, not the text, so the stored gender does not depend on the display
        // language.
        DiaryHelper.updateGender(mWheelView.getSelected());
        dismiss();
    }

    private ArrayList<String> getData() {
        ArrayList<String> genders = new ArrayList<>();
        // Index 0 is Man and 1 is Female; SelectLevelDialog reads gender 0 with the +5 BMR formula
        // and the 1500 floor.
        genders.add(getString(R.string.Man));
        genders.add(getString(R.string.Female));
        return genders;
    }
}
