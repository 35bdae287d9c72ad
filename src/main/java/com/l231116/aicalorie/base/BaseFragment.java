/*
 * Base fragment that inflates its layout from the ViewInJect annotation and hands the view to
 * setViewData and then setClickEvent. It turns visibility hints and the host's resume and pause
 * into resume() and pause() callbacks. Three flags coordinate this: whether the view is ready,
 * whether the fragment is visible, and whether it has paused at least once. It also shows one
 * loading dialog through the host activity.
 */
package com.l231116.aicalorie.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.l231116.aicalorie.annotation.ViewInJect;
import com.loading.dialog.IOSLoadingDialog;

public abstract class BaseFragment extends Fragment {
    /**
     * Set by casting the attach context, so the host must be an AppCompatActivity or onAttach
     * throws ClassCastException.
     */
    protected AppCompatActivity mActivity;
    private View mRootView;
    private IOSLoadingDialog mLoading = null;

    /**
     * Becomes true once the subclass has filled the view; before that, visibility changes are only
     * recorded.
     */
    private boolean isInit = false;
    private boolean isVisibleToUser = false;
    /**
     * Set on the first onPause and never cleared, so onResume forwards resume() only after a pause
     * has happened.
     */
    private boolean isBackstage = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing annotation throws here, at view creation.
        ViewInJect viewInJect = getClass().getAnnotation(ViewInJect.class);
        if (viewInJect == null) {
            throw new RuntimeException("layoutId < 0");
        }
        mRootView = inflater.inflate(viewInJect.bindLayoutId(), container, false);
        // setOnClickListener marks the view clickable even with a null listener, so the root takes
        // touches instead of passing them to views beneath it.
        mRootView.setOnClickListener(null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        setViewData(view);
        setClickEvent(view);
        // Marked ready only after both subclass callbacks; if the visible hint arrived earlier,
        // resume() fires now instead.
        isInit = true;
        if (isVisibleToUser) {
            resume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Before the view is ready only the flag is kept, and onViewCreated acts on it later.
        if (isInit) {
            if (isVisibleToUser) {
                resume();
            } else {
                pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: a visible fragment is backgrounded, so onPause sets isBackstage and calls
        // pause(); on return onResume calls resume(). The first onResume does nothing here.
        if (isBackstage && isVisibleToUser) {
            resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isBackstage = true;
        if (isVisibleToUser) {
            pause();
        }
    }

    protected void pause() {
    }

    protected void resume() {
    }

    public abstract void setViewData(View view);

    public abstract void setClickEvent(View view);

    /**
     * The try covers only posting the task; exceptions thrown inside the task are not caught here.
     */
    protected void showLoading() {
        try {
            mActivity.runOnUiThread(() -> {
                if (mLoading == null) {
                    mLoading = new IOSLoadingDialog();
                    mLoading.setHintMsg("Loading...");
                    mLoading.show(mActivity.getFragmentManager(), "Loading");
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Dismisses and clears the field, so a later showLoading creates a fresh dialog.
     */
    protected void hideLoading() {
        try {
            mActivity.runOnUiThread(() -> {
                if (mLoading != null) {
                    mLoading.dismiss();
                    mLoading = null;
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
