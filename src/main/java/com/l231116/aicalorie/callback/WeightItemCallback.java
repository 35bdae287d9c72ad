package com.l231116.aicalorie.callback;

/**
 * Taps on a weight row.
 */
public interface WeightItemCallback {
    void onClick(int position);
    void onLongClick(int position);
}
