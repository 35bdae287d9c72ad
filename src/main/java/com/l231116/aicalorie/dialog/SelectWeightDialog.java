/*
 * Bottom sheet for today's weight with two unit tabs. The pound tab shows one wheel; the kilogram
 * tab shows a whole-kilogram wheel and a tenths wheel. initView fills the wheels and links them,
 * so finishing a scroll in one unit moves the other unit's wheels to the converted value. It then
 * opens on today's record. mSelectIndex records which unit is shown, and Save reads only that
 * unit's wheels to build the saved string.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

/**
 * Today's weight picker with LBS and KG tabs kept in step, as SelectHeightDialog. It saves
 * "1|<lbs>" or "2|<kg>.<tenth>" through DiaryHelper.updateWeight.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_select_weight)
public class SelectWeightDialog extends BaseDialogFragment {
    private TextView mTvLBS;
    private TextView mTvKG;

    private View mLBSLayout;
    private View mKGLayout;

    private WheelView mWheelViewLBS;
    private WheelView mWheelViewKG1;
    private WheelView mWheelViewKG2;

    /**
     * Starts at 0, so the first selectLBS or selectKG call in initView passes its early-return
     * check and lays out the tabs.
     */
    private int mSelectIndex;   // 1: LBS, 2: KG

    public static SelectWeightDialog newInstance() {
        return new SelectWeightDialog();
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

        mTvLBS = view.findViewById(R.id.mTvLBS);
        mTvLBS.setOnClickListener(v -> selectLBS());
        mTvKG = view.findViewById(R.id.mTvKG);
        mTvKG.setOnClickListener(v -> selectKG());

        mLBSLayout = view.findViewById(R.id.mLBSLayout);
        mWheelViewLBS = view.findViewById(R.id.mWheelViewLBS);
        // 485 pound entries, 67 to 551, so index = pounds - 67.
        mWheelViewLBS.setData(getNumberData(67, 551));
        mKGLayout = view.findViewById(R.id.mKGLayout);
        mWheelViewKG1 = view.findViewById(R.id.mWheelViewKG1);
        // 221 whole-kilogram entries, 30 to 250, and ten tenth entries, 0 to 9.
        mWheelViewKG1.setData(getNumberData(30, 250));
        mWheelViewKG2 = view.findViewById(R.id.mWheelViewKG2);
        mWheelViewKG2.setData(getNumberData(0, 9));

        mWheelViewLBS.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                // Divides by 2.20462 lbs per kg: stopping on 150 lbs moves the KG wheels to about
                // 68.0.
                setKG(Integer.parseInt(text) / 2.20462f);
            }

            @Override
            public void selecting(int position, String text) {

            }
        });
        // Shared by both KG wheels, since a change to either the whole part or the tenth part
        // alters the total.
        WheelView.OnSelectListener kgListener = new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int position, String text) {
                // Joins both KG wheels into one number. For example, 68 and 5 give 68.5, which
                // times 2.20462 is about 151.02, so the LBS wheel lands on 151.
                setLBS(Float.parseFloat(mWheelViewKG1.getSelectedText() + "." + mWheelViewKG2.getSelectedText()) * 2.20462f);
            }

            @Override
            public void selecting(int position, String text) {

            }
        };
        mWheelViewKG1.setOnSelectListener(kgListener);
        mWheelViewKG2.setOnSelectListener(kgListener);

        // Opens on today's weight in its own unit (1 lbs, else kg); with none, on the lowest value.
        WeightLite weight = WeightHelper.getWeight(DateUtil.getTodayDateLong());
        int unit = weight != null ? weight.mType : WeightHelper.getWeightUnit();
        float value = weight != null ? weight.mValue : 0;
        // Both wheel sets are positioned before the tab is chosen, so switching tabs later shows
        // matching values. With no record, the value 0 clamps to 67 lbs and 30.0 kg.
        if (unit == 1) {
            setLBS(value);
            setKG(value / 2.20462f);
            selectLBS();
        } else {
            setKG(value);
            setLBS(value * 2.20462f);
            selectKG();
        }
    }

    /**
     * Moves the LBS wheel to a pound value, truncated and held within 67 to 551.
     */
    private void setLBS(float lbs) {
        // Truncation to int then offset: 150.7 lbs gives index 83. Index 484 is the last one, for
        // 551.
        int index = (int) lbs - 67;
        if (index < 0) index = 0;
        if (index > 484) index = 484;
        mWheelViewLBS.setDefault(index);
    }

    /**
     * Moves the KG wheels to a kilogram value rounded to a tenth, held within 30.0 to 250.9.
     */
    private void setKG(float kg) {
        String[] temps = StringUtil.formatFloat1(kg).split("\\.");
        // "68.0" splits into "68" and "0", giving indices 38 and 0. Without a decimal part the
        // tenths wheel goes to 0.
        int index1 = Integer.parseInt(temps[0]) - 30;
        int index2 = temps.length > 1 ? Integer.parseInt(temps[1]) : 0;
        if (index1 < 0) index1 = 0;
        // Index 220 is the last whole-kilogram entry, for 250.
        if (index1 > 220) index1 = 220;
        mWheelViewKG1.setDefault(index1);
        mWheelViewKG2.setDefault(index2);
    }

    private void saveData() {
        // The prefix is the unit code, using the same 1 and 2 as WeightLite.mType, e.g. "1|150" or
        // "2|68.0".
        String saveValue = String.valueOf(mSelectIndex);
        // Reads the wheels of the unit currently shown.
        if (mSelectIndex == 1) {
            saveValue += "|" + mWheelViewLBS.getSelectedText();
        } else {
            saveValue += "|" + mWheelViewKG1.getSelectedText() + "." + mWheelViewKG2.getSelectedText();
        }
        DiaryHelper.updateWeight(saveValue);
        dismiss();
    }

    private void selectLBS() {
        // Already on this tab, so there is nothing to redraw.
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

    /**
     * from to to, both included.
     */
    private ArrayList<String> getNumberData(int from, int to) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
