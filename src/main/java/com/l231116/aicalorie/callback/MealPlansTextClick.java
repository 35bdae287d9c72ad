/*
 * Clickable text span whose tap opens a fixed disclaimer page in LoadWebContentActivity instead of
 * the constructor's URL.
 */
package com.l231116.aicalorie.callback;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.l231116.aicalorie.ui.settings.LoadWebContentActivity;

import java.lang.ref.WeakReference;

public class MealPlansTextClick extends URLSpan {
    /**
     * Weak reference, so a stored span does not keep the context alive; after collection the tap
     * is ignored.
     */
    private WeakReference<Context> mContext = null;

    public MealPlansTextClick(Context context, String url) {
        super(url);
        if (mContext == null) {
            mContext = new WeakReference<>(context);
        }
    }

    @Override
    public void onClick(View widget) {
        if (mContext.get() != null) {
            LoadWebContentActivity.load(mContext.get(), "http://api.calorie-app.example/static/aical_disclaimer4.html");
        }
    }
}
