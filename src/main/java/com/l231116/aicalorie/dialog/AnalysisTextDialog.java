/*
 * A modal loading dialog sends text to the food-recognition request, cycling scan tips and a
 * percentage bar while it waits. It follows the same show, request and destroy sequence as the
 * exercise dialog, with two differences. First, all three success variants act, each storing the
 * result through NutrientHelper in its own mode and opening the scan result screen. Second, the
 * progress bar doubles as a timeout: reaching 100% reports 400, opens the scan result in failure
 * mode and closes the dialog. Results are ignored once the fragment is no longer added.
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

import com.google.gson.Gson;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.callback.AnalysisTextCallback;
import com.l231116.aicalorie.callback.RecognitionCallback;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.NutrientModel;
import com.l231116.aicalorie.ui.NetworkIssueActivity;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.NetUtil;
import com.l231116.aicalorie.utils.ScreenUtil;

@ViewInJect(bindLayoutId = R.layout.dialog_analysis_text)
public class AnalysisTextDialog extends BaseDialogFragment {

    /**
     * Runs both runnables on the main thread. It is set to null in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read through the application context at construction, before the fragment is attached.
     */
    private final String[] mTipTexts = BaseApp.mContext.getResources().getStringArray(R.array.ScanTipTexts);
    private int mTextPosition;
    private ProgressBar mProgressBar;
    private TextView mTvProgressTitle, mTvProgress;
    private int mProgress;
    /**
     * Receives 0 on success or when offline, the failure code from the request, or 400 on timeout.
     */
    private AnalysisTextCallback mCallback;

    public void setCallback(AnalysisTextCallback callback) {
        mCallback = callback;
    }

    /**
     * The text is stored under "ANALYSIS_TEXT" and read back in initView.
     */
    public static AnalysisTextDialog newInstance(String string) {
        AnalysisTextDialog analysisTextDialog = new AnalysisTextDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ANALYSIS_TEXT", string);
        analysisTextDialog.setArguments(bundle);
        return analysisTextDialog;
    }

    @Override
    protected int setDialogWidth() {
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
        mTvProgressTitle.setText(mTipTexts[mTextPosition]);
        // The tip rotates every 2 s from here on.
        mHandler.postDelayed(mUpdateTextRunnable, 2000);

        mProgressBar = view.findViewById(R.id.mProgressBar);
        mTvProgress = view.findViewById(R.id.mTvProgress);
        String string = mProgress +"%";
        mTvProgress.setText(string);
        // The first tick comes at 80 ms. From then on the ticks also drive the timeout.
        mHandler.postDelayed(mProgressRunnable, 80);

        if (getArguments() != null) {
            String content = getArguments().getString("ANALYSIS_TEXT");
            recognitionText(content);
        }
    }

    private void recognitionText(String content) {
        // Offline: it opens the network-issue screen, reports 0 and closes before any request is
        // sent.
        if (!NetUtil.isNetworkConnected(mContext)) {
            NetworkIssueActivity.start(mContext, 0);
            if (mCallback != null) mCallback.onFinish(0);
            dismiss();
            return;
        }
        HttpUtils.recognitionText(content, new RecognitionCallback() {
            @Override
            public void onSuccessV1(String json) {
                if (!isAdded()) return;
                // Mode 1 passes the raw JSON string from the request.
                NutrientHelper.recognitionResult(content, json, null, 1);
                // Opens the scan result in success mode (true). The callback and the dismissal
                // follow.
                ScanResultActivity.start(mContext, 1, true, 0);
                if (mCallback != null) mCallback.onFinish(0);
                dismissAllowingStateLoss();
            }

            @Override
            public void onSuccessV2(NutrientModel nutrientModel) {
                if (!isAdded()) return;
                // Mode 2 converts the model back to JSON with Gson, so recognitionResult takes a
                // string in every mode.
                String json = new Gson().toJson(nutrientModel);
                NutrientHelper.recognitionResult(content,json, null, 2);
                ScanResultActivity.start(mContext, 1, true, 0);
                if (mCallback != null) mCallback.onFinish(0);
                dismissAllowingStateLoss();
            }

            @Override
            public void onSuccessV3() {
                if (!isAdded()) return;
                // Mode 3 passes an empty string as its JSON.
                NutrientHelper.recognitionResult(content,"", null, 3);
                ScanResultActivity.start(mContext, 1, true, 0);
                if (mCallback != null) mCallback.onFinish(0);
                dismissAllowingStateLoss();
            }

            @Override
            public void onFail(int code) {
                try {
                    // An answer that arrives after the dialog has closed (at the timeout, or with
                    // its host) is dropped, here as in the success variants. Any exception from
                    // reporting or dismissing is logged, not thrown.
                    if (!isAdded()) return;
                    if (mCallback != null) mCallback.onFinish(code);
                    // Codes 301 and 302 only report and close. Other codes save the text and open
                    // the result in failure mode.
                    if (code != 301 && code != 302) {
                        NutrientHelper.setRecognitionInfo(content);
                        ScanResultActivity.start(mContext, 1, false, 0);
                    }
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    L.w("XXX","AnalysisTextDialog onFail Exception");
                }
            }
        });
    }

    /**
     * Moves to the next tip every 2 s, returning to 0 after the last.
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
     * Slower pacing than the exercise dialog. The delay after each value is 50 ms below 60, 120 ms
     * below 75, 220 ms below 90, 300 ms below 99, then 7000 ms at 99. So 100% arrives 80 + 2950 +
     * 1800 + 3300 + 2700 + 7000 = 17830 ms after initView, unless a result closes the dialog
     * first.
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
                    mHandler.postDelayed(mProgressRunnable, 50);
                } else if (mProgress < 75) {
                    mHandler.postDelayed(mProgressRunnable, 120);
                } else if (mProgress < 90) {
                    mHandler.postDelayed(mProgressRunnable,220);
                } else if (mProgress < 99) {
                    mHandler.postDelayed(mProgressRunnable,300);
                } else {
                    mHandler.postDelayed(mProgressRunnable,7000);
                }
            } else {
                // Reaching 100 acts as a timeout: it reports 400, opens the scan result as failed
                // and closes the dialog.
                mHandler.removeCallbacks(mProgressRunnable);
                // 400 is the timeout code the callback sees.
                if (mCallback != null) mCallback.onFinish(400);
                ScanResultActivity.start(mContext, 1, false, 0);
                dismissAllowingStateLoss();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside touches are blocked, so only a result, the offline path or
            // the timeout closes it.
            dialog.setCancelable(false);//空白处不能取消动画
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            if (mUpdateTextRunnable != null) {
                mHandler.removeCallbacks(mUpdateTextRunnable);
                mUpdateTextRunnable = null;
            }
            if (mProgressRunnable != null) {
                // Removing this runnable also cancels the pending timeout, so a dialog already
                // closed by a result does not report 400 afterwards.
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
