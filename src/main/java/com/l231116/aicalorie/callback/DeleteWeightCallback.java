package com.l231116.aicalorie.callback;

/**
 * The user confirmed deleting a weight record.
 */
public interface DeleteWeightCallback {
    void delete();
}
