package com.l231116.aicalorie.ui.allinone;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;

/**
 * Tips for taking a food photo that analyses well, opened from the snap tab.
 */
@ViewInJect(bindLayoutId = R.layout.activity_scan_instructions)
public class ScanInstructionsActivity extends BaseActivity {

    @Override
    protected void init() {
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());
        findViewById(R.id.mBtnGotIt).setOnClickListener(v -> finish());
    }
}
