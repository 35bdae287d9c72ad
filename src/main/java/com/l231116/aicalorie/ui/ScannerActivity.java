/*
 * Asks for camera permission, then binds a back-camera preview and an ImageCapture use case to
 * this activity's lifecycle. The shutter saves a JPEG to a new file and passes its path to
 * PicConfirmActivity for a result. A RESULT_OK reply closes this screen, while a plain return
 * leaves the camera running for a retake. A refused permission or a failed bind shows a message
 * and finishes.
 */
package com.l231116.aicalorie.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.StringUtil;
import com.l231116.aicalorie.utils.T;
import com.permissionx.guolindev.PermissionX;

import java.io.File;

/**
 * Camera for a meal photo. The meal slot was set in DiaryHelper by the caller. The photo goes to
 * PicConfirmActivity, whose RESULT_OK closes this screen.
 */
@ViewInJect(bindLayoutId = R.layout.activity_scanner)
public class ScannerActivity extends BaseActivity {

    private PreviewView mPreviewView;
    private View mProgressLayout;
    private ImageCapture mImageCapture;

    @Override
    protected void init() {
        mPreviewView = findViewById(R.id.mPreviewView);
        mProgressLayout = findViewById(R.id.mProgressLayout);
        // Setting a listener, even a null one, makes the overlay clickable, so while it is shown
        // it swallows taps meant for the views beneath it.
        mProgressLayout.setOnClickListener(null);
        TextView mTvTitle = findViewById(R.id.mTvTitle);
        mTvTitle.setText(DiaryHelper.getDiningWithStr());

        findViewById(R.id.mImageClose).setOnClickListener(v -> finish());
        findViewById(R.id.mBtnCamera).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) {
                return;
            }
            takePhoto();
        });

        // Created up front so that initCamera binds, and takePhoto later uses, this same instance.
        mImageCapture = new ImageCapture.Builder().build();
        PermissionX.init(this).permissions(Manifest.permission.CAMERA).request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                initCamera();
            } else {
                // Without the camera this screen has no use, so it tells the user and closes.
                T.showShort(getString(R.string.NecessaryPermissions));
                finish();
            }
        });
    }

    private void initCamera() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        // The provider becomes ready asynchronously, and the listener runs on the main thread,
        // where CameraX binding must happen.
        future.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
                // Binding to this activity's lifecycle lets CameraX start and stop the camera with
                // the screen, with no explicit release.
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, mImageCapture);
            } catch (Exception e) {
                e.printStackTrace();
                if (!isFinishing()) {
                    T.showShort("Camera unavailable");
                    finish();
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void takePhoto() {
        String path = getPhotoPath();
        // If no file could be prepared, the tap does nothing and the overlay stays hidden.
        if (StringUtil.isEmpty(path)) {
            return;
        }
        mProgressLayout.setVisibility(View.VISIBLE);
        ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(new File(path)).build();
        mImageCapture.takePicture(options, ContextCompat.getMainExecutor(this),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        // The save callback can arrive after the user has left the screen; then
                        // nothing is shown or started.
                        if (isFinishing()) {
                            return;
                        }
                        mProgressLayout.setVisibility(View.GONE);
                        start2Next(path);
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        if (isFinishing()) {
                            return;
                        }
                        L.i("XXX", "takePhoto onError: " + exception.getMessage());
                        // On failure the overlay is hidden so the shutter can be pressed again;
                        // only a log line records the error.
                        mProgressLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Same place as the snap tab's photos: <extFiles>/TakePhoto/<ms>.jpg. Null when it can't be
     * made.
     */
    private String getPhotoPath() {
        try {
            File dir = new File(BaseApp.mContext.getExternalFilesDir(null), "TakePhoto");
            // A failed mkdirs is only logged. createNewFile then throws, and the method returns
            // null.
            if (!dir.exists() && !dir.mkdirs()) {
                L.i("XXX", "mkdir file fail");
            }
            File jpgFile = new File(dir, System.currentTimeMillis() + ".jpg");
            if (!jpgFile.exists() && !jpgFile.createNewFile()) {
                L.i("XXX", "create New File fail");
            }
            return jpgFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private void start2Next(String path) {
        // Stored before startActivityForResult, so the value is already in place when the next
        // screens run.
        NutrientHelper.setPageType(6);
        Bundle bundle = new Bundle();
        bundle.putString("RECOGNITION_PATH", path);
        bundle.putInt("RECOGNITION_SOURCE", 2);
        // Request code 0x110 is matched in onActivityResult; only that request can close this
        // screen.
        startActivityForResult(PicConfirmActivity.class, bundle, 0x110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result, such as retake or back on the confirm screen, keeps
        // the camera open.
        if (requestCode == 0x110 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
