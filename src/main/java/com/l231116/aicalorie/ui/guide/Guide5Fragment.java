/*
 * Lets the user pick a body weight in pounds on one wheel (unit 1) or in kilograms on an integer
 * wheel plus a tenths wheel (unit 2), keeping both units in step at 2.20462 lb per kg. An optional
 * "unit|value" string passed to newInstance, shaped like getSelected's result, restores an earlier
 * choice; otherwise defaults based on GuideActivity.getSelectGender apply. When a wheel stops, its
 * value goes into mLBS or mKGs, and setSelectIndex converts it and repositions the other unit's
 * wheels. The tabs switch only the visible layout and mSelectIndex, which getSelectUnit exposes.
 */
package com.l231116.aicalorie.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

@ViewInJect(bindLayoutId = R.layout.fragment_guide5)
public class Guide5Fragment extends BaseFragment {

    private View mLBSLayout, mKGLayout;
    private TextView mTvLBS, mTvKG;

    private WheelView mWheelViewLBS;
    private WheelView mWheelViewKG1, mWheelViewKG2;

    /**
     * mLBS holds whole pounds; mKGs[0] holds whole kilograms and mKGs[1] the tenths digit.
     * mSelectIndex is 1 for pounds and 2 for kilograms.
     */
    private int mLBS;
    private int[] mKGs = new int[2];

    private int mSelectIndex = 1;

