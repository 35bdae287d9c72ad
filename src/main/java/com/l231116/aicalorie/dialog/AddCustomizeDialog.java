/*
 * Bottom sheet that collects one line of text for a custom option. The host builds it with
 * newInstance(type), sets a callback and shows it. initView reads the type back from the arguments
 * to pick the title. The add button passes the typed text to the callback only when it is not
 * empty, then closes.
 */
package com.l231116.aicalorie.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.T;

/**
 * Bottom sheet for typing a custom option: 1 a diet, 2 a disliked food, 3 a cuisine. The title
 * typed goes to the callback.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_add_customize)
public class AddCustomizeDialog extends BaseDialogFragment {

    /**
     * Implemented by the host; add receives the text exactly as read from the input field.
     */
    public interface AddCustomizeCallback {
        void add(String title);
    }

    private EditText mEditInput;
    private AddCustomizeCallback mCallback;

    public void setCallback(AddCustomizeCallback callback) {
        mCallback = callback;
    }

    /**
     * The type travels in the arguments bundle under "CUSTOMIZE_TYPE" and is read back in
     * initView, not kept in a field.
     */
    public static AddCustomizeDialog newInstance(int type) {
        AddCustomizeDialog dialog = new AddCustomizeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("CUSTOMIZE_TYPE", type);
        dialog.setArguments(bundle);
        return dialog;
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
        // With no arguments the type defaults to 1. Any value other than 2 or 3, including 0, gets
        // the diet title.
        int type = getArguments() != null ? getArguments().getInt("CUSTOMIZE_TYPE") : 1;
        TextView tvTitle = view.findViewById(R.id.mTvTitle);
        if (type == 2) {
            tvTitle.setText(getString(R.string.AddCustomizeDislike));
        } else if (type == 3) {
            tvTitle.setText(getString(R.string.AddCustomizeCuisine));
        } else {
            tvTitle.setText(getString(R.string.AddCustomizeDiet));
        }
        view.findViewById(R.id.mImageClose).setOnClickListener(v -> dismiss());
        mEditInput = view.findViewById(R.id.mEditInput);
        view.findViewById(R.id.mBtnAdd).setOnClickListener(v -> {
            String input = mEditInput.getText().toString();
            // Empty input stays open, as in ExerciseAnalysisDialog.
            if (StringUtil.isEmpty(input)) {
                T.alwaysShow(getString(R.string.NoInputProvided));
                return;
            }
            // setCallback is optional: with none, valid input still closes the dialog but is not
            // passed anywhere.
            if (mCallback != null) {
                mCallback.add(input);
            }
            dismiss();
        });
    }
}
