/*
 * Settings screen that routes three rows to web content: terms of use and privacy policy open
 * hosted pages through LoadWebContentActivity.load, and subscription cancellation opens the
 * store's subscription management page through LoadWebContentActivity.to. Each row first checks
 * ClickUtil.isTooFast, and a tap it flags is ignored rather than opening another screen.
 */
package com.l231116.aicalorie.ui.settings;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.utils.ClickUtil;

@ViewInJect(bindLayoutId = R.layout.activity_more_set)
public class MoreSetActivity extends BaseActivity{

    @Override
    protected void init() {
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());

        findViewById(R.id.mTermsOfUseLayout).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            LoadWebContentActivity.load(mContext, "http://api.nutrition-service.example/static/aical_terms.html");
        });
        findViewById(R.id.mPrivacyPolicyLayout).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            LoadWebContentActivity.load(mContext, "http://api.nutrition-service.example/static/aical_privacy.html");
        });
        findViewById(R.id.mCancelSubscriptionLayout).setOnClickListener(v -> {
            if (ClickUtil.isTooFast()) return;
            LoadWebContentActivity.to(mContext, "https://play.google.com/store/account/subscriptions");
        });
    }
}
