package com.l231116.aicalorie.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;

/**
 * Shows a web page (terms, privacy, disclaimers) inside the app.
 */
@ViewInJect(bindLayoutId = R.layout.activity_load_web_content)
public class LoadWebContentActivity extends BaseActivity {

    private WebView mWebView;

    /**
     * Opens the page in this screen.
     */
    public static void load(Context context, String url) {
        Intent intent = new Intent(context, LoadWebContentActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    /**
     * Opens the page outside the app, in whatever handles the link (browser or store).
     */
    public static void to(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        findViewById(R.id.mImageBack).setOnClickListener(v -> finish());
        mWebView = findViewById(R.id.mWebView);
        // Links inside the page stay in this WebView.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void handlerIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
