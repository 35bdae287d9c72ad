// A small working replacement for the IOSLoadingDialog library (not served here): a framework
// DialogFragment that shows a spinner above its hint text, built in code.
package com.loading.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class IOSLoadingDialog extends DialogFragment {

    private String mHintMsg;

    public IOSLoadingDialog() {
    }

    public void setHintMsg(String hintMsg) {
        mHintMsg = hintMsg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        layout.setBackground(background);
        ProgressBar spinner = new ProgressBar(getActivity());
        spinner.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        layout.addView(spinner);
        TextView hint = new TextView(getActivity());
        hint.setText(mHintMsg);
        hint.setTextColor(Color.WHITE);
        hint.setPadding(0, pad / 2, 0, 0);
        layout.addView(hint);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }
}
