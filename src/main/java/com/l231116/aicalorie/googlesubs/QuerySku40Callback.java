/*
 * Single-method callback through which a caller receives a list of SkuDetails.
 */
package com.l231116.aicalorie.googlesubs;

import com.android.billingclient.api.SkuDetails;
import java.util.List;

/**
 * The store's product details.
 */
public interface QuerySku40Callback {
    void queryOk(List<SkuDetails> skuDetailsList);
}
