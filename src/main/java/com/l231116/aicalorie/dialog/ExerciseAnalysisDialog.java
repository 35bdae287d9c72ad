/*
 * A bottom dialog as wide as the screen collects free text and passes it to a
 * CalorieAnalysisCallback through submit. The submit button checks the input first. Empty input
 * shows a notice and leaves the dialog open; otherwise the text goes to the callback and the
 * dialog closes. The close icon dismisses the dialog without submitting anything.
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

@ViewInJect(bindLayoutId = R.layout.dialog_exercise_analysis)
public class ExerciseAnalysisDialog extends BaseDialogFragment {

    private EditText mEditInput;
    private CalorieAnalysisCallback mCallback;

    public void setCallback(CalorieAnalysisCallback callback) {
        mCallback = callback;
    }

    public static ExerciseAnalysisDialog newInstance() {
        return new ExerciseAnalysisDialog();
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
        view.findViewById(R.id.mImageClose).setOnClickListener(v -> dismiss());
        mEditInput = view.findViewById(R.id.mEditInput);
        view.findViewById(R.id.mBtnSubmit).setOnClickListener(v -> {
            // The text is passed on exactly as typed, with no trimming here; StringUtil.isEmpty
            // alone decides what counts as no input.
            String input = mEditInput.getText().toString();
            if (StringUtil.isEmpty(input)) {
                // Returns before dismiss, so the user can correct the input in place.
                T.alwaysShow(getString(R.string.NoInputProvided));
                return;
            }
            if (mCallback != null) {
                mCallback.submit(input);
            }
            dismiss();
        });
    }

}
