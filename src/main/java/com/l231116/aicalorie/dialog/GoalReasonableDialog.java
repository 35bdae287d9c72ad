/*
 * Centred warning whose text depends on the goal code passed to newInstance. The code is stored in
 * the arguments under "SELECT_GOAL". initView reads it to choose between the lose and gain
 * messages. The confirm button calls the host's reselect callback, if set, before dismissing.
 */
package com.l231116.aicalorie.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseDialogFragment;
import com.l231116.aicalorie.utils.ScreenUtil;

/**
 * Says the goal weight is on the wrong side of the current weight: goal 1 (lose) needs a lower
 * one, any other (gain) a higher one. Its button hands back to the host.
 */
@ViewInJect(bindLayoutId = R.layout.dialog_goal_reasonable)
public class GoalReasonableDialog extends BaseDialogFragment {

    public interface GoalReasonableCallback {
        void reselect();
    }

    private GoalReasonableCallback mCallback;

    public void setCallback(GoalReasonableCallback callback) {
        mCallback = callback;
    }

    /**
     * The goal goes into the arguments bundle, not a field, so it is restored with the fragment if
     * the fragment is recreated.
     */
    public static GoalReasonableDialog newInstance(int goal) {
        GoalReasonableDialog dialog = new GoalReasonableDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("SELECT_GOAL", goal);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setDialogWidth() {
        return ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 105.0F);
    }

    @Override
    protected int setDialogHeight() {
        return 0;
    }

    @Override
    protected int setDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View view) {
        // Missing arguments default to 1, which gives the lose message. A value of 2, or any other
        // value, gives the gain message.
        int goal = getArguments() != null ? getArguments().getInt("SELECT_GOAL") : 1;
        TextView tvContent = view.findViewById(R.id.mTvContent);
        tvContent.setText(getString(goal == 1 ? R.string.GoalReasonableLose : R.string.GoalReasonableGain));
        view.findViewById(R.id.mTvConfirm).setOnClickListener(v -> {
            if (mCallback != null) {
                // Runs before dismiss. Without a callback the button only closes the dialog.
                mCallback.reselect();
            }
            dismiss();
        });
    }
}
