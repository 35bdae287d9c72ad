/*
 * Popup holding a calendar that is the screen width less 60dp wide and 300dp tall. Picking a day
 * broadcasts its year, month and day as an UpdatePopupSelectDateEvent, and SelectMealDialog
 * receives that event to change its chosen date.
 */
package com.l231116.aicalorie.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.callback.SimpleCalendarCallback;
import com.l231116.aicalorie.event.UpdatePopupSelectDateEvent;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.widget.CustomCalendarView;
import com.l231116.aicalorie.widget.calendarview.Calendar;

public class SelectDatePopupWindow extends PopupWindow {

    public SelectDatePopupWindow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_date, null);
        setContentView(view);
        setWidth(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 60f));
        setHeight(ScreenUtil.dip2px(context, 300f));
        setOutsideTouchable(true);
        CustomCalendarView mCalendarView = view.findViewById(R.id.mCalendarView);
        mCalendarView.setUncheckType(2);
        mCalendarView.setCalendarCallback(new SimpleCalendarCallback() {
            @Override
            public void onSelectCalendar(Calendar calendar) {
                // The popup posts an event instead of calling its owner, so it holds no reference
                // to the dialog that opened it.
                UpdatePopupSelectDateEvent.post(calendar.getYear(), calendar.getMonth(), calendar.getDay());
            }
        });
    }
}
