/*
 * Runs a camera screen that either takes a food photo or scans a barcode, both through one
 * PreviewView. Photo mode uses a CameraX ImageCapture binding, and barcode mode uses a
 * DefaultCameraScan. mSelectTabFood records the active mode, and resume and pause branch on it. A
 * photo is written to a new file and handed to PicConfirmActivity. A decoded barcode is looked up
 * through HttpUtils, and when a product comes back it is passed to RecognitionActivity with a
 * saved preview frame. Each mode's start-up first tears down the other mode's camera, so only one
 * of them drives mPreviewView at a time.
 */
package com.l231116.aicalorie.ui.allinone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.CameraPermissionsCallback;
import com.l231116.aicalorie.dialog.BarcodeOopsDialog;
import com.l231116.aicalorie.dialog.CameraPermissionDialog;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.model.SnapTab;
import com.l231116.aicalorie.ui.PicConfirmActivity;
import com.l231116.aicalorie.ui.RecognitionActivity;
import com.l231116.aicalorie.utils.BitmapUtil;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.T;
import com.l231116.aicalorie.widget.WheelRecyclerView;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.fragment_all_in_snap)
public class AllInSnapFragment extends BaseFragment implements CameraScan.OnScanResultCallback {

    /**
     * True while photo mode is active. It is set by setViewData, by the wheel callback and by
     * setSelectTabBarcode, and resume and pause read it to decide which camera to open or close.
     */
    private boolean mSelectTabFood;

    /**
     * Built once in setViewData and reused across every mode switch, so its flash mode carries
     * over. getCamera() is non-null only after initFoodCamera has bound it.
     */
    private ImageCapture mImageCapture;
    private ImageView mImageFlash, mImageInstructions;

    /**
     * Built once in setViewData. initBarcodeCamera creates no scanner while this field or
     * mPreviewView is still null.
     */
    private DecodeConfig mDecodeConfig;
    private PreviewView mPreviewView;
    /**
     * Assigned only after the provider future completes in initFoodCamera. initBarcodeCamera calls
     * unbindAll on it to free the camera for the scanner.
     */
    private ProcessCameraProvider mCameraProvider;
    private Preview mPreview;
    /**
     * A new instance is created on every initBarcodeCamera call, and the instance is released when
     * photo mode starts or when the fragment pauses in barcode mode.
     */
    private CameraScan mCameraScan;
    private View mBomBtnLayout;
    private WheelRecyclerView mWheelRv;
    private TextView mTvSnapTopText;

    /**
     * A true value opens the screen in barcode mode. It is stored under INTO_TYPE and read back in
     * setViewData, which falls back to false when there are no arguments.
     */
    public static AllInSnapFragment newInstance(boolean barcode) {
        AllInSnapFragment fragment = new AllInSnapFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("INTO_TYPE", barcode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setViewData(View rootView) {
        boolean barcode = false;
        if (getArguments() != null) {
            barcode = getArguments().getBoolean("INTO_TYPE");
        }

        View mSnapTypeLayout = rootView.findViewById(R.id.mSnapTypeLayout);
        // When the system language is "zh", the mode tabs are hidden, so the user stays in
        // whichever mode the argument chose.
        if (HttpUtils.getSystemLanguage().equals("zh")) {
            mSnapTypeLayout.setVisibility(View.GONE);
        }

        mImageCapture = new ImageCapture.Builder().build();

        rootView.findViewById(R.id.mImageClose).setOnClickListener(v -> {
            mActivity.finish();
        });

        mImageFlash = rootView.findViewById(R.id.mImageFlash);
        mImageInstructions = rootView.findViewById(R.id.mImageInstructions);

        // The starting icon follows the current flash mode of the freshly built capture, so it
        // shows the builder's default.
        if (mImageCapture.getFlashMode() == ImageCapture.FLASH_MODE_ON) {
            mImageFlash.setImageResource(R.mipmap.icon_flash_open);
        } else {
            mImageFlash.setImageResource(R.mipmap.icon_flash_close);
        }

        // Toggles between ON and OFF only. The torch is switched as well so the light shows in the
        // preview, but only once the capture is bound. Before binding, only the flash mode and the
        // icon change.
        mImageFlash.setOnClickListener(v -> {
            if (mImageCapture.getFlashMode() == ImageCapture.FLASH_MODE_ON) {
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                mImageFlash.setImageResource(R.mipmap.icon_flash_close);
                if (mImageCapture.getCamera() != null) {
                    mImageCapture.getCamera().getCameraControl().enableTorch(false);
                }
            } else {
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                mImageFlash.setImageResource(R.mipmap.icon_flash_open);
                if (mImageCapture.getCamera() != null) {
                    mImageCapture.getCamera().getCameraControl().enableTorch(true);
                }
            }
        });

        mBomBtnLayout = rootView.findViewById(R.id.mBomBtnLayout);
        mTvSnapTopText = rootView.findViewById(R.id.mTvSnapTopText);
        mWheelRv = rootView.findViewById(R.id.mWheelRv);
        // The tabs are built before any camera starts. A true barcode argument marks the Barcode
        // tab as selected.
        showSnackTab(barcode);

        mImageInstructions.setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) {
                return;
            }
            Intent intent = new Intent(mActivity, ScanInstructionsActivity.class);
            startActivity(intent);
        });

