/*
 * Shows and hides the soft keyboard through InputMethodManager. The Activity/EditText pair works
 * as a unit: showKeyboard enables and focuses the field before asking for the keyboard.
 * hintKeyboard hides the keyboard and then disables the field, so the field stays unusable until
 * showKeyboard runs again. The View overloads only show or hide the keyboard and leave the view's
 * state alone.
 */
package com.l231116.aicalorie.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {
    public static void showKeyboard(Activity activity, EditText editText) {
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The keyboard request runs 200 ms after focus is requested; new Handler() uses the
        // calling thread's Looper, so call this on a thread that has one, such as the main thread.
        new Handler().postDelayed(() -> {
            //调用系统输入法
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // showSoftInput only ever shows, so a keyboard that is already visible stays visible.
            inputMethodManager.showSoftInput(editText, 0);
            // Places the cursor after the last character.
            editText.setSelection(editText.length());
        }, 200);
    }

    public static void hintKeyboard(Activity activity, EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides using the window token of whichever view currently has focus, which need not be
        // editText; if nothing is focused the keyboard is left alone, but the field is still
        // disabled below.
        if (inputMethodManager.isActive() && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        editText.clearFocus();
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setEnabled(false);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
