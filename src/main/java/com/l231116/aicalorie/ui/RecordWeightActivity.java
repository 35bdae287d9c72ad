/*
 * Lets the user enter a body weight for a chosen day and save it through WeightHelper.
 * handlerIntent picks the day, using today when none is passed, and loads any saved entry to set
 * the unit and show the old value as a hint. The date dialog can change the day later. Saving
 * trims extra dots from the input and checks the value against a unit-dependent range in isValid;
 * only then is it stored and UpdateWeightLineEvent posted. A layout listener on the root view
 * infers keyboard show and hide from the visible window frame, and runs the same range check when
 * the keyboard closes, so an out-of-range value brings up the warning dialog before Save is
 * pressed.
 */
package com.l231116.aicalorie.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.SimpleTextWatcher;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.SelectDateDialog;
import com.l231116.aicalorie.dialog.WeightLimitDialog;
import com.l231116.aicalorie.event.UpdateWeightLineEvent;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;

@ViewInJect(bindLayoutId = R.layout.activity_record_weight)
public class RecordWeightActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    private View mRootView;
    private TextView mTvSave, mTvValueType;
    private EditText mEditWeight;
    private TextView mTvDate;
    private long mSelectDate;
    /**
     * Passed to WeightHelper.save: 1 after loading a pound entry, 2 after a kilogram one, and 0
     * when no entry exists for the day.
     */
    private int mSelectIndex;
    /**
     * 1 selects the pound ranges in isValid. Any other value, including the default 0, selects the
     * kilogram ranges.
     */
    private int mUnit;
    /**
     * True while the keyboard is believed to be shown, so onLayoutChange acts only when the state
     * changes.
     */
    private boolean mEjectKeyboard;

    @Override
    protected void init() {
        initViews();
        setViewLis();
    }

    private void initViews() {
        mRootView = findViewById(R.id.mRootView);
        mTvSave = findViewById(R.id.mTvSave);
        mTvValueType = findViewById(R.id.mTvValueType);
        mEditWeight = findViewById(R.id.mEditWeight);
        mTvDate = findViewById(R.id.mTvDate);
    }

    @Override
    protected void handlerIntent(Intent intent) {
        long recordDate = intent.getLongExtra("RECORD_DATE", 0L);
        // A missing or non-positive date falls back to today.
        if (recordDate <= 0) {
            recordDate = DateUtil.getTodayDateLong();
        }
        mSelectDate = recordDate;
        String dateStr = DateUtil.formatDate3(mSelectDate);
        mTvDate.setText(dateStr);
        WeightLite weightLite = WeightHelper.getWeight(mSelectDate);
        if (weightLite != null) {
            mUnit = weightLite.mType;
            String weight;
            if (weightLite.mType == 1) {
                // Pound values are cut to whole numbers before formatting, so 150.7 shows as 150.
                weight = StringUtil.formatFloat0((int) weightLite.mValue);
                mSelectIndex = 1;
                mTvValueType.setText(getString(R.string.lbs));
            } else {
                weight = StringUtil.formatFloat0(weightLite.mValue);
                mSelectIndex = 2;
                mTvValueType.setText(getString(R.string.kg));
            }
            // Shown as a hint, not text, so Save stays disabled until the user types.
            mEditWeight.setHint(weight);
        }
    }

    private void setViewLis() {
        mRootView.addOnLayoutChangeListener(this);
        findViewById(R.id.mImageBack).setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        findViewById(R.id.mDateLayout).setOnClickListener(this);
        mEditWeight.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String weight = s.toString();
                // Save is enabled only while the field holds text.
                if (StringUtil.isEmpty(weight)) {
                    mTvSave.setEnabled(false);
                    mTvSave.setTextColor(getResources().getColor(R.color.color_999999));
                } else {
                    mTvSave.setEnabled(true);
                    mTvSave.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignores repeated taps that ClickUtil reports as too fast.
        if (ClickUtil.isTooFast()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.mImageBack) {
            KeyboardUtil.hideKeyboard(mEditWeight);
            finish();
        } else if (id == R.id.mTvSave) {
            saveData();
        } else if (id == R.id.mDateLayout) {
            showSelectDateDialog();
        }
    }

    private void showSelectDateDialog() {
        SelectDateDialog dialog = SelectDateDialog.newInstance(mSelectDate);
        dialog.show(getSupportFragmentManager(), "SelectDate");
        dialog.setCallback(date -> {
            mSelectDate = date;
            String dateStr = DateUtil.formatDate3(mSelectDate);
            mTvDate.setText(dateStr);
        });
    }

    private void saveData() {
        try {
            String weightStr = mEditWeight.getText().toString();
            if (StringUtil.isNotEmpty(weightStr)) {
                // Input with more than one dot keeps only the first two parts: "70.5.3" becomes
                // "70.5", and "70.0.1" or "70..3" becomes "70". Input with a single dot is left as
                // is.
                String[] split = weightStr.split("\\.");
                if (split.length > 2) {
                    weightStr = split[0];
                    if (StringUtil.isNotEmpty(split[1]) && !split[1].equals("0")) {
                        weightStr = weightStr + "." + split[1];
                    }
                }
                // An unparsable value is caught below, and the screen then closes without saving.
                float weight = Float.parseFloat(weightStr);
                if (isValid(weight)) {
                    if (weight > 0) {
                        WeightHelper.save(mSelectIndex, weight, mSelectDate);
                        UpdateWeightLineEvent.post();
                    }
                } else {
                    // Leaving here keeps the screen open, with isValid's warning dialog showing.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty input also reaches this point, closing the screen without saving.
        KeyboardUtil.hideKeyboard(mEditWeight);
        finish();
    }

    /**
     * Returns true inside the range: 67 to 551 for pounds, 30 to 250 otherwise. Type 1 means too
     * low and type 2 too high, and either one shows WeightLimitDialog. For example, 25 kg gives
     * type 1.
     */
    private boolean isValid(float weight) {
        int type = 0;
        if (mUnit == 1) {
            if (weight < 67) {
                type = 1;
            } else if (weight > 551) {
                type = 2;
            }
        } else {
            if (weight < 30) {
                type = 1;
            } else if (weight > 250) {
                type = 2;
            }
        }
        if (type == 0) {
            return true;
        } else {
            WeightLimitDialog.newInstance(type, mUnit).show(getSupportFragmentManager(), "WeightLimit");
            return false;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The root's bottom lying at or above the visible frame's bottom is taken to mean the
        // keyboard is hidden. Zero bottoms, as on the first layout, count as shown.
        if (bottom != 0 && oldBottom != 0 && bottom - r.bottom <= 0) {
            if (mEjectKeyboard) {
                mEjectKeyboard = false;
                L.d("XXX", "onLayoutChange 键盘收起");
                String weightStr = mEditWeight.getText().toString();
                if (StringUtil.isEmpty(weightStr)) {
                    return;
                }
                String[] split = weightStr.split("\\.");
                if (split.length > 2) {
                    weightStr = split[0];
                    if (StringUtil.isNotEmpty(split[1]) && !split[1].equals("0")) {
                        weightStr = weightStr + "." + split[1];
                    }
                }
                float weight;
                try {
                    weight = Float.parseFloat(weightStr);
                } catch (NumberFormatException e) {
                    return;
                }
                // The warning dialog is shown inside isValid. This return value is only logged.
                if (!isValid(weight)) {
                    L.i("XXX", "用户记录的数值无效 弹出提示弹窗");
                }
            }
        } else {
            if (!mEjectKeyboard) {
                mEjectKeyboard = true;
                L.d("XXX", "onLayoutChange 键盘弹出");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener first stops layout callbacks during teardown.
        mRootView.removeOnLayoutChangeListener(this);
        super.onDestroy();
    }
}
