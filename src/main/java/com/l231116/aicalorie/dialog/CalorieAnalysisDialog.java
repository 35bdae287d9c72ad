/*
 * Full-width bottom sheet holding one text field. The host sets a CalorieAnalysisCallback before
 * showing. The submit button reads the field, refuses empty text with a toast, and otherwise
 * passes the text on and closes. The close icon dismisses without submitting anything.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.CalorieAnalysisCallback;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.T;

/**
 * Bottom sheet for describing a meal in words; the text goes to CalorieAnalysisCallback.submit.
 * The food twin of ExerciseAnalysisDialog.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_calorie_analysis)
public class CalorieAnalysisDialog extends BaseDialogFragment {

    /**
     * Found in initView and read only when submit is tapped.
     */
    private EditText mEditInput;
    private CalorieAnalysisCallback mCallback;

    public void setCallback(CalorieAnalysisCallback callback) {
        mCallback = callback;
    }

    public static CalorieAnalysisDialog newInstance() {
        return new CalorieAnalysisDialog();
    }

    @Override
    protected int setDialogWidth() {
        // Full screen width together with bottom gravity makes the sheet span the screen from edge
        // to edge.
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
        view.findViewById(R.id.mImageClose).setOnClickListener(v -> dismiss());
        mEditInput = view.findViewById(R.id.mEditInput);
        view.findViewById(R.id.mBtnSubmit).setOnClickListener(v -> {
            String input = mEditInput.getText().toString();
            // Empty input keeps the dialog open and submits nothing.
            if (StringUtil.isEmpty(input)) {
                T.alwaysShow(getString(R.string.NoInputProvided));
                return;
            }
            // With no callback set, non-empty text is dropped and the dialog still closes.
            if (mCallback != null) {
                mCallback.submit(input);
            }
            dismiss();
        });
    }
}
