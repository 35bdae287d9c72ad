/*
 * A full-screen dialog lets the user pick a date and hands it to a SelectMealCallback through
 * copyData. The date starts as today in initView. Tapping the date label opens
 * SelectDatePopupWindow, and the pick comes back as an UpdatePopupSelectDateEvent on the default
 * EventBus, which updates mSelectDate and the label. The dialog registers on the bus in onCreate
 * and unregisters in onDestroy, so events reach it only between those two calls. The copy button
 * reports the current date and closes the dialog.
 */
package com.l231116.aicalorie.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.SelectMealCallback;
import com.l231116.aicalorie.event.UpdatePopupSelectDateEvent;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.dialog_copy_exercise)
public class CopyExerciseDialog extends BaseDialogFragment {

    private TextView mTvSelectDate;
    /**
     * Holds the date in the long form from DateUtil; it is compared with getTodayDateLong to
     * decide whether the label reads Today.
     */
    private long mSelectDate;
    private SelectMealCallback mCallback;

    public void setCallback(SelectMealCallback callback) {
        mCallback = callback;
    }

    public static CopyExerciseDialog newInstance() {
        return new CopyExerciseDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second register call, which EventBus rejects with an exception when
        // the subscriber is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext);
    }

    @Override
    protected int setDialogHeight() {
        return ScreenUtil.getScreenHeight(mContext);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Taps outside the window do not close it; the close icon and the copy button dismiss
            // it.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View view) {
        // Seeds the date so that copying without opening the picker uses today.
        mSelectDate = DateUtil.getTodayDateLong();
        view.findViewById(R.id.mImageClose).setOnClickListener(v -> dismiss());
        mTvSelectDate = view.findViewById(R.id.mTvSelectDate);
        mTvSelectDate.setOnClickListener(v -> showSelectDate());
        view.findViewById(R.id.mBtnCopy).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.copyData(mSelectDate, 4);
            }
            dismiss();
        });
    }

    private void showSelectDate() {
        // A new popup is built on each tap; the picked date reaches this dialog through the event
        // handler below.
        new SelectDatePopupWindow(mContext).showAsDropDown(mTvSelectDate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdatePopupSelectDateEvent(UpdatePopupSelectDateEvent event) {
        int year = event.mYear;
        int month = event.mMonth;
        int day = event.mDay;
        mSelectDate = DateUtil.formatYMD2ymd(year, month, day);
        if (mSelectDate == DateUtil.getTodayDateLong()) {
            mTvSelectDate.setText(getString(R.string.Today));
        } else {
            String formatDate = DateUtil.formatDate6(month, day);
            mTvSelectDate.setText(formatDate);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that a later event cannot reach the views of a
        // destroyed dialog.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}
