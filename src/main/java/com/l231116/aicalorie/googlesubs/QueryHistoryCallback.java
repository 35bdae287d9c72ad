package com.l231116.aicalorie.googlesubs;

import com.android.billingclient.api.Purchase;

/**
 * The newest subscription record, or null.
 */
public interface QueryHistoryCallback {
    void onQueryResult(Purchase purchase);
}
