/*
 * Shows a food photo being scanned while it is sent off for nutrient recognition, then hands the
 * outcome to ScanResultActivity and closes. handlerIntent picks one of three paths: a try-it-now
 * demo that only runs the progress timer, a barcode lookup through HttpUtils.analysisBarcode, or a
 * photo path that decodes and compresses the image with Luban, uploads it through AwsUploadUtil
 * and sends the returned id to HttpUtils.recognitionPic. One main-thread Handler drives both the
 * progress bar and the rotating tip text. The progress runnable also acts as a timeout: if it
 * reaches 100 before a callback removes it, the screen reports a failure. Each asynchronous
 * callback checks isFinishing first, so a reply that arrives after the timeout or after the user
 * leaves does nothing.
 */
package com.l231116.aicalorie.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.aws.AwsUploadUtil;
import com.l231116.aicalorie.aws.UploadFileCallback;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.callback.RecognitionCallback;
import com.l231116.aicalorie.dialog.LimitReachedDialog;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.NutrientModel;
import com.l231116.aicalorie.ui.subs.SubsActivity;
import com.l231116.aicalorie.utils.BitmapUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.NetUtil;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.ScreenUtil;
import com.l231116.aicalorie.utils.SubsUtil;
import com.l231116.aicalorie.widget.RecognitionProgress;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ViewInJect(bindLayoutId = R.layout.activity_recognition)
public class RecognitionActivity extends BaseActivity {
    private View mScanFrameLayout;
    private ImageView mImagePhoto, mImageScanline;
    private RecognitionProgress mRecognitionProgress;
    private TextView mTvScanTipText;
    private boolean mTryItNow;
    private int mProgress;
    /**
     * Uses the main looper so both runnables can touch views directly. It is cleared in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Index into mScanTipTexts of the tip currently shown.
     */
    private int mSelectIndex;
    /**
     * Loaded once from the application context when the activity object is constructed, before any
     * view exists.
     */
    private final String[] mScanTipTexts = BaseApp.mContext.getResources().getStringArray(R.array.ScanTipTexts);

