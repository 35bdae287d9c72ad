/*
 * Bottom sheet with a wheel of four meal names (Snacks, Breakfast, Lunch, Dinner) that preselects
 * the meal DiaryHelper.getDiningWithStr reports. On Save it stores the wheel index as a meal code
 * through DiaryHelper.setDiningWith.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

@ViewInJect(bindLayoutId = R.layout.dialog_select_dining_with)
public class SelectDiningWithDialog extends BaseDialogFragment {
    private WheelView mWheelView;

    public static SelectDiningWithDialog newInstance() {
        return new SelectDiningWithDialog();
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
        ArrayList<String> data = getData();
        mWheelView.setData(data);
        // The default is found by matching the display string, so it works only while
        // getDiningWithStr returns the same localized text that getData builds.
        int index = data.indexOf(DiaryHelper.getDiningWithStr());
        mWheelView.setDefault(index);
    }

    private void saveData() {
        int selected = mWheelView.getSelected();
        // Indices 0, 1 and 2 keep their value and every other index becomes 3. With four entries
        // the code therefore equals the wheel position: Dinner at index 3 stores 3.
        int diningWith = 2;
        if(selected == 0){
            diningWith = 0;
        }else if(selected == 1){
            diningWith = 1;
        }else if(selected != 2){
            diningWith = 3;
        }
        DiaryHelper.setDiningWith(diningWith);
        dismiss();
    }

    private ArrayList<String> getData() {
        ArrayList<String> list = new ArrayList<>();
        // This order defines the stored code, so reordering these entries changes what every saved
        // value means.
        list.add(BaseApp.mContext.getString(R.string.Snacks));
        list.add(BaseApp.mContext.getString(R.string.Breakfast));
        list.add(BaseApp.mContext.getString(R.string.Lunch));
        list.add(BaseApp.mContext.getString(R.string.Dinner));
        return list;
    }
}
