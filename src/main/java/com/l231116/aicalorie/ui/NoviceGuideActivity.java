package com.l231116.aicalorie.ui;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.dialog.ScannerGuideDialog;
import com.l231116.aicalorie.utils.ClickUtil;
import com.l231116.aicalorie.utils.ReportUtil;

/**
 * First-run scan tutorial, opened after the guide when the server asks for it. "Try it now" runs
 * the sample analysis through ScannerGuideDialog; "Analyze my food" opens the camera.
 */
@ViewInJect(bindLayoutId = R.layout.activity_novice_guide)
public class NoviceGuideActivity extends BaseActivity {

    @Override
    protected void init() {
        findViewById(R.id.mImageClose).setOnClickListener(v -> {
            ReportUtil.reportExitRecognitionPage();
            finish();
        });
        findViewById(R.id.mBtnTryItNow).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) {
                return;
            }
            ReportUtil.reportTryItNowClick();
            ScannerGuideDialog.newInstance().show(getSupportFragmentManager(), "ScannerGuide");
        });
        findViewById(R.id.mBtnAnalyzeFood).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) {
                return;
            }
            ReportUtil.reportAnalyzeFoodClick();
            startActivity(ScannerActivity.class);
            finish();
        });
    }
}
