package com.l231116.aicalorie.ui.guide;

import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

/**
 * Age page: one wheel from 18 to 99, the same range as SelectAgeDialog.
 */
@ViewInJect(bindLayoutId = R.layout.fragment_guide2)
public class Guide2Fragment extends BaseFragment {

    private WheelView mWheelView;

    public static Guide2Fragment newInstance() {
        return new Guide2Fragment();
    }

    @Override
    public void setViewData(View view) {
        mWheelView = view.findViewById(R.id.mWheelView);
        mWheelView.setData(getData());
        // The wheel starts at 18, so index = age - 18: 25 is index 7.
        mWheelView.setDefault(25 - 18);
    }

    @Override
    public void setClickEvent(View view) {
    }

    /**
     * @return the age as text, e.g. "25"; stored as USER_OLD and read back with parseInt
     */
    public String getSelected() {
        return mWheelView.getSelectedText();
    }

    private ArrayList<String> getData() {
        ArrayList<String> ages = new ArrayList<>();
        for (int i = 18; i < 100; i++) {
            ages.add(String.valueOf(i));
        }
        return ages;
    }
}
