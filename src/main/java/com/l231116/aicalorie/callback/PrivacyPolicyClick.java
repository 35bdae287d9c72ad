/*
 * Clickable text span that logs a tap and opens the fixed privacy page in LoadWebContentActivity,
 * ignoring the URL passed to the constructor.
 */
package com.l231116.aicalorie.callback;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.l231116.aicalorie.ui.settings.LoadWebContentActivity;
import com.l231116.aicalorie.utils.L;

import java.lang.ref.WeakReference;

public class PrivacyPolicyClick extends URLSpan {
    /**
     * Held weakly so the span does not keep the context alive; if it has been collected, onClick
     * opens nothing.
     */
    private WeakReference<Context> mContext = null;

    public PrivacyPolicyClick(Context context, String url) {
        super(url);
        if (mContext == null) {
            mContext = new WeakReference<>(context);
        }
    }

    @Override
    public void onClick(View widget) {
        L.i("XXX", "PrivacyPolicyClick onClick");
        if (mContext.get() != null) {
            LoadWebContentActivity.load(mContext.get(), "http://api.calorie-app.example/static/aical_privacy.html");
        }
    }
}
