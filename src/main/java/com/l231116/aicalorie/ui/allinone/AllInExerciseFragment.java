/*
 * Takes a free-text exercise description, passes it to AnalysisExerciseDialog and acts on the
 * dialog's result code. Submit rejects empty text with a toast; otherwise it sets the diary dining
 * value to 4, opens the dialog and hides the keyboard. Result 301 leads to the subscription
 * screen, 302 shows a limit dialog, and any other code closes the activity.
 */
package com.l231116.aicalorie.ui.allinone;

import android.view.View;
import android.widget.EditText;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.dialog.AnalysisExerciseDialog;
import com.l231116.aicalorie.dialog.LimitReachedDialog;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

@ViewInJect(bindLayoutId = R.layout.fragment_all_in_exercise)
public class AllInExerciseFragment extends BaseFragment {

    private EditText mEditInput;

    public static AllInExerciseFragment newInstance() {
        return new AllInExerciseFragment();
    }

    @Override
    public void setViewData(View savedInstanceState) {
        savedInstanceState.findViewById(R.id.mImageClose).setOnClickListener((clickView) -> {
            // Hides the keyboard before finishing so it does not stay open over the next screen.
            KeyboardUtil.hideKeyboard(mEditInput);
            mActivity.finish();
        });
        mEditInput = savedInstanceState.findViewById(R.id.mEditInput);
        savedInstanceState.findViewById(R.id.mBtnSubmit).setOnClickListener((clickView) -> {
            String text = mEditInput.getText().toString();
            if (StringUtil.isEmpty(text)) {
                T.alwaysShow(getString(R.string.NoInputProvided));
                return;
            }
            DiaryHelper.setDiningWith(4);
            analysisExercise(text);
            KeyboardUtil.hideKeyboard(mEditInput);
        });
    }

    private void analysisExercise(String text) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        NutrientHelper.setPageType(7);
        AnalysisExerciseDialog dialog = AnalysisExerciseDialog.newInstance(text);
        dialog.show(getChildFragmentManager(), "AnalysisText");
        dialog.setCallback((resultCode) -> {
            // 301 reports the event, flags the limit and opens SubsActivity with 10 before
            // closing; 302 closes only after the limit dialog's callback runs.
            if (resultCode == 301) {
                ReportUtil.reportDailyLimitExerciseSubs();
                SubsUtil.setShowLimit(true);
                SubsUtil.setBecome("Sub_05");
                SubsActivity.start(mActivity, 10);
                mActivity.finish();
            } else if (resultCode == 302) {
                LimitReachedDialog limitReachedDialog = LimitReachedDialog.newInstance();
                limitReachedDialog.show(getChildFragmentManager(), "LimitReached");
                limitReachedDialog.setCallback(() -> {
                    mActivity.finish();
                });
            } else {
                mActivity.finish();
            }
        });
    }

    @Override
    public void setClickEvent(View view) {

    }
}
