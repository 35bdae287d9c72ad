/*
 * Lets the user enter height either as feet plus inches or as centimeters, switching between two
 * wheel layouts with a pair of tabs. The stored USER_HEIGHT string, shaped "mode|value", picks the
 * starting tab and wheel positions. Whenever a wheel settles, the equivalent in the other unit is
 * recomputed, so switching tabs shows the same height. Save writes the visible unit back in the
 * same shape through DiaryHelper.updateHeight.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.utils.SPUtils;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

@ViewInJect(bindLayoutId = R.layout.dialog_select_height)
public class SelectHeightDialog extends BaseDialogFragment {
    private TextView mTvFT;
    private TextView mTvCM;

    private View mFTLayout;
    private View mCMLayout;

    private WheelView mWheelViewFT1;
    private WheelView mWheelViewFT2;
    private WheelView mWheelViewCM;

    /**
     * Feet at index 0 and inches at index 1, kept in step with the FT wheels and used for the
     * centimeter conversion.
     */
    private int mFTs[] = new int[2];
    /**
     * Height in whole centimeters, kept in step with the CM wheel.
     */
    private int mCM;

    private int mSelectIndex;   // 1: FT, 2: CM

    public static SelectHeightDialog newInstance() {
        return new SelectHeightDialog();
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

        mTvFT = view.findViewById(R.id.mTvFT);
        mTvFT.setOnClickListener(v -> selectFT());
        mTvCM = view.findViewById(R.id.mTvCM);
        mTvCM.setOnClickListener(v -> selectCM());

        mFTLayout = view.findViewById(R.id.mFTLayout);
        mWheelViewFT1 = view.findViewById(R.id.mWheelViewFT1);
        mWheelViewFT1.setData(getFTData());
        mWheelViewFT2 = view.findViewById(R.id.mWheelViewFT2);
        mWheelViewFT2.setData(getINData());

        mCMLayout = view.findViewById(R.id.mCMLayout);
        mWheelViewCM = view.findViewById(R.id.mWheelViewCM);
        mWheelViewCM.setData(getCMData());

        // Each listener records the settled value and then refreshes the opposite unit; it does
        // not switch the visible tab.
        mWheelViewFT1.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                mFTs[0] = Integer.parseInt(text);
                setSelectIndex(1);
            }

            @Override
            public void selecting(int position, String text) {

            }
        });
        mWheelViewFT2.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                mFTs[1] = Integer.parseInt(text);
                setSelectIndex(1);
            }

            @Override
            public void selecting(int position, String text) {

            }
        });

        mWheelViewCM.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                mCM = Integer.parseInt(text);
                setSelectIndex(2);
            }

            @Override
            public void selecting(int position, String text) {

            }
        });

        // Expects "1|feet.inches" for the feet mode and "other|centimeters" otherwise. For
        // example, "1|5.7" selects 5 ft 7 in and "2|170" selects 170 cm.
        String uHeight = (String) SPUtils.get(BaseApp.mContext, "USER_HEIGHT", "");
        String[] split = uHeight.split("\\|");
        if (split[0].equals("1")) {
            String[] split2 = split[1].split("\\.");
            mFTs[0] = Integer.parseInt(split2[0]);
            mFTs[1] = Integer.parseInt(split2[1]);
            // The feet wheel starts at 4, so 5 feet is index 1; the inch wheel starts at 0, so
            // inches equal their index.
            int index1 = mFTs[0] - 4;
            mWheelViewFT1.setDefault(index1);
            mWheelViewFT2.setDefault(mFTs[1]);
            // Syncs the centimeter wheel before showing the feet tab. mSelectIndex is still 0
            // here, so selectFT does not return early.
            setSelectIndex(1);
            selectFT();
        } else {
            mCM = Integer.parseInt(split[1]);
            // The CM wheel starts at 145, so 170 cm is index 25.
            int index = mCM - 145;
            mWheelViewCM.setDefault(index);
            setSelectIndex(2);
            selectCM();
        }
    }

    /**
     * Leaves mSelectIndex untouched. Argument 1 converts feet and inches to centimeters, and any
     * other value converts centimeters to feet and inches; the result moves the other unit's
     * wheels.
     */
    private void setSelectIndex(int selectIndex) {
        if (selectIndex == 1) {
            // Uses 30.48 cm per foot and 2.54 cm per inch, then truncates: 5 ft 7 in gives 152.4 +
            // 17.78 = 170.18, so 170 cm and index 25.
            int cm = (int) (mFTs[0] * 30.48f + mFTs[1] * 2.54f);
            int index = cm - 145;
            // Clamping keeps out-of-list heights on the list's ends: 4 ft 0 in (121 cm) lands on
            // index 0, while mCM keeps the unclamped 121.
            if (index < 0) index = 0;
            if (index > 99) index = 99;
            mCM = cm;
            mWheelViewCM.setDefault(index);
        } else {
            // Whole feet are cm / 30.48, and the remainder divided by 2.54 gives inches, both
            // truncated: 170 cm gives 5 ft and 17.6 / 2.54, which is 6 in.
            int INT = (int) (mCM / 30.48f);
            int f = (int) ((mCM - (INT * 30.48f)) / 2.54f);
            int index1 = INT - 4;
            // Caps the feet index at the last entry, 7 ft. The CM list starts at 145 cm, which is
            // already over 4 ft, so no lower bound is applied.
            if (index1 > 3) index1 = 3;
            mFTs[0] = INT;
            mFTs[1] = f;
            mWheelViewFT1.setDefault(index1);
            mWheelViewFT2.setDefault(f);
        }
    }

    private void saveData() {
        // The mode prefix comes from the visible tab, giving for example "1|5.7" or "2|170", the
        // same shape initView parses.
        String saveValue = String.valueOf(mSelectIndex);
        if (mSelectIndex == 1) {
            saveValue += "|" + mWheelViewFT1.getSelectedText() + "." + mWheelViewFT2.getSelectedText();
        } else {
            saveValue += "|" + mWheelViewCM.getSelectedText();
        }
        DiaryHelper.updateHeight(saveValue);
        dismiss();
    }

    private void selectFT() {
        // Returns early when the tab is already active, so restyling runs only on a real switch.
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
        ArrayList<String> ages = new ArrayList<>();
        ages.add("4");
        ages.add("5");
        ages.add("6");
        ages.add("7");
        return ages;
    }

    private ArrayList<String> getINData() {
        ArrayList<String> ages = new ArrayList<>();
        ages.add("0");
        ages.add("1");
        ages.add("2");
        ages.add("3");
        ages.add("4");
        ages.add("5");
        ages.add("6");
        ages.add("7");
        ages.add("8");
        ages.add("9");
        ages.add("10");
        ages.add("11");
        return ages;
    }


    private ArrayList<String> getCMData() {
        ArrayList<String> ages = new ArrayList<>();

        // The exclusive bound yields 99 entries, 145 through 243.
        for (int i = 145; i < 244; i++) {
            ages.add(String.valueOf(i));
        }
        return ages;
    }
}
