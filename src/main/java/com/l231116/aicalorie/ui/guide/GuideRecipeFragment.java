/*
 * Splits the day's total calorie figure from DiaryHelper into meal shares and animates the result
 * onto the screen. setViewData binds the summary row and the four meal rows. setClickEvent then
 * fills in the text, slides the summary row in from the left and starts showRecipeAnim.
 * showRecipeAnim reveals breakfast, lunch, dinner and snacks one after another, each starting only
 * when the previous slide has ended, with mIndex as the shared cursor for that chain.
 */
package com.l231116.aicalorie.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.helper.DiaryHelper;
import com.l231116.aicalorie.utils.ReportUtil;
import com.l231116.aicalorie.utils.StringUtil;

@ViewInJect(bindLayoutId = R.layout.fragment_guide_recipe)
public class GuideRecipeFragment extends BaseFragment {
    private View mCalorieLayout;
    private View mBreakfastLayout;
    private View mLunchLayout;
    private View mDinnerLayout;
    private View mSnacksLayout;

    private TextView mTvCalorie;
    private TextView mTvBreakfast;
    private TextView mTvLunch;
    private TextView mTvDinner;
    private TextView mTvSnacks;

    private int mIndex;

    public static GuideRecipeFragment newInstance() {
        return new GuideRecipeFragment();
    }

    @Override
    public void setViewData(View view) {
        ReportUtil.reportRecipesList();
        mCalorieLayout = view.findViewById(R.id.mCalorieLayout);
        mTvCalorie = view.findViewById(R.id.mTvCalorie);
        mBreakfastLayout = view.findViewById(R.id.mBreakfastLayout);
        mTvBreakfast = view.findViewById(R.id.mTvBreakfast);
        mLunchLayout = view.findViewById(R.id.mLunchLayout);
        mTvLunch = view.findViewById(R.id.mTvLunch);
        mDinnerLayout = view.findViewById(R.id.mDinnerLayout);
        mTvDinner = view.findViewById(R.id.mTvDinner);
        mSnacksLayout = view.findViewById(R.id.mSnacksLayout);
        mTvSnacks = view.findViewById(R.id.mTvSnacks);
    }

    @Override
    public void setClickEvent(View view) {
        // Posted so the animation runs after layout, when getWidth returns the measured width;
        // before layout it would be 0 and the row would not move.
        view.post(() -> {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mCalorieLayout, "translationX", -mCalorieLayout.getWidth(), 0f);
            animator.setDuration(600);
            animator.start();
        });

        // Meal shares are 20%, 35% and 25%, each truncated to int, and snacks take whatever is
        // left so the four always add up to the total; for 1999 that gives 399, 699, 499 and 402.
        int totalCalorie = (int) DiaryHelper.getTotalCalorie();
        mTvCalorie.setText(StringUtil.formatFloat2(totalCalorie) + BaseApp.mContext.getString(R.string.Cal));
        int breakfastCal = (int) (totalCalorie * 0.2f);
        mTvBreakfast.setText(StringUtil.formatFloat2(breakfastCal) + BaseApp.mContext.getString(R.string.Cal));
        int lunchCal = (int) (totalCalorie * 0.35f);
        mTvLunch.setText(StringUtil.formatFloat2(lunchCal) + BaseApp.mContext.getString(R.string.Cal));
        int dinnerCal = (int) (totalCalorie * 0.25f);
        mTvDinner.setText(StringUtil.formatFloat2(dinnerCal) + BaseApp.mContext.getString(R.string.Cal));
        int snacksCal = totalCalorie - breakfastCal - lunchCal - dinnerCal;
        mTvSnacks.setText(StringUtil.formatFloat2(snacksCal) + BaseApp.mContext.getString(R.string.Cal));

        showRecipeAnim(view);
    }

    private void showRecipeAnim(View view) {
        // Posted for the same reason as the summary slide, since the row's width must be known.
        // Each step picks its row from mIndex: 0 is breakfast, 1 lunch, 2 dinner and anything else
        // snacks.
        view.post(new Runnable() {
            @Override
            public void run() {
                View layout;
                if (mIndex == 0) {
                    layout = mBreakfastLayout;
                } else if (mIndex == 1) {
                    layout = mLunchLayout;
                } else if (mIndex == 2) {
                    layout = mDinnerLayout;
                } else {
                    layout = mSnacksLayout;
                }
                layout.setVisibility(View.VISIBLE);
                // Starts one full row width to the right and slides to its resting place over 450
                // ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "translationX", layout.getWidth(), 0f);
                animator.setDuration(450);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Advancing here rather than before the slide keeps the rows strictly
                        // sequential; after snacks (index 3) it reaches 4 and the chain stops.
                        mIndex++;
                        if (mIndex < 4) {
                            showRecipeAnim(view);
                        }
                    }
                });
            }
        });
    }

}
