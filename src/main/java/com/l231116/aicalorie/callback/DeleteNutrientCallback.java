package com.l231116.aicalorie.callback;

/**
 * The user confirmed a delete.
 */
public interface DeleteNutrientCallback {
    void delete();
}
