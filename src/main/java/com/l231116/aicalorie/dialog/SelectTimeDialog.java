/*
 * Bottom sheet with hour and minute wheels, plus a day wheel shown only for type 4. newInstance
 * stores the type and the current time string in the arguments. initView fills the wheels and
 * parses the string to set their starting positions. Save joins the selected values back into the
 * same format for the callback, and Cancel closes without answering.
 */
package com.l231116.aicalorie.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reminder time picker. Types 1 to 3 (meals) take and return "HH:mm"; type 4 (weight) takes and
 * returns "day|HH:mm", day 0 being every day and 1 to 7 Monday to Sunday.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_select_time)
public class SelectTimeDialog extends BaseDialogFragment {

    public interface SelectTimeCallback {
        void select(String data);
    }

    /**
     * Read once in initView. saveData reuses it to decide whether to add the day prefix. With no
     * arguments it stays 0, so only hours and minutes are used.
     */
    private int mType;
    private WheelView mWheelViewDay;
    private WheelView mWheelViewHour;
    private WheelView mWheelViewMinute;
    private SelectTimeCallback mCallback;

    public void setCallback(SelectTimeCallback callback) {
        mCallback = callback;
    }

    public static SelectTimeDialog newInstance(int type, String time) {
        SelectTimeDialog dialog = new SelectTimeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("TIME_TYPE", type);
        bundle.putString("TIME_VALUE", time);
        dialog.setArguments(bundle);
        return dialog;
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
        mWheelViewDay = view.findViewById(R.id.mWheelViewDay);
        mWheelViewHour = view.findViewById(R.id.mWheelViewHour);
        mWheelViewMinute = view.findViewById(R.id.mWheelViewMinute);
        // The wheels hold 24 hour entries, "00" to "23", and 60 minute entries, "00" to "59", so
        // each entry's index equals its number.
        mWheelViewHour.setData(getNumberData(24));
        mWheelViewMinute.setData(getNumberData(60));

        String time = "";
        if (getArguments() != null) {
            mType = getArguments().getInt("TIME_TYPE");
            time = getArguments().getString("TIME_VALUE", "");
        }
        // Only type 4 carries the "day|" prefix; any other type is parsed as plain "HH:mm".
        if (mType == 4) {
            // The day wheel's index is the stored day code.
            mWheelViewDay.setVisibility(View.VISIBLE);
            mWheelViewDay.setData(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.ReminderDays))));
            // For example, "3|07:45" splits into "3" for the day wheel and "07:45" for the time
            // wheels below.
            String[] split = time.split("\\|");
            mWheelViewDay.setDefault(Integer.parseInt(split[0]));
            time = split[1];
        } else {
            mWheelViewDay.setVisibility(View.GONE);
        }
        // "09:30" gives hour index 9 and minute index 30.
        String[] hm = time.split(":");
        mWheelViewHour.setDefault(Integer.parseInt(hm[0]));
        mWheelViewMinute.setDefault(Integer.parseInt(hm[1]));
    }

    private void saveData() {
        // Uses the wheels' texts, so hours and minutes keep their leading zeros: indices 9 and 5
        // give "09:05".
        String data = mWheelViewHour.getSelectedText() + ":" + mWheelViewMinute.getSelectedText();
        if (mType == 4) {
            // The day part is the selected index, not its label, so picking the third entry gives
            // "2|09:05".
            data = mWheelViewDay.getSelected() + "|" + data;
        }
        if (mCallback != null) {
            mCallback.select(data);
        }
        dismiss();
    }

    /**
     * "00" to the two-digit form of count - 1.
     */
    private ArrayList<String> getNumberData(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return list;
    }
}
