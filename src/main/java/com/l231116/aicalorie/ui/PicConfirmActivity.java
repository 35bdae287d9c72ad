/*
 * handlerIntent reads the photo path and source from the intent and loads the photo. confirm
 * forwards both to RecognitionActivity, plus the trimmed description when it is not empty. Back
 * and retake just finish without RESULT_OK, so the camera screen that opened this one stays open
 * for another shot.
 */
package com.l231116.aicalorie.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.StringUtil;

/**
 * Shows the photo taken or picked, with an optional description, before it is analysed. Confirm
 * opens RecognitionActivity and returns RESULT_OK, which closes the capture screen too.
 */
@ViewInJect(bindLayoutId = R.layout.activity_pic_confirm)
public class PicConfirmActivity extends BaseActivity {

    private ImageView mImagePhoto;
    private EditText mEditDesc;

    private String mPath;
    private int mSource;

    @Override
    protected void init() {
        mImagePhoto = findViewById(R.id.mImagePhoto);
        mEditDesc = findViewById(R.id.mEditDesc);
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());
        findViewById(R.id.mBtnRetake).setOnClickListener(v -> finish());
        findViewById(R.id.mBtnConfirm).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) {
                return;
            }
            confirm();
        });
    }

    @Override
    protected void handlerIntent(Intent intent) {
        mPath = intent.getStringExtra("RECOGNITION_PATH");
        // Without the extra, the source falls back to 2, the same value ScannerActivity passes.
        mSource = intent.getIntExtra("RECOGNITION_SOURCE", 2);
        Glide.with(mContext).load(mPath).into(mImagePhoto);
    }

    private void confirm() {
        Bundle bundle = new Bundle();
        bundle.putString("RECOGNITION_PATH", mPath);
        bundle.putInt("RECOGNITION_SOURCE", mSource);
        String desc = mEditDesc.getText().toString().trim();
        // A description that is empty after trimming, including one of only spaces, leaves the key
        // out, so the next screen receives no description at all.
        if (StringUtil.isNotEmpty(desc)) {
            bundle.putString("RECOGNITION_DESC", desc);
        }
        startActivity(RecognitionActivity.class, bundle);
        // RESULT_OK has to be set before finish so the camera screen receives it and closes as
        // well.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
