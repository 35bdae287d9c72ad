/*
 * Collects a free-text food description and hands it to AnalysisTextDialog. The dialog's result
 * code decides whether the host closes at once, opens the subscription screen, or shows a limit
 * dialog first. A non-zero INTO_TYPE changes the title and button label and opens the keyboard
 * automatically.
 */
package com.l231116.aicalorie.ui.allinone;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.dialog.AnalysisTextDialog;
import com.l231116.aicalorie.dialog.LimitReachedDialog;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.utils.T;

@ViewInJect(bindLayoutId = R.layout.fragment_all_in_text)
public class AllInTextFragment extends BaseFragment {

    private EditText mEditInput;

    /**
     * intoType is read back in setViewData, and 0 is used when there are no arguments.
     */
    public static AllInTextFragment newInstance(int intoType) {
        AllInTextFragment fragment = new AllInTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("INTO_TYPE", intoType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setViewData(View rootView) {
        int intoType = 0;
        if (getArguments() != null) {
            intoType = getArguments().getInt("INTO_TYPE");
        }

        TextView tvTitle = rootView.findViewById(R.id.mTvTitle);

        rootView.findViewById(R.id.mImageClose).setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(mEditInput);
            mActivity.finish();
        });

        mEditInput = rootView.findViewById(R.id.mEditInput);
        Button mBtnSubmit = rootView.findViewById(R.id.mBtnSubmit);
        // Empty input shows a toast and keeps the screen open. Otherwise the analysis starts and
        // the keyboard is hidden.
        mBtnSubmit.setOnClickListener(v -> {
            String text = mEditInput.getText().toString();
            if (StringUtil.isEmpty(text)) {
                T.alwaysShow(getString(R.string.NoInputProvided));
                return;
            }

            analysisText(text);
            KeyboardUtil.hideKeyboard(mEditInput);
        });

        // Only for a non-zero intoType: the keyboard is requested 300 ms later through a Handler
        // on the calling thread's looper.
        if (intoType != 0) {
            tvTitle.setText("\ud83c\udf4eAI Calorie Search & Log\ud83c\udf54");
            mBtnSubmit.setText("Go");

            new Handler().postDelayed(() -> {
                KeyboardUtil.showKeyboard(mActivity, mEditInput);
            }, 300);
        }
    }

    /**
     * Repeats the empty check so the method is safe for any caller, then sets page type 5 and
     * shows the analysis dialog.
     */
    private void analysisText(String text) {
        if (StringUtil.isEmpty(text)) {
            return;
        }

        NutrientHelper.setPageType(5);
        AnalysisTextDialog mAnalysisTextDialog = AnalysisTextDialog.newInstance(text);
        mAnalysisTextDialog.show(getChildFragmentManager(), "AnalysisText");
        mAnalysisTextDialog.setCallback(result -> {
            // 301 reports through ReportUtil, sets the show-limit flag and "Sub_08" in SubsUtil,
            // opens SubsActivity with 10 and closes. 302 shows LimitReachedDialog and closes only
            // from its callback. Any other code closes right away.
            if (result == 301) {
                ReportUtil.reportDailyLimitTextSubs();

                SubsUtil.setShowLimit(true);
                SubsUtil.setBecome("Sub_08");
                SubsActivity.start(mActivity, 10);
                mActivity.finish();
            } else if (result == 302) {
                LimitReachedDialog mLimitReachedDialog = LimitReachedDialog.newInstance();
                mLimitReachedDialog.show(getChildFragmentManager(), "LimitReached");
                mLimitReachedDialog.setCallback(() -> mActivity.finish());
            } else {
                mActivity.finish();
            }
        });
    }

    @Override
    public void setClickEvent(View rootView) {

    }
}
