package com.l231116.aicalorie.googlesubs;

import com.android.billingclient.api.Purchase;

/**
 * A purchase went through; isSubs tells a subscription from a one-time product.
 */
public interface SubscribeCallback {
    void subscribeSuccess(Purchase purchase, boolean isSubs);
}
