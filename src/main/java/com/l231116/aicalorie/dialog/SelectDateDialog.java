/*
 * Centred calendar that tracks one picked day as a yyyyMMdd number. newInstance stores the
 * starting day in the arguments. initView reads it into mSelectDate, marks that day on the
 * calendar, and updates mSelectDate each time the user picks a day. Confirm passes the current
 * value to the callback and closes, while the close icon dismisses without answering.
 */
package com.l231116.aicalorie.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.SimpleCalendarCallback;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.widget.CustomCalendarView;
import com.l231116.aicalorie.widget.calendarview.Calendar;

/**
 * Calendar dialog opening on the given yyyyMMdd day. Future days can't be picked; Confirm hands
 * the picked day, as yyyyMMdd, to the callback.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_select_date)
public class SelectDateDialog extends BaseDialogFragment {

    public interface SelectDateCallback {
        void select(long date);
    }

    /**
     * Starts as the opening day, so Confirm with no new pick returns that same day.
     */
    private long mSelectDate;
    private SelectDateCallback mCallback;

    public void setCallback(SelectDateCallback callback) {
        mCallback = callback;
    }

    public static SelectDateDialog newInstance(long date) {
        SelectDateDialog dialog = new SelectDateDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("SELECT_DATE", date);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setDialogWidth() {
        // Screen width less 40dp, wider than the 105dp-margin notices.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 40.0F);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View view) {
        // Without arguments, the calendar opens on today.
        mSelectDate = getArguments() != null ? getArguments().getLong("SELECT_DATE") : DateUtil.getTodayDateLong();
        view.findViewById(R.id.mImageClose).setOnClickListener(v -> dismiss());
        CustomCalendarView calendarView = view.findViewById(R.id.mCalendarView);
        calendarView.setUncheckType(2);
        // yyyyMMdd: 20240305 gives 2024, 3, 5.
        calendarView.setSelectCalendar((int) (mSelectDate / 10000), (int) (mSelectDate / 100 % 100), (int) (mSelectDate % 100));
        calendarView.setCalendarCallback(new SimpleCalendarCallback() {
            @Override
            public void onSelectCalendar(Calendar calendar) {
                // Rebuilds the yyyyMMdd number from the picked year, month and day, the reverse of
                // the split above.
                mSelectDate = DateUtil.formatYMD2ymd(calendar.getYear(), calendar.getMonth(), calendar.getDay());
            }
        });
        view.findViewById(R.id.mBtnConfirm).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.select(mSelectDate);
            }
            dismiss();
        });
    }
}
