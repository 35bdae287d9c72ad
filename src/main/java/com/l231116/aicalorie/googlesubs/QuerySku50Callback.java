package com.l231116.aicalorie.googlesubs;

import com.android.billingclient.api.ProductDetails;
import java.util.List;

/**
 * The store's product details (product API).
 */
public interface QuerySku50Callback {
    void queryOk(List<ProductDetails> productDetailsList);
}
