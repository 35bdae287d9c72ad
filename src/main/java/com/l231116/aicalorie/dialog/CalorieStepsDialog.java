/*
 * A full-width bottom dialog collects a number of steps. A text watcher enables the submit button
 * only while the input is non-empty. On submit, the text is parsed as an int and passed to the
 * optional callback, and the dialog closes whether or not parsing worked.
 */
package com.l231116.aicalorie.dialog;

import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.CalorieStepsCallback;
import com.l231116.aicalorie.callback.SimpleTextWatcher;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_calorie_steps)
public class CalorieStepsDialog extends BaseDialogFragment {

    private EditText mEditInput;
    private Button mBtnSubmit;

    /**
     * The callback is optional, and submit skips it when it is null.
     */
    public void setCallback(CalorieStepsCallback callback) {
        mCallback = callback;
    }

    private CalorieStepsCallback mCallback;

    public static CalorieStepsDialog newInstance() {
        return new CalorieStepsDialog();
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView(View view) {
        // The close icon dismisses without calling the callback.
        view.findViewById(R.id.mImageClose).setOnClickListener(v -> {
            dismiss();
        });

        mEditInput = view.findViewById(R.id.mEditInput);
        // The watcher fires only on later edits. By then mBtnSubmit, which is assigned below, is
        // set. Until the first edit, the button keeps whatever state the layout gives it.
        mEditInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // An empty string disables the button and greys its text. Anything else enables
                // it.
                if (StringUtil.isEmpty(s.toString())) {
                    mBtnSubmit.setEnabled(false);
                    mBtnSubmit.setTextColor(getResources().getColor(R.color.color_CFCFCF));
                } else {
                    mBtnSubmit.setEnabled(true);
                    mBtnSubmit.setTextColor(getResources().getColor(R.color.color_333333));
                }
            }
        });
        mBtnSubmit = view.findViewById(R.id.mBtnSubmit);
        mBtnSubmit.setOnClickListener(v -> {
            try {
                // Non-numeric text, or a number beyond int range such as "3000000000", throws. The
                // exception is printed and the callback is skipped.
                int input = Integer.parseInt(mEditInput.getText().toString());
                if (mCallback != null) mCallback.submit(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closes on every submit, including when parsing fails.
            dismiss();
        });
    }
}
