/*
 * Lets the user pick one of three goals (1 lose, 2 maintain, 3 gain) by tapping its view, keeps
 * only that view selected, and exposes the choice through getSelectGoal. newInstance can preselect
 * a goal through the SELECT_VALUE argument, which setViewData applies. Each new selection also
 * asks a GoalSettingActivity host to update its button text.
 */
package com.l231116.aicalorie.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.ui.settings.GoalSettingActivity;

@ViewInJect(bindLayoutId = R.layout.fragment_guide_goal)
public class GuideGoalFragment extends BaseFragment {

    private TextView mLoseWeightLayout, mMaintainWeightLayout, mGainWeightLayout;

    // 1 = lose, 2 = maintain, 3 = gain
    private int mSelectGoal;

    /**
     * A value other than 1, 2 or 3 preselects nothing, so getSelectGoal returns 0 until a tap.
     */
    public static GuideGoalFragment newInstance(int selectValue) {
        GuideGoalFragment fragment = new GuideGoalFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SELECT_VALUE", selectValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setViewData(View rootView) {
        mLoseWeightLayout = rootView.findViewById(R.id.mLoseWeightLayout);
        mMaintainWeightLayout = rootView.findViewById(R.id.mMaintainWeightLayout);
        mGainWeightLayout = rootView.findViewById(R.id.mGainWeightLayout);
        if (getArguments() != null) {
            int value = getArguments().getInt("SELECT_VALUE");
            if (value == 1) {
                selectLose();
            } else if (value == 2) {
                selectMaintain();
            } else if (value == 3) {
                selectGain();
            }
        }
    }

    @Override
    public void setClickEvent(View rootView) {
        mLoseWeightLayout.setOnClickListener(view -> selectLose());
        mMaintainWeightLayout.setOnClickListener(view -> selectMaintain());
        mGainWeightLayout.setOnClickListener(view -> selectGain());
    }

    /**
     * Tapping the goal that is already selected returns early, so the host's button text is not
     * refreshed again.
     */
    private void selectLose() {
        if (mSelectGoal == 1) {
            return;
        }
        mSelectGoal = 1;
        mLoseWeightLayout.setSelected(true);
        mMaintainWeightLayout.setSelected(false);
        mGainWeightLayout.setSelected(false);
        setBomBtnText();
    }

    private void selectMaintain() {
        if (mSelectGoal == 2) {
            return;
        }
        mSelectGoal = 2;
        mLoseWeightLayout.setSelected(false);
        mMaintainWeightLayout.setSelected(true);
        mGainWeightLayout.setSelected(false);
        setBomBtnText();
    }

    private void selectGain() {
        if (mSelectGoal == 3) {
            return;
        }
        mSelectGoal = 3;
        mLoseWeightLayout.setSelected(false);
        mMaintainWeightLayout.setSelected(false);
        mGainWeightLayout.setSelected(true);
        setBomBtnText();
    }

    /**
     * Only a GoalSettingActivity host gets the update. Under GuideActivity nothing happens here,
     * and the choice is read through getSelectGoal on Next.
     */
    private void setBomBtnText() {
        if (mActivity instanceof GoalSettingActivity) {
            ((GoalSettingActivity) mActivity).setBtnNextText(mSelectGoal);
        }
    }

    /**
     * Returns 0 while nothing is selected, which GuideActivity treats as no answer.
     */
    public int getSelectGoal() {
        return mSelectGoal;
    }

}
