/*
 * Base for dialogs whose subclasses name a layout with @ViewInJect, set it up in initView and
 * choose the window's width, height and gravity. onCreateDialog drops the title bar, onCreateView
 * inflates the annotated layout, and onStart, once the window exists, clears its background and
 * applies the sizes. show commits even after state is saved, and onDismiss passes on to an
 * optional DismissCallback.
 */
package com.l231116.aicalorie.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.l231116.aicalorie.annotation.ViewInJect;

/**
 * Dialog base: the layout comes from @ViewInJect, the window size and gravity from the subclass.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    // Kept after dismiss: stream callbacks still use it.
    protected Context mContext;
    /**
     * Optional, and read only in onDismiss, so it must be set before the dialog closes.
     */
    private DismissCallback mDismissCallback;

    public interface DismissCallback {
        void onDismiss();
    }

    /** Window width in px. */
    protected abstract int setDialogWidth();

    /** Window height in px; 0 wraps the content. */
    protected abstract int setDialogHeight();

    protected abstract int setDialogGravity();

    protected abstract void initView(View view);

    public void setDismissCallback(DismissCallback callback) {
        mDismissCallback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set here, before onCreateView, so initView can already use it.
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must happen before the dialog gets its content, so it is done right after the dialog is
        // built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewInJect viewInJect = getClass().getAnnotation(ViewInJect.class);
        if (viewInJect == null) {
            // A subclass without the annotation fails as soon as its view is created.
            throw new RuntimeException("ViewInJect is null");
        }
        // The dialog attaches the view itself, hence attachToRoot false.
        View view = inflater.inflate(viewInJect.bindLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // With no dialog or window, e.g. when showsDialog is false, no sizing is applied.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window window = dialog.getWindow();
        // Replaces the default window background so only the inflated layout's own background is
        // drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int height = setDialogHeight();
        // E.g. a height of 0 becomes WRAP_CONTENT; any other value, MATCH_PARENT (-1) included, is
        // passed as is.
        window.setLayout(setDialogWidth(), height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height);
        window.setGravity(setDialogGravity());
    }

    /**
     * Shown by a transaction that runs after the caller returns (callbacks set after show() count),
     * and that a saved state doesn't refuse.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissCallback != null) {
            mDismissCallback.onDismiss();
        }
    }
}
