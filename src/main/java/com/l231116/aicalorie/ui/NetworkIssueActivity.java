/*
 * Shows a network-problem page whose behaviour depends on the page type passed to start. Type 1
 * hides the back arrow, and its back-home button restarts at SplashActivity only while a
 * connection exists; otherwise it shows a message and stays. Every other type keeps the arrow, and
 * both controls just close the page.
 */
package com.l231116.aicalorie.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.utils.NetUtil;
import com.l231116.aicalorie.utils.T;

@ViewInJect(bindLayoutId = R.layout.activity_network_issue)
public class NetworkIssueActivity extends BaseActivity {

    private ImageView mImageBack;

    /**
     * Read once in handlerIntent with a default of 0, which counts as a non-1 type.
     */
    private int mPageType;

    public static void start(Context context, int pageType) {
        Intent intent = new Intent(context, NetworkIssueActivity.class);
        intent.putExtra("PAGE_TYPE", pageType);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        mImageBack = findViewById(R.id.mImageBack);
        mImageBack.setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.mBtnBackHome).setOnClickListener(v -> {
            backHome();
        });
    }

    @Override
    protected void handlerIntent(Intent intent) {
        mPageType = intent.getIntExtra("PAGE_TYPE", 0);
        if (mPageType == 1) {
            mImageBack.setVisibility(View.GONE);
        } else {
            mImageBack.setVisibility(View.VISIBLE);
        }
    }

    private void backHome() {
        // Returning early without a connection keeps this page open, so the user cannot leave a
        // type 1 page through this button while offline.
        if (mPageType == 1) {
            if (NetUtil.isNetworkConnected(mContext)) {
                startActivity(SplashActivity.class);
            } else {
                T.alwaysShow(getString(R.string.NoNetwork));
                return;
            }
        }

        finish();
    }
}
