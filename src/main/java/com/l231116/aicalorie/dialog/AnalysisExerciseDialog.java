/*
 * A modal loading dialog sends the given text to an exercise-recognition stream request. While it
 * waits, it rotates tip texts and animates a percentage bar. newInstance puts the text in the
 * arguments. initView binds the views, starts both main-thread runnables and then starts the
 * request, whose outcome reports to the optional callback, may open the exercise result screen,
 * and closes the dialog. onDestroy removes both runnables and resets the counters, so a new show
 * starts again from the first tip and from 0%.
 */
package com.l231116.aicalorie.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.AnalysisTextCallback;
import com.l231116.aicalorie.callback.RecognitionCallback;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.NutrientModel;
import com.l231116.aicalorie.ui.ExerciseResultActivity;
import com.l231116.aicalorie.ui.NetworkIssueActivity;
import com.l231116.aicalorie.utils.NetUtil;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_analysis_exercise)
public class AnalysisExerciseDialog extends BaseDialogFragment {

    /**
     * Main-looper handler, so both runnables touch views on the UI thread. onDestroy sets it to
     * null after removing their callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read through the application-wide context when the instance is constructed, before the
     * fragment has a context of its own.
     */
    private final String[] mTipTexts = BaseApp.mContext.getResources().getStringArray(R.array.ExerciseTipTexts);
    /**
     * Index of the tip being shown. It wraps to 0 after the last entry.
     */
    private int mTextPosition;
    private ProgressBar mProgressBar;
    private TextView mTvProgressTitle, mTvProgress;
    /**
     * Percentage shown, from 0 to 100. Only mProgressRunnable raises it.
     */
    private int mProgress;
    /**
     * Optional, and null-checked on every path. It receives 0 on success or when there is no
     * network, otherwise the failure status.
     */
    private AnalysisTextCallback mCallback;

    public void setCallback(AnalysisTextCallback callback) {
        mCallback = callback;
    }

    /**
     * The text goes into the arguments under "ANALYSIS_TEXT", which initView reads back. A dialog
     * built without arguments never sends a request.
     */
    public static AnalysisExerciseDialog newInstance(String string) {
        AnalysisExerciseDialog analysisExerciseDialog = new AnalysisExerciseDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ANALYSIS_TEXT", string);
        analysisExerciseDialog.setArguments(bundle);
        return analysisExerciseDialog;
    }

    @Override
    protected int setDialogWidth() {
        // Full screen width less 105 dp of margin. The dialog is centred horizontally.
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 105);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View view) {
        mTvProgressTitle = view.findViewById(R.id.mTvProgressTitle);
        // The first tip shows at once. The next one follows after 2 s.
        mTvProgressTitle.setText(mTipTexts[mTextPosition]);
        mHandler.postDelayed(mUpdateTextRunnable, 2000);

        mProgressBar = view.findViewById(R.id.mProgressBar);
        mTvProgress = view.findViewById(R.id.mTvProgress);
        String string = mProgress +"%";
        mTvProgress.setText(string);
        // The first progress step comes after 80 ms, then the runnable sets its own pace.
        mHandler.postDelayed(mProgressRunnable, 80);

        if (getArguments() != null) {
            String content = getArguments().getString("ANALYSIS_TEXT");
            // The request starts only after the views are bound, because the no-network path
            // dismisses the dialog right away.
            recognitionMotion(content);
        }
    }

    private void recognitionMotion(String content) {
        // Offline: it opens the network-issue screen, reports 0 and closes without sending
        // anything.
        if (!NetUtil.isNetworkConnected(mContext)) {
            NetworkIssueActivity.start(mContext, 0);
            if (mCallback != null) mCallback.onFinish(0);
            dismiss();
            return;
        }
        // Only the V3 success and failure branches act. The V1 and V2 branches do nothing.
        HttpUtils.chatTemplateMotionStream(content, new RecognitionCallback() {
            @Override
            public void onSuccessV1(String json) {

            }

            @Override
            public void onSuccessV2(NutrientModel json) {

            }

            @Override
            public void onSuccessV3() {
                // The text is recorded with NutrientHelper, in mode 3 with empty extra fields,
                // before the result screen opens in success mode (true).
                NutrientHelper.recognitionExercise(content, "", "", null, 3);
                ExerciseResultActivity.start(mContext, true, 0);
                if (mCallback != null) mCallback.onFinish(0);
                dismissAllowingStateLoss();
            }

            @Override
            public void onFail(int status) {
                // The callback gets the raw status before anything else.
                if (mCallback != null) mCallback.onFinish(status);
                // Statuses 301 and 302 only report and close. Any other status saves the text and
                // opens the result screen in failure mode.
                if (status != 301 && status != 302) {
                    NutrientHelper.setRecognitionInfo(content);
                    ExerciseResultActivity.start(mContext, false, 0);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Advances the tip every 2 s, wrapping around. With three tips the index runs 0, 1, 2, 0. It
     * reschedules only while the title view is set.
     */
    private Runnable mUpdateTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTextPosition < mTipTexts.length-1) {
                mTextPosition += 1;
            } else {
                mTextPosition = 0;
            }
            if (mTvProgressTitle != null) {
                mTvProgressTitle.setText(mTipTexts[mTextPosition]);
                mHandler.postDelayed(mUpdateTextRunnable, 2000);
            }
        }
    };

    /**
     * Adds 1% per run. The delay after each value is 15 ms below 60, 30 ms below 75, 40 ms below
     * 90 and 60 ms below 99. That makes 80 + 59×15 + 15×30 + 15×40 + 9×60 = 2555 ms to reach 99%.
     * There the next step waits a full day.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            mProgress += 1;
            String string = mProgress +"%";
            mTvProgress.setText(string);
            mProgressBar.setProgress(mProgress);
            if (mProgress < 100) {
                if (mProgress < 60) {
                    mHandler.postDelayed(mProgressRunnable, 15);
                } else if (mProgress < 75) {
                    mHandler.postDelayed(mProgressRunnable, 30);
                } else if (mProgress < 90) {
                    mHandler.postDelayed(mProgressRunnable,40);
                } else if (mProgress < 99) {
                    mHandler.postDelayed(mProgressRunnable,60);
                } else {
                    mHandler.postDelayed(mProgressRunnable,24*60*60*1000);
                }
            } else {
                // At 100 it only stops. This dialog has no timeout action.
                mHandler.removeCallbacks(mProgressRunnable);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside touches can't close it, so only the request outcome or the
            // offline path dismisses it.
            dialog.setCancelable(false);//空白处不能取消动画
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroy() {
        // Removing both runnables stops them from writing to views after destruction.
        if (mHandler != null) {
            if (mUpdateTextRunnable != null) {
                mHandler.removeCallbacks(mUpdateTextRunnable);
                mUpdateTextRunnable = null;
            }
            if (mProgressRunnable != null) {
                mHandler.removeCallbacks(mProgressRunnable);
                mProgressRunnable = null;
            }
            mHandler = null;
        }
        mTextPosition = 0;
        mProgress = 0;
        super.onDestroy();
    }
}
