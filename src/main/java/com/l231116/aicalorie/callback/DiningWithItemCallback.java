package com.l231116.aicalorie.callback;

/**
 * Taps on a diary row.
 */
public interface DiningWithItemCallback {
    void onClick(int position);
    void onLongClick(int position);
    void onShare(int position);
}
