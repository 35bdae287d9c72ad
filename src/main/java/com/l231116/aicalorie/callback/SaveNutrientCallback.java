package com.l231116.aicalorie.callback;

/**
 * Answer of SaveNutrientDialog.
 */
public interface SaveNutrientCallback {
    void confirm();
    void cancel();
}
