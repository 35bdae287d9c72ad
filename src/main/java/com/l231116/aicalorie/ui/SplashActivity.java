package com.l231116.aicalorie.ui;

import android.os.Handler;
import android.os.Looper;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.helper.BasicValueHelper;
import com.l231116.aicalorie.helper.CalorieHelper;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.helper.WeightHelper;
import com.l231116.aicalorie.http.HttpUtils;
import com.l231116.aicalorie.ui.guide.GuideActivity;
import com.l231116.aicalorie.ui.main.MainActivity;
import com.l231116.aicalorie.utils.AppStatusManager;
import com.l231116.aicalorie.utils.NetUtil;
import com.l231116.aicalorie.utils.SPUtils;

/**
 * Launcher. Marks the app as started, so the other screens open, runs the start-up work once per
 * process and then opens the guide (first open) or the home screen.
 */
@ViewInJect(bindLayoutId = R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    // The helper caches append on every init, so each runs once per process. NetworkIssueActivity
    // restarts this screen in the same process.
    private static boolean mHelperInit;
    private static boolean mServerInit;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void setAppTheme() {
        // This screen sets the app status, so it opens without the check.
        mNeedValidate = false;
    }

    @Override
    protected void init() {
        AppStatusManager.getInstance().setAppStatus(1);

        boolean firstOpen = (boolean) SPUtils.get(mContext, "FIRST_OPEN", true);
        if (!mHelperInit) {
            mHelperInit = true;
            BasicValueHelper.init();
            CalorieHelper.init();
            WeightHelper.init();
            RecipesHelper.init();
            // On first open the guide runs DiaryHelper.init once the profile is saved.
            if (!firstOpen) {
                DiaryHelper.init();
            }
        }

        if (!NetUtil.isNetworkConnected(mContext)) {
            NetworkIssueActivity.start(mContext, 1);
            finish();
            return;
        }

        if (mServerInit) {
            toNext();
            return;
        }
        mServerInit = true;
        HttpUtils.getLifeTime(null);
        HttpUtils.getAwsS3Code(null);
        // The settings carry the guide flags, so the next screen waits for them. A failure calls
        // back from the network thread.
        HttpUtils.getSetting(() -> mHandler.post(this::toNext));
    }

    private void toNext() {
        if (isFinishing()) {
            return;
        }
        if ((boolean) SPUtils.get(mContext, "FIRST_OPEN", true)) {
            startActivity(GuideActivity.class);
        } else {
            startActivity(MainActivity.class);
        }
        finish();
    }
}
