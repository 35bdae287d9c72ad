/*
 * Records a body-weight value for a date, today by default. The value is checked against a range
 * for its unit, saved through WeightHelper, and then UpdateWeightLineEvent is posted. Today's
 * stored record, if there is one, sets the unit and the input hint. Validation runs on save and
 * also whenever the soft keyboard closes. The keyboard state is detected in onLayoutChange, a
 * listener attached only between resume and pause.
 */
package com.l231116.aicalorie.ui.allinone;

import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.db.WeightLite;
import com.l231116.aicalorie.dialog.SelectDateDialog;
import com.l231116.aicalorie.dialog.WeightLimitDialog;
import com.l231116.aicalorie.event.UpdateWeightLineEvent;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;

@ViewInJect(bindLayoutId = R.layout.fragment_all_in_weight)
public class AllInWeightFragment extends BaseFragment implements View.OnLayoutChangeListener {

    /**
     * A date value from DateUtil that starts at today and is replaced by the date dialog's pick.
     */
    private long mSelectDate;
    /**
     * mUnit is the stored type of today's record. The value 1 selects the lbs range and anything
     * else the kg range, and it stays 0 when there is no record. mSelectIndex is passed to
     * WeightHelper.save: 1 for an lbs record, 2 for any other record, 0 when there is none.
     */
    private int mSelectIndex, mUnit;
    private EditText mEditWeight;
    private TextView mTvDate;
    private View mRootView;

    /**
     * True while the keyboard is treated as open. Only the change from open to closed triggers
     * validation.
     */
    private boolean mEjectKeyboard;

    public static AllInWeightFragment newInstance() {
        return new AllInWeightFragment();
    }

