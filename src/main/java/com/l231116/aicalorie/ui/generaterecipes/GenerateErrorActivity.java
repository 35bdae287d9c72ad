package com.l231116.aicalorie.ui.generaterecipes;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;

/**
 * Shown when recipe generation fails or times out. Both buttons only close it, back to the recipes
 * tab, where Generate can be tapped again.
 */
@ViewInJect(bindLayoutId = R.layout.activity_generate_error)
public class GenerateErrorActivity extends BaseActivity {

    @Override
    protected void init() {
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());
        findViewById(R.id.mBtnBack).setOnClickListener(v -> finish());
    }
}