    /**
     * The value is stored under "SELECT_VALUE" and parsed in setViewData; null or empty means use
     * the defaults.
     */
    public static Guide5Fragment newInstance(String selectedValue) {
        Guide5Fragment fragment = new Guide5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("SELECT_VALUE", selectedValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setViewData(View view) {
        mTvLBS = view.findViewById(R.id.mTvLBS);
        mTvKG = view.findViewById(R.id.mTvKG);
        mLBSLayout = view.findViewById(R.id.mLBSLayout);
        mWheelViewLBS = view.findViewById(R.id.mWheelViewLBS);
        mKGLayout = view.findViewById(R.id.mKGLayout);
        mWheelViewKG1 = view.findViewById(R.id.mWheelViewKG1);
        mWheelViewKG2 = view.findViewById(R.id.mWheelViewKG2);
        int selectGender = ((GuideActivity) mActivity).getSelectGender();

        // These are wheel indexes, not weights: 88 is 155 lb and 63 is 130 lb, while kg indexes
        // 40,3 and 28,9 mean 70.3 kg and 58.9 kg.
        int lbsIndex = 0, kg1Index = 0, kg2Index = 0;
        if (selectGender == 0) {
            lbsIndex = 88;
        } else {
            lbsIndex = 63;
        }
        if (selectGender == 0) {
            kg1Index = 40;
            kg2Index = 3;
        } else {
            kg1Index = 28;
            kg2Index = 9;
        }

        if (getArguments() != null) {
            String selectValue = getArguments().getString("SELECT_VALUE");
            if (!StringUtil.isEmpty(selectValue)) {
                // The part before "|" picks the unit, and a non-numeric unit throws
                // NumberFormatException. Any unit other than 1 is handled as kilograms.
                String[] values = selectValue.split("\\|");
                int selectIndex = Integer.parseInt(values[0]);
                // Setting -1 first stops selectLBS or selectKG from returning early, so the tab
                // styling and visibility really get applied.
                mSelectIndex = -1;
                if (selectIndex == 1) {
                    selectLBS();
                    int lbsTemp = Integer.parseInt(values[1]);
                    // The LBS wheel starts at 67 and has 485 entries, so 155 lb becomes index 88,
                    // clamped to 0..484.
                    lbsIndex = lbsTemp - 67;
                    if (lbsIndex < 0) {
                        lbsIndex = 0;
                    } else if (lbsIndex > 484) {
                        lbsIndex = 484;
                    }
                    float kgTemp = lbsTemp / 2.20462f;
                    L.i("XXX", "kgValue: " + kgTemp);
                    // The text from StringUtil.formatFloat1 is split at the dot; if it yields
                    // "70.3", kg1 becomes 70 and kg2 becomes 3.
                    String[] temps = StringUtil.formatFloat1(kgTemp).split("\\.");
                    int kg1 = 0, kg2 = 0;
                    // An unparseable integer part leaves kg1 at 0, which the clamp below turns
                    // into index 0.
                    try {
                        kg1 = Integer.parseInt(temps[0]);
                    } catch (Exception e) {

                    }
                    if (temps.length > 1 && !StringUtil.isEmpty(temps[1])) {
                        kg2 = Integer.parseInt(temps[1]);
                    }
                    // The integer kg wheel starts at 30, so 70 becomes index 40. Values under 30
                    // clamp to 0; there is no upper clamp.
                    kg1 = kg1 - 30;
                    if (kg1 < 0) {
                        kg1 = 0;
                    }
                    kg1Index = kg1;
                    kg2Index = kg2;
                } else {
                    selectKG();
                    String[] temps = values[1].split("\\.");
                    int kg1 = 0, kg2 = 0;
                    try {
                        kg1 = Integer.parseInt(temps[0]);
                    } catch (Exception e) {

                    }
                    if (temps.length > 1 && !StringUtil.isEmpty(temps[1])) {
                        kg2 = Integer.parseInt(temps[1]);
                    }
                    kg1 = kg1 - 30;
                    if (kg1 < 0) {
                        kg1 = 0;
                    }
                    kg1Index = kg1;
                    kg2Index = kg2;

                    // Worked case: 70.3 × 2.20462 = 154.98, truncated to 154 lb and index 87.
                    float kgTemp = Float.parseFloat(values[1]);
                    int lbsTemp = (int) (kgTemp * 2.20462f);
                    L.i("XXX", "kgValue: " + kgTemp + ", lbsValue: " + lbsTemp);
                    lbsIndex = lbsTemp - 67; //LBS
                    if (lbsIndex < 0) {
                        lbsIndex = 0;
                    } else if (lbsIndex > 484) {
                        lbsIndex = 484;
                    }
                }
            }
        }
        // The stored values are rebuilt from the clamped indexes, so a restored 20 kg is stored as
        // 30.
        mLBS = lbsIndex + 67;
        mKGs[0] = kg1Index + 30;
        mKGs[1] = kg2Index;

        //设置LBS显示值
        mWheelViewLBS.setData(getLBSData());
        mWheelViewLBS.setDefault(lbsIndex);
        mWheelViewLBS.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                // If the text cannot be parsed, the previous mLBS is kept, but the kilogram wheels
                // are still re-synced from it.
                try {
                    mLBS = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setSelectIndex(1);
            }
        });

        //设置KG的整数位显示
        mWheelViewKG1.setData(getKG1Data());
        mWheelViewKG1.setDefault(kg1Index);
        mWheelViewKG1.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                try {
                    mKGs[0] = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setSelectIndex(2);
            }
        });

        //KG小数位
        mWheelViewKG2.setData(getKG2Data());
        mWheelViewKG2.setDefault(kg2Index);
        mWheelViewKG2.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                try {
                    mKGs[1] = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setSelectIndex(2);
            }
        });

        View circleView = view.findViewById(R.id.mCircleView);
        // Each kg wheel is 30% of the screen width, with pixel margins offset from it. On a 1080
        // px screen the width is 324, the tenths wheel starts at 524 and the circle at 564.
        int width = (int) (ScreenUtil.getScreenWidth(mActivity) * 0.3f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWheelViewKG1.getLayoutParams();
        params.width = width;
        mWheelViewKG1.setLayoutParams(params);
        params.setMarginStart(240);

        params = (FrameLayout.LayoutParams) mWheelViewKG2.getLayoutParams();
        params.width = width;
        params.setMarginStart(width + 200);
        mWheelViewKG2.setLayoutParams(params);

        params = (FrameLayout.LayoutParams) circleView.getLayoutParams();
        params.setMarginStart(width + 240);
    }


    @Override
    public void setClickEvent(View view) {
        mTvLBS.setOnClickListener(v -> {
            selectLBS();
        });

        mTvKG.setOnClickListener(v -> {
            selectKG();
        });
    }

    /**
     * LBS,KG
     */
    private void setSelectIndex(int selectIndex) {
        // Option 1 converts mLBS to kilograms and moves both kg wheels; any other value converts
        // mKGs to pounds and moves the LBS wheel. mSelectIndex is never touched here.
        if (selectIndex == 1) {
            float kgTemp = mLBS / 2.20462f;
            L.i("XXX", "kgValue: " + kgTemp);
            String[] temps = StringUtil.formatFloat1(kgTemp).split("\\.");
            int kg1 = 0, kg2 = 0;
            try {
                kg1 = Integer.parseInt(temps[0]);
            } catch (Exception e) {

            }
            if (temps.length > 1 && !StringUtil.isEmpty(temps[1])) {
                kg2 = Integer.parseInt(temps[1]);
            }
            // Only the wheel index is clamped at the lower end; mKGs[0] keeps the unclamped kg1.
            int kg1Index = kg1 - 30;
            if (kg1Index < 0) {
                kg1Index = 0;
            }
            mKGs[0] = kg1;
            mKGs[1] = kg2;
            mWheelViewKG1.setDefault(kg1Index);
            mWheelViewKG2.setDefault(kg2);
        } else {
            // The two parts are joined as a decimal string: 58 and 9 become 58.9, then 129.85 lb,
            // truncated to 129 and index 62.
            float kgTemp = Float.parseFloat(mKGs[0] + "." + mKGs[1]);
            int lbsTemp = (int) (kgTemp * 2.20462f);
            L.i("XXX", "kgValue: " + kgTemp + ", lbsValue: " + lbsTemp);
            int lbsIndex = lbsTemp - 67; //LBS
            if (lbsIndex < 0) {
                lbsIndex = 0;
            } else if (lbsIndex > 484) {
                lbsIndex = 484;
            }
            // mLBS stores the unclamped pounds, while the wheel gets the index clamped to 0..484.
            mLBS = lbsTemp;
            mWheelViewLBS.setDefault(lbsIndex);
        }
    }

    public String getSelected() {
        String selectIndex = String.valueOf(mSelectIndex);
        String value = "";
        // The value is read from the wheels' displayed text, giving for example "1|155" or
        // "2|70.3".
        if (mSelectIndex == 1) {
            value = mWheelViewLBS.getSelectedText();//LBS进度
        } else {
            String temp1 = mWheelViewKG1.getSelectedText();
            String temp2 = mWheelViewKG2.getSelectedText();
            value = temp1 + "." + temp2;//KG进度
        }
        L.i("XXX", "Guide5 getSelected value: " + (selectIndex + "|" + value));
        return selectIndex + "|" + value;
    }

    /**
     * 返回选择的单位
     */
    public int getSelectUnit() {
        // Returns 1 for pounds and 2 for kilograms.
        return mSelectIndex;
    }

    private void selectLBS() {
        // The early return skips restyling when this tab is already active; setViewData relies on
        // first setting mSelectIndex to -1 to get past it.
        if (mSelectIndex == 1) return;
        mSelectIndex = 1;
        mLBSLayout.setVisibility(View.VISIBLE);
        mKGLayout.setVisibility(View.GONE);
        mTvLBS.setTextColor(getResources().getColor(R.color.color_333333));
        mTvLBS.setBackgroundResource(R.drawable.radius12_9edb49_left_bg);
        mTvKG.setTextColor(getResources().getColor(R.color.color_A7AFAE));
        mTvKG.setBackground(null);
    }

    private void selectKG() {
        if (mSelectIndex == 2) return;
        mSelectIndex = 2;
        mLBSLayout.setVisibility(View.GONE);
        mKGLayout.setVisibility(View.VISIBLE);
        mTvLBS.setTextColor(getResources().getColor(R.color.color_A7AFAE));
        mTvLBS.setBackground(null);
        mTvKG.setTextColor(getResources().getColor(R.color.color_333333));
        mTvKG.setBackgroundResource(R.drawable.radius12_9edb49_right_bg);
    }

    private ArrayList<String> getLBSData() {
        ArrayList<String> data = new ArrayList<>();
        // This gives 67..551, 485 entries, which is why LBS indexes are clamped to 484.
        for (int i = 67; i < 552; i++) {
            data.add(String.valueOf(i));
        }
        return data;
    }


    private ArrayList<String> getKG1Data() {
        ArrayList<String> data = new ArrayList<>();
        // This gives 30..250, 221 entries; the index is kilograms minus 30.
        for (int i = 30; i < 251; i++) {
            data.add(String.valueOf(i));
        }

        return data;
    }

    private ArrayList<String> getKG2Data() {
        ArrayList<String> data = new ArrayList<>();
        // The tenths digit runs 0..9, so the index equals the digit.
        for (int i = 0; i < 10; i++) {
            data.add(String.valueOf(i));
        }

        return data;
    }
}