    @Override
    public void setViewData(View rootView) {
        rootView.findViewById(R.id.mImageClose).setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(mEditWeight);
            mActivity.finish();
        });
        rootView.findViewById(R.id.mTvSave).setOnClickListener(v -> {
            saveData();
        });
        rootView.findViewById(R.id.mDateLayout).setOnClickListener(v -> {
            showSelectDateDialog();
        });

        mRootView = rootView.findViewById(R.id.mRootView);

        TextView mTvValueType = rootView.findViewById(R.id.mTvValueType);
        mEditWeight = rootView.findViewById(R.id.mEditWeight);
        mTvDate = rootView.findViewById(R.id.mTvDate);
        mSelectDate = DateUtil.getTodayDateLong();
        String formatDate = DateUtil.formatDate3(mSelectDate);
        mTvDate.setText(formatDate);

        // Only today's record is read. Picking another date later does not reload the unit or the
        // hint.
        WeightLite mWeightLite = WeightHelper.getWeight(mSelectDate);
        if (mWeightLite != null) {
            mUnit = mWeightLite.mType;

            String mShowValue;
            // type 1: lbs
            if (mWeightLite.mType == 1) {
                // Pounds are truncated before formatting, so 150.9 shows as 150.
                int lbs = (int) mWeightLite.mValue;
                mShowValue = StringUtil.formatFloat0(lbs);
                mSelectIndex = 1;
                mTvValueType.setText(getString(R.string.lbs));
            } else {
                mShowValue = StringUtil.formatFloat0(mWeightLite.mValue);
                mSelectIndex = 2;
                mTvValueType.setText(getString(R.string.kg));
            }

            // Sets the hint only. The field stays empty, so saving without typing stores nothing.
            mEditWeight.setHint(mShowValue);
        }
    }

    private void showSelectDateDialog() {
        final SelectDateDialog mSelectDateDialog = SelectDateDialog.newInstance(mSelectDate);
        mSelectDateDialog.show(getChildFragmentManager(), "SelectDate");
        mSelectDateDialog.setCallback(mSelectDate -> {
            this.mSelectDate = mSelectDate;
            String formatDate = DateUtil.formatDate3(mSelectDate);
            mTvDate.setText(formatDate);
        });
    }

    /**
     * Empty input skips saving and closes the screen. Unparsable text is printed and also closes
     * without saving. An out-of-range value shows the limit dialog and returns, so the screen
     * stays open.
     */
    private void saveData() {
        try {
            String s = mEditWeight.getText().toString();
            if (StringUtil.isNotEmpty(s)) {
                // With more than one dot, only the first two pieces are kept: "70.5.3" becomes
                // "70.5", and "70.0.1" becomes "70" because a second piece of "0" is dropped.
                String[] array = s.split("\\.");
                if (array.length > 2) {
                    s = array[0];
                    if (StringUtil.isNotEmpty(array[1]) && !array[1].equals("0")) {
                        s = s + "." + array[1];
                    }
                }

                float value = Float.parseFloat(s);
                L.i("XXX", "saveData value: " + value);
                if (isValid(value)) {
                    if (value > 0) {
                        WeightHelper.save(mSelectIndex, value, mSelectDate);
                        UpdateWeightLineEvent.post();
                    }
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyboardUtil.hideKeyboard(mEditWeight);
        mActivity.finish();
    }

    // type 0: valid, 1: too low, 2: too high
    private boolean isValid(float value) {
        int type;
        if (mUnit == 1) {
            if (value < 67.0f) {
                type = 1;
            } else if (value > 551.0f) {
                type = 2;
            } else {
                type = 0;
            }
        } else {
            if (value < 30.0f) {
                type = 1;
            } else if (value > 250.0f) {
                type = 2;
            } else {
                type = 0;
            }
        }
        if (type == 0) {
            return true;
        }

        final WeightLimitDialog mWeightLimit = WeightLimitDialog.newInstance(type, mUnit);
        mWeightLimit.show(getChildFragmentManager(), "WeightLimit");
        return false;
    }

    @Override
    public void setClickEvent(View rootView) {

    }

    /**
     * i3 is the new bottom and i7 the old bottom. When both are non-zero and the view's bottom is
     * at or above the visible frame's bottom, the keyboard counts as closed; otherwise it counts
     * as open. Example: bottom 2000 with the frame bottom at 1200 means open, and after the
     * keyboard hides the frame bottom is 2000, so 2000-2000=0 means closed.
     */
    @Override
    public void onLayoutChange(View v, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        Rect mRectangle = new Rect();
        Window mWindow = mActivity.getWindow();
        mWindow.getDecorView().getWindowVisibleDisplayFrame(mRectangle);

        if (i3 != 0 && i7 != 0 && i3 - mRectangle.bottom <= 0) {
            if (mEjectKeyboard) {
                mEjectKeyboard = false;
                L.d("XXX", "onLayoutChange 键盘收起");
                // 键盘收起后 校验输入的数值
                String text = mEditWeight.getText().toString();
                if (StringUtil.isEmpty(text)) {
                    return;
                }

                // Uses the same dot trimming as saveData. Unparsable text is ignored silently, and
                // an out-of-range value shows the limit dialog without blocking anything.
                String[] array = text.split("\\.");
                if (array.length > 2) {
                    text = array[0];
                    if (StringUtil.isNotEmpty(array[1]) && !array[1].equals("0")) {
                        text = text + "." + array[1];
                    }
                }

                float value;
                try {
                    value = Float.parseFloat(text);
                } catch (NumberFormatException e) {
                    return;
                }
                if (!isValid(value)) {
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

    /**
     * Listening starts only while the fragment is resumed.
     */
    @Override
    protected void resume() {
        mRootView.addOnLayoutChangeListener(this);
    }

    /**
     * Resetting the flag means the first layout pass after the next resume starts from the closed
     * state.
     */
    @Override
    protected void pause() {
        mRootView.removeOnLayoutChangeListener(this);
        mEjectKeyboard = false;
    }

    /**
     * Removes the listener again in case pause did not run. View ignores the removal of a listener
     * that is not registered.
     */
    @Override
    public void onDestroy() {
        mRootView.removeOnLayoutChangeListener(this);
        super.onDestroy();
    }
}
