/*
 * Hosts five capture tabs (album, text, snap, exercise and weight) in a ViewPager linked to a
 * TabLayout, choosing the starting tab from the SHOW_ANALYSIS_TEXT extra. The status bar theme
 * follows the selected tab, tab long-press tooltips are turned off, and showProgress and
 * hideProgress toggle a shared overlay that the fragments can use.
 */
package com.l231116.aicalorie.ui.allinone;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.AllInOneVPAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseActivity;
import com.l231116.aicalorie.statusbar.StatusBarUtil;
import com.l231116.aicalorie.utils.KeyboardUtil;
import com.l231116.aicalorie.utils.L;

@ViewInJect(bindLayoutId = R.layout.activity_all_in_one)
public class AllInOneActivity extends BaseActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private View mProgressLayout;
    private int mIntoType;

    private int mIndex;
    private boolean mSelectBarcode;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFitSystemWindows = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        mViewPager = findViewById(R.id.mViewPager);
        mTabLayout = findViewById(R.id.mTabLayout);
        mProgressLayout = findViewById(R.id.mProgressLayout);
        // Setting even a null click listener makes the view clickable, so the visible overlay
        // swallows touches meant for the views beneath it.
        mProgressLayout.setOnClickListener(null);

        if (getIntent() != null) {
            // Maps the extra to a tab: the default 6 gives index 2 (snap), 4 gives 0, 8 gives 4,
            // values below 4 clamp to 0, and 16 gives index 2 with barcode mode selected.
            int showAnalysisText = getIntent().getIntExtra("SHOW_ANALYSIS_TEXT", 6);

            if (showAnalysisText == 16) {
                mIndex = showAnalysisText - 14;
                mSelectBarcode = true;
            } else {
                mSelectBarcode = false;
                mIndex = showAnalysisText - 4;
                if (mIndex < 0) {
                    mIndex = 0;
                }
            }

            // Indexes 1, 3 and 4 get the dark status bar theme, matching the rule in
            // onPageSelected.
            StatusBarUtil.setStatusBarDarkTheme(this, mIndex == 1 || mIndex == 3 || mIndex == 4);
            mIntoType = getIntent().getIntExtra("INTO_TYPE", 0);
        }
        initViewPager();
    }

    private void initViewPager() {
        Fragment[] fragments = {
                AllInAlbumFragment.newInstance(),
                AllInTextFragment.newInstance(mIntoType),
                AllInSnapFragment.newInstance(mSelectBarcode),
                AllInExerciseFragment.newInstance(),
                AllInWeightFragment.newInstance()};
        AllInOneVPAdapter adapter = new AllInOneVPAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // The initial page is set before the listener is attached, so the status bar theme for it
        // comes from init, not from onPageSelected.
        mViewPager.setCurrentItem(mIndex);
        // A limit of 5 keeps all five fragments alive while the user switches tabs.
        mViewPager.setOffscreenPageLimit(5);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                L.d("XXX", "initViewPager onPageSelected position: " + position);
                KeyboardUtil.hideKeyboard(mViewPager);
                mHandler.postDelayed(() -> {
                    // Album and snap tabs (0 and 2) use the light theme; the rest use the dark
                    // one.
                    if (position == 0 || position == 2) {
                        StatusBarUtil.setStatusBarDarkTheme(AllInOneActivity.this, false);
                    } else {
                        StatusBarUtil.setStatusBarDarkTheme(AllInOneActivity.this, true);
                    }
                }, 50);
            }
        });

        cancelTabToast();
    }

    /**
     * Disables long-press and clears tooltips on every tab, so holding a tab shows no popup.
     */
    private void cancelTabToast() {
        for (int i = 0; i < mTabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setLongClickable(false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tab.view.setTooltipText(null);
                }
            }
        }
    }

    /**
     * Null-checked because a fragment may call it before init has bound the overlay.
     */
    public void showProgress() {
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (mProgressLayout != null) {
            mProgressLayout.setVisibility(View.GONE);
        }
    }
}
