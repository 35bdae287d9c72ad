/*
 * Lets the user type a body weight and toggle between kilograms and pounds, holding the value in
 * both units so that switching refills the field. The text watcher converts each typed value into
 * both units. The unit buttons restyle themselves and write the stored value for the new unit back
 * into the field.
 */
package com.l231116.aicalorie.ui.guide;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.SimpleTextWatcher;
import com.l231116.aicalorie.utils.StringUtil;

@ViewInJect(bindLayoutId = R.layout.fragment_guide_weight)
public class GuideWeightFragment extends BaseFragment {
    private EditText mEditWeightValue;
    private TextView mTextWeightUnit;
    private TextView mTvKilograms;
    private TextView mTvPounds;

    //1--kilograms  2--Pounds
    private int mSelectUnit = 2;
    /**
     * Index 0 holds kilograms and index 1 pounds, both truncated to whole numbers; 0 means no
     * value.
     */
    private final int[] mValues = new int[2];
    //是否设置值,用于过滤afterTextChanged
    private boolean mSetValue;

    public static GuideWeightFragment newInstance() {
        return new GuideWeightFragment();
    }

    @Override
    public void setViewData(View view) {
        mEditWeightValue = view.findViewById(R.id.mEditWeightValue);
        mTextWeightUnit = view.findViewById(R.id.mTextWeightUnit);
        mTvKilograms = view.findViewById(R.id.mTvKilograms);
        mTvPounds = view.findViewById(R.id.mTvPounds);
    }

    @Override
    public void setClickEvent(View view) {
        // Tapping the unit that is already active does nothing; otherwise the two buttons swap
        // highlight and the unit label changes.
        mTvKilograms.setOnClickListener(view1 -> {
            if (mSelectUnit == 1) {
                return;
            }
            mSelectUnit = 1;
            mTvKilograms.setBackgroundResource(R.drawable.weight_unit_bg);
            mTvKilograms.setTextColor(getResources().getColor(R.color.white));
            mTvPounds.setBackground(null);
            mTvPounds.setTextColor(getResources().getColor(R.color.color_333333));
            mTextWeightUnit.setText(getString(R.string.kg));
            if (mValues[0] > 0) {
                // The flag makes the watcher skip this programmatic setText, so the stored pair is
                // not recomputed from the converted number. Typing 150 lb shows 68 kg, and
                // switching back still shows 150 rather than 149 from 68 × 2.20462.
                mSetValue = true;
                mEditWeightValue.setText(StringUtil.formatFloat0(mValues[0]));
                mEditWeightValue.setSelection(mEditWeightValue.getText().length());
            }
        });
        mTvPounds.setOnClickListener(view1 -> {
            if (mSelectUnit == 2) {
                return;
            }
            mSelectUnit = 2;
            mTvKilograms.setBackground(null);
            mTvKilograms.setTextColor(getResources().getColor(R.color.color_333333));
            mTvPounds.setBackgroundResource(R.drawable.weight_unit_bg);
            mTvPounds.setTextColor(getResources().getColor(R.color.white));
            mTextWeightUnit.setText(getString(R.string.lbs));
            if (mValues[1] > 0) {
                mSetValue = true;
                mEditWeightValue.setText(StringUtil.formatFloat0(mValues[1]));
                mEditWeightValue.setSelection(mEditWeightValue.getText().length());
            }
        });

        //输入框值改变
        mEditWeightValue.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Consumes the one-shot flag set by a unit switch; every edit made by the user
                // falls through to saveInputValue.
                if (mSetValue) {
                    mSetValue = false;
                    return;
                }
                String value = s.toString();
                saveInputValue(value);
            }
        });
    }

    private void saveInputValue(String strValue) {
        if (StringUtil.isEmpty(strValue)) {
            //存值
            mValues[0] = 0;
            mValues[1] = 0;
        } else {
            // Expects whole digits; Integer.parseInt throws NumberFormatException on anything
            // else. Conversion uses 2.20462 lb per kg and truncates, so 70 kg stores 154 lb and
            // 150 lb stores 68 kg.
            int value = Integer.parseInt(strValue);
            //估值
            if (mSelectUnit == 1) { //kg
                mValues[0] = value;
                mValues[1] = (int) (value * 2.20462f);
            } else { //pounds
                mValues[0] = (int) (value / 2.20462f);
                mValues[1] = value;
            }
        }
    }
}
