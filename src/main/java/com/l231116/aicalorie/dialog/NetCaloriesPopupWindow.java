package com.l231116.aicalorie.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Dropdown explaining net calories (food eaten less exercise burned). An outside touch closes it.
 */
public class NetCaloriesPopupWindow extends PopupWindow {

    public NetCaloriesPopupWindow(AppCompatActivity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_net_calories, null);
        setContentView(view);
        // Screen width less 60dp of margin, as SelectDatePopupWindow.
        setWidth(ScreenUtil.getScreenWidth(activity) - ScreenUtil.dip2px(activity, 60f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }
}
