package com.l231116.aicalorie.callback;

import com.l231116.aicalorie.model.OpenFoodFact;

/**
 * Result of a barcode lookup: the product, or null when none is known.
 */
public interface AnalysisBarcodeCallback {
    void onResult(OpenFoodFact.Product product);
}
