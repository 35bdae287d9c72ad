/*
 * Lets the user pick a height either in feet plus inches (unit 1) or in centimetres (unit 2) with
 * scroll wheels, and keeps both representations in step. When a wheel stops, its value goes into
 * mFTs or mCM, and setSelectIndex converts it and moves the other unit's wheel to the matching
 * position. The two tabs only switch which layout is visible and which unit mSelectIndex records.
 * getSelected reads the visible unit's wheels and returns a "unit|value" string. Starting values
 * depend on GuideActivity.getSelectGender, with 0 taking the taller presets.
 */
package com.l231116.aicalorie.ui.guide;

import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

@ViewInJect(bindLayoutId = R.layout.fragment_guide4)
public class Guide4Fragment extends BaseFragment {

    private TextView mTvFT, mTvCM;
    private View mFTLayout, mCMLayout;

    private WheelView mWheelViewFT1, mWheelViewFT2, mWheelViewCM;

    /**
     * CM进度
     */
    private int mCM;

    /**
     * FT进度,FT1=feet, FT2=inches
     */
    private int[] mFTs = new int[2];

    /**
     * 默认英尺被选择
     */
    private int mSelectIndex = 1;

    public static Guide4Fragment newInstance() {
        return new Guide4Fragment();
    }

    @Override
    public void setViewData(View view) {
        // The cast requires the fragment to be hosted by GuideActivity; any other host throws
        // ClassCastException here.
        int selectGender = ((GuideActivity) mActivity).getSelectGender();
        mTvFT = view.findViewById(R.id.mTvFT);
        mTvCM = view.findViewById(R.id.mTvCM);
        mFTLayout = view.findViewById(R.id.mFTLayout);

        //FT
        mWheelViewFT1 = view.findViewById(R.id.mWheelViewFT1);
        mWheelViewFT1.setData(getFTData());
        // The feet wheel lists 4..7, so its index is feet minus 4: the default of 5 ft sits at
        // index 1.
        mFTs[0] = 5;
        mWheelViewFT1.setDefault(mFTs[0] - 4);
        mWheelViewFT1.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                // Only the stored value changes here; setSelectIndex(1) pushes the converted
                // height to the cm wheel and leaves the chosen unit alone.
                mFTs[0] = Integer.parseInt(text);
                setSelectIndex(1);
            }
        });
        //IN英寸，1英尺=12英寸
        mWheelViewFT2 = view.findViewById(R.id.mWheelViewFT2);
        mWheelViewFT2.setData(getINData());
        // The inches wheel lists 0..11, so index equals inches; the defaults are 5 ft 9 in for
        // gender 0 and 5 ft 4 in otherwise.
        if (selectGender == 0) {
            mFTs[1] = 9;
        } else {
            mFTs[1] = 4;
        }
        mWheelViewFT2.setDefault(mFTs[1]);
        mWheelViewFT2.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                mFTs[1] = Integer.parseInt(text);
                setSelectIndex(1);
            }
        });

        //CM
        mCMLayout = view.findViewById(R.id.mCMLayout);
        mWheelViewCM = view.findViewById(R.id.mWheelViewCM);
        mWheelViewCM.setData(getCMData());
        // The cm wheel starts at 145, so the index is cm minus 145: 175 gives 30 and 162 gives 17.
        if (selectGender == 0) {
            mCM = 175;
            mWheelViewCM.setDefault(30);
        } else {
            mCM = 162;
            mWheelViewCM.setDefault(17);
        }
        mWheelViewCM.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                mCM = Integer.parseInt(text);
                setSelectIndex(2);
            }
        });
    }

    @Override
    public void setClickEvent(View view) {
        // Tapping a tab changes only the visible layout and mSelectIndex; wheel values are kept.
        mTvFT.setOnClickListener(v -> {
            selectFT();
        });

        mTvCM.setOnClickListener(v -> {
            selectCM();
        });
    }

    /**
     * @return "selectIndex|feet.inch" or "selectIndex|cm"
     */
    public String getSelected() {
        String selelctIndex = String.valueOf(mSelectIndex);
        String left, right;
        // The value comes from the wheels' displayed text, not from mFTs or mCM: for example
        // "1|5.9" for 5 ft 9 in or "2|175".
        if (mSelectIndex == 1) {
            left = mWheelViewFT1.getSelectedText();
            right = mWheelViewFT2.getSelectedText();
            return selelctIndex + "|" + left + "." + right;
        } else {
            left = mWheelViewCM.getSelectedText();
            return selelctIndex + "|" + left;
        }
    }

    /**
     * Despite its name, this does not change mSelectIndex; the argument only picks the conversion
     * direction, 1 for feet/inches to cm and anything else for cm to feet/inches.
     */
    private void setSelectIndex(int selectIndex) {
        if (selectIndex == 1) {
            // Fractions are truncated: 5 ft 4 in is 152.4 + 10.16 = 162.56, which becomes 162 cm
            // and index 17.
            int cm = (int)(mFTs[0] * 30.48f + mFTs[1] * 2.54f);
            int cmIndex = cm - 145;
            // The cm index is clamped to 0..99, while mCM keeps the unclamped value.
            if (cmIndex < 0) {
                cmIndex = 0;
            } else if (cmIndex > 99) {
                cmIndex = 99;
            }
            mCM = cm;
            mWheelViewCM.setDefault(cmIndex);
        } else {
            int feet, ftIndex, inIndex;
            // Worked case: 175 cm / 30.48 = 5.74, giving 5 ft; the remainder 22.6 cm / 2.54 = 8.9,
            // giving 8 in and feet index 1. The remainder is always under 30.48, so inches never
            // exceed 11.
            feet = (int)(mCM / 30.48f);
            inIndex = (int)((mCM - (feet * 30.48f)) / 2.54f);
            ftIndex = feet - 4;
            // Over the cm wheel's 145..243 range, feet works out to 4..7 and the index to 0..3;
            // only the upper end is capped.
            if (ftIndex > 3) {
                ftIndex = 3;
            }
            mFTs[0] = feet;
            mFTs[1] = inIndex;
            mWheelViewFT1.setDefault(ftIndex);
            mWheelViewFT2.setDefault(inIndex);
        }
    }

    private void selectFT() {
        // The early return keeps repeated taps on the active tab from restyling it.
        if (mSelectIndex == 1) return;
        mSelectIndex = 1;
        mFTLayout.setVisibility(View.VISIBLE);
        mCMLayout.setVisibility(View.GONE);
        mTvFT.setTextColor(getResources().getColor(R.color.color_333333));
        mTvFT.setBackgroundResource(R.drawable.radius12_9edb49_left_bg);
        mTvCM.setTextColor(getResources().getColor(R.color.color_A7AFAE));
        mTvCM.setBackground(null);
    }

    private void selectCM() {
        if (mSelectIndex == 2) return;
        mSelectIndex = 2;
        mFTLayout.setVisibility(View.GONE);
        mCMLayout.setVisibility(View.VISIBLE);
        mTvFT.setTextColor(getResources().getColor(R.color.color_A7AFAE));
        mTvFT.setBackground(null);
        mTvCM.setTextColor(getResources().getColor(R.color.color_333333));
        mTvCM.setBackgroundResource(R.drawable.radius12_9edb49_right_bg);
    }

    private ArrayList<String> getFTData() {
        ArrayList<String> data = new ArrayList<>();
        data.add("4");
        data.add("5");
        data.add("6");
        data.add("7");
        return data;
    }

    private ArrayList<String> getINData() {
        ArrayList<String> data = new ArrayList<>();
        data.add("0");
        data.add("1");
        data.add("2");
        data.add("3");
        data.add("4");
        data.add("5");
        data.add("6");
        data.add("7");
        data.add("8");
        data.add("9");
        data.add("10");
        data.add("11");
        return data;
    }

    private ArrayList<String> getCMData() {
        ArrayList<String> data = new ArrayList<>();
        int min = 145;
        int max = 244;
        // The upper bound is exclusive, so the list holds 145..243, 99 entries.
        for (int i = min; i < max; i++) {
            data.add(String.valueOf(i));
        }
        return data;
    }

}
