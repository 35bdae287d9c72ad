/*
 * Feeds a fixed array of fragments to a ViewPager and supplies tab titles for the first five
 * positions from string resources, read through the static application context.
 */
package com.l231116.aicalorie.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.l231116.aicalorie.BaseApp;
import com.l231116.aicalorie.R;

public class AllInOneVPAdapter extends FragmentPagerAdapter {

    private final Fragment[] mFragments;

    public AllInOneVPAdapter(@NonNull FragmentManager fm, Fragment[] fragments) {
        super(fm);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        // A null or empty array yields zero pages, so getItem is never asked for a position.
        if (mFragments != null && mFragments.length > 0) {
            return mFragments.length;
        } else {
            return 0;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are tied to position, so the fragment array must follow this order; positions 5
        // and above get an empty title.
        switch (position) {
            case 0:
                return BaseApp.mContext.getString(R.string.Album);
            case 1:
                return BaseApp.mContext.getString(R.string.ManualEntry);
            case 2:
                return BaseApp.mContext.getString(R.string.Snap);
            case 3:
                return BaseApp.mContext.getString(R.string.Exercise);
            case 4:
                return BaseApp.mContext.getString(R.string.Weight);
            default:
                return "";
        }
    }
}
