/*
 * Hands the pager a fixed array of fragments by position, keeping the array by reference, so the
 * page count is its length and a null array gives no pages.
 */
package com.l231116.aicalorie.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the diary's top pager, in the caller's order. No titles.
 */
public class HomeTopVPAdapter extends FragmentPagerAdapter {

    private final Fragment[] mFragments;

    public HomeTopVPAdapter(@NonNull FragmentManager fm, Fragment[] fragments) {
        super(fm);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside the array throws; getCount keeps the pager's positions inside it.
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.length;
    }
}
