/*
 * Asks the user whether to allow tracking: skip stores ALLOW_TRACK as 2 and allow stores it as 1.
 * Either button then opens MainActivity and closes this screen, so the choice is saved before
 * moving on.
 */
package com.l231116.aicalorie.ui.guide;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.utils.SPUtils;

@ViewInJect(bindLayoutId = R.layout.activity_allow_track)
public class AllowTrackActivity extends BaseActivity {

    @Override
    protected void init() {
        findViewById(R.id.mTvSkip).setOnClickListener(view -> {
            SPUtils.put(mContext, "ALLOW_TRACK", 2);
            startActivity(MainActivity.class);

            finish();
        });

        findViewById(R.id.mButAllow).setOnClickListener(view -> {
            SPUtils.put(mContext, "ALLOW_TRACK", 1);
            startActivity(MainActivity.class);

            finish();
        });
    }
}
