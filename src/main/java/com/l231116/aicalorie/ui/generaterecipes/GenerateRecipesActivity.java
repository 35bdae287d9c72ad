/*
 * Hosts a three-step wizard in one container: ChooseDietFragment, then DislikeFoodFragment, then
 * PickCuisinesFragment, each added on top while the previous step is hidden. mFragments is the
 * stack of added steps and mIndex points at the visible one, so addFragment, next and onBackPress
 * must change both together. On the last step, next gathers each step's selected items, passes
 * them to RecipesHelper.addCustomize and opens PreppingDietActivity with PAGE_TYPE 1. Back pops
 * one step, or closes the screen from the first step.
 */
package com.l231116.aicalorie.ui.generaterecipes;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.db.ChooseDietLite;
import com.l231116.aicalorie.helper.RecipesHelper;
import com.l231116.aicalorie.utils.ClickUtil;

import java.util.ArrayList;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.activity_generate_recipes)
public class GenerateRecipesActivity extends BaseActivity {

    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Stays -1 until the first fragment is added, which tells addFragment there is nothing to hide
     * yet.
     */
    private int mIndex = -1;
    private FragmentManager mFragmentManager;
    private Button mBtnNext;
    private View mNextLayout, mEmptyLayout;

    @Override
    protected void setAppTheme() {
        mFitSystemWindows = false;
    }

    @Override
    protected void init() {
        mFragmentManager = getSupportFragmentManager();
        findViewById(R.id.mImageBack).setOnClickListener(v -> onBackPress());
        mBtnNext = findViewById(R.id.mBtnNext);
        mBtnNext.setOnClickListener(v -> next());
        mNextLayout = findViewById(R.id.mNextLayout);
        mEmptyLayout = findViewById(R.id.mEmptyLayout);

        addFragment(ChooseDietFragment.newInstance());
    }

    /**
     * Adds the fragment to the container and shows it, hiding the current step if there is one,
     * then pushes it and advances mIndex; commitAllowingStateLoss lets the transaction run even
     * after state has been saved.
     */
    public void addFragment(Fragment fragment) {
        if (mIndex < 0) {
            mFragmentManager.beginTransaction().add(R.id.mFrameLayout, fragment)
                    .show(fragment).commitAllowingStateLoss();
        } else {
            mFragmentManager.beginTransaction().add(R.id.mFrameLayout, fragment)
                    .show(fragment).hide(mFragments.get(mIndex)).commitAllowingStateLoss();
        }
        mFragments.add(fragment);
        mIndex++;
    }

    /**
     * Advances by mIndex from 0 to 1 to 2. A tap that ClickUtil.isTooFast flags is dropped, so a
     * double tap cannot push two steps. Moving to step 2 switches the button to the final label.
     */
    private void next() {
        if (ClickUtil.isTooFast()) {
            return;
        }
        if (mIndex == 0) {
            addFragment(DislikeFoodFragment.newInstance());
        } else if (mIndex == 1) {
            addFragment(PickCuisinesFragment.newInstance());
            mBtnNext.setText(getString(R.string.GenerateMyRecipe));
        } else if (mIndex == 2) {
            // Collects selections from each step in stack order: diets, then dislikes, then
            // cuisines.
            if (mFragments != null && mFragments.size() > 0) {
                List<ChooseDietLite> mList = new ArrayList<>();
                for (int i = 0; i < mFragments.size(); i++) {
                    Fragment mFragment = mFragments.get(i);
                    if (mFragment instanceof ChooseDietFragment) {
                        List<ChooseDietLite> mChoose = ((ChooseDietFragment) mFragment).obtainSelected();
                        if (mChoose.size() > 0) {
                            mList.addAll(mChoose);
                        }
                    } else if (mFragment instanceof DislikeFoodFragment) {
                        List<ChooseDietLite> mDislike = ((DislikeFoodFragment) mFragment).obtainSelected();
                        if (mDislike.size() > 0) {
                            mList.addAll(mDislike);
                        }
                    } else if (mFragment instanceof PickCuisinesFragment) {
                        List<ChooseDietLite> mCuisines = ((PickCuisinesFragment) mFragment).obtainSelected();
                        if (mCuisines.size() > 0) {
                            mList.addAll(mCuisines);
                        }
                    }
                }
                RecipesHelper.addCustomize(mList);
            }
            Intent intent = new Intent(mContext, PreppingDietActivity.class);
            intent.putExtra("PAGE_TYPE", 1);
            startActivity(intent);
            finish();
        }
    }

    public void setNextLayoutVisible() {
        mNextLayout.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mBtnNext.setText(getString(R.string.Next));
    }

    public void setNextLayoutGone() {
        mNextLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    private void onBackPress() {
        // Pops only when mIndex is at least 1: it removes the current step, shows the one below,
        // and calls setNextLayoutVisible to restore the Next label that step 2 replaced. At step 0
        // the activity finishes instead.
        if (mFragments != null && mFragments.size() > mIndex && mIndex >= 1) {
            mFragmentManager.beginTransaction().remove(mFragments.get(mIndex))
                    .show(mFragments.get(mIndex - 1)).commitAllowingStateLoss();
            mFragments.remove(mIndex);
            mIndex--;
            setNextLayoutVisible();
        } else {
            finish();
        }
    }

}
