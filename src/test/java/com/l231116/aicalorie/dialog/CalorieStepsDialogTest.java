/*
 * Each test opens CalorieStepsDialog on a themed FragmentActivity, registers a callback that
 * appends to mSubmitted only after show(), and finds the input and the submit button. One test
 * checks that a typed number is delivered once and the dialog is removed. The other checks that an
 * empty field keeps the button disabled and that nothing is delivered.
 */
package com.l231116.aicalorie.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.l231116.aicalorie.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens CalorieStepsDialog the way DiaryFragment does (show, then setCallback) and types into it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalorieStepsDialogTest {

    private FragmentActivity mActivity;
    private final List<Integer> mSubmitted = new ArrayList<>();
    private CalorieStepsDialog mDialog;
    private EditText mEditInput;
    private Button mBtnSubmit;

    @Before
    public void openDialog() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set on the activity before setup creates it, so the dialog's views inflate
        // with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        mActivity = controller.setup().get();

        mDialog = CalorieStepsDialog.newInstance();
        mDialog.show(mActivity.getSupportFragmentManager(), "CalorieSteps");
        // Callers set the callback after show(); the dialog must still report to it.
        mDialog.setCallback(mSubmitted::add);
        // show() only commits a fragment transaction; idling the main looper runs it so the dialog
        // and its view exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mDialog.getDialog().isShowing());
        View root = mDialog.requireView();
        mEditInput = root.findViewById(R.id.mEditInput);
        mBtnSubmit = root.findViewById(R.id.mBtnSubmit);
    }

    @Test
    public void submitsTheTypedNumberAndCloses() {
        mEditInput.setText("8250");
        assertTrue(mBtnSubmit.isEnabled());

        mBtnSubmit.performClick();
        // Idling lets the dismissal complete, so the fragment can no longer be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, mSubmitted.size());
        assertEquals(8250, (int) mSubmitted.get(0));
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("CalorieSteps"));
    }

    @Test
    public void refusesAnEmptyField() {
        // Empty from the start, and again once typed text is wiped.
        assertFalse(mBtnSubmit.isEnabled());
        mEditInput.setText("12");
        assertTrue(mBtnSubmit.isEnabled());
        mEditInput.setText("");
        assertFalse(mBtnSubmit.isEnabled());

        // A tap on the disabled button is not delivered, as on a device.
        mBtnSubmit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        mBtnSubmit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(mSubmitted.isEmpty());
        assertTrue(mDialog.getDialog().isShowing());
    }
}
