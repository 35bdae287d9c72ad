/*
 * Full-width bottom sheet with a single optional text field. The host sets a callback before
 * showing. The generate button passes whatever is in the field to the callback and then closes.
 * The close icon dismisses without generating.
 */
package com.l231116.aicalorie.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Bottom sheet before regenerating recipes, with an optional note. Generate hands the note, which
 * may be "", to the callback.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_generate_recipes)
public class GenerateRecipesDialog extends BaseDialogFragment {

    public interface GenerateRecipesCallback {
        void generate(String note);
    }

    private EditText mEditInput;
    /**
     * Optional; without it the generate button only closes the sheet.
     */
    private GenerateRecipesCallback mCallback;

    public void setCallback(GenerateRecipesCallback callback) {
        mCallback = callback;
    }

    public static GenerateRecipesDialog newInstance() {
        return new GenerateRecipesDialog();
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
        view.findViewById(R.id.mBtnGenerate).setOnClickListener(v -> {
            if (mCallback != null) {
                // There is no empty check here, unlike the other input sheets, so generating with
                // a blank note goes ahead.
                mCallback.generate(mEditInput.getText().toString());
            }
            dismiss();
        });
    }
}