        mPreviewView = rootView.findViewById(R.id.mPreviewView);

        rootView.findViewById(R.id.mBtnCamera).setOnClickListener(v -> {
            takePhoto();
        });

        // ALL_HINTS lets the analyzer try every format DecodeFormatManager lists, and full-area
        // scan is switched on.
        mDecodeConfig = new DecodeConfig();
        mDecodeConfig
                .setHints(DecodeFormatManager.ALL_HINTS)
                .setFullAreaScan(true)
                .setAreaRectRatio(0.8f)
                .setAreaRectVerticalOffset(0)
                .setAreaRectHorizontalOffset(0);

        // Barcode mode starts the scanner with no permission check here. Photo mode first checks
        // the camera permission and, if it is missing, shows CameraPermissionDialog before the
        // system request. Cancelling that dialog closes the host.
        if (barcode) {
            setSelectTabBarcode();
        } else {
            mSelectTabFood = true;

            if (PermissionX.isGranted(mActivity, Manifest.permission.CAMERA)) {
                initFoodCamera();
            } else {
                final CameraPermissionDialog mCameraPermissionDialog = CameraPermissionDialog.newInstance();
                mCameraPermissionDialog.show(getChildFragmentManager(), "CameraPermission");
                mCameraPermissionDialog.setCallback(new CameraPermissionsCallback() {
                    @Override
                    public void confirm() {
                        initFoodCamera();
                    }

                    @Override
                    public void cancel() {
                        T.showShort(getString(R.string.NecessaryPermissions));
                        mActivity.finish();
                    }
                });
            }
        }
    }

    /**
     * Builds a two-item wheel with Food first and Barcode second. mSelected=true selects Barcode.
     * In the callback, position 1 starts photo mode and shows the instructions button and shutter
     * row. Any other position starts barcode scanning and hides them.
     */
    private void showSnackTab(boolean mSelected) {
        List<SnapTab> list = new ArrayList<>();

        final SnapTab tab1 = new SnapTab();
        tab1.mTabName = getString(R.string.Food);
        tab1.mSelected = !mSelected;
        list.add(tab1);

        final SnapTab tab2 = new SnapTab();
        tab2.mTabName = getString(R.string.Barcode);
        tab2.mSelected = mSelected;
        list.add(tab2);

        mWheelRv.setData(list);
        mWheelRv.setItemSelectCallback((position, bean) -> {
            if (position == 1) {
                mSelectTabFood = true;

                initFoodCamera();

                mImageInstructions.setVisibility(View.VISIBLE);
                mBomBtnLayout.setVisibility(View.VISIBLE);
                mTvSnapTopText.setText(getString(R.string.SnapAnalyzeText));
            } else {
                mSelectTabFood = false;

                initBarcodeCamera();

                mImageInstructions.setVisibility(View.GONE);
                mBomBtnLayout.setVisibility(View.GONE);
                mTvSnapTopText.setText(getString(R.string.BarcodeAnalyzeText));
            }
        });
    }

    /**
     * Public, so the host can switch modes. It runs the same steps as the wheel's barcode branch
     * but leaves the wheel's selection untouched.
     */
    public void setSelectTabBarcode() {
        mSelectTabFood = false;

        initBarcodeCamera();

        mImageInstructions.setVisibility(View.GONE);
        mBomBtnLayout.setVisibility(View.GONE);
        mTvSnapTopText.setText(getString(R.string.BarcodeAnalyzeText));
    }

    /**
     * In photo mode, reopens the camera the capture is bound to, if any. In barcode mode it builds
     * a new scanner, because pause released the previous one.
     */
    @Override
    protected void resume() {
        L.d("XXX", "------------- AllInSnapFragment resume -------------");
        if (mSelectTabFood) {
            if (mImageCapture != null && mImageCapture.getCamera() != null) {
                mImageCapture.getCamera().open();
            }
        } else {
            initBarcodeCamera();
        }
    }

    /**
     * Mirrors resume: it closes the bound photo camera, or releases the scanner in barcode mode.
     */
    @Override
    protected void pause() {
        L.d("XXX", "------------- AllInSnapFragment pause -------------");
        if (mSelectTabFood) {
            if (mImageCapture != null && mImageCapture.getCamera() != null) {
                mImageCapture.getCamera().close();
            }
        } else if (mCameraScan != null) {
            mCameraScan.release();
        }
    }

    /**
     * Releases any scanner first so it no longer holds the camera. It then requests the camera
     * permission through PermissionX. On grant, it waits for the ProcessCameraProvider future on
     * the main executor and binds the back camera with mPreview and mImageCapture. On denial it
     * shows a toast and finishes the host.
     */
    private void initFoodCamera() {
        if (mCameraScan != null) {
            mCameraScan.release();
        }

        PermissionX.init(this).permissions(Manifest.permission.CAMERA).request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                ListenableFuture<ProcessCameraProvider> mCameraProviderFuture = ProcessCameraProvider.getInstance(mActivity);
                mCameraProviderFuture.addListener(() -> {
                    try {
                        mCameraProvider = mCameraProviderFuture.get();
                        mPreview = new Preview.Builder().build();
                        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                        mPreview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
                        // Binding to this fragment ties the camera to the fragment's lifecycle.
                        // Any binding failure is only printed, which leaves the preview blank.
                        mCameraProvider.bindToLifecycle(this, cameraSelector, mPreview, mImageCapture);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, ContextCompat.getMainExecutor(mActivity));
            } else {
                T.showShort(getString(R.string.NecessaryPermissions));
                mActivity.finish();
            }
        });
    }

    /**
     * The photo use cases are unbound only when the capture is bound, and a bound capture also
     * means mCameraProvider has been set. A new scanner is then created on the same preview, with
     * this fragment as the result callback, vibration on and a multi-format analyzer.
     */
    private void initBarcodeCamera() {
        if (mImageCapture != null && mImageCapture.getCamera() != null) {
            mImageCapture.getCamera().close();
            mCameraProvider.unbindAll();
        }

        if (mDecodeConfig != null && mPreviewView != null) {
            mCameraScan = new DefaultCameraScan(this, mPreviewView);
            mCameraScan.setOnScanResultCallback(this)
                    .setVibrate(true)
                    .setAnalyzer(new MultiFormatAnalyzer(mDecodeConfig)).startCamera();
        }
    }

    /**
     * A null or empty path, meaning getPhotoPath failed, aborts before the progress indicator is
     * shown. The JPEG is saved into that file with callbacks on the main thread. On success the
     * progress is hidden and start2Next runs. On error the message is logged and the progress
     * hidden. Both callbacks do nothing once the host is finishing.
     */
    private void takePhoto() {
        String path = getPhotoPath();

        if (StringUtil.isEmpty(path)) {
            return;
        }

        ((AllInOneActivity) mActivity).showProgress();
        File file = new File(path);
        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
        mImageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(mActivity),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        ((AllInOneActivity) mActivity).hideProgress();
                        start2Next(path);
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        L.i("XXX", "takePhoto onError: " + exception.getMessage());
                        ((AllInOneActivity) mActivity).hideProgress();
                    }
                });
    }

    /**
     * Builds the path TakePhoto/<currentTimeMillis>.jpg under getExternalFilesDir(null) and
     * creates the file empty up front. mkdir and createNewFile failures are only logged, and the
     * path is still returned. Any exception, for example a null external files dir, returns null
     * instead.
     */
    private String getPhotoPath() {
        String absolutePath = null;
        try {
            String filePath = BaseApp.mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "TakePhoto" + File.separator;
            String mJpgName = System.currentTimeMillis() + ".jpg";
            File file = new File(filePath);
            if (!file.exists()) {
                if (!file.mkdir()) {
                    L.i("XXX", "mkdir file fail");
                }
            }
            File jpgFile = new File(filePath, mJpgName);
            if (!jpgFile.exists()) {
                if (!jpgFile.createNewFile()) {
                    L.i("XXX", "create New File fail");
                }
            }
            absolutePath = jpgFile.getAbsolutePath();
        } catch (Exception ignored) {
        }
        return absolutePath;
    }

    /**
     * Sets page type 6 and passes the path with RECOGNITION_SOURCE 2. Request code 0x110 is
     * matched in onActivityResult.
     */
    private void start2Next(String path) {
        NutrientHelper.setPageType(6);
        L.i("XXX", "start2Next path: " + path);
        Bundle bundle = new Bundle();
        bundle.putString("RECOGNITION_PATH", path);
        bundle.putInt("RECOGNITION_SOURCE", 2);

        Intent intent = new Intent(mActivity, PicConfirmActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0x110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The host closes only when the confirm screen returns RESULT_OK. Any other result keeps
        // the snap screen open for another try.
        if (requestCode == 0x110 && resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        // The path is reserved and the preview frame grabbed before stopCamera, so the saved image
        // is the frame that was on screen when the code was read.
        String path = getPhotoPath();
        Bitmap bitmap = mPreviewView.getBitmap();
        mCameraScan.stopCamera();

        ((AllInOneActivity) mActivity).showProgress();
        L.w("XXX", "onScanResultCallback result: " + result);
        // A null result or one with empty text shows the oops dialog. Dismissing it calls
        // initFoodCamera, which releases the scanner and binds photo capture.
        if (result == null || StringUtil.isEmpty(result.getText())) {
            ((AllInOneActivity) mActivity).hideProgress();
            final BarcodeOopsDialog mBarcodeOopsDialog = BarcodeOopsDialog.newInstance();
            mBarcodeOopsDialog.show(getChildFragmentManager(), "BarcodeOops");
            mBarcodeOopsDialog.setDismissCallback(() -> {
                initFoodCamera();
            });
            return true;
        }

        // The whole Result's toString(), trimmed, is what gets sent for lookup.
        String analysisResult = result.toString().trim();
        HttpUtils.analysisBarcode(analysisResult, product -> {
            // The lookup answers later, possibly after the host has closed, so nothing is touched
            // then.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            ((AllInOneActivity) mActivity).hideProgress();
            try {
                // With no product, the oops dialog is shown, and dismissing it moves the wheel to
                // its top item through setSelectedTop. The scanner stays stopped until the mode
                // changes.
                if (product == null) {
                    final BarcodeOopsDialog mBarcodeOopsDialog = BarcodeOopsDialog.newInstance();
                    mBarcodeOopsDialog.show(getChildFragmentManager(), "BarcodeOops");
                    mBarcodeOopsDialog.setDismissCallback(() -> {
                        mWheelRv.setSelectedTop();
                    });
                } else {
                    // The frame is saved only if getBitmap returned one. Otherwise the path still
                    // names the empty file created by getPhotoPath.
                    if (bitmap != null) {
                        BitmapUtil.saveImageToLib(bitmap, path);
                    }

                    String mDescription = product.getParamQ();
                    String serving_size = product.serving_size;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ANALYSIS_BARCODE", true);
                    bundle.putString("RECOGNITION_PATH", path);
                    bundle.putString("RECOGNITION_DESC", mDescription);
                    bundle.putString("SERVING_SIZE", serving_size);
                    bundle.putInt("RECOGNITION_SOURCE", 2);

                    Intent intent = new Intent(mActivity, RecognitionActivity.class);
                    intent.putExtras(bundle);

                    // Sets page type 16, opens RecognitionActivity and finishes the host in the
                    // same step.
                    NutrientHelper.setPageType(16);
                    startActivity(intent);
                    mActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Returns true for every result, including empty ones.
        return true;
    }

    @Override
    public void setClickEvent(View rootView) {

    }
}