    /**
     * Each run adds 1 and reposts itself with a delay that grows with progress. In a normal scan,
     * 59 steps at 70 ms, 15 at 120, 20 at 200 and 4 at 240 plus the final 10 s wait reach 100
     * after about 21 s including the first 100 ms. In try-it-now mode the same count takes about
     * 4.6 s.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            mProgress++;
            if (mProgress < 100) {
                // the progress slows down as it approaches 100
                if (mProgress < 60) {
                    if (mTryItNow) {
                        mHandler.postDelayed(this, 30);
                    } else {
                        mHandler.postDelayed(this, 70);
                    }
                } else if (mProgress < 75) {
                    if (mTryItNow) {
                        mHandler.postDelayed(this, 50);
                    } else {
                        mHandler.postDelayed(this, 120);
                    }
                } else if (mProgress < 95) {
                    if (mTryItNow) {
                        mHandler.postDelayed(this, 70);
                    } else {
                        mHandler.postDelayed(this, 200);
                    }
                } else if (mProgress < 99) {
                    if (mTryItNow) {
                        mHandler.postDelayed(this, 100);
                    } else {
                        mHandler.postDelayed(this, 240);
                    }
                } else {
                    if (mTryItNow) {
                        mHandler.postDelayed(this, 150);
                    } else {
                        // Holding at 99 for 10 s gives a slow server reply extra time before the
                        // timeout fires.
                        mHandler.postDelayed(this, 10000);
                    }
                }
            } else {
                // Reaching 100 ends the scan. In try-it-now mode this is the normal finish.
                // Otherwise no result callback removed this runnable in time, so the failure
                // screen is shown.
                if (mTryItNow) {
                    mHandler.removeCallbacks(this);
                    // A fixed sample meal in the JSON shape of a version 2 reply is stored, so the
                    // result screen has data without any upload.
                    String result = "{\"meal_name\":\"Vegetable Soup Bread and Juice\", \"food_items\":[{\"name\":\"Vegetable Soup\", \"weight\":\"250g\", \"calories\":\"160Cal\"}, {\"name\":\"Bread Slices\", \"weight\":\"100g\", \"calories\":\"265Cal\"}, {\"name\":\"Orange Juice\", \"weight\":\"200ml\", \"calories\":\"90Cal\"}], \"total\":{\"total_weight\":\"550g\", \"total_calories\":\"515Cal\"}, \"total_nutrients\":{\"carbohydrates\":\"70g\", \"protein\":\"10g\", \"fat\":\"15g\", \"dietary_fiber\":\"6g\"}}";
                    List<String> details = null;
                    NutrientHelper.recognitionResult("", result, details, 2);
                    ScanResultActivity.tryItNow(mContext);
                } else {
                    mHandler.removeCallbacks(this);
                    ScanResultActivity.networkFail(mContext, 2);
                }
                // Both branches close the screen. setProgress below still runs once with 100.
                finish();
            }
            mRecognitionProgress.setProgress(mProgress);
        }
    };

    private Runnable mScanTipTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles through the tips and wraps: with three tips the index goes 0, 1, 2, 0.
            if (mSelectIndex < mScanTipTexts.length - 1) {
                mSelectIndex++;
            } else {
                mSelectIndex = 0;
            }
            // Reposting only while the view exists stops the rotation once the view reference is
            // gone.
            if (mTvScanTipText != null) {
                mTvScanTipText.setText(mScanTipTexts[mSelectIndex]);
                mHandler.postDelayed(mScanTipTextRunnable, 2000);
            }
        }
    };

    @Override
    protected void init() {
        findViewById(R.id.mImageFinish).setOnClickListener(v -> finish());
        mScanFrameLayout = findViewById(R.id.mScanFrameLayout);
        mImagePhoto = findViewById(R.id.mImagePhoto);
        mImageScanline = findViewById(R.id.mImageScanline);
        mRecognitionProgress = findViewById(R.id.mRecognitionProgress);
        mTvScanTipText = findViewById(R.id.mTvScanTipText);
        mTvScanTipText.setText(mScanTipTexts[0]);
        // The first tip is set directly, so rotation starts 2 s later with the second one.
        mHandler.postDelayed(mScanTipTextRunnable, 2000);
    }

    /**
     * Uses views looked up in init, so init must have run before this.
     */
    @Override
    protected void handlerIntent(Intent intent) {
        mTryItNow = intent.getBooleanExtra("TRY_IT_NOW", false);
        if (mTryItNow) {
            Glide.with(mContext).load(R.mipmap.icon_try_it_now_pic).into(mImagePhoto);
            startScanAnim();
            mHandler.postDelayed(mProgressRunnable, 100);
        } else {
            String mPath = intent.getStringExtra("RECOGNITION_PATH");
            String mDesc = intent.getStringExtra("RECOGNITION_DESC");
            // The picture source defaults to 2 when the extra is missing, and is passed on to
            // decoding and recognition.
            int picType = intent.getIntExtra("RECOGNITION_SOURCE", 2);
            Glide.with(mContext).load(mPath).into(mImagePhoto);
            startScanAnim();
            // The timer starts before any network work so that it can act as the timeout for both
            // the barcode and photo paths.
            mHandler.postDelayed(mProgressRunnable, 100);
            // In barcode mode the RECOGNITION_DESC extra is passed as the barcode, and the image
            // is only displayed, not compressed or uploaded.
            if (intent.getBooleanExtra("ANALYSIS_BARCODE", false)) {
                String servingSize = intent.getStringExtra("SERVING_SIZE");
                analysisBarcode(mPath, mDesc, servingSize);
            } else {
                String decodePath = BitmapUtil.decodePic(mPath, picType);
                // Luban leaves images under 100 KB uncompressed. The filter also excludes empty
                // paths and GIFs from compression. Output goes to the directory from getLubanPath.
                Luban.with(this).load(decodePath)
                        .ignoreBy(100)
                        .setTargetDir(getLubanPath())
                        .filter(path -> {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // Compression finishes on a callback that can arrive after the
                                // timeout or a back press has already closed the screen.
                                if (isFinishing()) {
                                    return;
                                }
                                // The compressed file's path is the one uploaded and later stored
                                // with the result.
                                uploadPic(file.getAbsolutePath(), picType, mDesc);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isFinishing()) {
                                    return;
                                }
                                // On compression failure the original path is recorded and the
                                // failure result is shown, stopping the timer first so it cannot
                                // also fire.
                                NutrientHelper.setRecognitionInfo(mPath);
                                mHandler.removeCallbacks(mProgressRunnable);
                                ScanResultActivity.start(mContext, 2, false, 0);
                                finish();
                            }
                        }).launch();
            }
        }
    }

    /**
     * Checks the network, records the image path, uploads the file, then asks for recognition of
     * the uploaded id. Every outcome except code 302 ends by opening another screen and finishing
     * this one.
     */
    private void uploadPic(final String mPath, final int picType, final String mDesc) {
        // Without a connection, no upload is tried and the user goes straight to the network issue
        // screen.
        if (!NetUtil.isNetworkConnected(mContext)) {
            NetworkIssueActivity.start(mContext, 0);
            finish();
            return;
        }
        // Recorded before uploading, so the failure screens below have the image path too.
        NutrientHelper.setRecognitionInfo(mPath);
        AwsUploadUtil.getInstance().upload(mPath, new UploadFileCallback() {
            @Override
            public void success(String picId) {
                // The id returned by the upload is what the recognition request refers to,
                // together with the description and picture source.
                HttpUtils.recognitionPic(picId, mDesc, picType, new RecognitionCallback() {
                    @Override
                    public void onSuccessV1(String result) {
                        if (isFinishing()) {
                            return;
                        }
                        List<String> details = null;
                        // The last argument matches the reply variant: 1, 2 or 3 for onSuccessV1,
                        // V2 or V3.
                        NutrientHelper.recognitionResult(mPath, result, details, 1);
                        // Removing the timer before opening the result screen keeps it from later
                        // firing networkFail as a second screen.
                        mHandler.removeCallbacks(mProgressRunnable);
                        ScanResultActivity.start(mContext, 2, true, 0);
                        finish();
                    }

                    @Override
                    public void onSuccessV2(NutrientModel nutrientModel) {
                        if (isFinishing()) {
                            return;
                        }
                        // The parsed model is turned back into JSON so NutrientHelper receives the
                        // same string form as a version 1 reply.
                        String result = new Gson().toJson(nutrientModel);
                        List<String> details = null;
                        NutrientHelper.recognitionResult(mPath, result, details, 2);
                        mHandler.removeCallbacks(mProgressRunnable);
                        ScanResultActivity.start(mContext, 2, true, 0);
                        finish();
                    }

                    @Override
                    public void onSuccessV3() {
                        if (isFinishing()) {
                            return;
                        }
                        // A version 3 reply carries no payload, so an empty result is stored with
                        // version 3.
                        String result = "";
                        List<String> details = null;
                        NutrientHelper.recognitionResult(mPath, result, details, 3);
                        mHandler.removeCallbacks(mProgressRunnable);
                        ScanResultActivity.start(mContext, 2, true, 0);
                        finish();
                    }

                    @Override
                    public void onFail(int code) {
                        if (isFinishing()) {
                            return;
                        }
                        // Code 301 sets the subscription flags and opens the subscription screen.
                        // The timer is only removed in onDestroy.
                        if (code == 301) {
                            ReportUtil.reportDailyLimitAlbumSubs();
                            SubsUtil.setBecome("Sub_11");
                            SubsUtil.setShowLimit(true);
                            SubsActivity.start(mContext, 10);
                            finish();
                        } else if (code == 302) {
                            // Code 302 stops the timer so the timeout cannot close the screen
                            // behind the dialog. The activity stays open until the dialog's
                            // callback finishes it.
                            mHandler.removeCallbacks(mProgressRunnable);
                            LimitReachedDialog dialog = LimitReachedDialog.newInstance();
                            dialog.show(getSupportFragmentManager(), "LimitReached");
                            dialog.setCallback(() -> {
                                RecognitionActivity.this.finish();
                            });
                        } else {
                            // Any other code is treated like an upload failure and opens the
                            // failure result.
                            NutrientHelper.setRecognitionInfo(mPath);
                            mHandler.removeCallbacks(mProgressRunnable);
                            ScanResultActivity.start(mContext, 2, false, 0);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void fail() {
                if (isFinishing()) {
                    return;
                }
                NutrientHelper.setRecognitionInfo(mPath);
                mHandler.removeCallbacks(mProgressRunnable);
                ScanResultActivity.start(mContext, 2, false, 0);
                finish();
            }
        });
    }

    /**
     * Handles replies the same way as uploadPic, but uses the NutrientHelper overload that also
     * takes servingSize. Every branch that opens ScanResultActivity also calls setBarcodeResult
     * right after it.
     */
    private void analysisBarcode(String mPath, String barcode, String servingSize) {
        HttpUtils.analysisBarcode(barcode, new RecognitionCallback() {
            @Override
            public void onSuccessV1(String result) {
                if (isFinishing()) {
                    return;
                }
                List<String> details = null;
                NutrientHelper.recognitionResult(mPath, result, details, null, servingSize, 1);
                mHandler.removeCallbacks(mProgressRunnable);
                ScanResultActivity.start(mContext, 2, true, 0);
                ScanResultActivity.setBarcodeResult();
                finish();
            }

            @Override
            public void onSuccessV2(NutrientModel nutrientModel) {
                if (isFinishing()) {
                    return;
                }
                String result = new Gson().toJson(nutrientModel);
                List<String> details = null;
                NutrientHelper.recognitionResult(mPath, result, details, null, servingSize, 2);
                mHandler.removeCallbacks(mProgressRunnable);
                ScanResultActivity.start(mContext, 2, true, 0);
                ScanResultActivity.setBarcodeResult();
                finish();
            }

            @Override
            public void onSuccessV3() {
                if (isFinishing()) {
                    return;
                }
                String result = "";
                List<String> details = null;
                NutrientHelper.recognitionResult(mPath, result, details, null, servingSize, 3);
                mHandler.removeCallbacks(mProgressRunnable);
                ScanResultActivity.start(mContext, 2, true, 0);
                ScanResultActivity.setBarcodeResult();
                finish();
            }

            @Override
            public void onFail(int code) {
                if (isFinishing()) {
                    return;
                }
                if (code == 301) {
                    ReportUtil.reportDailyLimitAlbumSubs();
                    SubsUtil.setBecome("Sub_11");
                    SubsUtil.setShowLimit(true);
                    SubsActivity.start(mContext, 10);
                    finish();
                } else if (code == 302) {
                    mHandler.removeCallbacks(mProgressRunnable);
                    LimitReachedDialog dialog = LimitReachedDialog.newInstance();
                    dialog.show(getSupportFragmentManager(), "LimitReached");
                    dialog.setCallback(() -> {
                        RecognitionActivity.this.finish();
                    });
                } else {
                    NutrientHelper.setRecognitionInfo(mPath);
                    mHandler.removeCallbacks(mProgressRunnable);
                    ScanResultActivity.start(mContext, 2, false, 0);
                    ScanResultActivity.setBarcodeResult();
                    finish();
                }
            }
        });
    }

    /**
     * mkdir creates only the last directory level. A failure is only logged, and the path is
     * returned either way.
     */
    private String getLubanPath() {
        String path = BaseApp.mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Luban" + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdir()) {
                L.i("XXX", "mkdir file fail");
            }
        }
        return path;
    }

    /**
     * Moves the scan line down the frame and repeats without end, accelerating on each pass.
     */
    private void startScanAnim() {
        mImageScanline.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Heights are only known after layout. Removing the listener at once makes the
                // animation start only once, even though layout can run again.
                mImageScanline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int margin = ScreenUtil.dip2px(mContext, 27);
                // With a 900 px frame, a 30 px line and 27 dp at density 3 (81 px), the line
                // travels 789 px.
                int distance = mScanFrameLayout.getHeight() - mImageScanline.getHeight() - margin;
                ObjectAnimator animator = ObjectAnimator.ofFloat(mImageScanline, "translationY", 0, distance);
                animator.setDuration(2100);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.INFINITE);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both runnables keeps the timer and tip rotation from touching a destroyed
        // screen or opening a result screen after exit.
        if (mHandler != null) {
            if (mProgressRunnable != null) {
                mHandler.removeCallbacks(mProgressRunnable);
                mProgressRunnable = null;
            }
            if (mScanTipTextRunnable != null) {
                mHandler.removeCallbacks(mScanTipTextRunnable);
                mScanTipTextRunnable = null;
            }
            mHandler = null;
        }
    }
}
