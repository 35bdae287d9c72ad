/*
 * Base class for the app's screens, setting up each one in a fixed order during onCreate. It runs
 * the setAppTheme hook, then, when mNeedValidate is true, checks the shared app status and, if the
 * process was recreated without the splash, restarts at the splash and stops. Otherwise it
 * inflates the layout named by the concrete class's ViewInJect annotation, configures the status
 * bar, and calls init() and then the intent hook. It also offers shortcuts for starting other
 * screens and one loading dialog that is shown or hidden on the UI thread.
 */
package com.l231116.aicalorie.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;

import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.statusbar.StatusBarUtil;
import com.l231116.aicalorie.utils.AppStatusManager;
import com.l231116.aicalorie.utils.L;
import com.loading.dialog.IOSLoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this at the very start of onCreate; protectApp and the startActivity shortcuts build
     * their intents from it.
     */
    protected Context mContext;
    /**
     * Non-null only while a dialog is showing; showLoading creates one only when this is null, so
     * repeated calls show a single dialog.
     */
    private IOSLoadingDialog mLoading = null;
    /**
     * These flags are read during onCreate, so a subclass must set them in field initializers or
     * its constructor, which run before onCreate.
     */
    protected boolean mFitSystemWindows = true;
    protected boolean mDarkTheme = true;
    protected boolean mNeedValidate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before validation and before setContentView, so a theme set here is in place before
        // any view is inflated.
        setAppTheme();
        // On a failed check the screen gets no layout, init() or intent handling, because
        // protectApp has already sent the user to the splash.
        if (mNeedValidate && !validateAppStatus()) {
            return;
        }

        // Read from the runtime class, so the annotation must sit on the concrete subclass; a
        // missing annotation or a layout id of zero or less throws and fails creation.
        ViewInJect viewInJect = getClass().getAnnotation(ViewInJect.class);
        if (viewInJect == null) {
            throw new RuntimeException("ViewInJect is null");
        }
        int layoutId = viewInJect.bindLayoutId();
        if (layoutId <= 0) {
            throw new RuntimeException("layoutId < 0");
        }
        setContentView(layoutId);
        StatusBarUtil.setRootViewFitsSystemWindows(this, mFitSystemWindows);
        StatusBarUtil.setTranslucentStatus(this);
        // If applying the dark status bar theme reports failure, a fixed status bar colour is set
        // instead.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, mDarkTheme)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        // init() runs after the layout and status bar are set up, and the intent hook runs after
        // init(), so it can use whatever init() prepared.
        init();
        handlerIntent();
    }

    /**
     * Only a status of -1 fails the check; any other value lets onCreate continue.
     */
    private boolean validateAppStatus() {
        int appStatus = AppStatusManager.getInstance().getAppStatus();

        // -1 means the process was recreated without going through the splash screen
        if (appStatus == -1) {
            protectApp();
            return false;
        }

        return true;
    }

    /**
     * Starts the splash in a fresh task and then kills this process; any exception is logged and
     * swallowed, and validateAppStatus still returns false.
     */
    private void protectApp() {
        try {
            Class splash = null;
            final String splashClazz = "com.l231116.aicalorie.ui.SplashActivity";
            try {
                // The splash class is looked up by name at run time; a ClassNotFoundException is
                // only logged and execution continues.
                splash = Class.forName(splashClazz);
            } catch (ClassNotFoundException e) {
                L.w("XXX", "protectApp  ClassNotFoundException");
            }
            Intent intent = new Intent(mContext, splash);
            // NEW_TASK together with CLEAR_TASK drops the existing activities of the task, so the
            // splash becomes its only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(intent);
            Process.killProcess(Process.myPid());
        } catch (Exception e) {
            L.w("XXX", "protectApp  Exception: " + e.getMessage());
        }
    }

    /**
     * Passes the launching intent to the overridable hook only when it is non-null.
     */
    private void handlerIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        handlerIntent(intent);
    }

    /**
     * No-op by default; subclasses override it to read extras after init() has run.
     */
    protected void handlerIntent(Intent intent) {
    }

    /**
     * Called once from onCreate, after the layout is set and the status bar is configured.
     */
    protected abstract void init();

    protected void startActivity(Class clazz) {
        startActivity(new Intent(mContext, clazz));
    }

    /**
     * A null bundle yields an intent with no extras.
     */
    protected void startActivity(Class clazz, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void startActivityForResult(Class clazz, int requestCode) {
        startActivityForResult(new Intent(mContext, clazz), requestCode);
    }

    protected void startActivityForResult(Class clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Posted to the UI thread so it can be called from any thread; exceptions while showing are
     * printed and swallowed.
     */
    protected void showLoading() {
        runOnUiThread(() -> {
            try {
                if (mLoading == null) {
                    mLoading = new IOSLoadingDialog();
                    mLoading.setHintMsg("Loading...");
                    mLoading.show(getFragmentManager(), "Loading");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Clears the field after dismissing, so the next showLoading builds a new dialog.
     */
    protected void hideLoading() {
        runOnUiThread(() -> {
            try {
                if (mLoading != null) {
                    mLoading.dismiss();
                    mLoading = null;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * No-op hook that runs first in onCreate, before the status check and the layout.
     */
    protected void setAppTheme() {
    }
}
