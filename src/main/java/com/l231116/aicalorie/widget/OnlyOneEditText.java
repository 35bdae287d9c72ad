package com.l231116.aicalorie.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field to one decimal point with one digit after it: "1.25" becomes "1.2",
 * "1.2.3" becomes "1.2", and a leading "." becomes "0.". Text without a point, such as "1/4",
 * is left alone.
 */
public class OnlyOneEditText implements TextWatcher {
    private final EditText mEditText;

    public OnlyOneEditText(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int point = text.indexOf('.');
        if (point < 0) {
            return;
        }
        String result = text;
        if (point == 0) {
            result = "0" + result;
            point = 1;
        }
        // Keeps one character after the point, which drops a second point too.
        if (result.length() > point + 2) {
            result = result.substring(0, point + 2);
        }
        if (result.length() > point + 1 && result.charAt(point + 1) == '.') {
            result = result.substring(0, point + 1);
        }
        if (!result.equals(text)) {
            // setText calls this watcher again; the fixed text passes unchanged.
            mEditText.setText(result);
            mEditText.setSelection(result.length());
        }
    }
}
