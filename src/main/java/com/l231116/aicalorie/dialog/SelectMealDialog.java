/*
 * Full-screen, centered dialog for copying a meal. It pairs a date, starting at today, with a meal
 * chosen on a four-entry wheel, and the copy button hands both to the SelectMealCallback. Tapping
 * the date opens SelectDatePopupWindow, whose EventBus event comes back here and updates the date
 * and its label. For that reason the dialog stays registered from onCreate to onDestroy.
 */
package com.l231116.aicalorie.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.SelectMealCallback;
import com.l231116.aicalorie.event.UpdatePopupSelectDateEvent;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.utils.DateUtil;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.widget.WheelView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ViewInJect(bindLayoutId = R.layout.dialog_select_meal)
public class SelectMealDialog extends BaseDialogFragment {
    private WheelView mWheelView;
    private SelectMealCallback mCallback;
    private TextView mTvSelectDate;
    /**
     * The day chosen for copying, in the long form DateUtil produces; it is compared with
     * getTodayDateLong by value.
     */
    private long mSelectDate;

    public void setCallback(SelectMealCallback mCallback) {
        this.mCallback = mCallback;
    }

    public static SelectMealDialog newInstance() {
        return new SelectMealDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a repeated onCreate on this instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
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
        Dialog dialog = getDialog();
        if (dialog != null){
            // Tapping outside does not close the dialog; the close image and the copy button do.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View view) {
        mSelectDate = DateUtil.getTodayDateLong();
        view.findViewById(R.id.mImageClose).setOnClickListener(v -> dismiss());
        mTvSelectDate = view.findViewById(R.id.mTvSelectDate);
        mTvSelectDate.setOnClickListener(v -> showSelectDate());
        mWheelView = view.findViewById(R.id.mWheelView);
        ArrayList<String> data = getData();
        mWheelView.setData(data);
        // Preselects the meal by matching DiaryHelper.getDiningWithStr against the localized
        // names, as SelectDiningWithDialog does.
        int index = data.indexOf(DiaryHelper.getDiningWithStr());
        mWheelView.setDefault(index);
        view.findViewById(R.id.mBtnCopy).setOnClickListener(v -> {
            if(mCallback != null) {
                int selected = mWheelView.getSelected();
                // Passes the wheel index, from 0 for Snacks to 3 for Dinner, in the order getData
                // builds. The dialog closes even when no callback was set.
                mCallback.copyData(mSelectDate, selected);
            }
            dismiss();
        });
    }

    private void showSelectDate() {
        // A new popup is built on each tap and shown below the date label.
        SelectDatePopupWindow popupWindow = new SelectDatePopupWindow(mContext);
        popupWindow.showAsDropDown(mTvSelectDate);
    }

    private ArrayList<String> getData() {
        ArrayList<String> list = new ArrayList<>();
        list.add(BaseApp.mContext.getString(R.string.Snacks));
        list.add(BaseApp.mContext.getString(R.string.Breakfast));
        list.add(BaseApp.mContext.getString(R.string.Lunch));
        list.add(BaseApp.mContext.getString(R.string.Dinner));
        return list;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUpdatePopupSelectDateEvent(UpdatePopupSelectDateEvent event){
        int mYear = event.mYear;
        int mMonth = event.mMonth;
        int mDay = event.mDay;
        mSelectDate = DateUtil.formatYMD2ymd(mYear, mMonth, mDay);
        // Equality with today's value picks the label: the same day shows Today, and any other day
        // shows the month and day from formatDate6.
        if (mSelectDate == DateUtil.getTodayDateLong()) {
            mTvSelectDate.setText(getString(R.string.Today));
        } else {
            String dateNumTime = DateUtil.formatDate6(mMonth, mDay);
            mTvSelectDate.setText(dateNumTime);
        }
    }



    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no further date events reach this dialog once
        // it is destroyed.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
