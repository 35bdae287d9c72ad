package com.l231116.aicalorie.callback;

import com.l231116.aicalorie.model.NutrientModel;

/**
 * Result of an analysis, by server version, or the failure code.
 */
public interface RecognitionCallback {
    void onSuccessV1(String data);
    void onSuccessV2(NutrientModel model);
    void onSuccessV3();
    void onFail(int code);
}
